/*
 * Prepares and starts database schema setup. It opens JDBC connections as a public user, as SYS AS
 * SYSDBA, or through an OS-authenticated bequeath logon, and records what it learns in a shared
 * string map of install parameters. schemaParams clears the installer entry and has CdbPdbSetup
 * work out whether to install or upgrade; install later reads that entry and either runs the
 * supplied CommandProvider, logs the schema version, or does nothing. The three public
 * get...Params helpers reuse verifyDBAUserConnection and hand the open SYS connection to
 * CdbPdbSetup. Failures rarely throw: most paths log a warning and set installer to skip, which
 * the later steps check before going on.
 */
package oracle.dbtools.rt.config.setup;

import static oracle.dbtools.common.util.NullOrEmpty.nullOrEmpty;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.Map;
import java.util.Properties;

import oracle.dbtools.common.di.Factory;
import oracle.dbtools.common.util.Closeables;
import oracle.dbtools.common.util.Console;
import oracle.dbtools.common.util.Log;
import oracle.dbtools.common.util.Maps;
import oracle.dbtools.common.util.NullOrEmpty;
import oracle.dbtools.common.util.Passwords;
import oracle.dbtools.plugin.api.cmdline.CommandProvider;
import oracle.jdbc.OracleCallableStatement;
import oracle.jdbc.OracleConnection;

/**
 * Has only a private constructor, so instances exist only inside schemaParams. An instance keeps
 * the caller's parameter map and writes into it directly, while the static methods receive the map
 * as an argument.
 */
@SuppressWarnings("all")
class SchemaSetup {
    /**
     * Oracle error codes matched against SQLException.getErrorCode(), walking the getNextException
     * chain, to tell a wrong password or missing privilege apart from other connection failures.
     */
    private static final int NO_DATA_FOUND = 1403;
    private static final int INSUFFICIENT_PRIVILEGES = 1031;
    private static final int INVALID_USERNAME_PASSWORD = 1017;

    /**
     * The process type found here is only logged, so callers see the outcome through the entries
     * this run writes into installParams, such as installer, db.url and sys.password.
     */
    static void schemaParams(Console console, File war, Map<String, String> installParams)
            throws Exception {
        new SchemaSetup(installParams).addSchemaParams(console, war);
    }

    /**
     * Does nothing for a null or empty map or a missing installer entry. A missing reset.passwords
     * reads as false through Boolean.valueOf.
     */
    static void install(Map<String, String> installParams, Class<?> provider, Factory factory)
            throws Exception {
        if (nullOrEmpty(installParams))
            return;
        String installer = installParams.get("installer");
        boolean resetPasswords =
                Boolean.valueOf(installParams.get("reset.passwords")).booleanValue();
        // Runs the provider for the listed install, upgrade and migrate types, or for any
        // non-empty installer value when reset.passwords is true, because the non-empty check
        // guards the whole condition.
        if ((!nullOrEmpty(installer)) &&
                (installer.equals("install") || installer.equals("cdb.install")
                        || installer.equals("upgrade") || installer.equals("cdb.upgrade")
                        || installer.equals("cdb.migrate") || resetPasswords)) {
            /* for install, upgrade, cdb_install, cdb_upgrade, cdb_migrate */
            @SuppressWarnings("unchecked")
            Class<CommandProvider> type = (Class<CommandProvider>) provider;
            // The provider class is created through the factory and receives the whole parameter
            // map under the single key install.params.
            CommandProvider installProvider = factory.newInstance(type);
            Map<String, Object> requiredValues =
                    (Map) Maps.builder().add("install.params", installParams)
                            .build();
            installProvider.execute(requiredValues);
        } else if (!nullOrEmpty(installer) && !(installer.equals("skip"))) {
            // Any other installer value except skip only logs the product name and version; skip
            // is silent.
            LOG.info(SetupMessages.format("SCHEMA_VERSION", installParams.get("product.name"),
                    installParams.get("product.version")));
        }
    }

    private SchemaSetup(Map<String, String> installParams) {
        this.installParams = installParams;
    }

    private void addSchemaParams(Console console, File war) throws Exception {
        /* install or upgrade type */
        installParams.put("installer", null);
        // installer was cleared just above, so a skip seen afterwards comes from this pass's
        // connection steps or the code they call, not from an earlier run.
        String processType = getInstallOrUpgrade(console, war);
        LOG.fine("SchemaSetup - Processing type is " + processType);
    }

