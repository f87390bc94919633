package oracle.dbtools.raptor.utils;

import java.sql.Connection;

import oracle.dbtools.common.utils.Version;
import oracle.dbtools.db.DBUtil;

/**
 * The database version of a connection, as the tools ask for it; the version is read and kept
 * by {@link DBUtil}.
 */
public class RaptorVersionTracker {
    public static Version getDbVersion(Connection conn) {
        return DBUtil.getDbVersion(conn);
    }

    /** True when the connection's version lies between minVersion and maxVersion (null: no bound). */
    public static boolean checkVersion(Connection conn, Version maxVersion, Version minVersion) {
        return DBUtil.checkVersion(conn, maxVersion, minVersion);
    }
}
