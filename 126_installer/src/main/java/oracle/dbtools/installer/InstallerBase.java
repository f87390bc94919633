/*
 * Runs database-side ORDS operations (install, upgrade, uninstall, validate, APEX REST migration,
 * password reset, metadata export or import) by loading per-team script lists from the war
 * location and executing them over a SYS connection. The params map drives every step: it selects
 * the operation, supplies connection details and product versions, and is also written to during a
 * run. Each operation follows the same path: log a start message, get the ordered team list from
 * TeamOrder, build each team's Scripts through ScriptXML, set their log location, run them with
 * Runner, then record completion. The PDB lockdown profile is cleared before work and restored
 * afterwards through the shared profileName and isDisabledPdbLockDown fields, so the disable call
 * must come before the enable call on the same instance.
 */
package oracle.dbtools.installer;

import static oracle.dbtools.common.util.NullOrEmpty.nullOrEmpty;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.dbtools.rest.utils.version.VersionFormat;
import oracle.dbtools.common.util.Closeables;
import oracle.dbtools.common.util.Log;
import oracle.dbtools.common.util.Passwords;
import oracle.jdbc.OracleConnection;

public class InstallerBase
{
  /**
   * 
   * @param war
   *          - ords.war location
   * @param params
   *          - parameter hash map
   */
  
  InstallerBase(File war, Map<String, String> params)
  {
    this.war = war;
    this.params = params;
  }

  /**
   * 
   * @param war
   *          - ords.war directory path
   * @param params
   *          - connection parameters
   * @throws Exception
   */
  public static void nonCDBProcessing(File war, Map<String, String> params) throws Exception
  {
    // Delegates to a new InstallerCDB built from the same war location and params, so that
    // subclass's overrides apply to the non-CDB run.
    new InstallerCDB(war, params).processNonCDB();
  }
  
  /**
   *  Process non-CDB install, upgrade or other ORDS installation operations. 
   */
  public void processNonCDB() throws Exception
  {
    // The order is fixed: set the CDB flag and log levels, connect, clear lockdown, dispatch on
    // the "installer" value, optionally reset passwords, and finally restore lockdown and close.
    // Any exception is logged at severe level and not rethrown, so callers never see a failure
    // from this method.
    Connection conn = null;
    try
    {
      boolean cdbProcess = Boolean.parseBoolean(params.get("cdb.install"));
      setCDBProcessParam(cdbProcess);
      setLogLevel();
      conn = getConnection();
      // A null container name makes the lockdown messages use the non-container wording.
      checkDisablePdbLockDown(conn, null);
      String processType = params.get("installer");

      // Standalone migration runs only when "installer" is none of the four named operations and
      // "migrate.apex.rest" is true.
      if (processType.equals("install"))
        installORDS(conn, "");
      else if (processType.equals("uninstall"))
        uninstallORDS(conn, "");
      else if (processType.equals("upgrade"))
        upgradeORDS(conn, params.get("schema.version"), "");
      else if (processType.equals("validate"))
        validateORDS(conn, params.get("schema.version"), "");
      else if (isMigrate(null))
        migrateAPEXRest(conn, true, "");
      // A password reset can follow any of the operations above, because it is checked after the
      // dispatch and not as one more branch.
      if(isResetPasswords())
        resetPasswords(conn, "");
    }
    
    catch (Exception e)
    {
      LOG.severe(e.getMessage());
    }
    
    finally
    {
      try
      {
        // Lockdown is restored before the connection is closed, because the restore needs an open
        // connection and returns early on a closed one.
        checkEnablePdbLockDown(conn, null);
      }
      catch (Exception e)
      {
        LOG.severe(e.getMessage());
      }
      finally
      {
        Closeables.close(conn);
      }
    }
  }
  

  /**
   *  @param conn
   *          - database connection 
   *  @param conName
   *          - container name, empty when not installing into a container  
   */
  protected void installORDS(Connection conn, String conName) throws IOException
  {
    // Passing false runs every team, not only the core team.
    installORDS(conn, conName, false);
  }
  