    /*
     * Connects to the database with the public user, or as SYS when that is not possible,
     * and determines whether to install or upgrade.
     */
    private String getInstallOrUpgrade(Console console, File war) throws Exception {
        String processType = null;
        boolean failedConn = false;
        boolean connectedAsSys = false;
        Connection conn = null;
        String username = installParams.get("user.name.public");
        String password = installParams.get("user.public.password");
        String url = getDbUrl(installParams);
        // db.url is stored before any connection attempt, so it is set even when every later step
        // fails.
        installParams.put("db.url", url);
        try {
            String errConnMsg = null;
            boolean useBequeath = Boolean.parseBoolean(installParams.get("bequeath.connect"));
            boolean schemaOnlyOption = Boolean.parseBoolean(installParams.get("schema.only"));
            boolean restartOnlyOption = Boolean.parseBoolean(installParams.get("restart.only"));
            boolean atp = "atp".equals(installParams.get("service.type"));
            // The public user is tried only in the plain thin-driver mode; bequeath, schema.only,
            // restart.only and ATP all go straight to the SYS path below.
            if (!useBequeath && !schemaOnlyOption && !restartOnlyOption && !atp) {
                try {
                    String connPassword = getPassword(password);
                    conn = DriverManager.getConnection(url, username, connPassword);
                } catch (SQLException se) {
                    errConnMsg = se.getMessage();
                    Closeables.close(conn);
                    int errCode = 0;
                    // Scans the whole chained exception list for 1017. If none matches, errCode
                    // ends as the code of the last exception in the chain, which sends the method
                    // down the skip branch.
                    for (SQLException sqlEx = se; sqlEx != null; sqlEx = sqlEx.getNextException()) {
                        errCode = sqlEx.getErrorCode();
                        if (errCode == INVALID_USERNAME_PASSWORD) {
                            break;
                        }
                    }
                    // Any failure other than a bad public password ends the probe without trying
                    // SYS: installer becomes skip and null is returned.
                    if (errCode != INVALID_USERNAME_PASSWORD) {
                        String msg = SetupMessages.format("ERR_CONN_FAILED", username, url, errConnMsg);
                        LOG.warning(msg);
                        /* Skip installing, upgrade is not possible */
                        installParams.put("installer", "skip");
                        return null;
                    }
                    // A rejected public password is not fatal. failedConn forces the SYS fallback
                    // and later enables the password warning; errConnMsg is always set on this
                    // path because both are assigned in the same catch.
                    failedConn = true;
                }
            }
            /* fall back to a SYS connection if the public user could not connect or another mode is requested */
            if (!failedConn && !useBequeath && !schemaOnlyOption && !restartOnlyOption && !atp) {
                // conn is the public user's open connection here, and CdbPdbSetup decides the
                // process type with it.
                processType = CdbPdbSetup.getInstallOrUpgradeForPubUser(conn, installParams);
            } else {
                // stayConnected is true so the SYS connection stays open for the CdbPdbSetup
                // calls; this method's finally block closes it.
                conn = verifyDBAUserConnection(console, installParams, url, true);
                // A null connection or a skip written by verifyDBAUserConnection stops the probe
                // and returns null.
                if (conn == null
                        || ((installParams.get("installer") != null)
                        && installParams.get("installer").equals("skip")))
                    return null;
                connectedAsSys = true;
                // restart.only restarts container processing and leaves processType null.
                if (restartOnlyOption)
                    CdbPdbSetup.restartProcessingContainers(conn, installParams);
                else
                    processType = CdbPdbSetup.getInstallOrUpgrade(conn, installParams);
            }
            // Runs for both public and SYS connections, but only acts for ATP root setups, as
            // setAtpValues checks.
            setAtpValues(conn, installParams);
            // An upgrade type reached only through SYS after a 1017 logs a warning that carries
            // the original connect message. The process type is still returned.
            if (connectedAsSys && failedConn) {
                if ((!nullOrEmpty(processType))
                        && ((processType.equals("upgrade")) || (processType.equals("cdb.upgrade")))) {
                    /* This could be an incorrect password problem */
                    String msg = SetupMessages.format("ERR_INVALID_PUB_PASSWORD",
                            (errConnMsg != null) ? errConnMsg : "");
                    LOG.warning(msg);
                }
            }
        } finally {
            Closeables.close(conn);
        }
        return processType;
    }

