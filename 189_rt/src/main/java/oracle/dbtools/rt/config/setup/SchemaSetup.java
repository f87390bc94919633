/*
 * Decides, by logging into the database, whether the schema needs an install or an upgrade, and
 * collects the DBA credentials that this needs. schemaParams wraps the caller's parameter map and
 * runs getInstallOrUpgrade, which tries the public user first. If that is not possible, it falls
 * back to a SYSDBA login through verifyDBAUserConnection, or to an OS-authenticated local login in
 * bequeath mode. All state is shared through that string map: 'installer' carries the outcome,
 * with 'skip' meaning stop, and verified SYS credentials are written back into it. install runs
 * afterwards, and getUninstallParams and getValidateParams reuse the same DBA login.
 */
package oracle.dbtools.rt.config.setup;

import java.io.Console;
import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.Map;
import java.util.Properties;

import oracle.dbtools.common.di.Factory;
import oracle.dbtools.common.errors.SQLExceptions;
import oracle.dbtools.common.util.Closeables;
import oracle.dbtools.common.util.Log;
import oracle.dbtools.common.util.Maps;
import oracle.dbtools.common.util.NullOrEmpty;
import oracle.dbtools.common.util.Passwords;
import oracle.dbtools.plugin.api.cmdline.CommandProvider;
import oracle.jdbc.OracleCallableStatement;
import oracle.jdbc.OracleConnection;

/**
 * Installer glue that connects to the database to determine whether the
 * schema has to be installed or upgraded.
 */
class SchemaSetup {
  
  /**
   * The map passed in is changed in place and is the only output of this call.
   */
  static void schemaParams(Console console, File war, Map<String, String> installParams) throws Exception {
    new SchemaSetup(installParams).addSchemaParams(console, war);
  }

  /**
   * Runs the install provider when the schema has to be created or upgraded.
   */
  static void install(Map<String, String> installParams, Class<?> provider, Factory factory) throws Exception {
    // A null or empty map, or no 'installer' entry, means no outcome was decided, so nothing runs.
    if (NullOrEmpty.nullOrEmpty(installParams))
      return;
    String installer = installParams.get("installer");
    if (NullOrEmpty.nullOrEmpty(installer)) {
      return;
    }
    // Only install, cdb.install, upgrade and cdb.upgrade start the provider. 'skip' is silent, and
    // any other non-empty value only logs the product name and schema version.
    if (installer.equals("install") || installer.equals("cdb.install") || installer.equals("upgrade") || installer.equals("cdb.upgrade")) {
      @SuppressWarnings("unchecked")
      Class<CommandProvider> type = (Class<CommandProvider>)provider;
      CommandProvider installProvider = factory.newInstance(type);
      @SuppressWarnings({"unchecked", "rawtypes"})
      Map<String, Object> requiredValues = (Map) Maps.builder().add("install.params",
                                                                        installParams).build();
      installProvider.execute(requiredValues);
    }
    else if (!installer.equals("skip")) {
      LOG.info(SetupMessages.format("SCHEMA_VERSION", installParams.get("product.name"), installParams.get("schema.version")));
    }
  }

  private SchemaSetup(Map<String, String> installParams) {
    this.installParams = installParams;
  }

  /**
   * Determines whether the schema has to be installed or upgraded.
   * @param console
   * @param war 
   * @throws Exception 
   */
  private void addSchemaParams(Console console, File war) throws Exception {
    // Provide default value of install type as null. It will be set later and used
    // for upgrade type selection.
    installParams.put("installer", null);

    // The returned type is only logged; install later acts on whatever 'installer' value the map
    // holds.
    String processType = getInstallOrUpgrade(console, war);
    LOG.fine("SchemaSetup - Processing type is "+processType);
  }
  
