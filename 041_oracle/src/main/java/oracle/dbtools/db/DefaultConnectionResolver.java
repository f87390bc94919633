package oracle.dbtools.db;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Map;
import java.util.Properties;
import java.util.WeakHashMap;
import java.util.concurrent.locks.ReentrantLock;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.jdbc.OracleConnection;

/**
 * The resolver used where no host names the connections (the script runner on its own): a
 * connection's name is its JDBC URL, a name is opened through {@link DriverManager}, and each
 * connection has one lock that the thread holding it may take again.
 */
public class DefaultConnectionResolver implements ConnectionResolver {
    private static final Logger LOGGER = Logger.getLogger(DefaultConnectionResolver.class.getName());

    private final Map<Connection, ReentrantLock> m_locks = new WeakHashMap<Connection, ReentrantLock>();

    public Connection getConnection(String name) {
        try {
            return DriverManager.getConnection(name);
        } catch (SQLException e) {
            throw new IllegalStateException(e.getMessage(), e);
        }
    }

    /** No optional database features are known here. */
    public FeatureRegistry getFeatureRegistry() {
        return (conn, feature) -> false;
    }

    public String getConnectionName(Connection conn) {
        try {
            return conn.getMetaData().getURL();
        } catch (SQLException e) {
            return null;
        }
    }

    /** No settings are kept for a connection here: each is opened from its URL alone. */
    public Properties getConnectionInfo(String name) {
        return new Properties();
    }

    /** No connection is kept by name here. */
    public String[] getConnNames() {
        return new String[0];
    }

    public String getConnectionType(Connection conn) {
        return isOracle(conn) ? "Oracle" : ""; //$NON-NLS-1$ //$NON-NLS-2$
    }

    public boolean isOracle(Connection conn) {
        return conn instanceof OracleConnection;
    }

    /** Errors met by DBUtil's statements are logged. */
    public ExceptionReporter getExceptionReporter() {
        return new ExceptionReporter() {
            public void raiseException(Exception e) {
                raiseException(e, null, null, 0);
            }

            public void raiseException(Exception e, String connectionName) {
                raiseException(e, connectionName, null, 0);
            }

            public void raiseException(Exception e, String connectionName, String sql, int offset) {
                LOGGER.log(Level.WARNING, (connectionName == null ? "" : connectionName + ": ") + e.getMessage() //$NON-NLS-1$ //$NON-NLS-2$
                        + (sql == null ? "" : " [" + sql + "]")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
            }
        };
    }

    private synchronized ReentrantLock lockOf(Connection conn) {
        return m_locks.computeIfAbsent(conn, c -> new ReentrantLock());
    }

    public boolean lock(Connection conn) {
        lockOf(conn).lock();
        return true;
    }

    public boolean tryLock(Connection conn, long millis) {
        try {
            return lockOf(conn).tryLock(millis, java.util.concurrent.TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return false;
        }
    }

    public void unlock(Connection conn) {
        ReentrantLock l = lockOf(conn);
        if (l.isHeldByCurrentThread()) {
            l.unlock();
        }
    }

    public boolean checkLock(Connection conn) {
        return lockOf(conn).isHeldByCurrentThread();
    }
}