    /**
     * Acts only when service.type is atp, cdb.root is the string true, and db.serviceNameSuffix is
     * already a key. Because cdb.root must be true to get here, the ternary always picks the
     * con_id 1 query. Host, port and service name are refreshed only for bequeath connections,
     * while the domain lookup runs in every case that passes.
     */
    private void setAtpValues(Connection conn, Map<String, String> installParams) throws Exception {
        if ("atp".equals(installParams.get("service.type")) &&
                "true".equals(installParams.get("cdb.root")) &&
                installParams.containsKey("db.serviceNameSuffix")) {
            boolean isBeqConn = Boolean.valueOf(installParams.get("bequeath.connect"));
            if (isBeqConn) {
                String sql = "true".equals(installParams.get("cdb.root"))
                        ? CDB_ROOT_GET_HOST_PORT_SERVICENAME : GET_HOST_PORT_SERVICENAME;
                getDbHostPortSrvcName(conn, installParams, sql);
            }
            getDbDomainSuffix(conn, installParams);
        }
    }

    /**
     * Reads only the first row of the listener query, and no row leaves installParams unchanged. A
     * row with any of the three columns null or empty raises an exception naming all three values.
     * Values are written only when all three are present, so a partial row never overwrites
     * db.hostname, db.port or db.servicename.
     */
    private void getDbHostPortSrvcName(Connection conn, Map<String, String> installParams, String sql)
            throws Exception {
        String host = null;
        String port = null;
        String srvcName = null;
        PreparedStatement stmt = null;
        ResultSet rs = null;
        try {
            stmt = conn.prepareStatement(sql);
            rs = stmt.executeQuery();
            if (rs.next()) {
                host = rs.getString(1);
                port = rs.getString(2);
                srvcName = rs.getString(3);
                if (NullOrEmpty.nullOrEmpty(host) ||
                        NullOrEmpty.nullOrEmpty(port) ||
                        NullOrEmpty.nullOrEmpty(srvcName)) {
                    throw new Exception(SetupMessages.format("ERR_HOSTPORTSRVNAME_MISSING",
                            host, port, srvcName));
                } else {
                    installParams.put("db.hostname", host);
                    installParams.put("db.port", port);
                    installParams.put("db.servicename", srvcName);
                }
            }
        } catch (Exception e) {
            throw e;
        } finally {
            // The result set and statement are closed in that order on every path; the catch only
            // rethrows, so errors reach getInstallOrUpgrade unchanged.
            Closeables.close(new Object[] {rs, stmt});
        }
    }

    /**
     * Overwrites db.serviceNameSuffix with the database's db_domain parameter when that value is
     * non-empty. An empty or missing db_domain keeps the suffix already in the map.
     */
    private void getDbDomainSuffix(Connection conn, Map<String, String> installParams) throws Exception {
        String dbDomain = null;
        PreparedStatement stmt = null;
        ResultSet rs = null;
        try {
            stmt = conn.prepareStatement("select value from v$parameter where lower(name)='db_domain'");
            rs = stmt.executeQuery();
            if (rs.next()) {
                dbDomain = rs.getString(1);
                if (!NullOrEmpty.nullOrEmpty(dbDomain)) {
                    installParams.put("db.serviceNameSuffix", dbDomain);
                }
            }
        } catch (Exception e) {
            throw e;
        } finally {
            Closeables.close(new Object[] {rs, stmt});
        }
    }

    /**
     * Values prefixed with @ are treated as encoded: the prefix is stripped and the rest is passed
     * to Passwords.comingIn. Anything else, including null, is returned unchanged.
     * verifyDBAUserConnection stores sys.password in this @ form after Passwords.goingOut.
     */
    private static String getPassword(String value) {
        if (value != null && value.startsWith("@")) {
            value = value.substring(1);
            value = Passwords.comingIn(value);
        }

        return value;
    }

    /**
     * Returns SYS AS SYSDBA for any input except one that already equals it ignoring case, which
     * keeps the caller's spelling. For example, sys as sysdba stays as given, and SYSTEM becomes
     * SYS AS SYSDBA. A null username throws NullPointerException from toUpperCase.
     */
    private static String getUsername(String username) {
        if (!(username.toUpperCase().equals("SYS AS SYSDBA"))) {
            return "SYS AS SYSDBA";
        }
        return username;
    }