  /**
   * Returns the processing type, or null when no usable connection was made. Normally the public
   * user logs in and CdbPdbSetup decides from that session. If that login fails with
   * INVALID_USERNAME_PASSWORD, or if bequeath, schema-only or restart-only mode is set, a SYSDBA
   * connection is used instead. Any other public-login error puts 'skip' in the map and gives up
   * at once. The finally block closes whichever connection is held.
   */
  private String getInstallOrUpgrade(Console console, File war ) throws Exception {
    String processType = null;
    boolean failedConn = false;
    boolean connectedAsSys = false;
    Connection conn = null;
    
    String username = installParams.get("user.name.public");
    String password = installParams.get("user.public.password");
    String url = getDbUrl(installParams);
    // Stored so that later steps see the same URL that was used here.
    installParams.put("db.url", url);
    
    try
    {
      String errConnMsg = null;
      boolean useBequeath = Boolean.parseBoolean(installParams.get("bequeath.connect"));
      boolean schemaOnlyOption = Boolean.parseBoolean(installParams.get("schema.only"));
      boolean restartOnlyOption = Boolean.parseBoolean(installParams.get("restart.only"));
      
      // Each of these three modes needs DBA rights, so the public login is skipped entirely.
      if( !useBequeath && !schemaOnlyOption && !restartOnlyOption ) { 
        // Trying to connect as the public user
        try {
          // A stored password may be in the '@' encoded form; getPassword decodes it before use.
          String connPassword = getPassword(password);
          conn = DriverManager.getConnection( url, username, connPassword );
        }
        catch( SQLException e ) {
          errConnMsg = e.getMessage();
          Closeables.close(conn);
          
          // Only a bad public password is recoverable here, because the SYS route below can still
          // determine the processing type. Other errors, such as network or service failures, end
          // the whole flow with 'skip'.
          if( SQLExceptions.getErrorCode(e) != INVALID_USERNAME_PASSWORD ) {
            String msg = SetupMessages.format("ERR_CONN_FAILED", username, url, errConnMsg);  
            LOG.warning(msg);
            installParams.put("installer", "skip");
            return null;
          }
          else {
            // username/password is invalid - connect as sys.
            failedConn = true;
          }
        }
        // conn is non-null at this point, because the login either succeeded or threw.
        if( !failedConn ) {
          // Determine the processing type using the public user connection
          processType = CdbPdbSetup.getInstallOrUpgradeForPubUser(conn, installParams);
        }
      }

      if( failedConn || useBequeath || schemaOnlyOption || restartOnlyOption ) { 
        // connect as sys user
        conn = verifyDBAUserConnection( console, installParams, url, true );
        
        // verifyDBAUserConnection reports failures by putting 'skip' in the map, so a live
        // connection alone is not enough to continue.
        if( conn != null && ( installParams.get("installer") == null || !installParams.get("installer").equals("skip") ) ) {
          connectedAsSys  = true;
          // Restart-only mode restarts container processing and leaves processType null.
          if( restartOnlyOption ) {
            CdbPdbSetup.restartProcessingContainers(conn, installParams);
          }
          else { 
            processType = CdbPdbSetup.getInstallOrUpgrade(conn, installParams);
          }
        }
        else {
          return null;
        }
      }
            
      if( connectedAsSys ) {
        // Warn only when the public login failed and the SYS session found an existing schema to
        // upgrade, meaning the supplied public password did not work for that schema. A fresh
        // install gets no warning.
        if( failedConn && !NullOrEmpty.nullOrEmpty(processType) && 
             (processType.equals("upgrade") || processType.equals("cdb.upgrade")) ) {
          
          String msg = SetupMessages.format("ERR_INVALID_PUB_PASSWORD", (errConnMsg != null ? errConnMsg : ""));  
          LOG.warning(msg);
        }
      }
    }
    finally {
      Closeables.close(conn);
    }
    
    return processType;
  }
  