  /**
   *  @param conn
   *          - database connection 
   *  @param conName
   *          - container name, empty when not installing into a container 
   *  @param installCommonUserOnly 
   *          - only run the core team scripts  
   */
  protected void installORDS(Connection conn, String conName, boolean installCommonUserOnly) throws IOException
  {
    
    // A non-empty container name picks the container message, which also receives conName as its
    // last argument.
    String msgKey  = ( !nullOrEmpty(conName) ) ?  "CON_INSTALL" : "INSTALL_SCHEMA";
    log(InstallerMessages.format(msgKey, params.get("product.name"), params.get("product.version"), conName));
        
    List<String> teams = TeamOrder.getTeamOrderList(war, "install"); 
    
    if (!nullOrEmpty(teams))
    {
      long installTime = System.currentTimeMillis();
      try
      {
        for (String team : teams)
        {
          // In common-user-only mode each team other than "core" is skipped, so only core scripts
          // run.
          if (installCommonUserOnly && !CORE.equals(team))
            continue;
          
          Scripts scripts = ScriptXML.getInstallScripts(war, team, params, installCommonUserOnly);
          
          // A team with no scripts aborts the whole install, while migration just skips such
          // teams.
          if (scripts == null || nullOrEmpty(scripts.getScripts()))
            throw new IOException(InstallerMessages.format("ERRORSCRIPTINFO", team, war.toString()));
          setupScriptLog(scripts, team, conName);
          Runner.executeScripts(war, conn, scripts);
        }
        
        // Migration runs once, after all teams are installed, and never for CDB$ROOT or PDB$SEED.
        if ( isMigrate(conName) )
        {
          migrateAPEXRest(conn, false, conName);
        }
        log(InstallerMessages.format("INSTALL_COMPLETED", params.get("product.version"), 
          formatElaspedTime(System.currentTimeMillis() - installTime)));
        // Completion is recorded only after every team and any migration succeed, so a failed run
        // leaves no entry.
        updateContainerCompleted(conName, "install", params.get("product.version"));
      }
      catch (Exception e)
      {
        // Every failure reaches the caller as an IOException, and non-IO causes are wrapped so the
        // declared signature holds.
        if (e instanceof IOException)
          throw (IOException) e;
        else
          throw new IOException(e);
      }
    }
    else
      throw new IOException(InstallerMessages.format("ERRORTEAMFOLDER", war.toString()));
  }

  /**
   * 
   * @param conn
   *          - database connection
   * @param schemaVer
   *          - currently installed schema version
   * @param conName
   *          - container name
   * @throws Exception
   */