    public static String getDbUrl(Map<String, String> installParams) {
        String hostName = installParams.get("db.hostname");
        String port = installParams.get("db.port");
        String sid = installParams.get("db.sid");
        String serviceName = installParams.get("db.servicename");

        String driverType = "thin";
        String url = null;
        if (!(nullOrEmpty(serviceName))) {
            url = "jdbc:oracle:" + driverType + ":@//" + hostName + ":" + port + "/" + serviceName;
        } else {
            url = "jdbc:oracle:" + driverType + ":@" + hostName + ":" + port + ":" + sid;
        }
        return url;
    }

    /**
     * When the session lacks SYSDBA, the PL/SQL SELECT INTO raises NO_DATA_FOUND, which arrives as
     * an SQLException. That error and any other SQL error are logged at fine level and reported as
     * false rather than thrown.
     */
    private static boolean hasSysDBAPrivilege(Connection conn) throws SQLException {
        OracleCallableStatement callStmt = null;
        try {
            String getSysDBAPrivSql = GET_SYSDBA_PRIV_SQL;
            callStmt = (OracleCallableStatement) conn.prepareCall(getSysDBAPrivSql);
            callStmt.registerOutParameter(1, Types.VARCHAR);
            callStmt.execute();
            String sysDbaPriv = callStmt.getString(1);
            if (!(nullOrEmpty(sysDbaPriv)) && sysDbaPriv.equals("SYSDBA")) {
                return true;
            }
        } catch (SQLException e) {
            LOG.fine(e);
        } finally {
            Closeables.close(new Object[]{callStmt});
        }
        return false;
    }

    private static void verifyBequeathConnection(Connection conn, Map<String, String> installParams)
            throws SQLException {
        // Databases older than version 12 and an empty db.servicename return at once without
        // touching the session.
        if (CdbPdbSetup.getDBVersion(conn) < 12) {
            return;
        }

        String serviceName = installParams.get("db.servicename");
        if (NullOrEmpty.nullOrEmpty(serviceName))
            return;
        /*
         * Derive the pdb name from the service name, dropping any part after the first dot.
         */
        String pdbName = serviceName.toUpperCase();
        // For example, pdb1.sales becomes PDB1, which is then compared with container names in
        // upper case.
        if (pdbName.contains(".")) {
            pdbName = pdbName.substring(0, pdbName.indexOf("."));
        }

        OracleCallableStatement callStmt = null;
        Statement stmt = null;
        boolean isRoot = false;
        try {
            String getCdbPdbInfoSql = GET_CDB_PDB_INFO_SQL;
            // Parameters bind by position in the order their placeholders appear in the block: 1
            // db_name, 2 is_root, 3 pdbname, 4 the input name, 5 con_name, 6 user_name. Outputs 5
            // and 6 are registered but not read.
            callStmt = (OracleCallableStatement) conn.prepareCall(getCdbPdbInfoSql);
            callStmt.registerOutParameter(1, Types.VARCHAR);
            callStmt.registerOutParameter(2, Types.VARCHAR);
            callStmt.registerOutParameter(3, Types.VARCHAR);
            callStmt.setString(4, pdbName);
            callStmt.registerOutParameter(5, Types.VARCHAR);
            callStmt.registerOutParameter(6, Types.VARCHAR);
            callStmt.execute();
            String dbName = callStmt.getString(1);
            isRoot = Boolean.parseBoolean(callStmt.getString(2));
            String out_pdbName = callStmt.getString(3);
            // If connected to root then change session
            if (isRoot && !pdbName.equalsIgnoreCase(dbName) && !nullOrEmpty(out_pdbName)) {
                // The session moves into the PDB only when it is connected to CDB$ROOT, the PDB
                // name differs from the database name, and v$containers returned a container with
                // that exact name. use.pdbname records the container that was switched to.
                if (out_pdbName.toUpperCase().equals(pdbName)) {
                    stmt = ((OracleConnection) conn).createStatement();
                    stmt.executeUpdate("ALTER SESSION SET CONTAINER = " + out_pdbName);
                    installParams.put("use.pdbname", out_pdbName);
                }
            }
        } catch (SQLException e) {
            throw e;
        } finally {
            Closeables.close(new Object[]{stmt, callStmt});
        }
    }