  private static String getPassword(String value) {
    // A leading '@' marks the encoded form written by Setting.readPassword and
    // verifyDBAUserConnection; the marker is stripped and the rest decoded. Any other value,
    // including null, is returned as given.
    if( (value != null) && (value.startsWith("@")) ) {
      value = value.substring(1);
      value = Passwords.comingIn(value);
    }
    
    return value;
  }
  
  private static String getUsername(String username) {
    // Only a name equal to SYS ignoring case gets ' AS SYSDBA' appended, so 'sys' becomes 'sys AS
    // SYSDBA'. Names such as 'system' or 'SYS AS SYSDBA' pass through unchanged. A null name
    // throws NullPointerException.
    if( (username.toUpperCase()).equals(SYS) && (!(username.toUpperCase()).endsWith(AS_SYSDBA)) )   {
      return username + AS_SYSDBA;
    }
    else {
      return username;
    }
  }

  /**
   * Get the connection URL built from the host, port and SID or service name.
   * 
   * @return the thin driver connection URL
   */
  public static String getDbUrl(Map<String, String> installParams) {
    String hostName = installParams.get("db.hostname");
    String port = installParams.get("db.port");
    String sid = installParams.get("db.sid");
    String serviceName = installParams.get("db.servicename");
    String driverType = "thin";
    String url;

    // A service name takes precedence over the SID. With host h, port 1521 and service svc the
    // result is jdbc:oracle:thin:@//h:1521/svc; without a service and with SID orcl it is
    // jdbc:oracle:thin:@h:1521:orcl. Missing pieces are concatenated as the text 'null' rather
    // than rejected.
    if (!NullOrEmpty.nullOrEmpty(serviceName)) {
      url = "jdbc:oracle:" + driverType + ":@//" + hostName + ":" + port + "/" + serviceName;
    } else {
      url = "jdbc:oracle:" + driverType + ":@" + hostName + ":" + port + ":" + sid;
    }
    return url;
  }
  
  /**
   * Verify if the logged in user has SYSDBA privilege.
   * @param conn database connection to verify by running GET_SYSDBA_PRIV_SQL 
   * @return true if logged in user has SYSDBA privilege; false if it does not.
   * @throws SQLException if error running the sql
   */
  private static boolean hasSysDBAPrivilege(Connection conn) throws SQLException {
    OracleCallableStatement callStmt = null;
    
    try {
      // The PL/SQL block selects SYSDBA from the session's privileges into its single OUT bind.
      callStmt = (OracleCallableStatement)conn.prepareCall(GET_SYSDBA_PRIV_SQL);
      callStmt.registerOutParameter(1, Types.VARCHAR);
      callStmt.execute();
      String sysDbaPriv = callStmt.getString(1);
      
      // Any other result counts as lacking the privilege.
      if( NullOrEmpty.nullOrEmpty(sysDbaPriv) || !sysDbaPriv.equals("SYSDBA") ) {
        return false;
      }
      else {
        return true;
      }	
    }
    catch( SQLException e ) {
      // A session without SYSDBA makes the SELECT INTO raise no-data-found, which ends up here, so
      // false covers both that case and real errors.
      LOG.fine(e);
      return false;
    }
    finally {
      Closeables.close(callStmt);
    }
  }

