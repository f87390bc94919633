package oracle.dbtools.raptor.newscriptrunner.commands.connect;

import java.sql.Connection;

/**
 * Opens the connection of one CONNECT, made by its {@link ConnectorType}.
 */
public interface Connector {
    /** The new connection, or null when it failed (the reason written to the context). */
    Connection connect();
}
