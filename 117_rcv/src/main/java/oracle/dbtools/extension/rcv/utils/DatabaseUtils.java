/*
 * Static helpers that read facts about an Oracle database through DBUtil on a given Connection:
 * version, names, container status, hosts, instances, parameters and archive destinations. Most
 * getters delegate to queryOneRow, which returns the single column of a query. The list and map
 * helpers build bind lists, walk a ResultSet and close it, except getLogArchiveDestinations, which
 * hands an open ResultSet to its caller. Two overloads instead run sqlplus as sysdba through
 * SystemCommand and parse its text output, so they work without a JDBC connection. updateParameter
 * is the only method here that changes the database.
 */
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
import java.util.stream.Collectors;

import oracle.dbtools.db.DBUtil;
import oracle.dbtools.extension.rcv.commands.RCVCommandBase;
import oracle.dbtools.extension.rcv.commands.RcvMessages;
import oracle.dbtools.extension.rcv.models.systemcommands.SystemCommand;
import oracle.dbtools.extension.rcv.workflows.Result;

public class DatabaseUtils {
    /**
     * Each query returns one value and is run through queryOneRow. GET_NODE_ID and
     * GET_INSTANCE_NAME take one positional bind, the host name; GET_REMOTE_HOSTNAMES takes the
     * named bind :LOCALHOST from a map.
     */
    private static final String GET_ARCHIVE_LOG_MODE = "SELECT LOG_MODE FROM V$DATABASE";
    private static final String GET_CON_ID = "SELECT sys_context('USERENV', 'CON_ID') as con_id FROM DUAL";
    private static final String GET_DB_ID = "SELECT dbid FROM v$database";
    private static final String GET_DB_NAME = "SELECT name FROM v$database";
    private static final String GET_DB_OWNER = "select osuser from v$session where program like '%PMON%'";
    private static final String GET_DB_UNIQUE_NAME = "SELECT db_unique_name FROM v$database";
    private static final String GET_DB_SIZE = "SELECT ROUND(SUM(bytes) / 1024 / 1024 / 1024) FROM CDB_DATA_FILES";
    private static final String GET_DB_STATUS = "SELECT STATUS FROM V$INSTANCE";
    private static final String GET_GLOBAL_DB_STATUS = "SELECT HOST_NAME, STATUS FROM GV$INSTANCE";
    private static final String GET_FREE_LOG_ARCHIVE_DEST =
            "SELECT DEST_NAME FROM V$ARCHIVE_DEST WHERE STATUS = 'INACTIVE'";
    private static final String GET_LOCAL_HOST =
            "SELECT sys_context('USERENV', 'HOST') AS LOCAL_HOST FROM dual";
    private static final String GET_NODE_ID =
            "SELECT inst_id FROM gv$instance WHERE upper(host_name) = upper(?)";
    private static final String GET_INSTANCE_NAME =
            "SELECT instance_name FROM gv$instance WHERE host_name = ?";
    private static final String GET_LOG_ARCHIVE_CONFIG =
            "SELECT value from gv$parameter where name='log_archive_config'";
    private static final String GET_REDO_TRANSPORT_USER =
            "SELECT value from gv$parameter where name='redo_transport_user'";
    private static final String GET_REMOTE_HOSTNAMES =
            "SELECT host_name from gv$instance where host_name != :LOCALHOST";
    private static final String GET_USER = "SELECT USER FROM DUAL";
    private static final String GET_VERSION_FULL = "SELECT version_full FROM v$instance";
    private static final String IS_CDB = "SELECT cdb from v$database";

    /**
     * Column label read from each row of GET_FREE_LOG_ARCHIVE_DEST in
     * getFreeLogArchiveDestinations.
     */
    private static final String DEST_NAME = "dest_name";

    /**
     * Gets the Oracle full database version.
     *
     * @param conn - The connection from which we attempt to get the database version.
     * @return The Oracle full database version or an empty string if not connected to a database.
     */
    public static String getDatabaseVersion(Connection conn) {
        DBUtil dbutil = DBUtil.getInstance(conn);
        if (dbutil == null) {
            System.out.println("Not connected to a database.");
            return "";
        }

        return dbutil.executeReturnOneCol(GET_VERSION_FULL);
    }