  private static void verifyBequeathConnection(Connection conn, Map<String, String> installParams) 
      throws SQLException {
    
    // Only version 12 and later have containers; older versions, or no service name, leave the
    // session as it is.
    if( CdbPdbSetup.getDBVersion(conn) >= 12 )  {
      String serviceName = installParams.get("db.servicename");
      if( NullOrEmpty.nullOrEmpty(serviceName) ) {
        return;
      }
      
      // The PDB name is the first label of the service name in upper case: 'pdb1.svc' gives
      // 'PDB1'.
      String pdbName = serviceName.toUpperCase();
      if( pdbName.contains(".") ) {
        pdbName = pdbName.substring(0, pdbName.indexOf("."));
      }

      OracleCallableStatement callStmt = null;
      Statement stmt = null;
      boolean isRoot = false;
      
      try {
        callStmt = (OracleCallableStatement)conn.prepareCall(GET_CDB_PDB_INFO_SQL);
        callStmt.registerOutParameter(1, Types.VARCHAR);  // db name
        callStmt.registerOutParameter(2, Types.VARCHAR);  // is root
        callStmt.registerOutParameter(3, Types.VARCHAR);  // pdb name
        callStmt.setString(4, pdbName);                   // input pdb name
        callStmt.registerOutParameter(5, Types.VARCHAR);  // container name
        callStmt.registerOutParameter(6, Types.VARCHAR);  // session user name
        callStmt.execute();
        
        String dbName = callStmt.getString(1);
        isRoot = Boolean.parseBoolean(callStmt.getString(2));
        String out_pdbName = callStmt.getString(3);
        
        // Switch containers only when the OS login landed in the root, the service does not name
        // the database itself, and the lookup found a container of that name. 'use.pdbname'
        // records which container the session switched to.
        if( isRoot && !pdbName.equalsIgnoreCase(dbName) && 
            !NullOrEmpty.nullOrEmpty(out_pdbName) && 
             out_pdbName.toUpperCase().equals(pdbName) ) {
          stmt = ((OracleConnection)conn).createStatement();
          stmt.executeUpdate("ALTER SESSION SET CONTAINER = " + out_pdbName);
          installParams.put("use.pdbname", out_pdbName);
        }
      }
      catch( SQLException e ) {
        throw e;
      }
      finally {
        Closeables.close( new Object[] {stmt, callStmt} );
      }
    }
  }

  /**
   * Logs in locally through the OCI driver with internal_logon=sysdba, so the OS account is used
   * and no user or password is read. A failed connect or a missing SYSDBA privilege sets 'skip'.
   * The connection is returned only when SYSDBA is confirmed and stayConnected is true; otherwise
   * it is closed and null is returned.
   */
  public static Connection verifyDBAUserOSAuthentication(Console console, Map<String, String> installParams, boolean stayConnected) {
    Connection conn = null;
    boolean connectedAsSys = false;
    Properties props = new Properties();
    
    try {
      props.put("internal_logon", "sysdba");

      conn = DriverManager.getConnection( "jdbc:oracle:oci8:@", props );
      verifyBequeathConnection(conn, installParams);
      if( hasSysDBAPrivilege(conn) ) {
        connectedAsSys = true;
      }
      else {
        installParams.put("installer", "skip");
        String errMsg = SetupMessages.getString("ERR_INVALID_SYSDBA_USER_OS_AUTH") + "\n";
        LOG.warning(errMsg);
      }
    } 
    catch( SQLException e ) {
      LOG.warning(SetupMessages.format("ERR_BEQUEATH_CONN_FAILED", e.getMessage()));
      installParams.put("installer", "skip");
    }
    finally {
      if( !connectedAsSys || !stayConnected ) {
        Closeables.close(conn);
        conn = null;
      }
    }

    return conn;
  }
      
