package oracle.dbtools.extension.rcv.common;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.stream.Collectors;

import oracle.dbtools.db.DBUtil;

// A class containing utility functions to interact with a database over SQL.
public class DatabaseUtils {
    // Key constants

    // Gets current db archive log mode
    private static final String GET_ARCHIVE_LOG_MODE = "SELECT LOG_MODE FROM V$DATABASE";

    // Gets current connection id
    private static final String GET_CON_ID = "SELECT sys_context('USERENV', 'CON_ID') as con_id FROM DUAL";

    // Gets the database id
    private static final String GET_DB_ID = "SELECT dbid FROM v$database";

    // Gets the database name
    private static final String GET_DB_NAME = "SELECT name FROM v$database";

    // Gets the database unique name
    private static final String GET_DB_UNIQUE_NAME = "SELECT db_unique_name FROM v$database";

    // Gets the current database size
    private static final String GET_DB_SIZE = "SELECT ROUND(SUM(bytes) / 1024 / 1024 / 1024) FROM CDB_DATA_FILES";

    // Returns the name of all free log archive destinations
    private static final String GET_FREE_LOG_ARCHIVE_DEST = "SELECT DEST_NAME FROM V$ARCHIVE_DEST WHERE STATUS = 'INACTIVE'";

    // Gets the instance id
    private static final String GET_INSTANCE_ID = "SELECT instance_number FROM v$instance";

    // Gets the local host's name
    private static final String GET_LOCAL_HOST = "SELECT sys_context('USERENV', 'HOST') AS LOCAL_HOST FROM dual";

    // Gets the log_archive_config parameter
    private static final String GET_LOG_ARCHIVE_CONFIG = "SELECT value from gv$parameter where name='log_archive_config'";

    // Gets the redo_transport_user parameter
    private static final String GET_REDO_TRANSPORT_USER = "SELECT value from gv$parameter where name='redo_transport_user'";

    // Gets the remote host's names
    private static final String GET_REMOTE_HOSTNAMES = String.format("SELECT host_name from gv$instance where host_name != (%s)", GET_LOCAL_HOST);

    // Returns the current user session
    private static final String GET_USER = "SELECT USER FROM DUAL";

    // Gets the full database version
    private static final String GET_VERSION_FULL = "SELECT version_full FROM v$instance";

    /**
     * Column label read by getFreeLogArchiveDestinations; JDBC column-label lookup ignores case,
     * so it matches DEST_NAME in the query.
     */
    private static final String DEST_NAME = "dest_name";

    // -------------------
    // Effectful functions
    // -------------------

    // Gets the full version of a database.
    // @param conn: Given DBUtil database connection
    // @return String: the full version of the database
    public static String getDatabaseVersion(Connection conn) {
        // A null DBUtil means no database is attached; the empty string stands in for a version in
        // that case.
        DBUtil dbutil = DBUtil.getInstance(conn);
        if (dbutil == null) {
            System.out.println("Not connected to a database.");
            return "";
        }

        return dbutil.executeReturnOneCol(GET_VERSION_FULL);
    }

    // Executes a query, expecting it to return a single value.
    // @param conn: Given DBUtil database connection
    // @param sql: Given SQL statement
    // @return String: Query result
    public static String queryOneRow(Connection conn, String sql) {
        return DBUtil.getInstance(conn).executeReturnOneCol(sql);
    }

    // Compares two database versions.
    // @param v1: first version
    // @param v2: second string
    // @return
    //   -1: v1 occurs earlier than v2
    //    0: v1 equals v2
    //    1: v1 occurs later than v2
    public static int compareDatabaseVersion(String v1, String v2) {
        String[] subVersions1 = v1.split("\\.");
        String[] subVersions2 = v2.split("\\.");
        int i = 0, j = 0;

        // Both indices always move together. The loop stops at the shorter list, so only a shared
        // prefix is compared here.
        for (;  i < subVersions1.length && j < subVersions2.length; i++, j++) {
            int cmp = compareSubVersion(subVersions1[i], subVersions2[j]);
            if (cmp < 0) {
                return -1;
            } else if (cmp > 0) {
                return 1;
            }
        }

        // With an equal prefix, the version with more parts counts as later. For example, "19.3.1"
        // is after "19.3", and "19.3" is before "19.3.0".
        if (i >= subVersions1.length && j >= subVersions2.length) {
            return 0;
        } else if (i < subVersions1.length) {
            return 1;
        } else {
            return -1;
        }
    }

