package oracle.dbtools.db;

import java.sql.Connection;
import java.util.Properties;

/**
 * Gives the host's named connections to {@link DBUtil}: a connection by name, a connection's
 * name and type, its lock, and where errors on it are reported.
 */
public interface ConnectionResolver {

    /** Receives the errors met while running statements. */
    interface ExceptionReporter {
        void raiseException(Exception e);

        void raiseException(Exception e, String connectionName);

        void raiseException(Exception e, String connectionName, String sql, int offset);
    }

    /** Tells which optional features a connection's database has. */
    interface FeatureRegistry {
        boolean isFeatureEnabled(Connection conn, String feature);
    }

    /** The name of the IDE's connection qualified by its store (the registry's names are qualified already). */
    static String getQualifiedConnectionName(String name) {
        return oracle.dbtools.raptor.utils.Connections.ConnectionKey.createConnectionKey(
            oracle.dbtools.raptor.utils.Connections.IDE_STORE, name).getQualifiedName();
    }

    Connection getConnection(String name);

    FeatureRegistry getFeatureRegistry();

    String getConnectionName(Connection conn);

    /** The settings kept for the named connection (its fetch size, ...), or null when none are kept. */
    Properties getConnectionInfo(String name);

    String[] getConnNames();

    /** The kind of database, e.g. "Oracle". */
    String getConnectionType(Connection conn);

    boolean isOracle(Connection conn);

    ExceptionReporter getExceptionReporter();

    /** @return true when the lock was taken */
    boolean lock(Connection conn);

    /** Takes the same lock as {@link #lock} when it is free within {@code millis}; @return true when taken */
    boolean tryLock(Connection conn, long millis);

    void unlock(Connection conn);

    /** True when this thread holds the connection's lock. */
    boolean checkLock(Connection conn);
}