    /**
     * Top level utility method used for executing and returning a single column.
     *
     * @param conn - The source database connection.
     * @param sql  - The query to run.
     * @return The result of the SQL query.
     */
    public static String queryOneRow(Connection conn, String sql) {
        // Unlike getDatabaseVersion, there is no check for a missing DBUtil instance before the
        // query runs.
        return DBUtil.getInstance(conn).executeReturnOneCol(sql);
    }


    /**
     * Compare database versions:
     * 1 - v1 newer than v2.
     * 0 - v1 same as v2.
     * -1 - v1 older than v2.
     *
     * @param v1 Version string to compare.
     * @param v2 Version string to compare with.
     * @return The result of the comparison. 1, 0 or -1.
     */

    public static int compareDatabaseVersion(String v1, String v2) {
        // Versions are split on dots and compared numerically part by part, so "19.10" is newer
        // than "19.3" even though it sorts lower as text. A part that is not an integer makes
        // Integer.parseInt throw NumberFormatException.
        String[] subVersions1 = v1.split("\\.");
        String[] subVersions2 = v2.split("\\.");

        int i = 0, j = 0;
        for (; i < subVersions1.length && j < subVersions2.length; i++, j++) {
            int sv1 = Integer.parseInt(subVersions1[i]), sv2 = Integer.parseInt(subVersions2[i]);

            if (sv1 < sv2) {
                return -1;
            } else if (sv1 > sv2) {
                return 1;
            }
        }

        // Reached only when every shared part is equal, so the longer string wins. For example,
        // "19.3" against "19.3.0" leaves i = 2 at the end of v1 while v2 has a third part, so the
        // result is -1.
        if (i >= subVersions1.length && j >= subVersions2.length) {
            return 0;
        } else if (i < subVersions1.length) {
            return 1;
        } else {
            return -1;
        }
    }


    public static String getDbUniqueName(Connection conn) {
        // The name is lowercased, giving the same form as the sqlplus overload below.
        return queryOneRow(conn, GET_DB_UNIQUE_NAME).toLowerCase();
    }
    
