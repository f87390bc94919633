/*
 * Gives plain Oracle connector types the standard definition tagged with OracleConnectionType
 * Internal.connect, the value ConnectConverterFactory requires alongside the oraJDBC subtype.
 */
package oracle.dbtools.plusplus.connections.db.save;

import oracle.dbtools.connections.db.DatabaseProvider;
import oracle.dbtools.raptor.newscriptrunner.commands.connect.ConnectorType;
import oracle.dbtools.raptor.newscriptrunner.commands.connect.PropertyValues;
import oracle.dbtools.raptor.newscriptrunner.commands.connector.OracleConnectorType;

public class OracleConnectionDefinitionFactory extends StandardConnectionDefinitionFactory {

    @Override
    public boolean canHandle(ConnectorType type) {
        // Exact class match, so subclasses of OracleConnectorType are not handled here.
        return OracleConnectorType.class == type.getClass();
    }

    @Override
    protected DatabaseProvider.Builder configureDatabaseProvider(PropertyValues props, DatabaseProvider.Builder builder) {
        return builder.property("OracleConnectionType", "Internal.connect");
    }
}
