/*
 * Supplies the converter for providers made by the plain Oracle definition factory. canConvert
 * accepts only the oraJDBC subtype combined with the Internal.connect connection type, and the
 * converter writes an ORACLE_DATABASE type plus the stored custom URL as the connection string.
 */
package oracle.dbtools.plusplus.connections.db.save;

import oracle.dbtools.connections.db.DatabaseProvider;
import oracle.dbtools.core.connections.api.Connections;
import oracle.dbtools.core.util.MessageLogger;
import oracle.dbtools.plusplus.connections.db.imp.BaseOracleConverter;
import oracle.dbtools.plusplus.connections.db.imp.ConnectionsConverter;
import oracle.dbtools.plusplus.connections.db.imp.ConnectionsConverterFactory;

public class ConnectConverterFactory implements ConnectionsConverterFactory {

    /**
     * Must equal the OracleConnectionType value written by OracleConnectionDefinitionFactory, or
     * its providers are not matched here.
     */
    static final String CONNECT_TYPE = "Internal.connect";

    public ConnectConverterFactory() {}

    @Override
    public boolean canConvert(DatabaseProvider provider) {
        return "oraJDBC".equals(provider.getProperty("subtype")) &&
                CONNECT_TYPE.equals(provider.getProperty("OracleConnectionType"));
    }

    @Override
    public ConnectionsConverter createConverter(DatabaseProvider provider, MessageLogger logging,
            Connections.Identifier identifier) {
        return new ConnectSaveConverter(provider, logging, identifier);
    }


    private static class ConnectSaveConverter extends BaseOracleConverter {
        private ConnectSaveConverter(DatabaseProvider provider, MessageLogger logging) {
            super(provider, logging);
        }
        private ConnectSaveConverter(DatabaseProvider provider, MessageLogger logging, Connections.Identifier identifier) {
            super(provider, logging, identifier);
        }

        @Override
        protected String processConnectionSpec() {
            addDBToolsProperty("type", "ORACLE_DATABASE");
            String spec = definition.getProperty("customUrl");
            if (spec != null) {
                addDBToolsProperty("connectionString", spec);
            }
            return spec;
        }
    }
}