    // Compares version parts numerically when both are numbers, as text otherwise
    private static int compareSubVersion(String s1, String s2) {
        try {
            // Parts are compared numerically so that "10" sorts after "9". As text, "10" would
            // sort before "9".
            return Integer.compare(Integer.parseInt(s1), Integer.parseInt(s2));
        } catch (NumberFormatException e) {
            // If either part is not a number, both fall back to a lexical comparison.
            return s1.compareTo(s2);
        }
    }

    // Gets the unique db name.
    // @param conn: Given DBUtil database connection
    // @return String: the unique database name
    public static String getDbUniqueName(Connection conn) {
        return queryOneRow(conn, GET_DB_UNIQUE_NAME);
    }

    // Gets the current database size in GB.
    // @param conn: Given DBUtil database connection
    // @return int: the database size in GB
    public static int getDbSize(Connection conn) {
        // The query rounds to whole GB, so a database under 0.5 GB reports 0.
        String sizeInString = queryOneRow(conn, GET_DB_SIZE);
        try {
            return Integer.parseInt(sizeInString);
        } catch (NumberFormatException e) {
            // Wraps the parse failure unchecked so callers are not forced to declare it.
            throw new RuntimeException("Failed to get database size: ", e);
        }
    }

    // Gets the current connected user.
    // @param conn: Given DBUtil database connection
    // @return String: Username
    public static String getUser(Connection conn) {
        return queryOneRow(conn, GET_USER);
    }

    // Gets the current connection id.
    // @param conn: Given DBUtil database connection
    // @return String: Connection id
    //
    // If root connection, con id will be 1
    public static String getConnectionId(Connection conn) {
        return queryOneRow(conn, GET_CON_ID);
    }

    // Gets the archive log mode.
    // @param conn: Given DBUtil database connection
    // @return String: log mode
    //
    // The possible values are either:
    //   ARCHIVELOG/NOARCHIVELOG
    public static String getArchiveLogMode(Connection conn) {
        return queryOneRow(conn, GET_ARCHIVE_LOG_MODE);
    }

    // Checks if the given connection is a CDB or PDB.
    // @param conn: Given DBUtil database connection
    // @return bool: False/True will be returned if connection is a CDB/PDB
    //
    // If root connection, conId will be 1.
    public static boolean isPDB(Connection conn) {
        if (conn == null) {
            // Assumedly not a pdb.
            return false;
        }
        // The root container reports CON_ID "1" and a non-CDB "0". Any other value is treated as a PDB.
        String connectionId = getConnectionId(conn);

        // If neither root connection (1) nor a non-CDB (0), then assume we're in a PDB
        return !connectionId.equals("1") && !connectionId.equals("0");
    }

    public static List<String> getFreeLogArchiveDestinations(Connection conn) throws SQLException {
        String sql = GET_FREE_LOG_ARCHIVE_DEST;

        // The result set and its statement are closed once read.
        ResultSet rs = DBUtil.getInstance(conn).executeOracleQuery(sql, null);

        List<String> lads = new ArrayList<>();

        try {
            while (rs.next()) {
                String name = rs.getString(DEST_NAME);
                lads.add(name);
            }
        } finally {
            DBUtil.closeResultSet(rs);
        }

        return lads;
    }

    public static ResultSet getLogArchiveDestinations(Connection conn, List<String> destinationNames) throws SQLException {

        // The IN list needs one "?" placeholder per name. For example, three names give "IN (?, ?,
        // ?)". With an empty list this becomes "IN ()".
        String GET_LOG_ARCHIVE_DEST = "SELECT DEST_ID, DEST_NAME, STATUS, DESTINATION FROM V$ARCHIVE_DEST WHERE UPPER(DESTINATION) IN (";
        int n = destinationNames.size();

        for (int i = 0; i < n; ++i) {
            GET_LOG_ARCHIVE_DEST += "?";
            if (i < n - 1) {
                GET_LOG_ARCHIVE_DEST += ", ";
            }
        }
        GET_LOG_ARCHIVE_DEST += ")";

        // The binds are upper-cased to match UPPER(DESTINATION) on the column side, which makes
        // the match case-insensitive.
        List<String> capitalizedDestinationNames = new ArrayList<>();
        for (String s : destinationNames) {
            capitalizedDestinationNames.add(s.toUpperCase());
        }

        ResultSet rs = DBUtil.getInstance(conn).executeQuery(GET_LOG_ARCHIVE_DEST, capitalizedDestinationNames);
        // The caller owns the returned result set and must read and close it.
        return rs;
    }

    public static String getLogArchiveConfig(Connection conn) {
        return queryOneRow(conn, GET_LOG_ARCHIVE_CONFIG);
    }

    public static String getRedoTransportUser(Connection conn) {
        return queryOneRow(conn, GET_REDO_TRANSPORT_USER);
    }

