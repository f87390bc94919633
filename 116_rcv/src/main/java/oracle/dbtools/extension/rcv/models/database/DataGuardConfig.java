/*
 * Gathers and caches, per database, the Data Guard details this tool needs: the local password
 * file, the Oracle home and SID, and facts about the primary read over a SYSDBA JDBC connection.
 * getDataGuardConfig is the only way in. It checks a static cache keyed by the lower-cased unique
 * name and fills a private Builder. It asks the local instance for its password file through
 * SQL*Plus, connects to the primary and saves that connection under a named entry. It then runs
 * one query for the primary's password file, host and OS user. A config is cached only if a
 * primary connection was obtained, so a failed connection is tried again on the next call.
 */
package oracle.dbtools.extension.rcv.models.database;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Arrays;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;

import oracle.dbtools.core.secrets.Secrets;
import oracle.dbtools.core.secrets.TextSecret;
import oracle.dbtools.extension.rcv.commands.RCVCommandBase;
import oracle.dbtools.extension.rcv.utils.JDBCUtils;
import oracle.dbtools.extension.rcv.utils.NamedConnectionsManager;
import oracle.dbtools.extension.rcv.utils.SqlPlusUtils;

/**
 * This class represents the DataGuard configuration
 */

public class DataGuardConfig implements DatabaseConfig, AutoCloseable {

    public enum DataGuardRole {
        PRIMARY,
        PHYSICAL_STANDBY,
        LOGICAL_STANDBY,
        SNAPSHOT_STANDBY,
        FAR_SYNC;
    }

    private static final String PRIMARY_CONNECTION_ROLE = "SYSDBA";

    /**
     * Runs through SQL*Plus against the local instance, not over JDBC. The returned path becomes
     * passwordFile, and a leading '+' in it sets isAsm.
     */
    private static final String GET_PASSWORD_FILE =
            "SELECT file_name FROM v$passwordfile_info\n";
    /**
     * Fetch password file, host name and OS user of the primary instance.
     */
    private static final String FETCH_PRIMARY_INFO =
            "WITH pf AS (\n" +
            "    SELECT file_name\n" +
            "    FROM v$passwordfile_info\n" +
            "),\n" +
            "inst AS (\n" +
            "    SELECT host_name\n" +
            "    FROM v$instance\n" +
            "),\n" +
            "osuser AS (\n" +
            "    SELECT username\n" +
            "    FROM v$process\n" +
            "    WHERE addr = (\n" +
            "        SELECT paddr\n" +
            "        FROM v$session\n" +
            "        WHERE sid = (\n" +
            "            SELECT sid\n" +
            "            FROM v$mystat\n" +
            "            WHERE ROWNUM = 1\n" +
            "        )\n" +
            "    )\n" +
            ")\n" +
            "SELECT pf.file_name,\n" +
            "       inst.host_name,\n" +
            "       osuser.username AS username\n" +
            "FROM pf\n" +
            "CROSS JOIN inst\n" +
            "CROSS JOIN osuser";

    private String primaryDbUniqueName;
    private String primaryConnectionDescriptor;
    /**
     * Set together with the next two fields from the single FETCH_PRIMARY_INFO row. All three stay
     * null when the primary connection fails, the query throws, or the cross join yields no row.
     */
    private String primaryPasswordFile;
    private String primaryHostname;
    private String primaryUsername;

    // SYSDBA credentials on primary
    private String primarySYSDBAUser;
    /**
     * Holds a clone of the caller's array, so it still holds the password after getDataGuardConfig
     * zeroes the caller's copy.
     */
    private char[] primarySYSDBAPassword;

    /**
     * SYSDBA JDBC connection to the primary. It is null when connecting failed, and close() closes
     * it.
     */
    private Connection primaryConnection;

    private List<String> standbyDbUniqueNames;

    /**
     * Only the Builder sets this; the constructor copies it from the Builder.
     */
    private boolean isAsm;

    /**
     * The caller's config when it is already a FullDatabaseConfig, otherwise the one looked up by
     * unique name, otherwise null.
     */
    FullDatabaseConfig databaseConfig; // may be null
    private String dbUniqueName;
    private String sysbackupUsername;
    private DataGuardRole role;
    private String status;

    private String passwordFile;
    private String oracleSid;
    private String oracleHome;
    private String walletPath;

    /**
     * Static cache shared by all threads, keyed by the lower-cased db unique name.
     */
    private static ConcurrentHashMap<String, DataGuardConfig> dgConfigMap = new ConcurrentHashMap<>();