    /*
     * Connects as SYSDBA through OS authentication (bequeath) and verifies the SYSDBA privilege.
     */
    public static Connection verifyDBAUserOSAuthentication(Console console,
                Map<String, String> installParams, boolean stayConnected) {
        boolean connectedAsSys = false;
        Properties props = new Properties();
        Connection conn = null;
        try {
            // The console argument is not used here. The oci8 driver with an empty connect string
            // and internal_logon set to sysdba relies on the operating-system login instead of a
            // user and password.
            props.put("internal_logon", "sysdba");
            // Handles bequeath setup via OS authentication
            conn = DriverManager.getConnection("jdbc:oracle:oci8:@", props);
            verifyBequeathConnection(conn, installParams);
            // A bequeath login without SYSDBA sets installer to skip, and the finally block closes
            // the connection.
            if (hasSysDBAPrivilege(conn)) {
                connectedAsSys = true;
            } else {
                installParams.put("installer", "skip");
                String errMsg = SetupMessages.getString("ERR_INVALID_SYSDBA_USER_OS_AUTH") + "\n";
                LOG.warning(errMsg);
            }
        } catch (SQLException se) {
            /* Log message, do not go any further */
            LOG.warning(SetupMessages.format("ERR_BEQUEATH_CONN_FAILED", se.getMessage()));
            installParams.put("installer", "skip");
        } finally {
            // Only a verified SYSDBA connection with stayConnected true is returned open; every
            // other outcome closes it and returns null.
            if (connectedAsSys) {
                if (!stayConnected) {
                    Closeables.close(conn);
                    conn = null;
                }
            } else {
                Closeables.close(conn);
                conn = null;
            }
        }
        return conn;
    }

