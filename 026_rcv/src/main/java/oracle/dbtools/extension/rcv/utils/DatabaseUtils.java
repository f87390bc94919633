package oracle.dbtools.extension.rcv.utils;

import java.io.File;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import oracle.dbtools.db.DBUtil;
import oracle.dbtools.db.UserContext;
import oracle.dbtools.extension.rcv.commands.RCVCommandBase;
import oracle.dbtools.extension.rcv.commands.RcvMessages;
import oracle.dbtools.extension.rcv.models.systemcommands.SystemCommand;
import oracle.dbtools.extension.rcv.workflows.Result;

/**
 * Utility class for database-related operations.
 *
 */
public class DatabaseUtils {
    private static final String GET_ARCHIVE_LOG_MODE        = "SELECT LOG_MODE FROM V$DATABASE";
    private static final String GET_DB_ID                   = "SELECT dbid FROM v$database";
    private static final String GET_DB_NAME                 = "SELECT name FROM v$database";
    private static final String GET_DB_OWNER                = "select osuser from v$session where program like '%PMON%'";
    private static final String GET_DB_UNIQUE_NAME          = "SELECT db_unique_name FROM v$database";
    private static final String GET_DB_SIZE                 = "SELECT ROUND(SUM(bytes) / 1024 / 1024 / 1024) FROM CDB_DATA_FILES";
    private static final String GET_DB_STATUS               = "SELECT STATUS FROM V$INSTANCE";
    private static final String GET_GLOBAL_DB_STATUS        = "SELECT HOST_NAME, STATUS FROM GV$INSTANCE";
    private static final String GET_FREE_LOG_ARCHIVE_DEST   = "SELECT DEST_NAME FROM V$ARCHIVE_DEST WHERE STATUS = 'INACTIVE'";
    private static final String GET_LOCAL_HOST              = "SELECT sys_context('USERENV', 'HOST') AS LOCAL_HOST FROM dual";
    private static final String GET_SERVICE_NAME            = "SELECT value FROM v$parameter WHERE name = 'service_names'";
    private static final String GET_NODE_ID                 = "SELECT inst_id FROM gv$instance WHERE upper(host_name) = upper(?)";
    private static final String GET_INSTANCE_NAME           = "SELECT instance_name FROM gv$instance WHERE host_name = ?";
    private static final String GET_LOG_ARCHIVE_CONFIG      = "SELECT value from gv$parameter where name='log_archive_config'";
    private static final String GET_REDO_TRANSPORT_USER     = "SELECT value from gv$parameter where name='redo_transport_user'";
    private static final String GET_REMOTE_HOSTNAMES        = "SELECT host_name from gv$instance where host_name != :LOCALHOST";
    private static final String GET_USER                    = "SELECT USER FROM DUAL";
    private static final String GET_VERSION_FULL            = "SELECT version_full FROM v$instance";
    private static final String IS_CDB                      = "SELECT cdb from v$database";
    private static final String GET_DB_INSTANCE_STATUS      = "SELECT status FROM v$instance";
    private static final String DEST_NAME                   = "dest_name";

      /**
         * Gets the database version from the current connection.
         * @param conn The database connection
         * @return The database version string
         */
        public static String getDatabaseVersion(Connection conn) {
            DBUtil dbutil = DBUtil.getInstance(conn);
            if (dbutil == null) {
                // A missing DBUtil prints a message and returns an empty string, not null.
                System.out.println("Not connected to a database.");
                return "";
            }
            return dbutil.executeReturnOneCol(GET_VERSION_FULL);
        }

    /**
     * Executes a SQL query and returns the result of the first column of the first row.
     *
     * @param conn
     * @param sql
     * @return
     */
    public static String queryOneRow(Connection conn, String sql) {
        return DBUtil.getInstance(conn).executeReturnOneCol(sql);
    }