  public static Connection verifyDBAUserConnection(Console console, Map<String, String> installParams, 
                                             String url,  
                                             boolean stayConnected ) {
    // Bequeath mode bypasses all prompting.
    if( Boolean.valueOf(installParams.get("bequeath.connect")) ) {
      return verifyDBAUserOSAuthentication(console, installParams, stayConnected);
    }
    
    String installType = installParams.get("install.type");
    boolean isSimpleInstall = true;

    // Only an absent install type or 'install.simple' counts as simple. Simple installs may reuse
    // stored SYS credentials, while any other type always prompts.
    if( (!NullOrEmpty.nullOrEmpty(installType)) &&
        (!installType.equals("install.simple")) ) {
      isSimpleInstall = false;
    }
    Connection conn = null;

    try {   // finally
      // See if user/password has been passed in already
      String username = installParams.get("sys.user");
      String password = installParams.get("sys.password");
      if (console != null) {   // validate user/password
        // With a console, stored credentials are used only for a simple install that has both a
        // user and a password; otherwise the user is asked.
        if ( !isSimpleInstall || ( NullOrEmpty.nullOrEmpty(username) ) ||  ( NullOrEmpty.nullOrEmpty(password) )) {
          LOG.console(SetupMessages.getString("INFO_SYS_LOGIN") + "\n");

          // build properties for reading input from user
          username = SYS_USER.prompt(console);
          password = PASSWORD.prompt(console, username);
        }
      }
      else {		// Not a interactive console
        // Without a console nothing can be asked, so non-simple installs and missing credentials
        // throw, and the outer catch turns that into 'skip'.
        if( !isSimpleInstall ) {
          throw new Exception(SetupMessages.getString("ERR_NO_CONSOLE_ADVANCED"));
        }
        StringBuilder sb = null;

        // get user name
        if (NullOrEmpty.nullOrEmpty(username) && (sb == null)){
          sb = new StringBuilder("username");
        }

        // get password
        if( (NullOrEmpty.nullOrEmpty(password)) ){
          if (sb == null) {
            sb = new StringBuilder("sys.password");
          } else {
            sb.append(", ").append("password");
          }
        }

        if (sb != null) {
          throw new Exception(SetupMessages.format("ERR_MISSING_SYS_VALUES", sb.toString()));         
        }
      }
      
      // totalInvalidPwd counts rejected passwords and totalInvalidUsr counts users without SYSDBA;
      // going past MAX_INVALID_PW_ALLOWED or MAX_INVALID_USR_ALLOWED leaves the loop.
      int totalInvalidPwd = 0;
      int totalInvalidUsr = 0;
      boolean connectedAsSys = false;
      
      while( !connectedAsSys ) {
        String connUsername = null;
        String errMsg = null;
        boolean validPriv = false;

        try {
          // Checked before each attempt. Example: after the fifth login as a user without SYSDBA
          // the count is 5, above the limit of 4, so the next prompted credentials are not tried
          // and the loop breaks.
          if( totalInvalidPwd > MAX_INVALID_PW_ALLOWED || 
              totalInvalidUsr > MAX_INVALID_USR_ALLOWED ) {
            break;
          }
          
          connUsername = getUsername(username);
          String connPassword = getPassword(password);
          conn = DriverManager.getConnection( url, connUsername, connPassword );

          validPriv = hasSysDBAPrivilege(conn);
          if( validPriv ) {
            connectedAsSys = true;
            // Store the name as actually used, including any ' AS SYSDBA' suffix, and the password
            // in '@' encoded form so that getPassword can decode it next time. A password already
            // starting with '@' is kept as it is.
            installParams.put("sys.user", connUsername); 
            if (!password.startsWith("@")) {
              password = "@" + Passwords.goingOut(password);
            }
            installParams.put("sys.password", password);
          }
          else {
            // logged in with the user without sysdba privilege
            // prompt user until user name with sysdba privilege is user.
            if( totalInvalidPwd > 0 ) {
              // A successful login means the password problem is over, so only the user counter
              // keeps growing.
              totalInvalidPwd = 0;
            }
            
            totalInvalidUsr++;
            if( errMsg == null ) {
              errMsg = SetupMessages.getString("ERR_INVALID_SYSDBA_USER") + "\n";
            }
            Closeables.close(conn);
            conn = null;
            // Without a console no one can be asked again; the exception reaches the outer catch
            // and becomes 'skip'.
            if( console == null ) {
              throw new Exception(errMsg);
            }

            // build properties for reading input from user
            console.printf("%s ", errMsg);
            username = SYS_USER.prompt(console);
            password = PASSWORD.prompt(console, username);
            
            continue;
          }
        }
        catch( SQLException e ) {
          boolean tryAgain = false;
          // Only an interactive session retries. A wrong password re-prompts for the password
          // alone while the count stays within the limit: with a limit of 2, the first and second
          // failures re-prompt and the third ends the method. Insufficient privilege, or
          // no-data-found within the user limit, re-prompts for both user and password.
          if( console != null ) {
            // build properties for reading input from user
            if( SQLExceptions.getErrorCode(e) == INVALID_USERNAME_PASSWORD && 
                totalInvalidPwd+1 <= MAX_INVALID_PW_ALLOWED ) {
              // Invalid username/password try one more time
              errMsg = e.getMessage() + SetupMessages.getString("TRY_AGAIN");
              console.printf("%s ", errMsg);
              totalInvalidPwd++;
              tryAgain = true;
              password = PASSWORD.prompt(console, username);
            }
            else if( SQLExceptions.getErrorCode(e) == INSUFFICIENT_PRIVILEGES || 
                      ( SQLExceptions.getErrorCode(e) == NO_DATA_FOUND && 
                         totalInvalidUsr+1 <= MAX_INVALID_USR_ALLOWED ) ) {
              // User connected with unprivileged user try one more time
              tryAgain = true;
              errMsg = e.getMessage() + SetupMessages.getString("ERR_INVALID_SYSDBA_USER") + "\n";
              console.printf("%s ", errMsg);
              username = SYS_USER.prompt(console);
              password = PASSWORD.prompt(console, username);
              totalInvalidUsr++;
            }
          }
          
          // Any failure that is not retried logs ERR_CONN_FAILED, sets 'skip' and returns null at
          // once; the finally block still runs.
          if( !tryAgain ) {
            errMsg = SetupMessages.format("ERR_CONN_FAILED", connUsername, url, e.getMessage());  
            LOG.warning(errMsg);
            Closeables.close(conn);
            installParams.put("installer", "skip");
            return null;
          }
        }
      }
     
      // An existing 'installer' value is kept. Otherwise, running out of retries sets 'skip' and
      // logs which limit was hit.
      if( !connectedAsSys && NullOrEmpty.nullOrEmpty(installParams.get("installer")) ) {
        installParams.put("installer", "skip");
        
        if( totalInvalidPwd > MAX_INVALID_PW_ALLOWED ) {
          LOG.info(SetupMessages.getString("MAX_RETRY_PASSWD_ALLOWED"));
        }
        else if( totalInvalidUsr > MAX_INVALID_USR_ALLOWED ) {
          LOG.info(SetupMessages.getString("MAX_RETRY_USER_ALLOWED"));
        }

        LOG.warning(SetupMessages.getString("CANNOT_CONNECT_VERIFY_ORDS"));
      }            
    } 
    catch( Exception e ) {
      // Reached by the credential checks thrown above and by any non-SQL failure; here the
      // connection is closed regardless of stayConnected.
      installParams.put("installer", "skip");

      LOG.warning(e.getMessage());
      
      Closeables.close(conn);
    }
    finally {
      // Callers that ask to stay connected own the returned connection and must close it.
      if( !stayConnected ) {
        Closeables.close(conn);
      }
    }
    
    return conn;
  }
  