    /*
     * Connects to the database as a SYSDBA user, prompting for the credentials
     * when a console is available.
     */
    public static Connection verifyDBAUserConnection(Console console,
                Map<String, String> installParams, String url, boolean stayConnected) {
        // bequeath.connect set to true hands the whole check to OS authentication, and url is
        // ignored on that path.
        if (Boolean.valueOf(installParams.get("bequeath.connect"))) {
            return verifyDBAUserOSAuthentication(console, installParams, stayConnected);
        }

        String installType = installParams.get("install.type");
        // Only a missing install.type or install.simple counts as simple. Simple installs may use
        // stored credentials, while others always prompt for the password when a console exists.
        boolean isSimpleInstall = true;
        if (!(nullOrEmpty(installType))) {
            if (!(installType.equals("install.simple"))) {
                isSimpleInstall = false;
            }
        }
        Connection conn = null;
        try {
            /* Set the default to SYS AS SYSDBA */
            installParams.put("sys.user", "SYS AS SYSDBA");
            String username = installParams.get("sys.user");
            String password = installParams.get("sys.password");
            // With a console, an advanced install or a missing password triggers a password prompt
            // for the default SYS user. Without a console, a simple install needs the stored
            // values, and an advanced install fails at once with ERR_NO_CONSOLE_ADVANCED, which
            // the outer catch turns into a skip.
            if (console != null) {
                if (!(isSimpleInstall) || nullOrEmpty(username) || nullOrEmpty(password)) {
                    LOG.console(SetupMessages.getString("INFO_SYS_LOGIN") + "\n");
                    password = PASSWORD.prompt(console, username);
                }
            } else if (isSimpleInstall) {
                // sb only gathers which values are missing. Any missing value raises
                // ERR_MISSING_SYS_CRED, whose text does not use sb.
                StringBuilder sb = null;
                if ((nullOrEmpty(username)) && sb == null) {
                    sb = new StringBuilder("username");
                }
                if (nullOrEmpty(password)) {
                    if (sb == null)
                        sb = new StringBuilder("sys.password");
                    else {
                        sb.append(", ").append("password");
                    }
                }
                if (sb != null) {
                    throw new Exception(SetupMessages.getString("ERR_MISSING_SYS_CRED"));
                }
            } else {
                throw new Exception(SetupMessages.getString("ERR_NO_CONSOLE_ADVANCED"));
            }
            // totalInvalidPwd counts wrong passwords for the current user, and totalInvalidUsr
            // counts users rejected for privilege. The loop ends on success, on a break, on a
            // thrown exception, or when a counter passes its bound.
            int totalInvalidPwd = 0;
            int totalInvalidUsr = 0;
            boolean connectedAsSys = false;
            while ((!(connectedAsSys)) && (totalInvalidPwd <= 2)
                    && (totalInvalidUsr <= 4)) {
                String connUsername = null;
                String errMsg = null;
                boolean validPriv = false;
                try {
                    connUsername = getUsername(username);
                    String connPassword = getPassword(password);
                    // Logs the user and URL at fine level, never the password.
                    LOG.fine("username: " + connUsername + " url: " + url);
                    conn = DriverManager.getConnection(url, connUsername, connPassword);

                    // A successful login is kept only if the session holds SYSDBA. The verified
                    // user and the password, stored with the @ prefix after Passwords.goingOut,
                    // are written back to sys.user and sys.password.
                    validPriv = hasSysDBAPrivilege(conn);
                    if (validPriv) {
                        connectedAsSys = true;
                        installParams.put("sys.user", connUsername);
                        if (!(password.startsWith("@")))
                            password = "@" + Passwords.goingOut(password);
                        installParams.put("sys.password", password);
                    } else {
                        // A connection without SYSDBA is closed and counts against the user limit.
                        // The password counter restarts at zero because the credentials themselves
                        // were accepted. Without a console this throws, and the outer catch
                        // records that as skip.
                        Closeables.close(conn);
                        conn = null;
                        /* Reset the password retry if the username/password were found. */
                        if (totalInvalidPwd > 0) {
                            totalInvalidPwd = 0;
                        }
                        totalInvalidUsr++;
                        if (errMsg == null) {
                            errMsg = SetupMessages.getString("ERR_INVALID_SYSDBA_USER") + "\n";
                        }
                        if (console == null) {
                            throw new Exception(errMsg);
                        }
                        console.printf("%s ", new Object[]{errMsg});
                        username = SYS_USER.prompt(console);
                        password = PASSWORD.prompt(console, username);
                    }
                } catch (SQLException se) {
                    boolean tryAgain = false;
                    if (console != null) {
                        int errCode = 0;
                        // Finds the first of 1017, 1031 or 1403 in the chain. Otherwise errCode
                        // ends as the last exception's code, and no retry applies.
                        for (SQLException sqlEx = se; sqlEx != null; sqlEx = sqlEx.getNextException()) {
                            errCode = sqlEx.getErrorCode();
                            if ((errCode == INVALID_USERNAME_PASSWORD)
                                    || (errCode == INSUFFICIENT_PRIVILEGES)
                                    || (errCode == NO_DATA_FOUND))
                                break;
                        }
                        // Wrong passwords are retried while totalInvalidPwd + 1 stays within 2, so
                        // the first and second failures each prompt again. The third failure, with
                        // the counter at 2, matches neither branch, so the attempt ends in
                        // ERR_CONN_FAILED and skip.
                        if ((errCode == INVALID_USERNAME_PASSWORD)
                                && (totalInvalidPwd + 1 <= MAX_INVALID_PW_ALLOWED)) {
                            errMsg = se.getMessage() + SetupMessages.getString("TRY_AGAIN");
                            console.printf("%s ", new Object[]{errMsg});
                            totalInvalidPwd++;
                            tryAgain = true;
                            password = PASSWORD.prompt(console, username);
                        } else if ((errCode == INSUFFICIENT_PRIVILEGES)
                                || ((errCode == NO_DATA_FOUND)
                                && (totalInvalidUsr + 1 <= MAX_INVALID_USR_ALLOWED))) {
                            // 1031 always allows another user, while 1403 is bounded by
                            // MAX_INVALID_USR_ALLOWED. Both prompt for a new user and password.
                            // Repeated 1031 errors can push the user counter past 4, and the loop
                            // condition then ends the retries.
                            tryAgain = true;
                            errMsg = se.getMessage() + SetupMessages.getString("ERR_INVALID_SYSDBA_USER") + "\n";
                            console.printf("%s ", new Object[]{errMsg});
                            username = SYS_USER.prompt(console);
                            password = PASSWORD.prompt(console, username);
                            totalInvalidUsr++;
                        }
                    }

                    // No console, or an error outside the retry rules, ends the loop with a
                    // warning and skip. Setting installer here keeps the block after the loop from
                    // logging a second time.
                    if (!(tryAgain)) {
                        errMsg = SetupMessages.format("ERR_CONN_FAILED", connUsername, url,
                                se.getMessage());
                        LOG.warning(errMsg);
                        Closeables.close(conn);
                        installParams.put("installer", "skip");
                        conn = null;
                        break;
                    }
                }
            }
            // Without a skip already set, this is reached only when the loop ran out through its
            // user counter. For example, the fifth user rejected for lacking SYSDBA leaves
            // totalInvalidUsr at 5 and logs MAX_RETRY_USER_ALLOWED.
            if ((!(connectedAsSys)) &&
                    (nullOrEmpty(installParams.get("installer")))) {
                /* Skip installing, upgrade is not possible */
                installParams.put("installer", "skip");
                if (totalInvalidPwd > MAX_INVALID_PW_ALLOWED) {
                    LOG.info(SetupMessages.getString("MAX_RETRY_PASSWD_ALLOWED"));
                } else if (totalInvalidUsr > MAX_INVALID_USR_ALLOWED) {
                    LOG.info(SetupMessages.getString("MAX_RETRY_USER_ALLOWED"));
                }
                LOG.warning(SetupMessages.getString("CANNOT_CONNECT_VERIFY_ORDS"));
            }
        } catch (Exception e) {
            /* Log message, do not go any further */
            installParams.put("installer", "skip");
            LOG.warning(e.getMessage());
            Closeables.close(conn);
        } finally {
            // With stayConnected false, the connection is closed here even after success, so the
            // returned object cannot be used for statements.
            if (!(stayConnected)) {
                Closeables.close(conn);
            }
        }
        return conn;
    }