        /**
         * Compares two database version strings.
         * Returns:
         * -1 if version1 < version2
         *  0 if version1 == version2
         *  1 if version1 > version2
         *
         * @param v1 The first version string
         * @param v2 The second version string
         * @return Integer representing comparison result: -1, 0, or 1
         */
        public static int compareDatabaseVersion(String v1, String v2) {
        // Split the version strings into sub-versions
        String[] subVersions1 = v1.split("\\.");
        String[] subVersions2 = v2.split("\\.");

        int i = 0;
        int j = 0;
        // Both indexes advance together, so the loop stops at the shorter version. Each part must
        // parse as an int, or a NumberFormatException propagates. Example: "19.3.0" vs "19.10"
        // compares 3 < 10 and returns -1.
        for (; i < subVersions1.length && j < subVersions2.length; i++, j++) {
            int sv1 = Integer.parseInt(subVersions1[i]);
            // This reads index i, not j. That matches the j index only because i and j always move
            // in step.
            int sv2 = Integer.parseInt(subVersions2[i]);
            if (sv1 < sv2) {
                return -1;
            } else if (sv1 > sv2) {
                return 1;
            }
        }

        // If both versions are equal until one of them runs out of digits
        if (i >= subVersions1.length && j >= subVersions2.length) {
            return 0; // Versions are the same
        } else if (i < subVersions1.length) {
            return 1; // version1 is higher
        } else {
            return -1; // version2 is higher
        }
    }

    /**
     * Gets the unique name of the database from the current connection.
     * @param conn The database connection
     * @return The unique name of the database
     */
    public static String getDbUniqueName(Connection conn) {
        // This throws NullPointerException if the query yields null. The result is lower-cased so
        // callers can compare names without regard to case.
        return queryOneRow(conn, GET_DB_UNIQUE_NAME).toLowerCase();
    }

    /**
     * Gets the service name from the current connection.
     * @param conn The database connection
     * @return The service name
     */
    public static Optional<String> getServiceName(Connection conn) {
        return Optional.ofNullable(queryOneRow(conn, GET_SERVICE_NAME));
    }

    /**
     * Gets the unique name of the database instance using OS command and sqlplus.
     * @param oracleSid
     * @param oracleHome
     * @return Unique name of the database
     */
    public static String getDbUniqueName(String oracleSid, String oracleHome) {
        String sqlplus = String.join(File.separator, oracleHome, "bin", "sqlplus");
        SystemCommand.ExecutionResult result = new SystemCommand()
        .setEnvironmentVariable("ORACLE_SID", oracleSid)
        .setEnvironmentVariable("ORACLE_HOME", oracleHome)
        .logger(RCVCommandBase.getLogger().getLogger())
        .run(List.of(sqlplus, "-S", "-L", "/", "as", "sysdba"), 
            input -> {
                input.writeLine("set heading off");
                input.writeLine("SELECT db_unique_name FROM v$database;");
                input.writeLine("exit;");
            });
        
        if (result.getReturnCode() == 0) {
            String output = result.getOutput();
            String[] lines = output.split("\n");

            // sqlplus can exit with code 0 even when the query fails. Any line carrying an error
            // prefix therefore makes the result null, even if a value was also printed.
            if (Arrays.stream(lines).anyMatch(line -> line.contains("ERROR") || line.contains("ORA-"))) {
                return null;
            }
            
            // First filter out empty lines, then take the first non-empty line
            for (String line : lines) {
                String trimmedLine = line.trim();
                if (!trimmedLine.isEmpty()) {
                    return trimmedLine.toLowerCase();
                }
            }
        }

        return null;
    }

    /**
     * Gets the service name through OS command and sqlplus.
     * @param oracleHome
     * @param oracleSid
     * @return
     */
    public static Optional<String> getServiceName(String oracleHome, String oracleSid) {
        String sqlplus = String.join(File.separator, oracleHome, "bin", "sqlplus");
        SystemCommand.ExecutionResult result = new SystemCommand()
        .setEnvironmentVariable("ORACLE_HOME", oracleHome)
        .setEnvironmentVariable("ORACLE_SID", oracleSid)
        .logger(RCVCommandBase.getLogger().getLogger())
        .run(List.of(sqlplus, "-S", "-L", "/", "as", "sysdba"), 
            input -> {
                input.writeLine("set heading off");
                input.writeLine("SELECT value FROM v$parameter WHERE name = 'service_names';");
                input.writeLine("exit;");
            });

        if (result.getReturnCode() == 0) {
            String output = result.getOutput();
            String[] lines = output.split("\n");
            // This also rejects SP2- lines, which the db_unique_name lookup does not check.
            if (Arrays.stream(lines).anyMatch(line -> line.contains("ERROR") || line.contains("ORA-") || line.contains("SP2-"))) {
                return Optional.empty();
            }
            
            // First filter out empty lines, then take the first non-empty line
            for (String line : lines) {
                String trimmedLine = line.trim();
                if (!trimmedLine.isEmpty()) {
                    return Optional.of(trimmedLine);
                }
            }
        }

        return Optional.empty();
    }

