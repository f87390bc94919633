package oracle.dbtools.raptor.newscriptrunner.commands.connector;

import oracle.dbtools.raptor.newscriptrunner.commands.connect.Connector;
import oracle.dbtools.raptor.newscriptrunner.commands.connect.ConnectorArgs;

/**
 * The connect string's own kind of connection, the one CONNECT makes when no other type is chosen:
 * the database is a JDBC URL (the program's own jdbc:emulator, for instance) or host:port/service,
 * a TNS alias or descriptor for the thin driver.
 */
public class OracleConnectorType extends StandardFormConnectorType {
    static final String NAME = "THIN";

    @Override
    public String getName() {
        return NAME;
    }

    @Override
    public Connector createConnector(ConnectorArgs args) {
        return new OracleStandardFormConnector(args);
    }
}
