package oracle.dbtools.unit_test.locking;

import java.sql.Connection;
import java.util.HashSet;
import java.util.Set;

/**
 * The edit locks of repository objects: an editor takes the lock of the object it edits, by the
 * object's id on the repository's connection, and only one editor holds it at a time.
 */
public final class LockManager {
    private static final LockManager s_instance = new LockManager();

    private final Set<String> _locks = new HashSet<String>();

    private LockManager() {
    }

    public static LockManager getInstance() {
        return s_instance;
    }

    private static String key(Connection conn, String id) {
        return System.identityHashCode(conn) + ":" + id;
    }

    /** Takes the object's lock; false when there is no connection or another editor holds it. */
    public synchronized boolean lock(Connection conn, String id) {
        if (conn == null || id == null) {
            return false;
        }
        return _locks.add(key(conn, id));
    }

    /** Gives the object's lock back; false when it was not held. */
    public synchronized boolean unlock(Connection conn, String id) {
        if (conn == null || id == null) {
            return false;
        }
        return _locks.remove(key(conn, id));
    }
}