    /**
     * Gets the DB Instance status in lower case
     * @param conn
     * @return
     */
    public static String getDbInstanceStatus(Connection conn) {
        // Lower-cased like the unique name, and it fails the same way on a null result.
        return queryOneRow(conn, GET_DB_INSTANCE_STATUS).toLowerCase();
    }

    /**
     * Gets the database size in gigabytes.
     * @param conn The database connection
     * @return The database size in gigabytes
     */
    public static int getDbSize(Connection conn) {
        String sizeInString = queryOneRow(conn, GET_DB_SIZE);
        try {
            // The query rounds to whole gigabytes, so the value parses as an int. Example:
            // 1610612736000 bytes is 1500 GB. A null or non-numeric result is rethrown as a
            // database error.
            return Integer.parseInt(sizeInString);
        } catch (NumberFormatException e) {
            throw Result.databaseSqlException(RcvMessages.format("DATABASE_GET_DB_SIZE_ERROR_MSG"), e);
        }
    }

    /**
     * Gets the DB user from the current connection.
     * @param conn The database connection
     * @return The current database user
     */
    public static String getUser(Connection conn) {
        return queryOneRow(conn, GET_USER);
    }

    /**
     * Gets the connection ID from the current connection.
     * @param conn The database connection
     * @return The current connection ID
     */
    public static String getConnectionId(Connection conn) {
        try {
            return UserContext.of(conn).containerId();
        } catch (SQLException e) {
            throw new RuntimeException("Failed to retrieve container ID from user context.", e);
        }
    }

    /**
     * Gets the CDB status of the database from the current connection.
     * @param conn The database connection
     * @return "YES" if the database is a CDB, "NO" otherwise
     */
    public static String getCdb(Connection conn) {        
        return queryOneRow(conn, IS_CDB);
    }

    /**
     * Gets the archive log mode of the database from the current connection.
     * @param conn The database connection
     * @return The archive log mode of the database
     */
    public static String getArchiveLogMode(Connection conn) {
        return queryOneRow(conn, GET_ARCHIVE_LOG_MODE);
    }

    /**
     * Checks whether the database of the current connection is a CDB.
     * @param conn The database connection
     * @return true if the database is a CDB, false otherwise
     */
    public static boolean isMultitenant(Connection conn) {
        // A null connection answers false and never reaches the query.
        if (conn == null)
            return false;

        return getCdb(conn).equalsIgnoreCase("YES");
    }

    /**
     * Is the database CDB?
     * @param oracleHome
     * @param oracleSid
     * @return true if the database is a CDB, false otherwise
     */
    public static boolean isMultitenant(String oracleHome, String oracleSid) {
        String sqlplus = String.join(File.separator, oracleHome, "bin", "sqlplus");
        SystemCommand.ExecutionResult result = new SystemCommand()
        .setEnvironmentVariable("ORACLE_SID", oracleSid)
        .setEnvironmentVariable("ORACLE_HOME", oracleHome)
        .logger(RCVCommandBase.getLogger().getLogger())
        .run(List.of(sqlplus, "-S", "-L", "/", "as", "sysdba"), 
        input -> {
                input.writeLine("set heading off");
                input.writeLine("SELECT cdb from v$database;");
                input.writeLine("exit;");
            });

        // The return code is never checked here. A failed run with no error text in the output
        // falls through to false rather than throwing.
        String output = result.getOutput();
        String[] lines = output.split("\n");
        // Unlike the other sqlplus lookups, error text here throws instead of returning an empty
        // result.
        if (Arrays.stream(lines).anyMatch(line -> line.contains("ERROR") || line.contains("ORA-"))) {
            throw new RuntimeException("Failed to determine if database is CDB.");
        }
        
        // First filter out empty lines, then take the first non-empty line
        for (String line : lines) {
            String trimmedLine = line.trim();
            if (!trimmedLine.isEmpty()) {
                return trimmedLine.equalsIgnoreCase("YES");
            }
        }

        // Output that is empty or all blank is reported as not a CDB.
        return false;
    }

