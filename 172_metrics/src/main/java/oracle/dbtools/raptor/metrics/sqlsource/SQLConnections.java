package oracle.dbtools.raptor.metrics.sqlsource;

import java.sql.Connection;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.dbtools.db.LockManager;
import oracle.dbtools.raptor.metrics.engine.DXException;
import oracle.dbtools.raptor.utils.Connections;
import oracle.javatools.db.DBException;
import oracle.javatools.db.Database;
import oracle.jdeveloper.db.ConnectionException;

public class SQLConnections
{
    /**
     * Use the LockManager to lock access.
     *
     * @param connection to lock
     * @return whether locked or not.
     */
    static boolean lock(Connection connection)
    {
        return LockManager.lock(connection);
    }

    /**
     * Unlock access.
     *
     * @param connection to unlock
     */
    static void unlock(Connection connection)
    {
        LockManager.unlock(connection);
    }

    /**
     * Check for a lock.
     *
     * @param connection to check
     * @return whether already locked or not.
     */
    static boolean checkLock(Connection connection)
    {
        return LockManager.checkLock(connection);
    }

    /**
     * Use the Connections manager to get the display name for the connection.
     *
     * @param connectionName to lookup
     * @return display name
     */
    static String getDisplayName(String connectionName)
    {
        return Connections.getDisplayName(connectionName);
    }

    /**
     * Use the Connections manager to get the connection info.
     *
     * @param connectionName to lookup
     * @return connection info
     */
    static Properties getConnectionInfo(String connectionName)
    {
        return Connections.getInstance().getConnectionInfo(connectionName);
    }

    /**
     * Use the Connections manager to create a private connection.
     *
     * @param namePrefix to prefix for new name
     * @param connectionInfo connection properties
     * @return connection name
     */
    static String createPrivateConnection(String namePrefix, Properties connectionInfo)
    {
        String connectionName = null;
        try
        {
            connectionName = Connections.getInstance().createPrivateConnection(namePrefix, connectionInfo);
        }
        catch (ConnectionException | RuntimeException exc)
        {
            getLogger().log(Level.WARNING, "Unable to remove private connection name: " + connectionName, exc);
        }
        return connectionName;
    }

    /**
     * Use the Connections manager to remove a private connection.
     *
     * @param connectionName to remove
     */
    static void removePrivateConnection(String connectionName)
    {
        try
        {
            Connections.getInstance().removePrivateConnection(connectionName);
        }
        catch (ConnectionException | RuntimeException exc)
        {
            getLogger().log(Level.WARNING, "Unable to remove private connection name: " + connectionName, exc);
        }
    }

    /**
     * Use the Connections manager to get the connection.
     *
     * @param connectionName
     * @param attachListeners
     * @return connection
     */
    static Connection getConnection(String connectionName, boolean attachListeners)
    {
        Connection connection = null;
        try
        {
            connection = Connections.getInstance().getConnection(connectionName, attachListeners);
        }
        catch (DBException exc)
        {
            Throwable throwable = exc.getCause();
            if (throwable == null)
            {
                throwable = exc;
            }
            throw new DXException(throwable);
        }
        return connection;
    }

    /**
     * Use the Connections manager to clone the connection.
     *
     * @param connection to clone
     * @return clone connection
     */
    static Connection cloneConnection(Connection connection)
    {
        Connection clone = null;
        try
        {
            clone = Connections.getInstance().cloneConnection(connection);
        }
        catch (ConnectionException exc)
        {
            Throwable throwable = exc.getCause();
            if (throwable == null)
            {
                throwable = exc;
            }
            throw new DXException(throwable);
        }
        return clone;
    }

    /**
     * Use the Connections manager to get the name.
     *
     * @param connection to get name from
     * @return name
     */
    static String getConnectionName(Connection connection)
    {
        return Connections.getInstance().getConnectionName(connection);
    }

    /**
     * Use the Connections manager to test connection.
     *
     * @param connectionName
     * @return whether alive
     */
    static boolean isConnectionAlive(String connectionName)
    {
        boolean alive = false;
        try
        {
            Database database = Connections.getInstance().getDatabase(connectionName);
            if (database != null)
            {
                alive = database.isConnectionAlive();
            }
            else
            {
                getLogger().log(Level.WARNING, "Database object not found, assume connection died: {0}", connectionName);
            }
        }
        catch (DBException exc)
        {
            getLogger().log(Level.WARNING, "Database object not found, assume connection died: " + connectionName, exc);
        }
        return alive;
    }

    /**
     * Use the Connections manager to close the connection.
     *
     * @param connectionName to close
     */
    static void closeConnection(String connectionName)
    {
        try
        {
            Connections.getInstance().closeConnection(connectionName);
        }
        catch (Exception exc)
        {
            getLogger().log(Level.WARNING, "Error in closing connection: " + connectionName, exc);
        }
    }

    
    // logger for this class
    private static Logger getLogger()
    {
        return Logger.getLogger(SQLConnections.class.getName());
    }
    
    // prevent instantiation
    private SQLConnections()
    {
    }
}