    private DataGuardConfig(Builder builder) {
        this.primaryDbUniqueName = builder.primaryDbUniqueName;
        this.primaryConnectionDescriptor = builder.primaryConnectionDescriptor;
        this.primaryPasswordFile = builder.primaryPasswordFile;
        this.primaryHostname = builder.primaryHostname;
        this.primaryUsername = builder.primaryUsername;
        this.primaryConnection = builder.primaryConnection;
        this.primarySYSDBAUser = builder.primarySYSDBAUser;
        this.primarySYSDBAPassword = builder.primarySYSDBAPassword;
        this.isAsm = builder.isAsm;
        this.databaseConfig = builder.databaseConfig;
        this.standbyDbUniqueNames = builder.standbyDbUniqueNames;
        this.dbUniqueName = builder.dbUniqueName;
        this.sysbackupUsername = builder.sysbackupUsername;
        this.role = builder.role;
        this.status = builder.status;
        this.passwordFile = builder.passwordFile;
        this.oracleSid = builder.oracleSid;
        this.oracleHome = builder.oracleHome;
        this.walletPath = builder.walletPath;
    }

    public String getPrimaryDbUniqueName() {
        return primaryDbUniqueName;
    }

    public String getPrimaryConnectionDescriptor() {
        return primaryConnectionDescriptor;
    }

    public Connection getPrimaryConnection() {
        return primaryConnection;
    }

    public String getPrimaryPasswordFile() {
        return primaryPasswordFile;
    }

    public String getPrimaryHostname() {
        return primaryHostname;
    }

    public String getPrimaryUsername() {
        return primaryUsername;
    }

    public String getPrimarySYSDBAUser() {
        return primarySYSDBAUser;
    }

    /**
     * Returns the stored array itself, so writes by the caller change the config's copy.
     */
    public char[] getPrimarySYSDBAPassword() {
        return primarySYSDBAPassword;
    }

    public FullDatabaseConfig getDatabaseConfig() {
        return databaseConfig;
    }

    public List<String> getStandbyDbUniqueNames() { return standbyDbUniqueNames; }

    public boolean isAsm() {
        return isAsm;
    }

    @Override
    public String getDbUniqueName() {
        return dbUniqueName;
    }

    public String getSysbackupUsername() {
        return sysbackupUsername;
    }

    public DataGuardRole getRole() {
        return role;
    }

    public String getStatus() {
        return status;
    }

    public String getPasswordFile() {
        return passwordFile;
    }

    @Override
    public String getOracleSid() {
        return oracleSid;
    }

    @Override
    public String getOracleHome() {
        return oracleHome;
    }

    public String getWalletPath() { return walletPath; }