    /**
     * Checks if the database is a PDB.
     * @param conn The database connection
     * @return true if the database is a PDB, false otherwise
     */
    public static boolean isPDB(Connection conn) {
        if (conn == null)
            return false;
        String connectionId = getConnectionId(conn);
        // If the connection ID is neither 1 (root) nor 0 (non-CDB), the database is a PDB.
        return !connectionId.equals("1") && !connectionId.equals("0");
    }

    /**
     * Gets the inactive log archive destinations from the current connection.
     * @param conn The database connection
     * @return The inactive log archive destinations
     * @throws SQLException Thrown when the connection is closed
     */
    public static List<String> getFreeLogArchiveDestinations(Connection conn) throws SQLException {
        ResultSet rs = DBUtil.getInstance(conn).executeOracleQuery(GET_FREE_LOG_ARCHIVE_DEST, null);
        List<String> lads = new ArrayList<String>();
        if (rs != null) {
            try {
                while (rs.next()) {
                    String name = rs.getString(DEST_NAME);
                    lads.add(name);
                }
            } finally {
                DBUtil.closeResultSet(rs);
            }
        }
        return lads;
    }

    /**
     * Gets the log archive destinations from the current connection.
     * @param conn The database connection
     * @param destinationNames The destination names
     * @return The log archive destinations
     * @throws SQLException
     */
    public static ResultSet getLogArchiveDestinations(Connection conn, List<String> destinationNames) throws SQLException {
        // One "?" placeholder is built per name, so the values are bound and never spliced into
        // the SQL. Example: 3 names give "IN (?, ?, ?)". An empty list gives "IN ()", which is not
        // valid SQL.
        String GET_LOG_ARCHIVE_DEST = "SELECT DEST_ID, DEST_NAME, STATUS, DESTINATION FROM V$ARCHIVE_DEST WHERE UPPER(DESTINATION) IN (";
        int n = destinationNames.size();
        for (int i = 0; i < n; i++) {
            GET_LOG_ARCHIVE_DEST += "?";
            if (i < n - 1) {
                GET_LOG_ARCHIVE_DEST += ", ";
            }
        }
        GET_LOG_ARCHIVE_DEST += ")";

        // Capitalize the destination names to make them case-insensitive
        List<String> capitalizedDestinationNames = new ArrayList<>();
        for (String s : destinationNames)
            capitalizedDestinationNames.add(s.toUpperCase());

        // The ResultSet goes back open, and the caller must close it.
        ResultSet rs = DBUtil.getInstance(conn).executeQuery(GET_LOG_ARCHIVE_DEST, capitalizedDestinationNames);
        return rs;
    }
    
    /**
     * Gets the log archive config from the current connection.
     * @param conn
     * @return
     */
    public static String getLogArchiveConfig(Connection conn) {
        return queryOneRow(conn, GET_LOG_ARCHIVE_CONFIG);
    }

    /**
     * Gets the redo transport user from the current connection.
     * @param conn
     * @return
     */
    public static String getRedoTransportUser(Connection conn) {
        return queryOneRow(conn, GET_REDO_TRANSPORT_USER);
    }

    /**
     * Gets the value for a parameter from the current database instance.
     * @param conn The database connection
     * @param parameterName The name of the parameter
     * @return The value of the parameter
     */
    public static String getParameter(Connection conn, String parameterName) {
        // Both sides are upper-cased, so the parameter name matches whatever case the caller uses.
        String query = "SELECT value from v$parameter WHERE UPPER(NAME) = ?";
        List<String> binds = List.of(parameterName.toUpperCase());
        return DBUtil.getInstance(conn).executeReturnOneCol(query, binds);
    }