  protected void upgradeORDS(Connection conn, String schemaVer, String conName) throws Exception
  {
    String productVer = params.get("product.version");
    
    // A missing schema or product version makes this a silent no-op apart from a fine-level log
    // line; nothing is thrown.
    if (nullOrEmpty(schemaVer) || nullOrEmpty(productVer))
    {
      LOG.fine("Error, cannot upgrade because schema version is " + schemaVer + " product version is" + productVer);
      return;
    }
    
    // Scripts run only when the installed schema version is earlier than the product version;
    // equal or later versions skip the whole upgrade with no message.
    if (VersionFormat.isEarlierVersion(schemaVer, productVer))
    {
      String logFolder = null;
      String msgKey = ( ! nullOrEmpty(conName) ) ?  "CON_UPGRADE" : "UPGRADE_SCHEMA";
   
      log(InstallerMessages.format(msgKey, params.get("product.name"), schemaVer, productVer, conName)); 
      // The installed version is stored in the shared params map before ScriptXML and
      // UpgradeVersionsXML read from it.
      params.put("current.version", schemaVer);
          
      UpgradeVersionsXML upgradeVer = UpgradeVersionsXML.getUpgradeVersions(war, params, schemaVer);
      Map<String, List<String>> versionFolders = upgradeVer.getVersionFolders();
      long upgradeTime = System.currentTimeMillis(); 
      
      // A non-empty "log.folder" parameter takes precedence; otherwise the log folder is derived
      // from the war location.
      if ( !nullOrEmpty(params.get("log.folder")) )
      {
        logFolder = LogFolder.getLogFolder(params.get("log.folder"));     
      } 
      else
        logFolder = LogFolder.getLogFolder(war);
      
      BufferedOutputStream bos = null;
      try
      {
        // The initial scripts name the single log file; every later Runner call in this upgrade
        // appends to that same stream and file name.
        Scripts upgradeScripts = upgradeVer.getInitialScripts();
        upgradeScripts.setLogPath(logFolder);
        upgradeScripts.setLogName(params.get("installer"), conName);
        
        // Open log buffered output stream
        File logFile = Runner.getLogFile(upgradeScripts);
        String  logFileName = logFile.getAbsolutePath();
        bos = new BufferedOutputStream(new FileOutputStream(logFile));
        
        log(InstallerMessages.getString("DOTS_3") + " " + InstallerMessages.format("LOG_FILE_CREATED", logFileName));
        log(InstallerMessages.getString("DOTS_3") + " " +InstallerMessages.format("UPGRADE_INTERIM", params.get("product.abbreviation").toUpperCase(), productVer));
        
        // Log Initialize Time
        writeLog(bos, "Upgrade intialize");
        
        Runner.executeScripts(war, conn, upgradeScripts, bos, logFileName);
        
        if (!nullOrEmpty(versionFolders))
        {  
          String upgradeVersion = null;
          
          // Versions are processed in the map's own iteration order. For each version, all its
          // team folders run first, then the update-version scripts stamped with that version
          // number.
          for (String versionNum : versionFolders.keySet())
          {
            List<String> teamFolders = null;
    
            upgradeVersion = versionNum;
            teamFolders = versionFolders.get(versionNum);
    
            for (String teamPath : teamFolders)
            {
              // Any team folder that yields no scripts aborts the upgrade with an IOException.
              Scripts scripts = ScriptXML.getUpgradeScripts(war, teamPath, params);
              
              if (scripts != null && !nullOrEmpty(scripts.getScripts()))
              {
                scripts.setLogPath(logFolder);
                
                // Container runs include the container name in the log name, in addition to the
                // version.
                if (!nullOrEmpty(conName))
                  scripts.setLogName(params.get("installer"), conName, versionNum);
                else
                  scripts.setLogName(params.get("installer"), versionNum);
                
                // Log Upgrade Teams Time
                writeLog(bos, "Upgrade version: " + upgradeVersion + " teamPath: " + teamPath);
                
                Runner.executeScripts(war, conn, scripts, bos, logFileName);
              } 
              else
                throw new IOException(InstallerMessages.format("ERRORSCRIPTINFO", teamPath, war.toString()));
            }
            
            // Reloading the update-version scripts and overwriting their version argument marks
            // the schema as having reached this version before the next one starts.
            upgradeScripts = upgradeVer.getUpdateVersionScripts();
            setVersionNumber(upgradeScripts, upgradeVersion);
                        
            upgradeScripts.setLogPath(logFolder);
            upgradeScripts.setLogName(params.get("installer"), conName);
            Runner.executeScripts(war, conn, upgradeScripts, bos, logFileName);
          }
        }
        

        // The final scripts always run after the version loop, even when versionFolders is empty.
        upgradeScripts = upgradeVer.getFinalScripts();
        upgradeScripts.setLogPath(logFolder);
        upgradeScripts.setLogName(params.get("installer"), conName);
                                    
        // Log Upgrade Status Time
        writeLog(bos, "Upgrade status");
  
        Runner.executeScripts(war, conn, upgradeScripts, bos, logFileName);
        
        // Log Upgrade Complete Time
        writeLog(bos, "Upgrade complete");
        
        // The completion message reads the version back from the database instead of using
        // productVer, so it shows what the scripts actually recorded.
        log(InstallerMessages.format("UPGRADE_COMPLETED", getSchemaVersion(conn),
          formatElaspedTime(System.currentTimeMillis() - upgradeTime)));
        updateContainerCompleted(conName, "upgrade", params.get("product.version"));
      }     
      catch (Exception e)
      {
        e.printStackTrace();
        if (e instanceof IOException)
          throw (IOException) e;
        
        else
          throw new IOException(e);
      }
      finally
      {
          // The shared log stream is closed on success and on failure alike.
          Closeables.close(bos);
      }
    }
  } 
  