  /**
   * Check to see if it is possible to delete database objects created
   * by ORDS.
   *  
   * @param console
   * @param installParams
   * @return true if the uninstall can proceed
   */
  public static boolean getUninstallParams(Console console, Map<String, String> installParams, String dbURL )
    throws Exception {
    
    boolean retValue = false;
    // The connection stays open for container discovery and is closed in the finally block.
    Connection conn = verifyDBAUserConnection(console, installParams, dbURL, true );
    try {
      // A 'skip' set during login means no usable DBA credentials were obtained.
      if( !NullOrEmpty.nullOrEmpty(installParams.get("installer")) &&
          installParams.get("installer").equals("skip") ) {
        LOG.fine("Could not get SYS username/password.");
      }
      else if( conn != null ) {
        // Get the containers to uninstall from
        CdbPdbSetup.retrieveContainersToUninstall(conn, installParams);
        
        // Uninstall proceeds only if 'installer' holds a non-empty value other than 'skip' after
        // container retrieval.
        if( !NullOrEmpty.nullOrEmpty(installParams.get("installer")) && 
            !installParams.get("installer").equals("skip") ) {
          retValue = true;
        }
      }
    }
    catch (Exception e) {
      LOG.warning( e.getLocalizedMessage() );
    } finally {
      Closeables.close(conn);
    }
    
    // The URL is recorded only on success, so a failed check leaves 'db.url' untouched.
    if( retValue ) {
      // Record the db connection url supplied by the user
      installParams.put("db.url", dbURL);
    }
    
    return retValue;
  }