    /**
     * Returns a present Optional on every path. Failure to reach the primary shows up as null
     * primary fields and a null connection, not as an empty Optional. On a cache hit it returns at
     * once: all other arguments are ignored and the caller's password array is not zeroed.
     */
    public static Optional<DataGuardConfig> getDataGuardConfig(
            DatabaseConfig databaseConfig,
            String sysbackupUsername,
            String primaryDbUniqueName,
            String primaryConnectionDescriptor,
            String primarySYSDBAUser,
            char[] primarySYSDBAPassword, 
            String walletPath) {
        // Lower-cased so that, for example, "ORCL_A" and "orcl_a" share one cache entry. The
        // builder stores this lowered form, so getDbUniqueName returns lower case.
        String dbUniqueName = databaseConfig.getDbUniqueName().toLowerCase();
        if (dgConfigMap.containsKey(dbUniqueName)) {
            return Optional.of(dgConfigMap.get(dbUniqueName));
        }

        final Builder builder = new Builder().dbUniqueName(dbUniqueName);
        builder.primaryDbUniqueName = primaryDbUniqueName;
        builder.primaryConnectionDescriptor = primaryConnectionDescriptor;
        builder.primarySYSDBAUser = primarySYSDBAUser;
        // Cloned before the finally block zeroes the caller's array, which would otherwise blank
        // the stored password.
        builder.primarySYSDBAPassword = primarySYSDBAPassword == null ? null : primarySYSDBAPassword.clone();

        if (databaseConfig instanceof FullDatabaseConfig) {
            builder.databaseConfig = (FullDatabaseConfig) databaseConfig;
        } else {
            Optional<FullDatabaseConfig> oFullDatabaseConfig = FullDatabaseConfig.getDatabaseConfig(dbUniqueName);
            if (oFullDatabaseConfig.isPresent()) {
                builder.databaseConfig = oFullDatabaseConfig.get();
            } else {
                builder.databaseConfig = null;
            }
        }
        builder.sysbackupUsername = sysbackupUsername;
        builder.oracleHome = databaseConfig.getOracleHome();
        builder.oracleSid = databaseConfig.getOracleSid();
        builder.walletPath = walletPath;
        builder.passwordFile = SqlPlusUtils.getRowFromSQLPlus(
                databaseConfig.getOracleHome(),
                databaseConfig.getOracleSid(),
                GET_PASSWORD_FILE);

        // "+DATA/ORCL/orapworcl" gives true, while a filesystem path such as
        // "/u01/app/oracle/dbs/orapworcl" or a null result gives false.
        builder.isAsm = builder.passwordFile != null && builder.passwordFile.startsWith("+");

        try {
            // The secret exists only while the connection is opened and saved, and
            // try-with-resources closes it before the primary query runs.
            try (TextSecret primaryPassword = Secrets.instance().of(primarySYSDBAPassword, false)) {
                // If this returns but saving the named connection then throws, primaryConnection
                // is already set. fetchPrimaryInformation is skipped, yet the config is still
                // cached below with null primary file, host and user.
                builder.primaryConnection = JDBCUtils.getConnection(
                        primarySYSDBAUser,
                        primaryPassword,
                        primaryConnectionDescriptor,
                        PRIMARY_CONNECTION_ROLE,
                        walletPath,
                        primaryDbUniqueName,
                        false);

                // save the primary SYSDBA connection
                NamedConnectionsManager.saveConnection(
                        FleetAgentContext.getSysdbaConnectionName(primaryDbUniqueName),
                        primaryConnectionDescriptor,
                        primarySYSDBAUser,
                        primaryPassword,
                        PRIMARY_CONNECTION_ROLE);
            }

            // Skipped if the connection fails. The primary file, host and user then stay null, and
            // the config is still built but not cached.
            fetchPrimaryInformation(builder);
        } catch (Exception e) {
            // Logged only at FINE, and the method goes on to build a config without a primary
            // connection.
            RCVCommandBase.getLogger().log(Level.FINE, "Unable to establish connection with primary: " + e.getMessage());
        } finally {
            if (primarySYSDBAPassword != null) {
                // Runs on both success and failure, so the caller's password array is always zero
                // afterwards. The config keeps its own copy of the password.
                Arrays.fill(primarySYSDBAPassword, (char) 0); // clear the password after use
            }
        }

        DataGuardConfig config = builder.build();
        // putIfAbsent keeps the first config when two callers race for the same name. The later
        // caller still gets back its own uncached config.
        if (builder.primaryConnection != null) {
            dgConfigMap.putIfAbsent(dbUniqueName, config);
        }
        return Optional.of(config);
    }

    /**
     * Reads only the first row of the result. The labels are upper case because the query's
     * unquoted column names and aliases come back in upper case. Any error is logged at WARNING
     * and swallowed, leaving the three fields null. The statement and result set are closed here
     * but the connection is not.
     */
    private static void fetchPrimaryInformation(final Builder builder) {
        PreparedStatement preparedStatement = null;
        ResultSet resultSet = null;

        try {
            preparedStatement = builder.primaryConnection.prepareStatement(FETCH_PRIMARY_INFO);
            resultSet = preparedStatement.executeQuery();
            if (resultSet.next()) {
                builder.primaryPasswordFile = resultSet.getString("FILE_NAME");
                builder.primaryHostname = resultSet.getString("HOST_NAME");
                builder.primaryUsername = resultSet.getString("USERNAME");
            }
        } catch (Exception e) {
            RCVCommandBase.getLogger().log(Level.WARNING, "Fetching primary information failed: " + e.getMessage());
        } finally {
            JDBCUtils.close(preparedStatement, resultSet);
        }
    }

    /**
     * Filled only by getDataGuardConfig and fetchPrimaryInformation, which assign its fields
     * directly. dbUniqueName is the only one set through a method.
     */
    private static class Builder {
        private String primaryDbUniqueName;
        private String primaryConnectionDescriptor;
        private String primaryPasswordFile;
        private String primaryHostname;
        private String primaryUsername;
        private Connection primaryConnection;
        private String primarySYSDBAUser;
        private char[] primarySYSDBAPassword;
        private boolean isAsm;

        FullDatabaseConfig databaseConfig; // may be null
        private List<String> standbyDbUniqueNames;
        private String dbUniqueName;
        private String sysbackupUsername;
        private DataGuardRole role;
        private String status;
        private String passwordFile;
        private String oracleSid;
        private String oracleHome;
        private String walletPath;

        public Builder dbUniqueName(String dbUniqueName) {
            this.dbUniqueName = dbUniqueName;
            return this;
        }

        public DataGuardConfig build() {
            return new DataGuardConfig(this);
        }
    }

    /**
     * Releases only the primary JDBC connection. The other fields are plain values.
     */
    @Override
    public void close() throws Exception {
        JDBCUtils.close(primaryConnection);
    }
}