	/* Connect to the database and get the CDB/PDB parameters */
	public static boolean getUninstallParams(Console console, 
							   				 Map<String, String> installParams,
							   				 String dbURL) throws Exception {
		// Returns true only when a SYS connection was made and the installer entry is non-empty
		// and not skip after CdbPdbSetup gathers the containers. The connection is always closed,
		// exceptions are logged rather than thrown, and db.url is saved only on success.
		boolean retValue = false;		
	    Connection conn = null;
	    try {
	    	conn = verifyDBAUserConnection(console, installParams, dbURL, true);	    	
	    	// A skip left by the SYS login is logged here at fine level only, because the login
	    	// step already logged its own warning.
	    	if (!NullOrEmpty.nullOrEmpty(installParams.get("installer")) && installParams.get("installer").equals("skip"))
	    		LOG.fine("Could not get SYS username/password.");
	    	else if (conn != null) {
	    		CdbPdbSetup.retrieveContainersToUninstall(conn, installParams);
	    		// An installer entry that is empty after the call also counts as failure.
	    		if (!NullOrEmpty.nullOrEmpty(installParams.get("installer")) && 
	    				!installParams.get("installer").equals("skip"))
	    			retValue = true;
	    	}
	    } catch (Exception ex) {
	    	LOG.warning(ex.getLocalizedMessage());
	    } finally {
	    	Closeables.close(conn);
	    }	    
		if (retValue)
			installParams.put("db.url", dbURL);
		return retValue;
	}
	
	/* Connect to the database and get the CDB/PDB parameters */
	public static boolean getValidateParams(Console console, 
												   Map<String, String> installParams,
												   String dbURL) throws Exception {
		boolean retValue = false;
		// Same flow as getUninstallParams, but the SYS login happens before the try, which works
		// because verifyDBAUserConnection catches its own exceptions and returns null or a
		// connection.
		Connection conn = verifyDBAUserConnection(console, installParams, dbURL, true);
		try {
			if (!NullOrEmpty.nullOrEmpty(installParams.get("installer")) && installParams.get("installer").equals("skip"))
		    	LOG.fine("Could not get SYS username/password.");
		    else if (conn != null) {
		    	CdbPdbSetup.retrieveValidateParams(conn, installParams);
		    	if (!NullOrEmpty.nullOrEmpty(installParams.get("installer")) && 
		    		!installParams.get("installer").equals("skip"))
		    		retValue = true;
		    }
		} catch (Exception ex) {
			LOG.warning(ex.getLocalizedMessage());
		} finally {
			Closeables.close(conn);
		}
		if (retValue)
			installParams.put("db.url", dbURL);
		return retValue;
	}
	