  private String getSchemaVersion(Connection conn) throws Exception
  {
    Statement stmt = null;
    ResultSet rs = null;
    String schemaVer = null;
    
    try
    {
      stmt = conn.createStatement();
      // Only the first row is read. With no rows, the returned value is a localized error message,
      // not a version.
      rs = stmt.executeQuery("select version from ords_metadata.ords_version");
      if ( rs.next() )
        schemaVer = rs.getString(1);
      else
        schemaVer = InstallerMessages.getString("ERROR_ORDS_VERSION");      
    }
    finally
    {
      Closeables.close(stmt,rs);
    }
    return schemaVer;
  }
  /**
   * 
   * @param upgradeScripts
   * @param version
   *  Methods sets final ordsinit_schemaupgrade.sqlwcall version in the upgrade script.
   */
  private void setVersionNumber(Scripts upgradeScripts, String version)
  {
    // Only the first script is changed, and its argument list is assumed to have at least two
    // entries, since index 1 is replaced in place.
    if (upgradeScripts.getScripts() != null && upgradeScripts.getScripts().size() >= 1)
    {
      Scripts.ScriptInfo script = upgradeScripts.getScripts().get(0);
      List<String> args = script.getArgs();
      args.set(1, version);
    }
    
  }
  
  /**
   * migrateAPEXRest - copy existing apex rest schemas
   */
  protected void migrateAPEXRest(Connection conn, boolean isStandaloneMigrate, String conName) throws IOException
  {
    long migrateTime = 0;
    
    // Standalone runs log their own start and finish with timing; runs embedded in an install log
    // nothing extra here.
    if (isStandaloneMigrate)
    {
      log("\n"+ InstallerMessages.format("MIGRATE_DATA", params.get("product.name"), params.get("product.version")));
      migrateTime = System.currentTimeMillis();
    }
    
    List<String> teams = TeamOrder.getTeamOrderList(war, "migrate.apex.rest");
    
    if (!nullOrEmpty(teams))
    {
      try
      {
        for (String team : teams)
        {
          Scripts scripts = ScriptXML.getMigrationScripts(war, team, params);
          
          // Script does not exist so skip
          if(scripts == null || nullOrEmpty(scripts.getScripts()) )
          {
            LOG.warning(InstallerMessages.format("ERRORSCRIPTINFO", team, war.toString()));
            continue;
          }
          
          // The migrate suffix keeps these log names apart from the same team's install logs.
          setupScriptLog(scripts, team + MIGRATE_APEX, conName);
          Runner.executeScripts(war, conn, scripts);
        }
        if (isStandaloneMigrate)
        {
            log(InstallerMessages.format("MIGRATE_COMPLETED", params.get("product.version"),  
                formatElaspedTime(System.currentTimeMillis() - migrateTime)));
        }
      }
      
      // Skip Migration
      catch (Exception e)
      {
        LOG.warning(InstallerMessages.getString("ERRORMIGRATE"));
      }
    }
    else
      LOG.warning(InstallerMessages.format("ERRORTEAMFOLDER", war.toString()));
  }

  protected void uninstallORDS(Connection conn, String conName) throws IOException
  {
    // Teams come from the "uninstall" order list and run in that order; any team without scripts
    // aborts the rest.
    String msgKey  = ( !nullOrEmpty(conName) ) ?  "CON_UNINSTALL" : "UNINSTALL_ORDS";
    log(InstallerMessages.format(msgKey, params.get("product.name"), conName));
    List<String> teams = TeamOrder.getTeamOrderList(war, "uninstall");
    
    if (!nullOrEmpty(teams))
    {
      long installTime = System.currentTimeMillis();
      try
      {
        for (String team : teams)
        {
          Scripts scripts = ScriptXML.getUninstallScripts(war, team, params);
          
          if (scripts == null || nullOrEmpty(scripts.getScripts()))
            throw new IOException(InstallerMessages.format("ERRORSCRIPTINFO", team, war.toString()));
          
          setupScriptLog(scripts, team, conName);
          Runner.executeScripts(war, conn, scripts);
        }
        
        log(InstallerMessages.format("UNINSTALL_COMPLETED", 
            formatElaspedTime(System.currentTimeMillis() - installTime)));
        // The product version from params is recorded even though uninstall removes the schema.
        updateContainerCompleted(conName, "uninstall",  params.get("product.version"));
      }
      catch (Exception e)
      {
        if (e instanceof IOException)
          throw (IOException) e;
        else
          throw new IOException(e);
      }
    }
    else
      throw new IOException(InstallerMessages.format("ERRORTEAMFOLDER", war.toString()));
  }

