/*
 * Picks out Oracle JDBC providers whose connection type is BEQUEATH and converts them with the
 * shared BaseOracleConverter sequence. No host, port or service is read, because every such
 * connection stores the same fixed local connect string.
 */
package oracle.dbtools.plusplus.connections.db.imp;

import oracle.dbtools.connections.db.DatabaseProvider;
import oracle.dbtools.core.connections.api.Connections;
import oracle.dbtools.core.util.MessageLogger;

public class BequeathConverterFactory implements ConnectionsConverterFactory {
    /**
     * Shared by every bequeath conversion. It names a local connection over the beq protocol, so
     * it carries no host or port.
     */
    final static String BEQUEATH_CONNECT_STRING = "(DESCRIPTION=(LOCAL=YES)(ADDRESS=(PROTOCOL=beq)))";
  
    @Override
    public boolean canConvert(DatabaseProvider dp) {
    	return  
    		"oraJDBC".equals(dp.getProperty("subtype")) && 
      		"BEQUEATH".equals(dp.getProperty("OracleConnectionType"));

    }

    @Override
    public ConnectionsConverter createConverter(DatabaseProvider dp, MessageLogger logging, Connections.Identifier id) {
      return new BequeathConverter(dp, logging, id);
    }
    
    /**
     * A converter specific to bequeath connections. There is no need to do a significant
     * conversion as the connection is just this constant connect string.
     */
    private static class BequeathConverter extends BaseOracleConverter {

      BequeathConverter(DatabaseProvider dp, MessageLogger logging) {
        super(dp, logging);
      }

      public BequeathConverter(DatabaseProvider dp, MessageLogger logging, Connections.Identifier id) {
        super(dp, logging, id);
      }

      @Override
      protected String processConnectionSpec() {
        addDBToolsProperty("type", "ORACLE_DATABASE");
        
        // The provider's own properties are not consulted. This same string becomes both the
        // stored connectionString and the specification passed on to processCredentials.
        String spec = BEQUEATH_CONNECT_STRING;
        
        addDBToolsProperty("connectionString", spec);
        
        return spec;
      }
    }
}