    /**
    * Gets the database unique name using a system command.
    * 
    * @param oracleSid - The Oracle SID.
    * @param oracleHome - The Oracle home directory.
    * @return The database unique name.
    */
   public static String getDbUniqueName(String oracleSid, String oracleHome) {
       // define sqlplus command
       String sqlplus =String.join(File.separator, oracleHome, "bin", "sqlplus");
       
       // define sqlplus input
       String input = "set heading off\nSELECT db_unique_name FROM v$database;\nexit;";
       
       // execute sqlplus command
       SystemCommand.ExecutionResult result = new SystemCommand()
               .setEnvironmentVariable("ORACLE_SID", oracleSid)
               .setEnvironmentVariable("ORACLE_HOME", oracleHome)
               .logger(RCVCommandBase.getLogger().getLogger())
               .run(List.of(sqlplus, "-S", "-L", "/", "as", "sysdba"), input);
       
       // The result is null when sqlplus exits non-zero, when any output line contains ERROR or
       // ORA-, or when no line is non-empty. With heading off, the first non-empty line is the
       // queried value itself.
       if (result.getReturnCode() == 0) {
           String output = result.getOutput();
           String[] lines = output.split("\n");
           
           // check for any error messages in the output
           if (Arrays.stream(lines).anyMatch(line -> line.contains("ERROR") || line.contains("ORA-"))) {
               return null;
           }
           
           // get db_unique_name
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
     * Gets DB size.
     *
     * @param conn - A database connection to query.
     * @return The size of DB.
     */
    public static int getDbSize(Connection conn) {
        // GET_DB_SIZE sums the data file bytes across the container and rounds to whole GiB; for
        // example, 53,687,091,200 bytes gives "50".
        String sizeInString = queryOneRow(conn, GET_DB_SIZE);

        try {
            return Integer.parseInt(sizeInString);
        } catch (NumberFormatException e) {
            // Integer.parseInt throws NumberFormatException for null as well as non-numeric text,
            // so both cases become the database exception built by Result.
            throw Result.databaseSqlException(RcvMessages.format("DATABASE_GET_DB_SIZE_ERROR_MSG"), e);
        }
    }

    public static String getUser(Connection conn) {
        return queryOneRow(conn, GET_USER);
    }

    public static String getConnectionId(Connection conn) {
        return queryOneRow(conn, GET_CON_ID);
    }

    public static String getCdb(Connection conn) {
        return queryOneRow(conn, IS_CDB);
    }

    public static String getArchiveLogMode(Connection conn) {
        return queryOneRow(conn, GET_ARCHIVE_LOG_MODE);
    }

    public static boolean isMultitenant(Connection conn) {
        if (conn == null) return false;
        // The query returns YES for a container database; the text is compared case-insensitively.
        return getCdb(conn).equalsIgnoreCase("YES");
    }
    
    /**
     * Determines if the database is a CDB using a system command.
     *
     * @param oracleHome  - The Oracle home directory.
     * @param oracleSid   - The Oracle SID.
     * @return True if the database is a CDB, false otherwise.
     */
    public static boolean isMultitenant(String oracleHome, String oracleSid) {

        // define sqlplus command
        String sqlplus =String.join(File.separator, oracleHome, "bin", "sqlplus");

        // define sqlplus input
        String input = "set heading off\nSELECT cdb from v$database;\nexit;";
        
        // execute sqlplus command
        SystemCommand.ExecutionResult result = new SystemCommand()
                .setEnvironmentVariable("ORACLE_SID", oracleSid)
                .setEnvironmentVariable("ORACLE_HOME", oracleHome)
                .logger(RCVCommandBase.getLogger().getLogger())
                .run(List.of(sqlplus, "-S", "-L", "/", "as", "sysdba"), input);

        // process command output
        String output = result.getOutput();
        // The exit code is not inspected here. Failure is detected only by scanning the lines for
        // ERROR or ORA-, and output with no non-empty line gives false. The parameter order (home,
        // then SID) is the reverse of getDbUniqueName's.
        String[] lines = output.split("\n");

        // check for any error messages in the output
        if (Arrays.stream(lines).anyMatch(line ->
                 line.contains("ERROR") ||  line.contains("ORA-"))) {
            throw new RuntimeException("Failed to determine if database is CDB.");
            }

        // determine if the database is a CDB
        for (String line : lines) {
            String trimmedLine = line.trim();
            if (!trimmedLine.isEmpty()) {
                return trimmedLine.equalsIgnoreCase("YES");
            }
        }
        return false;
    }


    public static boolean isPDB(Connection conn) {
        // A null connection gives false without running any query.
        if (conn == null) return false;
        String connectionId = getConnectionId(conn);
        // Container id 1 is the root container and 0 a non-CDB, so any other id is treated as a
        // pluggable database.
        return !connectionId.equals("1") && !connectionId.equals("0");
    }

    public static List<String> getFreeLogArchiveDestinations(Connection conn) throws SQLException {
        // No bind values are passed. A null ResultSet yields an empty list, and the finally block
        // closes the set even if reading a row throws.
        ResultSet rs = DBUtil.getInstance(conn).executeOracleQuery(GET_FREE_LOG_ARCHIVE_DEST, null);

        List<String> lads = new ArrayList<>();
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

    public static ResultSet getLogArchiveDestinations(Connection conn, List<String> destinationNames)
        throws SQLException {
        String GET_LOG_ARCHIVE_DEST =
                "SELECT DEST_ID, DEST_NAME, STATUS, DESTINATION " + "FROM V$ARCHIVE_DEST "
                        + "WHERE UPPER(DESTINATION) IN (";
        // One placeholder is added per name; for example, two names give "IN (?, ?)". The names
        // are uppercased to match UPPER(DESTINATION), so matching ignores case.
        int n = destinationNames.size();

        for (int i = 0; i < n; i++) {
            GET_LOG_ARCHIVE_DEST += "?";
            if(i < n-1) {
                GET_LOG_ARCHIVE_DEST += ", ";
            }
        }
        GET_LOG_ARCHIVE_DEST += ")";

        List<String> capitalizedDestinationNames = new ArrayList<>();
        for(String s : destinationNames) {
                capitalizedDestinationNames.add(s.toUpperCase());
        }
        ResultSet rs =
                DBUtil.getInstance(conn).executeQuery(GET_LOG_ARCHIVE_DEST, capitalizedDestinationNames);
        // The ResultSet is returned open, so the caller must close it.
        return rs;
    }

    public static String getLogArchiveConfig(Connection conn) {
        return queryOneRow(conn, GET_LOG_ARCHIVE_CONFIG);

    }

    public static String getRedoTransportUser(Connection conn) {
        return queryOneRow(conn, GET_REDO_TRANSPORT_USER);
    }

    public static String getParameter(Connection conn, String parameterName) {
        String query = "SELECT value from v$parameter WHERE UPPER(NAME) = ?";
        // The bind is uppercased to match UPPER(NAME), so "db_name" and "DB_NAME" find the same
        // row.
        List<String> binds = List.of(parameterName.toUpperCase());
        return DBUtil.getInstance(conn).executeReturnOneCol(query,binds);
    }

    public static HashMap<String,String> getParameters(Connection conn, List<String> parameterNames) throws SQLException {
        StringBuilder sql = new StringBuilder("SELECT name, value FROM v$parameter WHERE UPPER(name) IN (");
        for(int i = 0; i < parameterNames.size(); i++) {
            sql.append("?");
            if(i < parameterNames.size() - 1) {
                sql.append(", ");
            }
        }

        sql.append(")");

        List<String> capitalizedParameterNames = new ArrayList<>();
        for(String s : parameterNames) {
            capitalizedParameterNames.add(s.toUpperCase());
        }

        // Keys are the name column as the database returns it, not the uppercased inputs. Names
        // with no matching row are absent from the map. The try block closes the ResultSet.
        try(ResultSet rs = DBUtil.getInstance(conn).executeQuery(sql.toString(),capitalizedParameterNames)) {
            HashMap<String,String> results = new HashMap<>();
            if(rs != null) {
                while(rs.next()) {
                    results.put(rs.getString("name"), rs.getString("value"));
                }
            }
            return results;
        }
    }

    public static HashMap<String,String> getLogArchiveDestinationState(Connection conn, List<Integer> logArchiveDestinationIDs) throws SQLException {
        // Each ID becomes a parameter name; for example, 2 becomes log_archive_dest_state_2.
        List<String> logArchiveDestinationStateNames = logArchiveDestinationIDs.stream()
                .map(id -> "log_archive_dest_state_" + id)
                .collect(Collectors.toList());
        return getParameters(conn,logArchiveDestinationStateNames);
    }

    public static void updateParameter(Connection conn,HashMap<String,String> parametersMap) throws SQLException {
        for(String parameterName:parametersMap.keySet()) {
            // A new Statement is used for each entry. The first failing ALTER stops the loop, and
            // entries already executed are not undone here.
            try (Statement statement = conn.createStatement()) {
                // The value is wrapped as a SQL string literal with any embedded quotes doubled.
                // With false, the name is quoted only when it is not a simple identifier. For
                // example, log_archive_dest_state_2 mapped to ENABLE gives ALTER SYSTEM SET
                // log_archive_dest_state_2 = 'ENABLE'.
                String sql = String.format("ALTER SYSTEM SET %s = %s",
                        statement.enquoteIdentifier(parameterName, false),
                        statement.enquoteLiteral(parametersMap.get(parameterName)));
                statement.execute(sql);
            }
        }
    }

    public static String getDbId(Connection conn) {
        return queryOneRow(conn, GET_DB_ID);
    }

    public static String getDbName(Connection conn) {
        return queryOneRow(conn, GET_DB_NAME);
    }

    public static Integer getNodeId(Connection conn) {
        // The session's host from sys_context is matched against gv$instance case-insensitively.
        // The result is null when there is no host or when inst_id is not an integer.
        String localHost = DatabaseUtils.getLocalHost(conn);
        if (localHost != null) {
            List<String> binds = List.of(localHost);
            String instanceIdString =
                    DBUtil.getInstance(conn).executeReturnOneCol(DatabaseUtils.GET_NODE_ID, binds);
            try {
                return Integer.parseInt(instanceIdString);
            } catch (NumberFormatException e) {
                return null;
            }
        }
        return null;
    }

    public static String getLocalHost(Connection conn) {
        return queryOneRow(conn, GET_LOCAL_HOST);
    }

    public static List<String> getRemoteHostNames(Connection conn) {
        List<String> hostnames = new ArrayList<>();

        String localHost = DatabaseUtils.getLocalHost(conn);
        try {
            // Remote hosts are all instance hosts except the local one, found through the named
            // bind LOCALHOST. A SQLException is rethrown as the Result database exception.
            try (ResultSet rs = DBUtil.getInstance(conn).executeOracleQuery(
                    DatabaseUtils.GET_REMOTE_HOSTNAMES,
                    Map.of("LOCALHOST", localHost))) {

                if (rs != null) {
                    while (rs.next()) {
                        String name = rs.getString("HOST_NAME");
                        hostnames.add(name);
                    }
                }
            }
        } catch(SQLException e) {

            throw Result.databaseSqlException(RcvMessages.format("DATABASE_GET_REMOTE_HOST_NAMES_ERROR_MSG"), e);
        }
        return hostnames;
    }

    public static String generateDatabaseIdForOnPremiseClient(Connection conn) {
        // The three values are joined with no separator, and the unique name is lowercased; for
        // example, dbid 123, unique name ORCL_A and name ORCL give "123orcl_aORCL".
        return DatabaseUtils.getDbId(conn) + DatabaseUtils.getDbUniqueName(conn)
                + DatabaseUtils.getDbName(conn);
    }

    public static String getInstanceNameForHost(Connection conn, String host) {
        // host is passed as a bind variable rather than formatted into the query
        List<String> binds = Arrays.asList(host);
        // Unlike getNodeId, the host name must match host_name exactly, including case.
        return DBUtil.getInstance(conn).executeReturnOneCol(GET_INSTANCE_NAME, binds);
    }

    public static String getInstanceName(Connection conn) {
        // Uses the same lookup as getInstanceNameForHost, with the session's own host; returns
        // null when the host is null.
        String localHost = DatabaseUtils.getLocalHost(conn);
        if (localHost != null) {
            List<String> binds = List.of(localHost);
            return DBUtil.getInstance(conn).executeReturnOneCol(GET_INSTANCE_NAME, binds);
        }
        return null;
    }

    public static String getDatabaseOwner(Connection conn) {
        // Returns the OS user of the session whose program contains PMON.
        return queryOneRow(conn, GET_DB_OWNER);
    }

    public static String getDatabaseStatus(Connection conn) {
        return queryOneRow(conn, GET_DB_STATUS);
    }

    public static Map<String, String> getDatabaseStatusOnAllNodes(Connection conn) {
        Map<String, String> statusMap = new HashMap<>();
        try {
            // Builds a map from host to instance status across all instances. If a host appears
            // more than once, the later row overwrites the earlier one. A SQLException becomes the
            // Result database exception.
            try (ResultSet rs =
                    DBUtil.getInstance(conn).executeOracleQuery(GET_GLOBAL_DB_STATUS, null)) {
                if (rs != null) {
                    while (rs.next()) {
                        String host = rs.getString("HOST_NAME");
                        String status = rs.getString("STATUS");
                        statusMap.put(host, status);
                    }
                }
            }
        } catch (SQLException e) {
            throw Result.databaseSqlException(RcvMessages.format("DATABASE_GET_DB_STATUS_ERROR_MSG"), e);
        }
        return statusMap;
    }
}