  protected void validateORDS(Connection conn, String schemaVer, String conName) throws IOException
  {
    String msgKey;

    // schemaVer is only used in the start and completion messages; the validate scripts themselves
    // come from ScriptXML with params.
    msgKey = ( ! nullOrEmpty(conName) ) ?  "CON_VALIDATE" : "VALIDATE_ORDS";
    log(InstallerMessages.format(msgKey, params.get("product.name"), schemaVer, conName));
  
    List<String> teams = TeamOrder.getTeamOrderList(war, "validate");
  
    if (!nullOrEmpty(teams))
    {
      long installTime = System.currentTimeMillis();
      try
      {
        for (String team : teams)
        {
          Scripts scripts = ScriptXML.getValidateScripts(war, team, params);
          
          if (scripts == null || nullOrEmpty(scripts.getScripts()))
            throw new IOException(InstallerMessages.format("ERRORSCRIPTINFO", team, war.toString()));
          
          setupScriptLog(scripts, team, conName);
          Runner.executeScripts(war, conn, scripts);
        }
        
        log(InstallerMessages.format("VALIDATE_COMPLETED", schemaVer,
                formatElaspedTime(System.currentTimeMillis() - installTime)));
        
        updateContainerCompleted(conName, "validate", params.get("product.version"));
      }

      catch (Exception e)
      {
        if (e instanceof IOException)
          throw (IOException) e;
        else
          throw new IOException(e);
      }
    }
    else
       throw new IOException(InstallerMessages.format("ERRORTEAMFOLDER", war.toString()));
  }
  
  protected void resetPasswords(Connection conn, String conName) throws IOException
  {
    String msgKey;

    // Follows the same team-by-team pattern as uninstall, using the "reset.passwords" order list.
    msgKey = ( ! nullOrEmpty(conName) ) ?  "CON_RESET_PASSWORD" : "RESET_PASSWORD";
    log(InstallerMessages.format(msgKey, params.get("product.name"), conName));
  
    List<String> teams = TeamOrder.getTeamOrderList(war, "reset.passwords");
  
    if (!nullOrEmpty(teams))
    {
      long installTime = System.currentTimeMillis();
      try
      {
        for (String team : teams)
        {
          Scripts scripts = ScriptXML.getResetPasswordScripts(war, team, params);
          
          if (scripts == null || nullOrEmpty(scripts.getScripts()))
            throw new IOException(InstallerMessages.format("ERRORSCRIPTINFO", team, war.toString()));
          
          setupScriptLog(scripts, team, conName);
          Runner.executeScripts(war, conn, scripts);
        }
  
        log(InstallerMessages.format("RESET_PASSWORDS_COMPLETED",
                formatElaspedTime(System.currentTimeMillis() - installTime)));
        
        updateContainerCompleted(conName, "reset.passwords", params.get("product.version"));
      }
      catch (Exception e)
      {
        if (e instanceof IOException)
          throw (IOException) e;
        else
          throw new IOException(e);
      }
    }
    else
       throw new IOException(InstallerMessages.format("ERRORTEAMFOLDER", war.toString()));
  }
  
  protected void exportOrImportMetadata(Connection conn, String conName, String processType) throws IOException
  {
    // The prefix test is case-insensitive: "EXPORT.x" picks the export messages, and any other
    // value, including one without a dot, is treated as an import.
    String msgKey = processType.toLowerCase().startsWith("export.") ? "EXPORT_METADATA" : "IMPORT_METADATA";
    log(InstallerMessages.format(msgKey, params.get("product.name"), params.get("product.version"), conName));
  
    // processType also names the team order list and is passed to ScriptXML, so it must match an
    // entry known to TeamOrder.
    List<String> teams = TeamOrder.getTeamOrderList(war, processType);
  
    if (!nullOrEmpty(teams))
    {
      long processTime = System.currentTimeMillis();
      try
      {
        for (String team : teams)
        {
          Scripts scripts = ScriptXML.getExportOrImportScripts(war, team, params, processType);
          
          if (scripts == null || nullOrEmpty(scripts.getScripts()))
            throw new IOException(InstallerMessages.format("ERRORSCRIPTINFO", team, war.toString()));
          
          setupScriptLog(scripts, team, conName);
          Runner.executeScripts(war, conn, scripts);
        }
  
      msgKey = processType.toLowerCase().startsWith("export.") ? "EXPORT_COMPLETED" : "IMPORT_COMPLETED";
      log(InstallerMessages.format(msgKey, params.get("product.name"), params.get("product.version"),
              formatElaspedTime(System.currentTimeMillis() - processTime)));
      updateContainerCompleted(conName, processType, params.get("product.version"));
      }
      catch (Exception e)
      {
        if (e instanceof IOException)
          throw (IOException) e;
        else
          throw new IOException(e);
      }
    }
    else
       throw new IOException(InstallerMessages.format("ERRORTEAMFOLDER", war.toString()));
  }
  
