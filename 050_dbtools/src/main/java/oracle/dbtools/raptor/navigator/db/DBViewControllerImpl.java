package oracle.dbtools.raptor.navigator.db;

import oracle.dbtools.raptor.utils.Connections;
import oracle.ide.Context;
import oracle.jdeveloper.db.ConnectionException;
import oracle.jdeveloper.db.DatabaseConnectionStores;

/**
 * The database navigator's actions on a connection's node.
 */
public final class DBViewControllerImpl {
    private DBViewControllerImpl() {
    }

    /** Closes the node's connection, then removes it from the IDE's store of connections. */
    public static void closeAndDeleteConnection(DatabaseConnection connection) throws ConnectionException {
        Connections.getInstance().closeConnection(connection.getConnectionName(), true);
        deleteConnection(connection, null);
    }

    /** Removes the node's connection from the IDE's store of connections. */
    public static void deleteConnection(DatabaseConnection connection, Context context) throws ConnectionException {
        DatabaseConnectionStores.getInstance().getStore(Connections.IDE_STORE).removeConnection(connection.getConnectionName());
    }
}