    public static String getParameter(Connection conn, String parameterName) {
        String query = "SELECT value from gv$parameter WHERE UPPER(NAME) = ?";

        // The value is upper-cased to match UPPER(NAME) in the query.
        List<String> binds = Arrays.asList(parameterName.toUpperCase());

        return DBUtil.getInstance(conn).executeReturnOneCol(query, binds);
    }

    public static HashMap<String, String> getParameters(Connection conn, List<String> parameterNames) throws SQLException {
        // This builds one placeholder per parameter name, the same way getLogArchiveDestinations
        // does.
        StringBuilder sql = new StringBuilder("SELECT name, value FROM gv$parameter WHERE UPPER(name) IN (");

        for (int i = 0; i < parameterNames.size(); ++i) {
            sql.append("?");
            if (i < parameterNames.size() - 1) {
                sql.append(", ");
            }
        }
        sql.append(")");

        List<String> capitalizedParameterNames = new ArrayList<>();
        for (String s : parameterNames) {
            capitalizedParameterNames.add(s.toUpperCase());
        }

        ResultSet rs = DBUtil.getInstance(conn).executeQuery(sql.toString(), capitalizedParameterNames);
        HashMap<String, String> results = new HashMap<>();

        // A null result set is returned as an empty map.
        if (rs == null) {
            return results;
        }
        try {
            while (rs.next()) {
                // gv$parameter has one row per instance, so a later instance's value overwrites an
                // earlier one under the same name.
                results.put(rs.getString("name"), rs.getString("value"));
            }
        } finally {
            DBUtil.closeResultSet(rs);
        }
        return results;
    }

    public static HashMap<String, String> getLogArchiveDestinationState(Connection conn, List<Integer> logArchiveDestinationIDs) throws SQLException {
        // Each id is mapped to a parameter name. For example, id 2 becomes
        // "log_archive_dest_state_2".
        List<String> logArchiveDestinationStateNames = logArchiveDestinationIDs.stream()
            .map(id -> "log_archive_dest_state_" + id)
            .collect(Collectors.toList());
        return getParameters(conn, logArchiveDestinationStateNames);
    }

    public static void updateParameter(Connection conn, HashMap<String, String> parametersMap) throws SQLException {
        for (String parameterName : parametersMap.keySet()) {
            // ALTER SYSTEM cannot bind the parameter name. Only identifier-shaped names are
            // allowed into the SQL text.
            if (parameterName == null || !parameterName.matches("[A-Za-z_][A-Za-z0-9_$#]*")) {
                throw new SQLException("Invalid parameter name: " + parameterName);
            }
            // A new Statement is created for every parameter and closed after it runs.
            try (Statement statement = conn.createStatement()) {
                String value = parametersMap.get(parameterName);
                // Quotes in the value are doubled so it stays a single SQL literal
                String sql = String.format("ALTER SYSTEM SET %s = '%s'", parameterName, value == null ? null : value.replace("'", "''"));

                statement.execute(sql);
            }
        }
    }

    // Gets the database id.
    // @param conn: Given DBUtil database connection
    // @return String: database id
    public static String getDbId(Connection conn) {
        return queryOneRow(conn, GET_DB_ID);
    }

    // Gets the database name.
    // @param conn: Given DBUtil database connection
    // @return String: database name
    public static String getDbName(Connection conn) {
        return queryOneRow(conn, GET_DB_NAME);
    }

    // Gets the instance id.
    // @param conn: Given DBUtil database connection
    // @return int: instance id
    public static int getInstanceId(Connection conn) {
        String instanceIdString = queryOneRow(conn, GET_INSTANCE_ID);
        return Integer.parseInt(instanceIdString);
    }

    /**
     * The query excludes the local host, so only other cluster instances are listed.
     */
    public static List<String> getRemoteHostNames(Connection conn) throws SQLException {
        String sql = GET_REMOTE_HOSTNAMES;
        ResultSet rs = DBUtil.getInstance(conn).executeOracleQuery(sql, null);

        List<String> hostnames = new ArrayList<>();

        try {
            while (rs.next()) {
                String name = rs.getString("HOST_NAME");
                hostnames.add(name);
            }
        } finally {
            DBUtil.closeResultSet(rs);
        }

        return hostnames;
    }

    // Generates the Database ID for an on-premise client
    public static String generateDatabaseIdForOnPremiseClient(Connection conn) {
        String db_id = DatabaseUtils.getDbId(conn);
        String db_unique_name = DatabaseUtils.getDbUniqueName(conn);
        String db_name = DatabaseUtils.getDbName(conn);

        // The three values are joined with no separator.
        return db_id + db_unique_name + db_name;
    }
}