  /**
   * Opens the sys connection, either bequeath or by url, user and password.
   * 
   * @throws SQLException
   */
  
  protected Connection getConnection() throws SQLException
  {
    OracleConnection conn = null;

    try
    {
      // A missing "bequeath.connect" value parses as false, so the url/user/password branch is the
      // default.
      boolean useBequeathConnect = Boolean.valueOf(params.get("bequeath.connect"));
      
      if (useBequeathConnect)
      {
        Properties props = new Properties();
        // Bequeath mode logs on through OCI as SYSDBA with an empty connect string, so no user or
        // password is read.
        props.put("internal_logon", "sysdba");
        conn = (OracleConnection) DriverManager.getConnection("jdbc:oracle:oci8:@", props);
        String pdbName = params.get("use.pdbname");
        // When "use.pdbname" is set, the session switches to that container right after
        // connecting, so all later statements run there.
        if (!nullOrEmpty(pdbName))
        {
          Statement stmt = null;
          try
          {
            stmt = conn.createStatement();
            stmt.executeUpdate("ALTER SESSION SET CONTAINER = " + pdbName);
          }
          finally
          {
            Closeables.close(stmt);
          }
        }
      }
      else
      {
        String url = params.get("db.url");
        String user = params.get("sys.user");
        String passwd = params.get("sys.password");
        
        // A password starting with "@" is passed, without the "@", through Passwords.comingIn
        // before use; any other password is used as given.
        if ( !nullOrEmpty(passwd) && passwd.startsWith("@") ){
          passwd = Passwords.comingIn(passwd.substring(1));
        }
        conn = (OracleConnection)DriverManager.getConnection(url, user, passwd);
      }
      // Auto-commit is turned off, so script changes are committed only where the scripts or
      // Runner commit them.
      conn.setAutoCommit(false);
      // The trivial query confirms the new connection works before it is returned.
      PreparedStatement ps = conn.prepareStatement("select 1 from dual");
      try
      {
        ps.execute();
      }
      finally
      {
        Closeables.close(ps);
      }
    }
    catch (SQLException e)
    {
      LOG.severe(e.getMessage());
      // On any SQL failure the partly opened connection is closed before the exception is
      // rethrown, so callers never receive a broken connection.
      Closeables.close(conn);
      throw e;
    }
    
    return conn; 
  }
  
  protected void setCDBProcessParam(boolean value)
  {
    // The flag is stored as "TRUE" or "FALSE" for the scripts, and includeRestart decides whether
    // completions are recorded.
    params.put("cdb.install", Boolean.toString(value).toUpperCase());
    includeRestart = value;
  }
  
  protected void setupScriptLog(Scripts scripts, String team, String name) throws Exception
  {
    if ( !nullOrEmpty(params.get("log.folder")) )
    {
      scripts.setLogPath(LogFolder.getLogFolder(params.get("log.folder")));     
    } 
    else
      scripts.setLogPath(LogFolder.getLogFolder(war));
    
    // Example: team "core" with container name "PDB1" gives log name "core_PDB1"; an empty name
    // gives just "core".
    String logName = ( !nullOrEmpty(name) ) ?  team + "_" + name : team;
    scripts.setLogName(params.get("installer"), logName);
  }
  
  private void writeLog(BufferedOutputStream bos, String msg) throws Exception
  {
    String fullMsg = InstallerMessages.format("LOG_INFO_MSG", msg) + "\n";
    // Messages are written as UTF-8 bytes straight into the upgrade's shared log stream.
    bos.write(fullMsg.getBytes("UTF-8"));
  }
  
  protected void updateContainerCompleted(String conName, String processType, String version)
  {
    // Nothing is recorded unless setCDBProcessParam(true) ran earlier.
    if (includeRestart)
    {
      if (conCompleted == null)
        conCompleted = new StringBuilder();
      if (conCompleted.length() != 0)
        conCompleted.append("|");
      // Entries have the form name^type^version and are joined with "|". Example: two installs
      // into PDB1 and PDB2 give "PDB1^install^v|PDB2^install^v", with the literal "null" in place
      // of v when the version is empty.
      conCompleted.append(conName).append("^").append(processType).append("^");
      if ( !nullOrEmpty(version))
        conCompleted.append(version);
      else
        conCompleted.append(NULL_STR);
    }
  }
  