  /**
   * Check to see if it is possible to validate the database objects
   * created by ORDS.
   *  
   * @param console
   * @param installParams
   * @return true if the validation can proceed
   */
  public static boolean getValidateParams(Console console, Map<String, String> installParams, String dbURL )
    throws Exception {
    
    boolean retValue = false;
    // Same flow as getUninstallParams, but CdbPdbSetup is asked for validation parameters instead
    // of containers to uninstall.
    Connection conn = verifyDBAUserConnection(console, installParams, dbURL, true );
    try {
      if( !NullOrEmpty.nullOrEmpty(installParams.get("installer")) &&
          installParams.get("installer").equals("skip") ) {
        LOG.fine("Could not get SYS username/password.");
      }
      else if( conn != null ) {
        CdbPdbSetup.retrieveValidateParams(conn, installParams);
        
        if( !NullOrEmpty.nullOrEmpty(installParams.get("installer")) && 
            !installParams.get("installer").equals("skip") ) {
          retValue = true;
        }
      }
    }
    catch (Exception e) {
      LOG.warning( e.getLocalizedMessage() );
    } finally {
      Closeables.close(conn);
    }
    
    if( retValue ) {
      // Record the db connection url supplied by the user
      installParams.put("db.url", dbURL);
    }

    return retValue;
  }

  
  private static final Log LOG = Log.get(SchemaSetup.class);

  /**
   * Database error codes compared against SQLExceptions.getErrorCode.
   */
  private static final int NO_DATA_FOUND = 1403;
  private static final int INSUFFICIENT_PRIVILEGES = 1031;
  private static final int INVALID_USERNAME_PASSWORD = 1017;
  /**
   * Binds in order: 1 database name OUT, 2 is-root flag OUT, 3 matched PDB name OUT, 4 requested
   * PDB name IN, 5 container name OUT, 6 session user OUT. The PDB lookup runs only in the root of
   * a container database and swallows no-data-found, leaving bind 3 empty.
   */
  private final static String GET_CDB_PDB_INFO_SQL = 
      "declare\n" +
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
    
  private final static String GET_SYSDBA_PRIV_SQL = 
      "declare\n" + 
      "sysdba_priv varchar2(25);\n" + 
      "begin\n" + 
      "  select privilege into :sysdba_priv from sys.session_privs where privilege = 'SYSDBA';" +
      "end;\n";
  private final static String AS_SYSDBA = " AS SYSDBA";
  private final static String SYS = "SYS";
  /**
   * The SYS user prompt defaults to SYS; the password prompt has no default and uses the
   * confirmed, encoded read.
   */
  private static final Setting SYS_USER = Setting.setting("DB_SYS_USER", null, "SYS");
  private static final Setting PASSWORD = Setting.setting("DB_PWD", null, null, true);
  /**
   * Retry limits used by verifyDBAUserConnection.
   */
  private static final int MAX_INVALID_PW_ALLOWED = 2;
  private static final int MAX_INVALID_USR_ALLOWED = 4;

  /**
   * Shared mutable parameter map: each step reads its inputs from it and writes its results back.
   */
  private final Map<String, String> installParams;
}