    /**
     * Gets the value for a list of parameters from the current database instance.
     * @param conn The database connection
     * @param parameterNames The list of names of the parameters
     * @return The values of the parameters
     */
    public static HashMap<String, String> getParameters(Connection conn, List<String> parameterNames) throws SQLException {
        // This uses the same placeholder scheme as the archive-destination lookup. An empty name
        // list produces invalid SQL.
        StringBuilder sql = new StringBuilder("SELECT name, value FROM v$parameter WHERE UPPER(name) IN (");
        for (int i = 0; i < parameterNames.size(); i++) {
            sql.append("?");
            if (i < parameterNames.size() - 1) {
                sql.append(", ");
            }
        }
        sql.append(")");

        // Capitalize the parameter names to make them case-insensitive
        List<String> capitalizedParameterNames = new ArrayList<>();
        for (String s : parameterNames)
            capitalizedParameterNames.add(s.toUpperCase());

        // The ResultSet is closed on return. Map keys are the names as v$parameter stores them,
        // not the caller's original spelling.
        try (ResultSet rs = DBUtil.getInstance(conn).executeQuery(sql.toString(), capitalizedParameterNames)) {
            HashMap<String, String> results = new HashMap<>();
            if (rs != null) {
                while (rs.next()) {
                    results.put(rs.getString("name"), rs.getString("value"));
                }
            }
            return results;
        }
    }

    /**
     * Gets the state of the log archive destinations from the current connection.
     * @param conn               The database connection
     * @param logArchiveDestinationIDs The IDs of the log archive destinations
     * @return                   The states of the log archive destinations
     * @throws SQLException
     */
    public static HashMap<String, String> getLogArchiveDestinationState(Connection conn, List<Integer> logArchiveDestinationIDs) throws SQLException {
        List<String> logArchiveDestinationStateNames = new ArrayList<>();
        for (Integer id : logArchiveDestinationIDs)
            logArchiveDestinationStateNames.add("log_archive_dest_state_" + id);
        return getParameters(conn, logArchiveDestinationStateNames);
    }

    /**
     * Updates the value for a parameter from the current database instance.
     * @param conn The database connection
     * @param parameterName The name of the parameter
     * @param parameterValue The value of the parameter
     * @throws SQLException
     */
    public static void updateParameter(Connection conn, String parameterName, String parameterValue) throws SQLException {
        // The Statement is closed once it has run.
        try (Statement statement = conn.createStatement()) {
            // Double single quotes so the value stays inside the string literal
            String escapedValue = parameterValue == null ? null : parameterValue.replace("'", "''");
            // enquoteIdentifier with false leaves a simple name unquoted and double-quotes anything
            // else.
            String sql = String.format("ALTER SYSTEM SET %s = '%s'", statement.enquoteIdentifier(parameterName, false), escapedValue);
            statement.execute(sql);
        }
    }

    /**
     * Updates the values for multiple parameters from the current database instance.
     * @param conn The database connection
     * @param parametersMap The map of parameter names and values
     * @throws SQLException
     */
    public static void updateParameter(Connection conn, HashMap<String, String> parametersMap) throws SQLException {
        // Parameters are set one statement each, in HashMap order. A failure stops the loop, and
        // the earlier changes stay applied.
        for (String parameterName : parametersMap.keySet()) {
            updateParameter(conn, parameterName, parametersMap.get(parameterName));
        }
    }

    /**
     * Gets the DBID of the current database instance.
     * @param conn
     * @return
     */
    public static String getDbId(Connection conn) {
        return queryOneRow(conn, GET_DB_ID);
    }

    /**
     * Gets the DB name of the current database instance.
     * @param conn
     * @return
     */
    public static String getDbName(Connection conn) {
        return queryOneRow(conn, GET_DB_NAME);
    }

    /**
     * Gets the node ID of the current database instance.
     * @param conn The database connection
     * @return The node ID of the current database instance
     */
    public static Integer getNodeId(Connection conn) {
        String localHost = getLocalHost(conn);
        // Null is returned both when the host is unknown and when the instance ID is not numeric.
        if (localHost != null) {
            List<String> binds = List.of(localHost);
            String instanceIdString = DBUtil.getInstance(conn).executeReturnOneCol(GET_NODE_ID, binds);
            try {
                return Integer.parseInt(instanceIdString);
            } catch (NumberFormatException e) {
                return null;
            }
        }
        return null;
    }