  protected void setLogLevel()
  {
    // These two loggers are quieted so script-runner output does not flood the installer's output.
    Logger.getLogger("oracle.dbtools.raptor.newscriptrunner").setLevel(Level.SEVERE);
    Logger.getLogger("oracle.dbtools.db.DBUtil").setLevel(Level.WARNING);
  }
  
  protected String formatElaspedTime(long l)
  {
    // Example: 90061500 ms gives 1 Days 01:01:01.500. Milliseconds are zero-padded, so 5 ms
    // prints as ".005", and each result ends with a line separator.
    long elapsedSeconds =  l / 1000;
    long mills = l % 1000; // msecs
    long days = (long) Math.floor(elapsedSeconds / 3600 / 24);
    // Whole days are subtracted so hours stay in 0 to 23; 90061 s gives 25 total hours, minus 24
    // for one day, which leaves 1.
    long hours = (long) Math.floor((elapsedSeconds / 3600)) - 24 * days;
    long minutes = (long) Math.floor((elapsedSeconds % 3600) / 60);
    long seconds = (long) Math.floor(elapsedSeconds % 60);
    if (days > 0)
      return String.format("%d Days %02d:%02d:%02d.%03d %n", days, hours, minutes, seconds, mills);
    else
      return String.format("%02d:%02d:%02d.%03d %n", hours, minutes, seconds, mills);
  }
  
  protected boolean isMigrate( String conName  )
  {
    // A missing or non-"true" "migrate.apex.rest" value means no migration.
    boolean migrate = Boolean.valueOf(params.get("migrate.apex.rest"));
    
    if ( !nullOrEmpty(conName) && migrate )
    {
      // Root and seed containers never migrate, even when the parameter is true; a null or empty
      // name returns the parameter value unchanged.
      if ( conName.equals("CDB$ROOT") || conName.equals("PDB$SEED")  )
        return false;
    }
    
    return migrate;
  }
  
  /**
   * Clears the PDB lockdown profile on 12.2 or later databases and remembers it for re-enabling.
   * 
   * @throws Exception
   */

  protected void checkDisablePdbLockDown(Connection conn, String conName) throws Exception
  {
    // Return if connection is closed or null
    if (conn == null || conn.isClosed() ) return;
    
    // State is reset on every call, so a profile remembered by an earlier container cannot be
    // restored into the wrong one.
    profileName = null;
    isDisabledPdbLockDown = false;
    
    // Return if we do not want to touch PDB Lockdown from ORDS
    if ( params.containsKey("pdb.disable.lockdown") )
    {
       String disableLockdown = params.get("pdb.disable.lockdown");
       // Only the exact string "false" opts out of touching lockdown; any other value, including
       // "FALSE", still clears it.
       if ( !nullOrEmpty(disableLockdown) && disableLockdown.equals("false"))
         return;
    }
    
    if ( isDb122orLater(conn) )
    {
      Statement alterStmt = null;
      Statement query = null;
      ResultSet rs = null;
      
      try
      {
        query = conn.createStatement();
        rs = query.executeQuery("select upper(name), value from v$parameter where upper(name) = 'PDB_LOCKDOWN'");
        
        if ( rs.next() )
        {
          String paramKey = rs.getString(1);
          
          // A parameter row with an empty value means no profile is set, so nothing is altered and
          // nothing is remembered.
          if ( !nullOrEmpty(paramKey) && paramKey.equals("PDB_LOCKDOWN") )
          {
            profileName = rs.getString(2);
            
            if ( !nullOrEmpty(profileName) )
            {
              alterStmt = ((OracleConnection)conn).createStatement();
              // The profile is set to an empty string, which clears it; profileName keeps the old
              // value so checkEnablePdbLockDown can restore it.
              alterStmt.executeUpdate(ALTER_SYSTEM_SET_PDB_LOCKDOWN + "''");
              isDisabledPdbLockDown = true;
              if ( ! nullOrEmpty(conName) )
                log(InstallerMessages.format("DISABLE_CON_LOCKDOWN", conName, profileName) + "\n");
              else
                log(InstallerMessages.format("DISABLE_LOCKDOWN", profileName )+ "\n");
            }
          }
        }
      }

      finally
      {
        Closeables.close(alterStmt, query, rs);
      }
    }
  }
  
