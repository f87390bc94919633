package oracle.dbtools.db;

import java.sql.Connection;

/**
 * Takes and gives back a connection's lock, so that one thread at a time runs statements on it.
 * The lock is the one the host's connections keep ({@link DBUtil#getConnectionResolver()});
 * with no resolver set there is no lock to take.
 */
public class LockManager {
    /** @return true when the lock was taken */
    public static boolean lock(Connection conn) {
        ConnectionResolver resolver = DBUtil.getConnectionResolver();
        return resolver == null || resolver.lock(conn);
    }

    /** True when this thread holds the connection's lock (or there is no lock to hold). */
    public static boolean checkLock(Connection conn) {
        ConnectionResolver resolver = DBUtil.getConnectionResolver();
        return resolver == null || resolver.checkLock(conn);
    }

    public static void unlock(Connection conn) {
        ConnectionResolver resolver = DBUtil.getConnectionResolver();
        if (resolver != null) {
            resolver.unlock(conn);
        }
    }
}