    /**
     * Gets the DB local host of the current database instance.
     * @param conn The database connection
     * @return The local host of the current database instance
     */
    public static String getLocalHost(Connection conn) {
        return queryOneRow(conn, GET_LOCAL_HOST);
    }

    /**
     * Gets the DB host names of all nodes except the local host of the current database instance.
     * @param conn The database connection
     * @return The host names of all nodes except local host of the current database instance
     */
    public static List<String> getRemoteHostNames(Connection conn) {
        List<String> hostnames = new ArrayList<String>();
        String localHost = getLocalHost(conn);
        // The host is passed as a named bind. Map.of throws NullPointerException if getLocalHost
        // returned null.
        try (ResultSet rs = DBUtil.getInstance(conn).executeOracleQuery(GET_REMOTE_HOSTNAMES, Map.of("LOCALHOST", localHost))) {
            if (rs != null) {
                while (rs.next()) {
                    String name = rs.getString("HOST_NAME");
                    hostnames.add(name);
                }
            }
        } catch (SQLException e) {
            throw Result.databaseSqlException(RcvMessages.format("DATABASE_GET_REMOTE_HOST_NAMES_ERROR_MSG"), e);
        }
        return hostnames;
    }

    /**
     * Generates a database ID for an on-premise client.
     * @param conn The database connection
     * @return The generated database ID for an on-premise client
     */
    public static String generateDatabaseIdForOnPremiseClient(Connection conn) {
        // This is plain concatenation with no separator. Example: dbid 123, unique name "orcl_a"
        // and name "ORCL" give "123orcl_aORCL".
        return getDbId(conn) + getDbUniqueName(conn) + getDbName(conn);
    }

    /**
     * Gets the instance name for a host.
     * @param conn The database connection
     * @param host The host name
     * @return The instance name for the host
     */
    public static String getInstanceNameForHost(Connection conn, String host) {
        List<String> binds = Arrays.asList(host);
        return DBUtil.getInstance(conn).executeReturnOneCol(GET_INSTANCE_NAME, binds);
    }

    /**
     * Gets the instance name of the current database instance.
     * @param conn The database connection
     * @return The instance name of the current database instance
     */
    public static String getInstanceName(Connection conn) {
        String localHost = getLocalHost(conn);
        if (localHost != null) {
            List<String> binds = List.of(localHost);
            // host_name is compared by exact case here, unlike the upper() match in getNodeId.
            return DBUtil.getInstance(conn).executeReturnOneCol(GET_INSTANCE_NAME, binds);
        }
        return null;
    }

    /**
     * Gets the DB owner of the current database instance.
     * @param conn The database connection
     * @return The DB owner of the current database instance
     */
    public static String getDatabaseOwner(Connection conn) {
        // This returns the OS user of the first PMON session row the query yields.
        return queryOneRow(conn, GET_DB_OWNER);
    }

    /**
     * Gets the status of the current database instance.
     * @param conn The database connection
     * @return The status of the current database instance
     */
    public static String getDatabaseStatus(Connection conn) {
        return queryOneRow(conn, GET_DB_STATUS);
    }

    /**
     * Gets the status of the current database instance on all nodes.
     * @param conn The database connection
     * @return The status of the current database instance on all nodes
     */
    public static Map<String, String> getDatabaseStatusOnAllNodes(Connection conn) {
        Map<String, String> statusMap = new HashMap<>();
        try (ResultSet rs = DBUtil.getInstance(conn).executeOracleQuery(GET_GLOBAL_DB_STATUS, null)) {
            if (rs != null) {
                while (rs.next()) {
                    String host = rs.getString("HOST_NAME");
                    String status = rs.getString("STATUS");
                    // Hosts are the map keys, so a host reported twice keeps only its last status.
                    statusMap.put(host, status);
                }
            }
        } catch (SQLException e) {
            throw Result.databaseSqlException(RcvMessages.format("DATABASE_GET_DB_STATUS_ERROR_MSG"), e);
        }
        return statusMap;
    }
}