	/* Connect to the database and get the CDB/PDB parameters */
	public static boolean getMigrateCDBParams(Console console, 
			   								  Map<String, String> installParams,
			   								  String dbURL) throws Exception {
		// Same flow with CdbPdbSetup.retrieveMigrateCDBParams. db.url is replaced by dbURL only
		// when that call leaves a non-empty installer value other than skip.
		boolean retValue = false;	    
	    Connection conn = null;
	    try {
	    	conn = verifyDBAUserConnection(console, installParams, dbURL, true);	    	
	    	if (!NullOrEmpty.nullOrEmpty(installParams.get("installer")) && installParams.get("installer").equals("skip"))
	    		LOG.fine("Could not get SYS username/password.");
	    	else if (conn != null) {
	    		CdbPdbSetup.retrieveMigrateCDBParams(conn, installParams);	    		
	    		if (!NullOrEmpty.nullOrEmpty(installParams.get("installer")) && 
	    				!installParams.get("installer").equals("skip"))
	    			retValue = true;	    		   
	    	}
	    } catch (Exception ex) {
	    	LOG.warning(ex.getLocalizedMessage());
	    } finally {
	    	Closeables.close(conn);
	    }               
		if (retValue)
			installParams.put("db.url", dbURL);
		return retValue;
	}

    /*
     * logger
     */
    private static final Log LOG = Log.get(SchemaSetup.class);

    /*
     * CDB/PDB sql
     */
    private static final String GET_CDB_PDB_INFO_SQL ="declare\n" +
            "l_is_cdb  VARCHAR2(10) := 'NO';\n" +
            "is_root   VARCHAR2(10) := 'false';\n" +
            "db_name   VARCHAR2(30) := '';\n" +
            "con_name  VARCHAR2(30) := '';\n" +
            "user_name VARCHAR2(30) := '';\n" +
            "pdbname   VARCHAR2(30) := '';\n" +
            "begin\n" +
            "    select cdb, name into l_is_cdb, :db_name from v$database;\n" +
            "    if (l_is_cdb = 'YES') and (sys_context('USERENV','CON_NAME') = 'CDB$ROOT') then\n" +
            "      :is_root := 'true';\n" +
            "      begin\n" +
            "        select name into :pdbname from v$containers where name = :in_pdbname ;\n" +
            "      exception\n" +
            "      when NO_DATA_FOUND then\n" +
            "         null;\n" +
            "      end;\n" +
            "    end if;\n" +
            "    :con_name := sys_context('USERENV','CON_NAME');\n" +
            "    :user_name := sys_context('USERENV','SESSION_USER');\n" +
            "end;\n";

    /* sql to verify that the user has SYSDBA privilege */
    private static final String GET_SYSDBA_PRIV_SQL  =
            "declare\n" +
                    "sysdba_priv varchar2(25);\n" +
                    "begin\n" +
                    "  select privilege into :sysdba_priv from sys.session_privs where privilege = 'SYSDBA';" +
                    "end;\n";

    /* sql to get the host, port and service name from view v$listener_network */
    private static final String GET_HOST_PORT_SERVICENAME = "SELECT   regexp_replace(value,'^.*?\\(HOST=([^)]+)\\).*?$','\\1') host,   regexp_replace(value,'^.*?\\(PORT=([0-9]+?)\\).*?$','\\1') port,   (select value from v$parameter where name like '%service_name%') service_name"
            + "  FROM    v$listener_network  WHERE type = 'LOCAL LISTENER' AND value LIKE '%TCP)%'";
    /**
     * Restricts the listener rows to con_id 1, the root container; setAtpValues uses only this
     * variant.
     */
    private static final String CDB_ROOT_GET_HOST_PORT_SERVICENAME = GET_HOST_PORT_SERVICENAME + " AND con_id = 1";

    /**
     * Passed as the default when building SYS_USER. The same literal is also hard-coded where
     * sys.user gets its default and in getUsername.
     */
    private static final String SYS = "SYS AS SYSDBA";

    /*
     * The setting used for the SYS user
     */
    private static final Setting SYS_USER = Setting.setting("DB_SYS_USER", null, SYS);

    /*
     * The setting used for passwords
     */
    private static final Setting PASSWORD = Setting.setting("DB_PWD", null, null, true);

    /* max number of times invalid password will be allowed */
    private static final int MAX_INVALID_PW_ALLOWED = 2;

    /* max number of times invalid user will be allowed */
    private static final int MAX_INVALID_USR_ALLOWED = 4;

    /*
     * The install params
     */
    private final Map<String, String> installParams;
}