  protected void checkEnablePdbLockDown(Connection conn, String conName) throws Exception
  {
    // Return if connection is closed or null
    if (conn == null || conn.isClosed() ) return;
    
    // The profile is restored only when this instance cleared it. After a restore both fields are
    // reset, so a second call does nothing.
    if ( isDisabledPdbLockDown && ! nullOrEmpty(profileName) )
    {
      Statement alterStmt = null;
      try
      {
        // $ALTER SYSTEM SET PDB_LOCKDOWN = $profile_name;
        alterStmt = ((OracleConnection)conn).createStatement();
        alterStmt.executeUpdate(ALTER_SYSTEM_SET_PDB_LOCKDOWN + profileName);
        
        if ( !nullOrEmpty(conName) )
          log(InstallerMessages.format("ENABLE_CON_LOCKDOWN", conName, profileName) + "\n");
        else 
          log(InstallerMessages.format("ENABLE_LOCKDOWN", profileName) +"\n");
        
        isDisabledPdbLockDown = false;
        profileName = null;
      }
      
      finally
      {
        Closeables.close(alterStmt);
      }
    }
  }

    /**
     * Check release.
     * 
     * @param conn database connection, queried once for version and release.
     * @return is 12.2 or later.
     */
    protected boolean isDb122orLater(Connection conn) throws SQLException {
      // Zero means not yet queried: the version is fetched once per instance and reused for later
      // containers.
      if (dbRelease == 0 ) {
        CallableStatement callStmt = null;
        try {
          callStmt = conn.prepareCall("begin ? := SYS.DBMS_DB_VERSION.VERSION; ? := SYS.DBMS_DB_VERSION.RELEASE; end;");
          callStmt.registerOutParameter(1, Types.INTEGER);
          callStmt.registerOutParameter(2, Types.INTEGER);
          callStmt.execute();
          // dbRelease holds DBMS_DB_VERSION.VERSION and dbRelMjr holds RELEASE.
          dbRelease = callStmt.getInt(1);
          dbRelMjr = callStmt.getInt(2);
        } finally {
          Closeables.close(callStmt);
        }
      }
      return checkValidDBPdbLockDown();
    }
    
    private boolean checkValidDBPdbLockDown() {
      // Example: version 12 release 1 gives false, 12 release 2 gives true, any version above 12
      // gives true, and 11 gives false.
      if ( dbRelease >= 12 ){
        if ( dbRelease != 12 ) return true;
        if ( dbRelMjr >= 2 ) return true;
      }
      return false;
    }
    
    /**
     * Check if we are supposed to reset ords passwords.
     * 
     * @return true if passwords are to be reset.
     */
    protected boolean isResetPasswords() {
      return Boolean.valueOf(params.get("reset.passwords"));
    }
  
  private void log(String msg)
  {
    // Console availability is fixed when the instance is created; without a console, messages go
    // to the info log instead.
    if (isConsoleAvail)
      LOG.console(msg);
    else
      LOG.info(msg);
  }
  
  private static final Log LOG = Log.get(InstallerBase.class);
  private static final String MIGRATE_APEX   = "_migrate_apex";
  private static final String CORE = "core";
  private static final String ALTER_SYSTEM_SET_PDB_LOCKDOWN = "ALTER SYSTEM SET PDB_LOCKDOWN = ";
  protected static final String NULL_STR = "null";
  
  protected Map<String, String> params;
  /**
   * Set only by setCDBProcessParam; when false, updateContainerCompleted records nothing.
   */
  protected boolean includeRestart;
  /**
   * Evaluated once, when the instance is created.
   */
  protected boolean isConsoleAvail = System.console() != null;
  protected final File war;
  /**
   * Created lazily on the first recorded completion and left null when none is recorded.
   */
  protected StringBuilder conCompleted = null;
  
  /**
   * Holds the cleared lockdown profile between the disable and enable calls; it is null when
   * nothing is pending.
   */
  private String profileName = null;
  private boolean isDisabledPdbLockDown = false;
  
  // Database release/version
  private int dbRelease = 0;
  private int dbRelMjr = 0;
}
