/*
 * Decides which ORDS schema operation to run against an Oracle database (install, upgrade,
 * uninstall, validate, or a restart of a CDB-wide run) and records the decision in the caller's
 * installParams map. Each public static entry point creates a fresh instance and follows the same
 * path. It reads the release with getDBVersion, classifies the session as CDB root, PDB or non-CDB
 * with getContainerFlags, then builds a map from container name to a fixed-size String[] row
 * (getContainersToProcess, or a one-entry placeholder map). containersORDSVersion fills each row's
 * ORDS version, install type and error, and a verify* method turns the rows into the "installer",
 * "containers.info" and "schema.version" keys the caller reads back, prompting on the console
 * before acting from a CDB root. containers.info is a '|'-separated list of
 * name^processType^version entries, which getContainersProcessInfoStr parses back when a run is
 * restarted.
 */
package oracle.dbtools.rt.config.setup;

import java.io.Console;
import java.io.IOException;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import oracle.dbtools.common.install.VersionFormat;
import oracle.dbtools.common.util.Closeables;
import oracle.dbtools.common.util.Log;
import oracle.dbtools.common.util.NullOrEmpty;
import oracle.jdbc.OracleConnection;

/**
 * Set of utility methods related to CDB/PDB Setup of Oracle Rest Data Services.
  *
 */
public class CdbPdbSetup {
  // Column values for query containers
  private static final int CON_ID_NDX = 0;
  /**
   * Slots of the per-container String[] row (length CON_TOTAL_SIZE). Id, mode and restricted come
   * from v$containers, version, install type and error from containersORDSVersion, and the process
   * type is only filled on restart. Every row producer and consumer in this class relies on these
   * fixed positions, so moving an index means changing all of them together.
   */
  private static final int CON_MODE_NDX = 1;
  private static final int CON_RESTRICTED_NDX = 2;
  private static final int CON_ORDS_VERSION_NDX = 3;
  private static final int CON_ORDS_INSTALL_TYPE_NDX = 4;
  private static final int CON_ERROR_MSG_NDX = 5;
  private static final int CON_DB_TYPE_NDX = 6;
  private static final int CON_PROCESS_TYPE_NDX = 7;
  /**
   * Row length, one more than the highest slot index (7), so every slot above can be written
   * without bounds errors.
   */
  private static final int CON_TOTAL_SIZE = 8;
  /**
   * Number of rejected tablespace entries promptTablespace tolerates before it gives up with
   * ERR_MAX_EXCEEDED_TBS.
   */
  private static final int MAX_TRIES = 10;
  
  /**
   * These two index the short two-element arrays built by getContainersProcessInfoStr, not the
   * CON_TOTAL_SIZE container rows.
   */
  private static final int PROCESS_NDX = 0;
  private static final int VERSION_NDX = 1;
  
  /**
   * Compared against v$containers names to tell the root from PDBs; it also chooses the
   * CON_ROOT_MSG message key and is the container the session is switched back to.
   */
  private static final String CDB_ROOT =      "CDB$ROOT";
  /**
   * Added to the read-write allow list by getPdbsOpenReadWrite, so the seed is processed even
   * though it is normally open read only.
   */
  private static final String PDB_SEED =      "PDB$SEED";
  private static final String CDB =           "CDB";
  private static final String PDB =           "PDB";
  /**
   * Used both as the single map key and as the db type for a database without containers, so
   * dbType.equals("PDB") checks are false for it.
   */
  private static final String NON_CDB =       "NON_CDB";
  private static final String MIGRATE =       "MIGRATE";
  /**
   * Expected open_mode values from v$containers. READ WRITE and MIGRATE are accepted outright,
   * READ ONLY only through the allow list, and MOUNTED is either an error or skipped.
   */
  private static final String READ_ONLY =     "READ ONLY";
  private static final String READ_WRITE =    "READ WRITE";
  private static final String MOUNTED =       "MOUNTED";
  /**
   * Values written into the CON_ORDS_INSTALL_TYPE_NDX slot by containersORDSVersion, describing
   * whether the ORDS users are common and where the version view lives.
   */
  private static final String COMMON_USERS_ONLY =         "COMMON_USERS_ONLY";
  private static final String COMMON_USERS_ORDS_INSTALLED = "COMMON_USERS_ORDS_INSTALLED";
  private static final String COMMON_ALL_ORDS_INSTALLED = "COMMON_ALL_ORDS_INSTALLED";
  private static final String ORDS_INSTALLED =            "ORDS_INSTALLED";
  /**
   * Stored when neither ORDS user exists; isInstall treats only this value, together with an empty
   * version, as a fresh install.
   */
  private static final String ORDS_NOT_INSTALLED =        "NONE";
  private static final String SYSAUX_TBS =    "SYSAUX";
  private static final String TEMP_TBS =      "TEMP";
  private static final String USERS_TBS =     "USERS";
  /**
   * Placeholder written by formatContainerInfo for an empty version, so every containers.info
   * entry keeps three '^'-separated fields; getContainersProcessInfoStr turns it back into an
   * empty string.
   */
  private static final String NULL_STR =      "null";
  private static final String YES =           "YES";
  /**
   * Install type when exactly one of the two ORDS users exists, and process type for restart rows
   * that cannot be processed.
   */
  private static final String UNKNOWN =       "UNKNOWN";
  
  // Queries
  private static final String ALTER_SET_CONTAINER_SQL = "alter session set container = ";

  /**
   * Ordered by con_id; getContainersInfo keeps this order in a LinkedHashMap, so every later loop
   * visits containers in con_id order.
   */
  private static final String ALL_CONTAINERS_INFO_SQL =
    "select con_id, name, open_mode, restricted from v$containers order by con_id"; 
  
  /**
   * Lists containers that do not have a tablespace with the given name; the bind value is
   * upper-cased in SQL, so lookups are case-insensitive.
   */
  private static final String CON_DEF_TBS_NOT_EXIST_SQL =
    "select c.name from v$containers c where c.name not in (select x.name from v$containers x, v$tablespace y where y.name = upper(?) and x.con_id = y.con_id)";
  
  /**
   * Lists containers where the name belongs to a temporary tablespace (it has temp files); used to
   * refuse a temporary tablespace as a default one.
   */
  private static final String CON_TEMP_TBS_EXIST_SQL =
    "select c.name from v$containers c where c.name in  (select unique(z.name)" + 
    " from v$tempfile x, v$tablespace y, v$containers z" + 
    "   where y.name=upper(?) and z.con_id=x.con_id and x.ts#=y.ts# and x.con_id=y.con_id)";

  /**
   * Complement of the previous query: containers where no temporary tablespace of that name
   * exists; used to validate a temporary tablespace across containers.
   */
  private static final String CON_TEMP_TBS_NOT_EXIST_SQL =
    "select c.name from v$containers c where c.name not in  (select unique(z.name)" + 
    " from v$tempfile x, v$tablespace y, v$containers z" + 
    "   where y.name=upper(?) and z.con_id=x.con_id and x.ts#=y.ts# and x.con_id=y.con_id)";

  // Query to check if default tablespace exists
  private static final String DEF_TBS_SQL = "select tablespace_name from dba_tablespaces where tablespace_name = upper(?)";
  
  /**
   * Serves both to confirm a temporary tablespace exists and, in the non-CDB check, to reject a
   * temporary tablespace offered as a default.
   */
  private static final String TEMP_TBS_SQL = "select distinct(tablespace_name) from dba_temp_files where tablespace_name = upper(?)";
  
  // Query to get the default and temporary tablespaces on root container for public user and schema
  // in the case the of upgrade
  private static final String ROOT_TBS_SQL =
    "select username, default_tablespace, temporary_tablespace from dba_users where username in ('ORDS_METADATA','ORDS_PUBLIC_USER')";

  // Retrieves the ORDS version from the current container
  private static final String GET_ORDS_VERSION_SQL =
    "declare \n" +
    "   l_version varchar2(30) := 'UNKNOWN';  \n" +
    "   l_ords_schema varchar2(30) := null; \n" +
    "   l_public_user varchar2(30) := null; \n" +
    "   l_common_pub_user varchar2(30) := 'NO'; \n" +
    "   l_common_ords_schema varchar2(30) := 'NO'; \n" +
    "   l_is_root varchar2(30) := 'NO'; \n" +
    "   l_err number := 0; \n" +
    "   l_total_users number := 0; \n" +
    "   l_version_view_exists number := 0; \n" +
    "   l_version_origin_con_id number := 0; \n" +
    "begin \n" +
    "   $IF SYS.DBMS_DB_VERSION.VERSION >= 12 $THEN \n" + 
    "      if (sys_context('USERENV','CON_NAME') = 'CDB$ROOT') then \n" +
    "         l_is_root := 'YES'; \n" +
    "      end if; \n" + 
    "      -- Check if the ords schema and ords public user are common users \n" +
    "      for c1 in (select username, common from all_users \n" +
    "                 where username in ('ORDS_METADATA','ORDS_PUBLIC_USER')) \n" +
    "      loop \n" +
    "        if (c1.username = 'ORDS_METADATA') then \n" +
    "          l_common_ords_schema := c1.common; \n" +
    "          l_ords_schema := 'ORDS_METADATA'; \n" +
    "        elsif (c1.username = 'ORDS_PUBLIC_USER') then \n" +
    "          l_common_pub_user := c1.common; \n" +
    "          l_public_user := 'ORDS_PUBLIC_USER'; \n" +
    "        end if; \n" +
    "        l_total_users := l_total_users + 1; \n" +
    "      end loop; \n" +
    "   $ELSE \n" +
    "      -- DB version 11g \n" +
    "      -- check if ORDS_METADATA and ORDS_PUBLIC_USER exists; \n" +
    "      select count(*) into l_total_users from all_users where username in ('ORDS_METADATA', 'ORDS_PUBLIC_USER'); \n" +
    "   $END \n" +
    "   if (l_total_users = 0) then \n" +
    "      l_version := ''; \n" +
    "   elsif (l_total_users=2) then \n" +
    "      select count(*) into l_version_view_exists from all_views where owner='ORDS_METADATA' and view_name='ORDS_VERSION'; \n" +
    "      if l_version_view_exists >= 1 then \n" +
    "        if sys.dbms_db_version.VERSION >= 12 then \n" +
    "          if l_version_view_exists = 1 then \n" +
    "            execute immediate 'select origin_con_id from all_views where owner=''ORDS_METADATA'' and view_name=''ORDS_VERSION'' ' \n" +
    "               into l_version_origin_con_id; \n" +
    "          elsif l_version_view_exists > 1 then \n" +
    "            begin \n" +
    "              execute immediate 'select origin_con_id from all_views where owner=''ORDS_METADATA'' and view_name=''ORDS_VERSION'' ' \n" +
    "                              || ' and origin_con_id = 1' \n" +
    "                into l_version_origin_con_id; \n" +
    "              exception \n" +
    "                when others then \n" +
    "                   null; \n" +
    "            end; \n" +
    "          end if; \n" +
    "        end if; \n" +
    "        execute immediate 'select version from ords_metadata.ords_version' into l_version; \n" +
    "      else \n" +
    "        if l_is_root = 'NO' then \n" +
    "          l_err := 100; \n" +
    "        end if; \n" +
    "      end if; \n" +
    "   elsif (l_total_users = 1) then \n" +
    "      if (l_ords_schema is null and l_public_user is not null) then \n" +
    "         l_err := 101; \n" +
    "      elsif (l_public_user is null and l_ords_schema is not null) then \n" +
    "         l_err := 102; \n" +
    "      end if; \n" +
    "   end if; \n" +
    "   ? := l_version; \n" +
    "   ? := l_err; \n" +
    "   ? := l_total_users; \n" +
    "   ? := l_version_view_exists; \n" +
    "   ? := l_common_ords_schema; \n" +
    "   ? := l_common_pub_user; \n" +
    "   ? := l_version_origin_con_id; \n" +
    " end; \n";

  // Query which returns if the db is a cdb and if the connected user is in the cdb root
  // For 12C and higher only.
  private static final String GET_CDB_INFO = 
    "declare\n" +
    "l_cdb       VARCHAR2(10)  := 'NO'; \n" +
    "l_is_root   VARCHAR2(10)  := 'false'; \n" +
    "l_con_name  VARCHAR2(200) := ''; \n" +
    "l_sess_user VARCHAR2(200) := ''; \n" +
    "begin \n" +
    "    select cdb into l_cdb from v$database; \n" +
    "    if (l_cdb = 'YES') and (sys_context('USERENV','CON_NAME') = 'CDB$ROOT') then \n" +
    "      l_is_root := 'true'; \n" +
    "    end if; \n" +
    "    ? := l_cdb; \n" +
    "    ? := l_is_root; \n" +
    "    ? := sys_context('USERENV','CON_NAME'); \n" +
    "    ? := sys_context('USERENV','SESSION_USER'); \n" +
    "end; \n";

  // Query returns if the connected user is the cdb
  // SYS.DBMS_DB_VERSION.VERSION For 12C and higher only.
  private static final String IS_CDB_ROOT = 
  "declare \n" +
  "l_is_root VARCHAR2(10)  := 'false'; \n" +
  "begin \n" +
  "  if (SYS.DBMS_DB_VERSION.VERSION >= 12) and (sys_context('USERENV','CON_NAME') = 'CDB$ROOT') then \n" +
  "    :l_is_root := 'true'; \n" +
  "  end if; \n" +
  "end; \n";
  
  /**
   * Get the processing type based on the ORDS Schema version. 
   *   
   * @param conn
   * @param installParams List of parameters 
   * @returns the installer processing type 
   * @throws Exception Throws exception if there is an error. 
   */
  public static String getORDSVersion(Connection conn, Map<String, String> installParams) throws Exception {
    // Shares getProcessingType with getInstallOrUpgrade, so the returned value is the "installer"
    // decision rather than a version string; the schema version is left in installParams under
    // "schema.version" when nothing needs doing.
    return new CdbPdbSetup().getProcessingType(conn, installParams);
  }
  
  /**
   * Get containers to uninstall. 
   *   
   * @param conn
   * @param installParams List of parameters
   * @throws Exception Throws exception if there is an error. 
   */
  public static void retrieveContainersToUninstall(Connection conn, Map<String, String> installParams) throws Exception {
    // Leaves the outcome in installParams ("installer", "containers.info" and possibly
    // "cdb.install") and returns nothing.
    new CdbPdbSetup().retrieveUninstallContainers(conn, installParams);
  }
  
  /**
   * Verify containers.
   *   
   * @param conn
   * @param installParams List of parameters
   * @throws Exception Throws exception if there is an error. 
   */
  public static void retrieveValidateParams(Connection conn, Map<String, String> installParams) throws Exception {
    // Leaves the outcome in installParams; on success "installer" becomes "validate" or
    // "cdb.validate".
    new CdbPdbSetup().retrieveValidateContainers(conn, installParams);
  }
  
  /**
   * Return the list of containers which are processing common objects during installation, upgrade or uninstall.
   * The property to be updated is containers.info. 
   *   
   * @param conn
   * @param installParams List of parameters
   * @throws Exception Throws exception if there is an error. 
   */
  public static void restartProcessingContainers(Connection conn, Map<String, String> installParams) throws Exception {
    // Requires "container.process.list" in installParams and reads the optional
    // "container.completed.list" to rebuild the plan of an interrupted CDB run.
    new CdbPdbSetup().restartProcessContainers(conn, installParams);
  }
  
  /**
   * Get the install or upgrade value. 
   *   
   * @param conn
   * @param installParams List of parameters
   * @returns the installer processing type. A containers.info value is set with the list of
   *          containers to process.
   * @throws Exception Throws exception if there is an error.
   */
  public static String getInstallOrUpgrade(Connection conn, Map<String, String> installParams) throws Exception {
    // Same logic as getORDSVersion; a fresh instance each call means no conModeMap state is
    // carried between calls.
    return new CdbPdbSetup().getProcessingType(conn, installParams);
  }

  /**
   * Get the upgrade only value for ORDS public user. 
   *   
   * @param conn
   * @param installParams List of parameters
   * @returns the installer processing type. A containers.info value is set with the list of
   *          containers to process.
   * @throws Exception Throws exception if there is an error.
   */
  public static String getInstallOrUpgradeForPubUser(Connection conn, Map<String, String> installParams) throws Exception {
    // Checks the schema version without container classification first; a separate DBA connection
    // is opened only when an upgrade is required.
    return new CdbPdbSetup().getProcessingTypePubUser(conn, installParams);
  }
 
  /**
   * Chooses the CDB or non-CDB path from the release number and container flags, then delegates;
   * the return value is whatever the chosen path leaves under "installer".
   */
  private String getProcessingType(Connection conn, Map<String, String> installParams) throws Exception {

    String processType = null;
    int dbVersion = getDBVersion(conn);
    boolean isCDB = false;
    boolean isRoot = false;
    
    // A release below 11 records "skip" before the path selection below runs.
    if (dbVersion < 11) {
      LOG.info(SetupMessages.getString("ERR_INVALID_DB_RELEASE"));
      installParams.put("installer", "skip");    
    }
    
    // Containers exist only from release 12, so an 11g database keeps isCDB false and takes the
    // non-CDB path without calling the 12c-only GET_CDB_INFO block.
    if (dbVersion >= 12) { 
      Boolean[] conFlags = getContainerFlags(conn);
      // Flags are read only when the array is non-empty; otherwise both stay false and the
      // database is treated as non-CDB.
      if (!NullOrEmpty.nullOrEmpty(conFlags)) {
        isCDB = conFlags[0];
        isRoot = conFlags[1];
      }
    }
    
    if (isCDB) {
      processType = getCdbPdbProcessingType(conn, installParams, isRoot);
    } else {
      processType = getNonCdbProcessingType(conn, installParams);
    }
    
    return processType;
  }

  /**
   * Classifies one representative row and dispatches to a verify* method that then looks at every
   * container. The representative row is CDB$ROOT when connected to the root, otherwise the first
   * container in con_id order.
   */
  private String getCdbPdbProcessingType(Connection conn, Map<String, String> installParams, boolean isRoot) throws Exception {
    
    Map<String, String[]> containers = getContainersToProcess(conn, installParams,
      SetupMessages.getString("INSTALL_UPGRADE"));

    if (!NullOrEmpty.nullOrEmpty(containers)) {
      
      containersORDSVersion(conn, containers);
      // From the root the decision follows the root's own ORDS state, so a root without ORDS leads
      // to an install of common objects even when some PDBs have ORDS.
      String[] conValues = isRoot ? containers.get(CDB_ROOT) : containers.entrySet().iterator().next().getValue();
      
      String ordsStatus = conValues[CON_ORDS_INSTALL_TYPE_NDX];
      String schemaVersion = conValues[CON_ORDS_VERSION_NDX];
      String productVersion = installParams.get("product.version");
      
      // Example chain: version "" with type NONE installs; schema 19.1.0 with product 19.2.0
      // upgrades; schema 19.2.0 with product 19.1.0 throws the mismatch error; equal versions fall
      // through to the last branch.
      if (isInstall(schemaVersion, ordsStatus)) {
        verifyInstall(conn, installParams, containers, isRoot);
      } else if (isUpgrade(schemaVersion, productVersion)) {
        verifyUpgrade(conn, installParams, containers, isRoot);
      } else if (isInvalidProductVersion(schemaVersion, productVersion)) {
        installParams.put("installer", "skip");
        throw new Exception(SetupMessages.format("ERR_MISMATCH_VERSIONS", productVersion, schemaVersion));
      } else {
        // With the root at the product version, verifyUpgrade still runs so PDBs that are older or
        // lack ORDS are upgraded or installed with the common objects.
        if (isRoot) {
          // for cdbs, Upgrade common objects if any pdbs are installed even if cdb has same version
          verifyUpgrade(conn, installParams, containers, isRoot);
          // verifyUpgrade on the root leaves "installer" unset when no container needs work, so
          // "none" and the schema version are filled in here.
          if (NullOrEmpty.nullOrEmpty(installParams.get("installer"))) {
            installParams.put("installer", "none");
            installParams.put("schema.version", schemaVersion);
          }
        } else {
          installParams.put("installer", "none");
          installParams.put("schema.version", schemaVersion);
        }
      }

    } else {
      // Reached when getContainersToProcess returned no usable container; the empty map cannot be
      // classified, so the run is skipped.
      LOG.severe(SetupMessages.getString("ERR_CONTAINER_LIST_EMPTY"));
      installParams.put("installer", "skip");    
    }
    
    return installParams.get("installer");
  }
  
  /**
   * The placeholder map has one entry, so containersORDSVersion runs its version block in the
   * current session without switching containers.
   */
  private String getNonCdbProcessingType(Connection conn, Map<String, String> installParams) throws Exception {
    
    Map<String, String[]> nonCDBInfo = getNonCdbInfo();
    containersORDSVersion(conn, nonCDBInfo);
    // The single entry is the NON_CDB placeholder row, now carrying the version and install type.
    String[] conValues = nonCDBInfo.entrySet().iterator().next().getValue();
    String ordsStatus = conValues[CON_ORDS_INSTALL_TYPE_NDX];
    String schemaVersion = conValues[CON_ORDS_VERSION_NDX];
    String productVersion = installParams.get("product.version");
    
    if (isInstall(schemaVersion, ordsStatus)) {
      verifyInstall(conn, installParams, nonCDBInfo, false);
    } else if (isUpgrade(schemaVersion, productVersion)) {
      verifyUpgrade(conn, installParams, nonCDBInfo, false);
    } else if (isInvalidProductVersion(schemaVersion, productVersion)) {
      installParams.put("installer", "skip");
      throw new Exception(SetupMessages.format("ERR_MISMATCH_VERSIONS", productVersion, schemaVersion));
    } else {
      installParams.put("installer", "none");
      installParams.put("schema.version", schemaVersion);
    }
    
    return installParams.get("installer");
  }
  
  /**
   * Decides for the public-user setup. Version detection runs on the current connection, and a
   * real upgrade is prepared in retrieveUpgradeInfo on a DBA connection.
   */
  private String getProcessingTypePubUser(Connection conn, Map<String, String> installParams) throws Exception {
    
    int dbVersion = getDBVersion(conn);
    if (dbVersion < 11) {
      LOG.info(SetupMessages.getString("ERR_INVALID_DB_RELEASE"));
      installParams.put("installer", "skip");      
    }
       
    // The placeholder row has no mode, so containersORDSVersion treats it as open and runs the
    // version block for it.
    Map<String, String[]> pubUserInfo = getPublicUserInfo();
    containersORDSVersion(conn, pubUserInfo);
    
    String[] conValues = pubUserInfo.entrySet().iterator().next().getValue();
    
    String ordsStatus = conValues[CON_ORDS_INSTALL_TYPE_NDX];
    String schemaVersion = conValues[CON_ORDS_VERSION_NDX];
    String productVersion = installParams.get("product.version");
    
    // Here the install condition (no ORDS users, empty version) is refused with an exception
    // instead of starting an install.
    if (isInstall(schemaVersion, ordsStatus)) {
      installParams.put("installer", "skip");    
      throw new Exception(SetupMessages.getString("ERR_MD_EXISTS_VERSION_MISSING"));
    } else if (isUpgrade(schemaVersion, productVersion)) {
      // An upgrade needs container details and DBA rights, so a new connection is verified and
      // used inside retrieveUpgradeInfo.
      retrieveUpgradeInfo(installParams, dbVersion);
    } else if (isInvalidProductVersion(schemaVersion, productVersion)) {
      installParams.put("installer", "skip");
      throw new Exception(SetupMessages.format("ERR_MISMATCH_VERSIONS", productVersion, schemaVersion));
    } else if (!NullOrEmpty.nullOrEmpty(conValues[CON_ERROR_MSG_NDX])) {
      LOG.warning(conValues[CON_ERROR_MSG_NDX]);
      installParams.put("installer", "skip");    
    } else {
      installParams.put("installer", "none");
      installParams.put("schema.version", schemaVersion);          
    }
    
    return installParams.get("installer");
  }
  
  /**
   * Opens its own DBA connection, repeats the CDB classification on it and runs verifyUpgrade; the
   * connection is closed in the finally block whatever the outcome.
   */
  private void retrieveUpgradeInfo(Map<String, String> installParams, int dbVersion) throws Exception {
    
    boolean isCDB = false;
    boolean isRoot = false;
    Connection conn = null;
    Console console = System.console();

    try {
      conn = SchemaSetup.verifyDBAUserConnection(console, installParams, installParams.get("db.url"), true);
      // SchemaSetup reports missing credentials by setting "installer" to "skip", and that is the
      // only signal checked before the connection is used.
      if (!NullOrEmpty.nullOrEmpty(installParams.get("installer")) && installParams.get("installer").equals("skip")) {
        LOG.fine("Could not get username/password.");
        return;
      }
      
      // The release number comes from the caller's connection, while the container flags are read
      // from the new DBA connection.
      if (dbVersion >= 12) {
        Boolean[] conFlags = getContainerFlags(conn);
        if (!NullOrEmpty.nullOrEmpty(conFlags)) {
          isCDB = conFlags[0];
          isRoot = conFlags[1];
        }
      }
      
      Map<String, String[]> containers = null;
      if (isCDB) {
        containers = getContainersToProcess(conn, installParams, SetupMessages.getString("UPGRADE"));
      } else {
        containers = getNonCdbInfo();
      }
      
      // A non-CDB always yields the one-entry placeholder map, so this is false only when
      // getContainersToProcess returns an empty map.
      if (!NullOrEmpty.nullOrEmpty(containers)) {
        containersORDSVersion(conn, containers);
        verifyUpgrade(conn, installParams, containers, isRoot);
      }

    } finally {
      Closeables.close(conn);
    }
  }
  
  /**
   * Builds the uninstall list the same way as the other paths. A failure reading ORDS versions is
   * logged at fine level rather than thrown, so uninstall still proceeds on partly broken schemas.
   */
  private void retrieveUninstallContainers(Connection conn, Map<String, String> installParams) throws Exception {
   
    int dbVersion = getDBVersion(conn);
    if (dbVersion < 11) {
      LOG.info(SetupMessages.getString("ERR_INVALID_DB_RELEASE"));
      installParams.put("installer", "skip");      
    }
    
    boolean isCDB = false;
    boolean isRoot = false;

    if (dbVersion >= 12) {
      Boolean[] conFlags = getContainerFlags(conn);
      if (!NullOrEmpty.nullOrEmpty(conFlags)) {
        isCDB = conFlags[0];
        isRoot = conFlags[1];
      }
    }
    
    Map<String, String[]> containers = null;
    
    if (isCDB) {
      containers = getContainersToProcess(conn, installParams, SetupMessages.getString("UNINSTALL"));
    } else {
      containers = getNonCdbInfo();
    }
    
    if (!NullOrEmpty.nullOrEmpty(containers)) {
      try {
        // A SQLException from the version block leaves version and install type unset for the rows
        // not yet reached; verifyUninstall still lists every container.
        containersORDSVersion(conn, containers);
      } catch (SQLException e) {
        LOG.fine(e.getLocalizedMessage());
      }
      verifyUninstall(conn, installParams, containers, isRoot);
    }
    
  }
  
  /**
   * Follows the common path but ends in verifyValidate, which accepts only containers whose
   * installed release matches the product release.
   */
  private void retrieveValidateContainers(Connection conn, Map<String, String> installParams) throws Exception {
    
    int dbVersion = getDBVersion(conn);
    if (dbVersion < 11) {
      LOG.info(SetupMessages.getString("ERR_INVALID_DB_RELEASE"));
      installParams.put("installer", "skip");      
    }
        
    boolean isCDB = false;
    boolean isRoot = false;
    if (dbVersion >= 12) {
      Boolean[] conFlags = getContainerFlags(conn);
      if (!NullOrEmpty.nullOrEmpty(conFlags)) {
        isCDB = conFlags[0];
        isRoot = conFlags[1];
      }
    }
    
    Map<String, String[]> containers = null;
    
    if (isCDB) {
      containers = getContainersToProcess(conn, installParams, SetupMessages.getString("VALIDATE"));
    } else {
      containers = getNonCdbInfo();
    }

    if (!NullOrEmpty.nullOrEmpty(containers)) {
      containersORDSVersion(conn, containers);
      verifyValidate(conn, installParams, containers, isRoot);
    }
    
  }

  /**
   * Rebuilds the per-container plan from the properties of an earlier CDB run. The current
   * container list is merged with "container.process.list" and "container.completed.list", and
   * each row ends up with a process type, a version, or an error message.
   */
  private void restartProcessContainers(Connection conn, Map<String, String> installParams) throws Exception {
   
    // Without the process list there is nothing to restart from, so this fails before any database
    // access.
    if (!installParams.containsKey("container.process.list")) {
      throw new Exception(SetupMessages.format("ERR_RESTART_MISSING_PROPERTY", "container.process.list"));
    }
    
    int dbVersion = getDBVersion(conn);
    if (dbVersion < 11) {
      LOG.info(SetupMessages.getString("ERR_INVALID_DB_RELEASE"));
      installParams.put("installer", "skip");      
    }
    
    boolean isCDB = false;
    boolean isRoot = false;
        
    // A restart is only supported from CDB$ROOT on release 12 or later; a non-CDB, a PDB session
    // or an older release throws an IOException.
    if (dbVersion >= 12) {

      Boolean[] conFlags = getContainerFlags(conn);
      if (!NullOrEmpty.nullOrEmpty(conFlags)) {
        isCDB = conFlags[0];
        isRoot = conFlags[1];
        if (!isCDB) {
          throw new IOException(SetupMessages.getString("ERR_RESTART_NON_CDB"));
        }
        if (!isRoot) {
          throw new IOException(SetupMessages.getString("ERR_RESTART_CONN_ROOT"));
        }
      }
    } else {
      throw new IOException(SetupMessages.getString("ERR_RESTART_NON_CDB"));
    }
        
    // The true flag makes getContainersToProcess rebuild conModeMap with every container,
    // including read-only and mounted ones that are excluded from the returned map.
    Map<String, String[]> containers = getContainersToProcess(conn, installParams, SetupMessages.getString("RESTART"), true);
    Map<String, String[]> processList = getContainersProcessInfoStr(installParams.get("container.process.list"));
    Map<String, String[]> completedList = getContainersProcessInfoStr(installParams.get("container.completed.list"));
    
    Map<String, String[]> verifyConList = new LinkedHashMap<String, String[]>();
    for (String conName : processList.keySet()) {
      String[] procValues = processList.get(conName);
      // A container already in the completed list keeps its recorded version. If its common
      // objects were installed, the remaining work becomes an upgrade, e.g. process
      // "PDB1^install^null" with completed "PDB1^install^20.1.0" gives process upgrade, version
      // 20.1.0.
      if (completedList.containsKey(conName)) {
        // procValue has pdb name and next processing type
        // compValue has pdb name, next processing type, and version value
        String[] compValues = completedList.get(conName);  
        procValues[VERSION_NDX] = compValues[VERSION_NDX];
        // If the common objects were processed with install then the next processing must be upgrade. 
        if (procValues[PROCESS_NDX].equals("install")) {          
          procValues[PROCESS_NDX] = "upgrade";
        }
      } 
      String[] info = new String[CON_TOTAL_SIZE];
      // Only containers that getContainersToProcess accepted are copied with their id, mode,
      // restricted flag and db type; the rest get an error message below.
      if (containers.containsKey(conName)) {
        // pdb name must exist and open read write or migrate
        String[] conValues = containers.get(conName);
        info[CON_ID_NDX] = conValues[CON_ID_NDX];
        info[CON_MODE_NDX] = conValues[CON_MODE_NDX];
        info[CON_RESTRICTED_NDX] = conValues[CON_RESTRICTED_NDX];
        info[CON_DB_TYPE_NDX] = conValues[CON_DB_TYPE_NDX];
        info[CON_PROCESS_TYPE_NDX] = procValues[PROCESS_NDX];
        info[CON_ORDS_VERSION_NDX] = procValues[VERSION_NDX];
        verifyConList.put(conName, info);
      } else {
        String msgKey = conName.equals(CDB_ROOT) ? "CON_ROOT_MSG" : "CON_PDB_MSG";
        String msg = "";
        // conModeMap separates a container that exists but is in the wrong mode from one that no
        // longer exists at all.
        if (conModeMap.containsKey(conName)) {
          // container exists but is not open read write or migrate
          info = conModeMap.get(conName);
          msg = SetupMessages.format("CON_MODE_ERR", info[CON_MODE_NDX], procValues[PROCESS_NDX], conName);
        } else {
          // the pdb was dropped.
          msg = SetupMessages.format("CON_MISSING_ERR", procValues[PROCESS_NDX], conName);
        }
        // The error is wrapped with the root or PDB message key; verifyRestart later skips any row
        // whose error slot is set.
        info[CON_ERROR_MSG_NDX] = SetupMessages.format(msgKey, msg);        
        info[CON_PROCESS_TYPE_NDX] = UNKNOWN;
      }      
      verifyConList.put(conName, info);
    }
    
    for (String conName : containers.keySet()) {
      // if process list does not have this name then it was to be uninstalled so
      // it should not have any values in the map
      if (!processList.containsKey(conName)) {
        String[] conValues = containers.get(conName);
        String[] info = new String[CON_TOTAL_SIZE];
        info[CON_ID_NDX] = conValues[CON_ID_NDX];
        info[CON_MODE_NDX] = conValues[CON_MODE_NDX];
        info[CON_RESTRICTED_NDX] = conValues[CON_RESTRICTED_NDX];
        info[CON_PROCESS_TYPE_NDX] = UNKNOWN;
        String msgKey = conName.equals(CDB_ROOT) ? "CON_ROOT_MSG" : "CON_PDB_MSG";
        info[CON_ERROR_MSG_NDX] = SetupMessages.format(msgKey, SetupMessages.getString("CON_MISSING_IN_PROPERTY"));         
        info[CON_PROCESS_TYPE_NDX] = UNKNOWN;
      }
    }
    
    // verifyConList is non-empty whenever the process list had entries, because every listed name
    // gets a row.
    if (!NullOrEmpty.nullOrEmpty(verifyConList)) {
      verifyRestart(conn, installParams, verifyConList, isRoot);
    }
   
  }
  
  /**
   * Parses the '|'-separated name^processType^version string into name to [processType, version],
   * e.g. "CDB$ROOT^upgrade^19.1.0|PDB1^install^null" gives CDB$ROOT [upgrade, 19.1.0] and PDB1
   * [install, ""]. Each entry must have three fields, otherwise indexing info[2] throws
   * ArrayIndexOutOfBoundsException. A null or empty input gives an empty map.
   */
  private Map<String, String[]> getContainersProcessInfoStr(String containersStr) throws Exception {
    // Entries are name^processType^version separated by |
    Map<String, String[]> containers = new LinkedHashMap<String, String[]>();

    if (!NullOrEmpty.nullOrEmpty(containersStr)) {
      // String.split takes a regular expression and both ^ and | are metacharacters, so they are
      // escaped.
      final String conSeparator = "\\^";
      final String conDelimiter = "\\|"; 
      String[] containerLst = containersStr.split(conDelimiter);
      for (String container : containerLst) {
        String[] info = container.split(conSeparator);
        String name = info[0];
        String[] conInfo = new String[2];
        conInfo[0] = info[1]; // process Type
        // The "null" marker written by formatContainerInfo stands for an empty version and is
        // mapped back to "".
        if (!info[2].equals(NULL_STR)) {
          conInfo[1] = info[2]; // ORDS_VERSION
        } else {
          conInfo[1] = "";
        }
        containers.put(name, conInfo);
      }
    }
    
    LOG.fine("Total containers: " + containers.size());
    return containers;
  }
  
  /**
   * Collects every container that needs a fresh install into containers.info, refuses if any
   * container already has ORDS or carries an error, then asks for confirmation from the root and
   * picks tablespaces. It sets "installer" to "install", "cdb.install" or "skip".
   */
  private void verifyInstall(Connection conn, Map<String, String> installParams, Map<String, String[]> containers, boolean isRoot)
    throws Exception {
    
    boolean isCdbCommonUsersOption = false;
    // The common-users option is read only for root sessions; a PDB or non-CDB install always uses
    // the default message key.
    if (isRoot && installParams.containsKey("cdb.install.common.users")) {
      isCdbCommonUsersOption = Boolean.valueOf(installParams.get("cdb.install.common.users"));
    }
    
    StringBuilder errMsg = new StringBuilder();
    StringBuilder installMsg = new StringBuilder();
    StringBuilder conInfo = new StringBuilder();
    String dbType = null;
    String dbName = null;
    
    for (String containerName : containers.keySet()) {
      String[] values = containers.get(containerName);
      String version = values[CON_ORDS_VERSION_NDX];
      String mode = values[CON_MODE_NDX];
      String restricted = values[CON_RESTRICTED_NDX];
      String installStatus = values[CON_ORDS_INSTALL_TYPE_NDX];
      String conErrorMsg = values[CON_ERROR_MSG_NDX];
      dbType = values[CON_DB_TYPE_NDX];
      dbName = null;

      // Errors are collected rather than thrown so the message lists every problem container at
      // once; any error later makes the whole install skip.
      if (!NullOrEmpty.nullOrEmpty(conErrorMsg)) {
        errMsg.append(conErrorMsg).append("\n");
        continue; // continue to check other containers
      }
      
      if (isInstall(version, installStatus)) {
        // container state is open read write or migrate           
        if (conInfo.length() > 0) {
          conInfo.append("|");
        }
        
        String install = "install";         
        conInfo.append(formatContainerInfo(containerName, install, version));
      
        // From the root each container gets its own message line with an optional read-only note;
        // otherwise there is only one container, whose name is also kept for the root check below.
        if (isRoot) {
          installMsg.append(
              getContainerInstallMsg(containerName, installParams.get("product.version"), isCdbCommonUsersOption))
              .append(" ")
              .append(getContainerModeMsg(mode, restricted))
              .append("\n");
        } else {
          // Only one container so no need for a list of containers
          installMsg.append(containerName);
          dbName = containerName;
        }
      } else  {
        // A container with ORDS already present (or only common users) blocks the install; a
        // container whose state matches neither case adds nothing.
        if (isOrdsInstalled(version, installStatus)) {
          errMsg.append(SetupMessages.format("CON_PDB_MSG", containerName, SetupMessages.format("CON_ORDS_EXISTS", version))).append("\n");
        }
      } 
    }
  
    // Nothing is written to containers.info when any container failed, so a partial install is
    // never started.
    if (errMsg.length() > 0) {
      // pdbs were invalid or upgrades were found so do not continue with install
      installParams.put("installer", "skip");
      LOG.console(SetupMessages.format("ERR_CDB_INSTALL_PDB_EXISTS", errMsg.toString()));
      return;
    }
    
    // An empty conInfo means no container needs an install, which ends in "skip" in the else
    // branch.
    if (conInfo.length() > 0) {
      LOG.fine("conInfo :" + conInfo.toString());
      
      // check if ORDS is installed on root
      if (!isRoot && dbType.equals("PDB") && isOrdsInstalledRootContainer(conn, dbName)) {
        installParams.put("installer", "skip");
        LOG.info(SetupMessages.format("ERR_ROOT_CONTAINS_ORDS", installMsg.toString()));
        return;
      }
      
      boolean install = true;
     
      if (isRoot) {
        // The confirmation text depends on whether common users or full common objects will be
        // created in the root.
        String msgKey = isCdbCommonUsersOption ? "CDB_INSTALL_COMMON_USERS" :  "CDB_INSTALL_COMMON_OBJS";
        String msg = SetupMessages.format(msgKey, installMsg.toString());
        LOG.console(msg);
        // In silent mode a preset "rest.services.ords.add" answers this without a console;
        // otherwise a console prompt is required.
        install = requestToContinue(installParams, "install");
      }
      
      if (install) {
        // Tablespaces are resolved before containers.info is published, so a tablespace error
        // thrown here leaves no install plan in installParams.
        containerTablespaces(conn, installParams, containers);
        installParams.put("containers.info", conInfo.toString());
        // An empty schema version tells the caller there is no existing schema to upgrade from.
        installParams.put("schema.version", "");
        if (isRoot) {
          installParams.put("installer", "cdb.install");
        } else {
          installParams.put("installer", "install");
        }
      } else {
        installParams.put("installer", "skip");
      }
    } else {
      installParams.put("installer", "skip");      
    }
  }
  
  /**
   * Builds the upgrade plan. Older containers become "upgrade" entries, and from the root, PDBs
   * without ORDS are added as "install" entries so they receive ORDS in the same run. Any error or
   * newer schema makes the run skip; otherwise the root is asked to confirm and "installer"
   * becomes "upgrade" or "cdb.upgrade".
   */
  private void verifyUpgrade(Connection conn, Map<String, String> installParams,
      Map<String, String[]> containers, boolean isRoot) throws Exception {
    
    StringBuilder errMsg = new StringBuilder();
    StringBuilder upgradeMsg = new StringBuilder();
    StringBuilder conInfo = new StringBuilder();
    String productVersion = installParams.get("product.version");
    String schemaVersion = null;
    String installStatus = null;
    String dbType = null;
    int pdbInstallCount = 0;
    int upgradeCount = 0;
    
    for (String containerName : containers.keySet()) {
      String[] values = containers.get(containerName);
      String mode = values[CON_MODE_NDX];
      String restricted = values[CON_RESTRICTED_NDX];
      String conErrorMsg = values[CON_ERROR_MSG_NDX];
      
      String conKey = containerName.equals(CDB_ROOT) ? "CON_ROOT_MSG" : "CON_PDB_MSG";
      schemaVersion = values[CON_ORDS_VERSION_NDX];
      installStatus = values[CON_ORDS_INSTALL_TYPE_NDX];
      dbType = values[CON_DB_TYPE_NDX];
      
      if (!NullOrEmpty.nullOrEmpty(conErrorMsg)) {    
        errMsg.append(conErrorMsg).append("\n");
        continue; // continue to check other containers
      }

      // A container without ORDS is added only for root sessions and only if it is a PDB, so the
      // root row itself and a non-CDB never produce an install entry here.
      if (isInstall(schemaVersion, installStatus)) {
        
        // ignore root installs when installing pdbs or it has the same version
        if (isRoot && dbType.equals("PDB")) {
          if (conInfo.length() > 0) {
            conInfo.append("|");
          }
          conInfo.append(formatContainerInfo(containerName, "install", schemaVersion));
          pdbInstallCount++;
          upgradeMsg.append(
            getContainerInstallMsg(containerName, productVersion, false)).append(getContainerModeMsg(mode, restricted)).append("\n");
        }
        
      } else  if (isUpgrade(schemaVersion, productVersion)) { 
        upgradeCount++;
        if (conInfo.length() > 0) {
          conInfo.append("|");
        }
        conInfo.append(formatContainerInfo(containerName, "upgrade", schemaVersion));
        if (isRoot) {
          upgradeMsg.append(
            getContainerUpgradeMsg(containerName, productVersion, schemaVersion)).append(" ").append(getContainerModeMsg(mode, restricted)).append("\n");
        } else {
          upgradeMsg.append(containerName); 
        }
      } else if (isInvalidProductVersion(schemaVersion, productVersion)) {
          errMsg.append(
            SetupMessages.format(conKey, containerName, 
              SetupMessages.format("ERR_PDB_MISMATCH_VERSION", productVersion, schemaVersion))).append("\n");
      }
    }
      
    if (errMsg.length() > 0) {
      // pdbs were invalid or installs were found 
      installParams.put("installer", "skip");
      LOG.info(SetupMessages.format("ERR_CDB_INSTALL_PDB_EXISTS", errMsg.toString()));
      return;
    }
    if (conInfo.length() > 0) {
      LOG.fine("conInfo :" + conInfo.toString());      
      // quit if pdb is installed twice (when allowed)
      if (!isRoot && dbType.equals("PDB") && 
          (installStatus.equals(COMMON_ALL_ORDS_INSTALLED) || installStatus.equals(COMMON_USERS_ORDS_INSTALLED))) {
        installParams.put("installer", "skip");
        LOG.info(SetupMessages.format("ERR_UPGRADE_ROOT_CONTAINS_ORDS", upgradeMsg.toString()));
        return;
      }
      boolean upgrade = true;
      if (isRoot) {
        String msg = SetupMessages.format("CDB_UPGRADE_COMMON_OBJS", upgradeMsg.toString());
        LOG.console(msg);
        String msgArg = null;
        // Example: upgradeCount 1 and pdbInstallCount 2 give INSTALL_AND_UPGRADE; 0 and 2 give
        // INSTALL; any count with no PDB installs gives UPGRADE.
        if (upgradeCount > 0 && pdbInstallCount > 0) {
          msgArg = SetupMessages.getString("INSTALL_AND_UPGRADE"); 
        } else if (pdbInstallCount > 0) {
          msgArg = SetupMessages.getString("INSTALL");
        } else {
          // only pdbs are being upgraded
          msgArg = SetupMessages.getString("UPGRADE");
        }
        upgrade = requestToContinue(installParams, "upgrade", msgArg);
      }
      
      if (upgrade) {
        // pdb need a value to default tablespaces. Use the root values
        if (isRoot && pdbInstallCount > 0) {
          retrieveRootTablespaces(conn, installParams);
        }
        installParams.put("containers.info", conInfo.toString());

        if (isRoot) {
          installParams.put("installer", "cdb.upgrade");
          installParams.put("schema.version", "");
        } else {
          // back to simple install. Set the schema version so the correct file is run
          installParams.put("installer", "upgrade");
          // Outside the root the schema version of the single container is passed on so the caller
          // can pick the upgrade starting point.
          installParams.put("schema.version", schemaVersion);          
        }
      } else {
        installParams.put("installer", "skip");
      }
    } else {
      // From the root "installer" is left untouched when nothing needs doing, so
      // getCdbPdbProcessingType can record "none"; elsewhere the run is skipped.
      if (!isRoot) {
        installParams.put("installer", "skip");        
      }
    }
  }
  
  /**
   * Adds every container to the uninstall plan whatever its version. Per-container errors are
   * printed but do not stop the uninstall, and a root session must confirm first.
   */
  private void verifyUninstall(Connection conn, Map<String, String> installParams,
      Map<String, String[]> containers, boolean isRoot) throws Exception {

    StringBuilder errMsg = new StringBuilder();
    StringBuilder uninstallMsg = new StringBuilder();
    StringBuilder conInfo = new StringBuilder();
    String dbType = null;
    String name = null;
    
    for (String containerName : containers.keySet()) {
      String[] values = containers.get(containerName);
      String mode = values[CON_MODE_NDX];
      String restricted = values[CON_RESTRICTED_NDX];
      String version = values[CON_ORDS_VERSION_NDX];
      String conErrorMsg = values[CON_ERROR_MSG_NDX];
      dbType = values[CON_DB_TYPE_NDX];
      name = containerName;
      if (!NullOrEmpty.nullOrEmpty(conErrorMsg)) {    
        errMsg.append(conErrorMsg).append("\n");
      }
      if (conInfo.length() > 0) {
        conInfo.append("|");
      }
      // The version slot can be null when version lookup failed or the row was skipped;
      // formatContainerInfo writes "null" in that case.
      conInfo.append(formatContainerInfo(containerName, "uninstall", version));
      uninstallMsg.append(
          getContainerUninstallMsg(containerName, version)).append(" ").append(getContainerModeMsg(mode, restricted)).append("\n");
    }

    if (errMsg.length() > 0) {
      // Displayed the error but continue processing.
      LOG.console(errMsg.toString());
    } 
    if (conInfo.length() > 0) {
      LOG.fine("conInfo :" + conInfo.toString());
      boolean uninstall = true;
      if (isRoot) {
        LOG.console(SetupMessages.format("CDB_UNINSTALL_COMMON_OBJS", uninstallMsg.toString()));
        uninstall = requestToContinue(installParams, "uninstall");
      }
      
      if (uninstall) {
        installParams.put("containers.info", conInfo.toString());
        installParams.put("schema.version", "");
        if (isRoot) {
          installParams.put("installer", "cdb.uninstall");
        } else {
          installParams.put("installer", "uninstall");
          // For a PDB whose root also holds ORDS users, "cdb.install" tells the caller that common
          // objects are involved; the check switches the session to the root and back to this PDB.
          if (dbType.equals("PDB") && isOrdsInstalledRootContainer(conn, name)) {
            // Need to know if we need common objects to be uninstalled for pdb
            installParams.put("cdb.install", "true");
          }
        }
      } else {
        installParams.put("installer", "skip");
      }
    } else {
      installParams.put("installer", "skip");
    }
  }
  
  /**
   * Turns the merged restart rows into a new cdb.upgrade plan. Rows with an error message are left
   * out of containers.info, and the prompt wording depends on whether installs are mixed with
   * upgrades.
   */
  private void verifyRestart(Connection conn, Map<String, String> installParams, Map<String, String[]> containers, boolean isRoot)
    throws Exception {
  
    // Containers have been verified at this point  
      
    String productVersion = installParams.get("product.version");
    StringBuilder restartMsg = new StringBuilder();
    StringBuilder errMsg = new StringBuilder();
    StringBuilder conInfo = new StringBuilder();
    
    for (String containerName : containers.keySet()) {
      String[] values = containers.get(containerName);
      String mode = values[CON_MODE_NDX];
      String restricted = values[CON_RESTRICTED_NDX];
      String schemaVersion = values[CON_ORDS_VERSION_NDX];
      String processType = values[CON_PROCESS_TYPE_NDX];
      String conErrorMsg = values[CON_ERROR_MSG_NDX];

      if (!NullOrEmpty.nullOrEmpty(conErrorMsg)) {    
        errMsg.append(conErrorMsg).append("\n");
        continue; // continue to check other containers
      }
      if (conInfo.length() > 0) {
        conInfo.append("|");
      }
      // The process type from the restart properties is kept per entry, so a container can still
      // be listed as "install" inside a cdb.upgrade run.
      conInfo.append(formatContainerInfo(containerName, processType, schemaVersion));
      // Only install and upgrade rows get message lines; rows of other types still enter
      // containers.info but are not described.
      if (processType.equals("install")) {
        restartMsg.append(
          getContainerInstallMsg(containerName, productVersion, false)).append(getContainerModeMsg(mode, restricted)).append("\n");
      } else if (processType.equals("upgrade")){
        restartMsg.append(
          getContainerUpgradeMsg(containerName, productVersion, schemaVersion)).append(" ").append(getContainerModeMsg(mode, restricted)).append("\n");
      }
    }
   
    if (conInfo.length() > 0) {
      String conInfoStr = conInfo.toString();      
      LOG.fine("conInfo :" + conInfo.toString());
      boolean restart = true;
      LOG.console(SetupMessages.format("CDB_RESTART_COMMON_OBJS", restartMsg.toString()));
      String msgArg = null;
      // Example: "PDB1^install^null|CDB$ROOT^upgrade^19.1.0" contains both words and uses
      // INSTALL_AND_UPGRADE; otherwise the wording is UPGRADE.
      if (conInfoStr.contains("install") && conInfoStr.contains("upgrade")) {
          msgArg = SetupMessages.getString("INSTALL_AND_UPGRADE");
      } else {
        msgArg = SetupMessages.getString("UPGRADE");
      }
      // "restart.only" shares the upgrade prompt key in requestToContinue.
      restart = requestToContinue(installParams, "restart.only", msgArg);
      if (restart) {
        installParams.put("containers.info", conInfoStr);
        installParams.put("schema.version", "");
        installParams.put("installer", "cdb.upgrade");
      } else {
        installParams.put("installer", "skip");
      }

    } else {
      // With nothing left to restart, the collected errors explain why before the run is skipped.
      if (errMsg.length() > 0) {
        LOG.console(SetupMessages.format("CDB_RESTART_ERR_COMMON_OBJS", errMsg.toString()));
      }
      installParams.put("installer", "skip");
    }
  }
  
  /**
   * Plans validation of containers whose installed release matches the product release. Any
   * container without ORDS or at another release is an error that skips the run, and root sessions
   * must confirm.
   */
  private void verifyValidate(Connection conn, Map<String, String> installParams, Map<String, String[]> containers, boolean isRoot)
      throws Exception {
    
    StringBuilder errMsg = new StringBuilder();
    StringBuilder validateMsg = new StringBuilder();
    StringBuilder conInfo = new StringBuilder();
    String productVersion = installParams.get("product.version");
    String name = null;
    String dbType = null;
    String schemaVersion = null;
    String installStatus = null;
    

    for (String containerName : containers.keySet()) {
      String[] values = containers.get(containerName);
      String conErrorMsg = values[CON_ERROR_MSG_NDX];
      
      String conKey = containerName.equals(CDB_ROOT) ? "CON_ROOT_MSG" : "CON_PDB_MSG";
      name = containerName;
      dbType = values[CON_DB_TYPE_NDX];
      schemaVersion = values[CON_ORDS_VERSION_NDX];
      installStatus = values[CON_ORDS_INSTALL_TYPE_NDX];

      if (!NullOrEmpty.nullOrEmpty(conErrorMsg)) {    
        errMsg.append(conErrorMsg).append("\n");
        continue; // continue to check other containers
      }
      
      // The comparison uses VersionFormat.getReleaseFormat on both values, and an empty schema
      // version never matches, so containers without ORDS fall to the error branch.
      if (sameVersionJuilianDay(productVersion, schemaVersion)) {
        // only care about installed containers
        if (conInfo.length() > 0) {
          conInfo.append("|");
        }
        conInfo.append(formatContainerInfo(containerName, "validate", schemaVersion));
        validateMsg.append(
          SetupMessages.format(conKey, containerName, 
          SetupMessages.format("CON_VALIDATE", schemaVersion))
          ).append("\n");
      } else {
        // A non-matching container is classified so the message says whether ORDS is missing or at
        // a different version; older and newer versions share the same text.
        if (isInstall(schemaVersion, installStatus)) {
          errMsg.append(
              SetupMessages.format(conKey, containerName, 
                  SetupMessages.getString("CON_ORDS_NOT_EXIST"))).append("\n");
        } else if (isUpgrade(schemaVersion, productVersion)) {
          errMsg.append(
              SetupMessages.format(conKey, containerName, 
                  SetupMessages.format("CON_VERSION_INVALID", productVersion, schemaVersion))).append("\n");          
        } else if (isInvalidProductVersion(schemaVersion, productVersion)) {
          errMsg.append(
              SetupMessages.format(conKey, containerName, 
                  SetupMessages.format("CON_VERSION_INVALID", productVersion, schemaVersion))).append("\n");
        }
      }
    }
    
    if (errMsg.length() > 0) {
      // pdbs were invalid or installes were found 
      installParams.put("installer", "skip");
      if (isRoot) {
        LOG.info(SetupMessages.format("ERR_VALIDATE_CDB", errMsg.toString()));
      } else {
        LOG.info(SetupMessages.format("ERR_VALIDATE", errMsg.toString()));
      }
      return;
    }
    if (conInfo.length() > 0) {
      LOG.fine("conInfo :" + conInfo.toString());      
  
      // check if ORDS is installed on root
      if (!isRoot && dbType.equals("PDB") && isOrdsInstalledRootContainer(conn, name)) {
        installParams.put("installer", "skip");
        LOG.info(SetupMessages.format("ERR_ROOT_CONTAINS_ORDS_VALIDATE", name));
        return;
      }
      String msg = isRoot ? SetupMessages.format("CDB_VALIDATE_COMMON_OBJS", validateMsg.toString())
          : SetupMessages.getString("VALIDATE_MSG");
      LOG.console(msg);
      boolean validate = true;
      if (isRoot) {
        validate = requestToContinue(installParams, "validate");
      }

      if (validate) {

        installParams.put("containers.info", conInfo.toString());

        if (isRoot) {
          installParams.put("installer", "cdb.validate");
          installParams.put("schema.version", "");
        } else {
          installParams.put("installer", "validate");
          // Outside the root the validated container's schema version is passed on for the
          // validate run.
          installParams.put("schema.version", schemaVersion);
        }
      } else {
        installParams.put("installer", "skip");
      }
    } else {
      installParams.put("installer", "skip");
    }
  }
  
  /**
   * True only for an empty version together with type NONE; rows skipped as MOUNTED keep a null
   * type and never count as installs.
   */
  private boolean isInstall(String version, String ordsInstallType) {
    return (NullOrEmpty.nullOrEmpty(version) && !NullOrEmpty.nullOrEmpty(ordsInstallType)  && (ordsInstallType.equals(ORDS_NOT_INSTALLED)));
  }
  
  /**
   * True when VersionFormat judges schemaVersion earlier than productVersion, e.g. 19.1.0 against
   * 19.2.0.
   */
  private boolean isUpgrade(String schemaVersion, String productVersion) throws Exception {

    if (VersionFormat.isEarlierVersion(schemaVersion, productVersion)) {
      return true;
    }
    
    return false;
  }

  /**
   * Same comparison with the arguments reversed: true when the product is older than the installed
   * schema.
   */
  private boolean isInvalidProductVersion(String schemaVersion, String productVersion) throws Exception {
    if (VersionFormat.isEarlierVersion(productVersion, schemaVersion)) {
      return true;
    }
    
    return false;
  }
  
  /**
   * COMMON_USERS_ONLY counts as installed even without a version; the other three types count only
   * when a version was read.
   */
  private boolean isOrdsInstalled(String version, String installStatus) {

    return (installStatus.equals(COMMON_USERS_ONLY) ||
        (!NullOrEmpty.nullOrEmpty(version) && (installStatus.equals(COMMON_ALL_ORDS_INSTALLED) ||
       installStatus.equals(COMMON_USERS_ORDS_INSTALLED) || installStatus.equals(ORDS_INSTALLED))));
  }
  
  private boolean requestToContinue(Map<String, String> installParams, String requestType) throws Exception {
    return requestToContinue(installParams, requestType, null);
  }
  
  /**
   * Returns the yes/no answer for a CDB-wide action. In silent mode a preset
   * "rest.services.ords.add" of "true" or "false" answers at once; otherwise the console prompt is
   * shown, "1" means yes and any other choice means no. The answer is stored back under
   * "rest.services.ords.add". With no console and no usable preset an exception is thrown.
   */
  private boolean requestToContinue(Map<String, String> installParams, String requestType, String msgArg) throws Exception {
    
    boolean isSilentMode = InstallParams.simpleInstall(installParams);

    if (isSilentMode && installParams.containsKey("rest.services.ords.add")) {
      String isInstall = installParams.get("rest.services.ords.add");
      if (!NullOrEmpty.nullOrEmpty(isInstall)) {
        if (isInstall.equals("true")) {
          return true;
        } else if (isInstall.equals("false")) {
          return false;
        }          
      }
    }
    
    // Prompt for user input when a console is available
    Console console = System.console();
    if (console != null) {
      String choice = null; 
      String msgKey = null;
      // Each request type picks its prompt text; "restart.only" and any unknown type use the
      // upgrade prompt.
      if (requestType.equals("install")) {
        msgKey = "PROMPT_CDB_INSTALL";
      } else if (requestType.equals("upgrade") || requestType.equals("restart.only")) {
        msgKey = "PROMPT_CDB_UPGRADE";
      } else if (requestType.equals("uninstall")) {
        msgKey = "PROMPT_CDB_UNINSTALL";
      } else if (requestType.equals("validate")) {
        msgKey = "PROMPT_CDB_VALIDATE";
      } else {
        // make upgrade the default if there is no such type
        msgKey = "PROMPT_CDB_UPGRADE";
      }
      // PROMPT_CDB_PDB_PROCESSING is a shared static Setting whose message key is changed before
      // each prompt, so the key must be set right before prompting.
      PROMPT_CDB_PDB_PROCESSING.setMessageKey(msgKey);
      if (!NullOrEmpty.nullOrEmpty(msgArg)) {
        choice = PROMPT_CDB_PDB_PROCESSING.prompt(console, msgArg);        
      } else {
       choice = PROMPT_CDB_PDB_PROCESSING.prompt(console);
      }
      if ("1".equals(choice)) {
        installParams.put("rest.services.ords.add", "true");
        return true;
      } else {
        installParams.put("rest.services.ords.add", "false");
        return false;
      }
    } else { 
      throw new Exception(SetupMessages.getString("ERR_NO_CONSOLE_ADVANCED"));
    }
  }
  
  private Map<String, String[]> getContainersToProcess(Connection conn, Map<String, String> installParams, String processTypeMsg) throws Exception {
    return getContainersToProcess(conn, installParams, processTypeMsg, false);
  }

  /**
   * Reads all containers, keeps those open READ WRITE or MIGRATE, plus READ ONLY ones named in
   * "pdb.open.readwrite" (PDB$SEED is always included). Any other read-only or mounted container
   * aborts with an exception listing them, unless "pdb.skip.readonly" or "pdb.skip.closed" is
   * "true".
   */
  private Map<String, String[]> getContainersToProcess(Connection conn, Map<String, String> installParams, String processTypeMsg, boolean createConModeMap) throws Exception {
    
    // Check if should skip read only pdbs or closed pdbs.
    boolean skipReadOnly = false;
    // Boolean.valueOf treats anything but a case-insensitive "true" as false, so a misspelt value
    // keeps the strict behaviour.
    if (installParams.containsKey("pdb.skip.readonly")) {
      skipReadOnly = Boolean.valueOf(installParams.get("pdb.skip.readonly"));
    }
    
    boolean skipClosed = false;
    if (installParams.containsKey("pdb.skip.closed")) {
      skipClosed = Boolean.valueOf(installParams.get("pdb.skip.closed"));
    }
    
    // list of pdbs to process
    Set<String> pdbsOpenReadWrite = getPdbsOpenReadWrite(installParams.get("pdb.open.readwrite"));
    // list of containers. validate and restart will use this list for valudating a cdb/pdbs properties file
    Map<String, String[]> containers = getContainersInfo(conn, ALL_CONTAINERS_INFO_SQL);
    
    // The session always sees at least its own container, so an empty result is treated as an
    // error rather than a non-CDB.
    if (NullOrEmpty.nullOrEmpty(containers)) {
      // We should be able to see one container
      throw new Exception(SetupMessages.getString("ERR_CON_INFO_MISSING"));
    }   
    Map<String, String[]> processContainers = new LinkedHashMap<String, String[]>();
    StringBuilder errMsg = new StringBuilder();
    
    // conModeMap is only rebuilt on restart; other callers leave whatever an earlier call on this
    // instance stored.
    if (createConModeMap) {
      // need to know which containers are not open read write or migrate
      conModeMap = new HashMap<String, String[]>();
    }
    
    for (String name : containers.keySet()) {
      String[] values = containers.get(name);
      String mode = values[CON_MODE_NDX]; // CON MODE
      String conKeyMsg = name.equals(CDB_ROOT) ? "CON_ROOT_MSG" : "CON_PDB_MSG";
      // check pdb status
      if (createConModeMap) {
        // conModeMap is used by restartProcessContainers method
        conModeMap.put(name, values);
      }
      
      // Modes are compared exactly, so an open_mode value not listed here is silently left out
      // without an error.
      if (mode.equals(READ_WRITE)) {
        /// ignore and continue
        processContainers.put(name, values);
      } else if (mode.equals(READ_ONLY)) {
        // Example: with "pdb.open.readwrite" set to "pdb1, pdb2", read-only PDB1, PDB2 and
        // PDB$SEED are processed, while a read-only PDB3 is an error unless read-only containers
        // are skipped.
        if (pdbsOpenReadWrite.contains(name)) {
          processContainers.put(name, values);
        } else {
          if (!skipReadOnly) {
            // display an error messages regarding all cons which are not OPEN READ WRITE 
            errMsg.append(SetupMessages.format(conKeyMsg, name, mode)).append("\n");
          }
        }
      } else if (mode.equals(MOUNTED)) {
        if (!skipClosed) {
          // display an error messages regarding all cons which are not OPEN READ WRITE 
          errMsg.append(SetupMessages.format(conKeyMsg, name, mode)).append("\n");          
        }
      } else if (mode.equals(MIGRATE)) { 
        /// ignore and continue
        processContainers.put(name, values);
      }
    }
    
    // The exception message names the operation from processTypeMsg and every rejected container;
    // "installer" is set to "skip" before throwing.
    if (errMsg.length() != 0) {
      // We must be open read write to install, upgrade or drop pdbs
      installParams.put("installer", "skip");
      throw new Exception(SetupMessages.format("ERR_CON_REQUIRES_READ_WRITE", processTypeMsg, errMsg.toString()));
    }
    
    return processContainers;
  }
  
  /**
   * Fills the four tablespace keys for the ORDS schema and public user. A silent run with none
   * supplied uses the "-DEFAULT" marker without validation; otherwise each key is validated and,
   * where a console exists, prompted for.
   */
  private void containerTablespaces(Connection conn, Map<String, String> installParams, Map<String, String[]> containers) throws Exception {

    boolean isSilentInstall = InstallParams.simpleInstall(installParams); 

    // All four keys must be empty for the marker path; supplying even one sends every key through
    // validation in the else branch.
    if (isSilentInstall && NullOrEmpty.nullOrEmpty(installParams.get("schema.tablespace.default")) &&
        NullOrEmpty.nullOrEmpty(installParams.get("schema.tablespace.temp")) &&
        NullOrEmpty.nullOrEmpty(installParams.get("user.tablespace.default")) &&
        NullOrEmpty.nullOrEmpty(installParams.get("user.tablespace.temp"))) {
      // Silent mode and no values provided with the parameter file. Use default tablespace for silent install.
      installParams.put("schema.tablespace.default", "-DEFAULT");
      installParams.put("schema.tablespace.temp", "-DEFAULT");
      installParams.put("user.tablespace.default", "-DEFAULT");
      installParams.put("user.tablespace.temp", "-DEFAULT");   
    } else {
      // Have a console or user has supplied a tablespace in the parameter file.      
      Console console = System.console();

      // Prompt for all tablespaces:  must exist on the Root Container
      // Prompt for SYSAUX tablespace for schema
      promptTablespace(console, conn, installParams, containers, 
        "schema.tablespace.default", SYSAUX_TBS, "ORDS_METADATA", false);
      // Prompt for TEMP tablespace for schema
      promptTablespace(console, conn, installParams, containers, 
        "schema.tablespace.temp", TEMP_TBS, "ORDS_METADATA", true);
      //Prompt for SYSAUX tablespace for public user
      String defTbsSchema = installParams.get("schema.tablespace.default");
      String defTbsPublic = installParams.get("user.tablespace.default");
      // Prompt if a public user tablespace was not provided, it is not the same as the schema tablespace
      // or this is not a silent install
      if (NullOrEmpty.nullOrEmpty(defTbsPublic) ||
          !defTbsPublic.equalsIgnoreCase(defTbsSchema) || !isSilentInstall) {
        promptTablespace(console, conn, installParams, containers, 
          "user.tablespace.default", SYSAUX_TBS, "ORDS_PUBLIC_USER", false);      
      }
      // Prompt for TEMP tablespace for public user
      String tmpTbsSchema = installParams.get("schema.tablespace.temp");
      String tmpTbsPublic = installParams.get("user.tablespace.temp");
      // Prompt if a public user tablespace was not provided, it is not the same as the schema tablespace
      // or this is not a silent install
      if (NullOrEmpty.nullOrEmpty(tmpTbsPublic) ||
          !tmpTbsPublic.equalsIgnoreCase(tmpTbsSchema) || !isSilentInstall) {
        promptTablespace(console, conn, installParams, containers, 
          "user.tablespace.temp", TEMP_TBS, "ORDS_PUBLIC_USER", true);
      }
    }
  }
  
  /**
   * Resolves one tablespace key. A supplied value is validated first, and a valid value in silent
   * mode is accepted immediately. Otherwise a console is required: the default (a supplied valid
   * value or tbsDefaultValue) is offered and the user gets up to MAX_TRIES wrong entries before an
   * exception is thrown. The accepted name is written back under tbsTypeKey.
   */
  private void promptTablespace(Console console, Connection conn, Map<String, String> installParams,
    Map<String, String[]> containers, String tbsTypeKey, String tbsDefaultValue,
    String msgUserName, boolean isTempTbs) throws Exception {
    
    boolean isSilentMode = InstallParams.simpleInstall(installParams);
    String tbsName = null;
    boolean isValid = false;

    // Validate user supplied tablespace if supplied
    if (!NullOrEmpty.nullOrEmpty(installParams.get(tbsTypeKey))) {
      // Names are upper-cased here because the dictionary queries compare against upper(?) and the
      // prompt comparison below is case-sensitive.
      tbsName = installParams.get(tbsTypeKey).toUpperCase();
      boolean showMsg = true;
      // USERS as the public user's default is still validated, but a failure is logged at fine
      // level instead of shown.
      if (tbsName.equals(USERS_TBS) && tbsTypeKey.equals("user.tablespace.default") && 
          msgUserName.equals("ORDS_PUBLIC_USER")) {
        showMsg = false;
      }
      isValid = isValidTablespace(conn, containers, tbsName, isTempTbs, showMsg);
      if (isSilentMode && isValid) {
        return;
      }
      
    } 

    // Reaching here without a console means either silent mode with a missing or invalid value, or
    // an interactive run that cannot prompt; both throw.
    if (console == null) {
      if (isSilentMode) {
        // We do not have a console with a default value or the value was invalid
        if (tbsName == null) {
          throw new Exception(SetupMessages.format("ERR_MISSING_VALUE_SIMPLE", tbsTypeKey));
        } else {
          throw new Exception(
            SetupMessages.format("ERR_INVALID_TBS_PARAMFILE", tbsTypeKey, tbsName));            
        }
        
      } else {
        throw new Exception(SetupMessages.getString("ERR_NO_CONSOLE_ADVANCED"));           
      }
    }
    // If the user entered tablespace was not valid then check if the default value is valid
    if (!isValid && (tbsName == null || !tbsName.equals(tbsDefaultValue))) {
      tbsName = tbsDefaultValue;    
      isValid = isValidTablespace(conn, containers, tbsName, isTempTbs, false);
    }
    
    // Set a default value for the prompt message
    if (isValid) {
      // PROMPT_TABLESPACE is a shared static Setting; its default is replaced only when a valid
      // name is known, and tbsName is cleared otherwise so no entry is accepted without a check.
      PROMPT_TABLESPACE.setDefaultValue(tbsName);
    } else {
      tbsName = null;
    }
    
    // Perform prompting
    boolean valid = false;
    int maxTries = 0;
    
    String tbsValue = null;
    String tbsType = isTempTbs ? SetupMessages.getString("TEMPORARY_TBS") : SetupMessages.getString("DEFAULT_TBS");
      
    // Each invalid entry increments maxTries, so after 10 rejected entries the loop ends and
    // ERR_MAX_EXCEEDED_TBS is thrown.
    while ((!valid) && (maxTries < MAX_TRIES)) {
      tbsValue = PROMPT_TABLESPACE.prompt(console, tbsType, msgUserName);
      // An entry equal to the already validated default is accepted without another query; any
      // other entry is checked against the database and a failure is shown.
      if (tbsName != null && tbsValue.equals(tbsName)) {
        valid = true;
      } else {
        valid = isValidTablespace(conn, containers, tbsValue, isTempTbs, true);
      }
      if (!valid) {
        maxTries++;
      }
    }
    if (valid) {
      installParams.put(tbsTypeKey, tbsValue);
    } else {
      throw new Exception(SetupMessages.format("ERR_MAX_EXCEEDED_TBS", tbsType, msgUserName));            
    }
  }
  
  /**
   * A map containing CDB$ROOT means a multi-container check, where the tablespace must exist in
   * every listed container; otherwise only the current container's dictionary is queried.
   */
  private boolean isValidTablespace(Connection conn, Map<String, String[]> containers, String tbsName, boolean isTempTbs, boolean showMsg) throws Exception {
    if (containers.containsKey(CDB_ROOT)) {
      return isValidContainerTablespace(conn, containers, tbsName, isTempTbs, showMsg);
    } 
    return isValidTablespace(conn, tbsName, isTempTbs, showMsg); 
  }
  
  /**
   * For the current container: a default tablespace is rejected when the name belongs to a
   * temporary tablespace, and any tablespace is rejected when the matching dictionary query finds
   * nothing. The message is logged at info level when showMsg is set, otherwise at fine level.
   */
  private boolean isValidTablespace(Connection conn, String tbsName, boolean isTempTbs, boolean showMsg) throws Exception {
    String errMsg = null;
    String invalidTbsName = null;
    
    if (!isTempTbs) {
       // temp tablespaces are invalid default tablespaces
      invalidTbsName = tablespaceQuery(conn, tbsName, TEMP_TBS_SQL);
      if (!NullOrEmpty.nullOrEmpty(invalidTbsName)) {
        errMsg = SetupMessages.format("ERR_DEF_TBS_INVALID", 
          SetupMessages.getString("DEFAULT_TBS"), tbsName);
        if (errMsg != null) {
          if (showMsg) {
            LOG.info(errMsg);  
          } else {
            LOG.fine(errMsg);
          }
          return false;
        }
      }
    }
        
    String sql = isTempTbs ? TEMP_TBS_SQL : DEF_TBS_SQL;
    String tbsNameExist = tablespaceQuery(conn, tbsName, sql);
    if (NullOrEmpty.nullOrEmpty(tbsNameExist)) {
      String key = isTempTbs ? "TEMPORARY_TBS" : "DEFAULT_TBS";
      errMsg = SetupMessages.format("ERR_TABLESPACE_MISSING", 
        SetupMessages.getString(key), tbsName);
      if (errMsg != null) {
        if (showMsg) {
          LOG.info(errMsg);  
        } else {
          LOG.fine(errMsg);
        }
        return false;
      }
    }
    
    return true;
  }
  
  /**
   * For multiple containers: a default tablespace fails when any listed container has a temporary
   * tablespace of that name, and any tablespace fails when some listed container lacks it.
   * Containers outside the map, such as closed PDBs, are ignored by checkInvalidTableSpace.
   */
  private boolean isValidContainerTablespace(Connection conn, Map<String, String[]> containers, String tbsName, boolean isTempTbs, boolean showMsg) throws Exception {
    
    String errMsg = null;
    List<String> consTbsInvalid = null;
    if (!isTempTbs) {
      // temp tablespaces are invalid default tablespaces
      // Pass the tablespace name to check if already exists
      consTbsInvalid = containerTablespaceQuery(conn, tbsName, CON_TEMP_TBS_EXIST_SQL);
      if (!consTbsInvalid.isEmpty()) {
        errMsg = checkInvalidTableSpace(containers, consTbsInvalid, isTempTbs, "ERR_CON_DEF_TBS_INVALID", tbsName);
        if (errMsg != null) {
          if (showMsg) {
            LOG.info(errMsg);  
          } else {
            LOG.fine(errMsg);
          }
          return false;
        }
      }
    }
    
    String sql = isTempTbs ? CON_TEMP_TBS_NOT_EXIST_SQL : CON_DEF_TBS_NOT_EXIST_SQL;
    consTbsInvalid = containerTablespaceQuery(conn, tbsName, sql);
    if (!consTbsInvalid.isEmpty()) {
      // Note this tablespace is expected to exist across all the open containers
      errMsg = checkInvalidTableSpace(containers, consTbsInvalid, isTempTbs, "ERR_CON_TABLESPACE_MISSING", tbsName);
      if (errMsg != null) {
        if (showMsg) {
          LOG.info(errMsg);  
        } else {
          LOG.fine(errMsg);
        }
        return false;
      }
    }
    
    return true;
  }
  
  /**
   * Builds the error text naming only offending containers that are in the processing map. It
   * returns null when none are, which the callers treat as valid, e.g. a missing tablespace in a
   * skipped mounted PDB does not block the run.
   */
  private String checkInvalidTableSpace(Map<String, String[]> containers, List<String> consTbsInvalid, boolean isTempTbs, String errMsgKey, String tbsName) {
    
    StringBuilder errMsg = new StringBuilder(); 
    String tbsTypeMsg = isTempTbs ? SetupMessages.getString("TEMPORARY_TBS") : SetupMessages.getString("DEFAULT_TBS");
    
    for (String name : consTbsInvalid) {
      if (containers.containsKey(name)) { // sanity check. 
        errMsg.append(' ').append(name);  // not a closed pdb
      }
    }
    String msg = null;
    if (errMsg.length() > 0) {
      msg = SetupMessages.format(errMsgKey,
        tbsTypeMsg, tbsName, errMsg.toString(), tbsTypeMsg);
    }
    return msg;
  }
  
  /**
   * Runs one of the CON_*_SQL queries with the tablespace name bound to its single parameter and
   * returns the container names it lists; an empty list means no container is affected.
   */
  private List<String> containerTablespaceQuery(Connection conn, String tblspaceName, String sql) throws Exception {
    List<String> containers = new ArrayList<String>();
    PreparedStatement stmt = null;
    ResultSet rs = null;
    try {
      stmt = conn.prepareStatement(sql);
      stmt.setString(1, tblspaceName);
      rs = stmt.executeQuery();
      while (rs.next()) {
        containers.add(rs.getString("name"));
      }
    } finally {
      Closeables.close(rs, stmt);
    }
    return containers;
  }
  
  /**
   * Returns the first tablespace_name row for the bound name, or null when the dictionary has no
   * match.
   */
  private String tablespaceQuery(Connection conn, String tblspaceName, String sql) throws Exception {
    String tbsName = null;
    PreparedStatement stmt = null;
    ResultSet rs = null;
    try {
      stmt = conn.prepareStatement(sql);
      stmt.setString(1, tblspaceName);
      rs = stmt.executeQuery();
      if (rs.next()) {
        tbsName = rs.getString("tablespace_name");
      }
    } finally {
      Closeables.close(rs, stmt);
    }    
    return tbsName;
  }
  
  /**
   * Copies the current session's default and temporary tablespaces of ORDS_METADATA and
   * ORDS_PUBLIC_USER into the schema.* and user.* keys; a user missing from dba_users leaves its
   * keys unchanged.
   */
  private void retrieveRootTablespaces(Connection conn, Map<String, String> installParams) throws Exception {
    PreparedStatement stmt = null;
    ResultSet rs = null;
    try {
      stmt = conn.prepareStatement(ROOT_TBS_SQL);
      rs = stmt.executeQuery();
      while (rs.next()) {
        String username = rs.getString("username");
        String defaultTbs = rs.getString("default_tablespace");
        String tempTbs = rs.getString("temporary_tablespace");
        if (username.equals("ORDS_METADATA")) {
          installParams.put("schema.tablespace.default", defaultTbs);
          installParams.put("schema.tablespace.temp", tempTbs);
        } else if (username.equals("ORDS_PUBLIC_USER")) {
          installParams.put("user.tablespace.default", defaultTbs);
          installParams.put("user.tablespace.temp", tempTbs);
        }
      }
    } finally {
      Closeables.close(rs, stmt);
    }
  }
  
  /**
   * Runs GET_ORDS_VERSION_SQL in each non-mounted container and updates that container's row:
   * version (never null), install type and error message. When the map has several entries the
   * session is switched into each container and returned to CDB$ROOT afterwards. Errors are stored
   * per row and logged, not thrown.
   */
  private void containersORDSVersion(Connection conn, Map<String, String[]> containers) throws Exception {
    
    // One entry (non-CDB, public user, or a PDB session) is checked in the session's current
    // container, so no container switch is issued.
    boolean useAlterStmt = containers.size() > 1;
    StringBuilder errMsg = new StringBuilder();
    Statement alterStmt = null;
    CallableStatement callStmt = null;
    
    try {
    
      if (useAlterStmt) {
        alterStmt = ((OracleConnection) conn).createStatement();
      }
      callStmt = conn.prepareCall(GET_ORDS_VERSION_SQL);
      
      for (String containerName : containers.keySet()) {
        String[] values = containers.get(containerName);
        String mode = values[CON_MODE_NDX];
        // Mounted containers cannot run PL/SQL, so their version and install type stay null.
        if (NullOrEmpty.nullOrEmpty(mode) || !mode.equals(MOUNTED)) {
          
          if (useAlterStmt) {
            alterStmt.executeUpdate(ALTER_SET_CONTAINER_SQL + containerName);
          }
          // The seven out parameters follow the order of the '?' assignments at the end of the
          // PL/SQL block: version, error code, user count, view count, two common flags, view
          // origin con_id.
          callStmt.registerOutParameter(1, java.sql.Types.VARCHAR);
          callStmt.registerOutParameter(2, java.sql.Types.VARCHAR);
          callStmt.registerOutParameter(3, java.sql.Types.INTEGER);
          callStmt.registerOutParameter(4, java.sql.Types.INTEGER);
          callStmt.registerOutParameter(5, java.sql.Types.VARCHAR);
          callStmt.registerOutParameter(6, java.sql.Types.VARCHAR);
          callStmt.registerOutParameter(7, java.sql.Types.INTEGER);
          callStmt.execute();
          
          String version = callStmt.getString(1);
          int errNum = callStmt.getInt(2);
          int totalUsers = callStmt.getInt(3);
          int versionViewExists = callStmt.getInt(4);
          String commonOrdsSchema = callStmt.getString(5);
          String commonPubUser = callStmt.getString(6);
          int viewOriginConId = callStmt.getInt(7);


          // Ensure that a null version is never supplied    
          values[CON_ORDS_VERSION_NDX] = NullOrEmpty.nullOrEmpty(version) ? "" : version;

          // Example: the root with both users and no ORDS_VERSION view gives COMMON_USERS_ONLY;
          // the root with the view gives COMMON_ALL_ORDS_INSTALLED; no users gives NONE; one user
          // gives UNKNOWN.
          if (totalUsers == 0) {
            // ORDS_METADATA or ORDS_PUBLIC_USER does not exists
            values[CON_ORDS_INSTALL_TYPE_NDX] = ORDS_NOT_INSTALLED;
          } else if (totalUsers == 2) {
            // ORDS_METADATA and ORDS_PUBLIC_USER have installed. 
            if (containerName.equals(CDB_ROOT)) {
              values[CON_ORDS_INSTALL_TYPE_NDX] = (versionViewExists == 0) ? COMMON_USERS_ONLY : COMMON_ALL_ORDS_INSTALLED; 
            } else {
              // A PDB with both users but no version view keeps a null type; the block reports
              // error 100 for that case, which fills the error slot below.
              if (versionViewExists > 0) {
                // The results for pdb is:
                //   Common users and version view from the root = COMMON_ALL_ORDS_INSTALLED
                //   Common users and version view from the pdb  = COMMON_USERS_ORDS_INSTALLED
                //   Local users                                 = ORDS_INSTALLED
                
                if (commonOrdsSchema.equals(YES) && commonPubUser.equals(YES)) { // common users
                  // A version view whose origin_con_id is 1 was created in the root, so the ORDS
                  // objects are common; any other value means the PDB owns them.
                  values[CON_ORDS_INSTALL_TYPE_NDX] = (viewOriginConId == 1) ? COMMON_ALL_ORDS_INSTALLED : COMMON_USERS_ORDS_INSTALLED;
                } else {
                  values[CON_ORDS_INSTALL_TYPE_NDX] = ORDS_INSTALLED; 
                }
              }
            }
          } else { // only one of the two users exists
            values[CON_ORDS_INSTALL_TYPE_NDX] = UNKNOWN; 
          }
          
          // Codes set by the PL/SQL block: 100 means the users exist but no version view (outside
          // the root), 101 only ORDS_PUBLIC_USER exists, 102 only ORDS_METADATA exists.
          if (errNum > 0) {
            String err = null;
            if (errNum == 100) {
              // ORDS_METADATA exists but no version value retrieved from ords_metadata.ords_version
              err = SetupMessages.getString("ERR_MISSING_VERSION"); 
            } else if (errNum == 101) {
              // Error in PDB becasue ORDS_PUBLIC_USER exists but no ORDS_METADATA
              err = SetupMessages.getString("ERR_MISSING_SCHEMA");
            } else if (errNum == 102) {
              // Error in PDB becasue ORDS_METADATA exists but no ORDS_PUBLIC_USER
              err = SetupMessages.getString("ERR_MISSING_PUBLIC_USER");
            }
            String conKeyMsg = containerName.equals(CDB_ROOT) ? "CON_ROOT_MSG" : "CON_PDB_MSG";
            values[CON_ERROR_MSG_NDX] = SetupMessages.format(conKeyMsg, containerName, err);
            errMsg.append(values[CON_ERROR_MSG_NDX]).append("\n");
          }
          
          containers.put(containerName, values);
        }
      }
      // Returning to CDB$ROOT keeps later statements on this connection in the root container.
      if (useAlterStmt) {
        // switch back to cdb root container
        alterStmt.executeUpdate(ALTER_SET_CONTAINER_SQL + CDB_ROOT);      
      }
      if (errMsg.length() > 0) {
        LOG.fine(errMsg.toString());
      }
    } finally {
      Closeables.close(callStmt, alterStmt);
    }
  }
  
  // Returns if database is cdb and if the connected user is cdb root
  private Boolean[] getContainerFlags(Connection conn) throws SQLException {
    // Element 0 holds whether v$database reports a CDB, element 1 whether the session is in
    // CDB$ROOT; getProcessingType and the other callers read them in that order.
    Boolean[] conFlags = new Boolean[2];
    boolean isRoot = false;
    boolean isCdb = false;
    CallableStatement callStmt = null;

    try {
      callStmt = conn.prepareCall(GET_CDB_INFO);
      callStmt.registerOutParameter(1, java.sql.Types.VARCHAR);
      callStmt.registerOutParameter(2, java.sql.Types.VARCHAR);
      callStmt.registerOutParameter(3, java.sql.Types.VARCHAR);
      callStmt.registerOutParameter(4, java.sql.Types.VARCHAR);
      callStmt.execute();
      
      String cdb = callStmt.getString(1);
      String isRootStr = callStmt.getString(2);
      String conName = callStmt.getString(3);
      String sessUser = callStmt.getString(4);
      // Anything other than "YES", including null, leaves isCdb false.
      if (!NullOrEmpty.nullOrEmpty(cdb) && cdb.equals(YES)) {
        isCdb = true;
      } 
      isRoot = Boolean.parseBoolean(callStmt.getString(2));
      conFlags[0] = isCdb;
      conFlags[1] = isRoot;
      LOG.fine(" cdb=" + cdb + " isRootStr=" + isRootStr + " conName=" + conName + " sessUser=" + sessUser);
    } finally {
      Closeables.close(callStmt);
    }
    return conFlags;
  }
  
  /**
   * Returns the major release from SYS.DBMS_DB_VERSION.VERSION, e.g. 19; callers compare it with
   * 11 and 12.
   */
  public static int getDBVersion(Connection conn) throws SQLException {
    CallableStatement callStmt = null; 
    int dbVersion = 0;
    
    try {
      callStmt = conn.prepareCall("begin ? := SYS.DBMS_DB_VERSION.VERSION; end;");
      callStmt.registerOutParameter(1, java.sql.Types.INTEGER);
      callStmt.execute();
      dbVersion = callStmt.getInt(1);
    
    } finally {
      Closeables.close(callStmt);
    }
    return dbVersion;
  }
  
  /**
   * Runs IS_CDB_ROOT, whose named bind is registered as out parameter 1. Outside the root the bind
   * is never assigned, so the value read back is null and Boolean.parseBoolean gives false.
   */
  public static boolean isCDBRoot(Connection conn) throws SQLException {
    boolean isRoot = false;
    CallableStatement callStmt = null;
    
    try {
      callStmt = conn.prepareCall(IS_CDB_ROOT);
      callStmt.registerOutParameter(1, java.sql.Types.VARCHAR);
      callStmt.execute();
      isRoot = Boolean.parseBoolean(callStmt.getString(1));
      
    } finally {
      Closeables.close(callStmt);      
    }
    
    LOG.fine("isCDBRoot() isRoot = " + isRoot);
    return isRoot;
  }

  /**
   * Switches the session to CDB$ROOT, counts ORDS_METADATA and ORDS_PUBLIC_USER there, and
   * switches back to pdbName in the finally block. It returns true when either user exists, so the
   * caller's session ends in the PDB it named.
   */
  public static boolean isOrdsInstalledRootContainer(Connection conn, String pdbName) throws Exception {
    
    Statement alterStmt = null;
    Statement userStmt = null;
    ResultSet rs = null;
    int totalUsers = 0;
    
    try {
      alterStmt = ((OracleConnection) conn).createStatement();
      alterStmt.executeUpdate(ALTER_SET_CONTAINER_SQL + CDB_ROOT);
      userStmt = conn.createStatement();
      rs = userStmt.executeQuery("select count(*) from all_users where username in ('ORDS_METADATA','ORDS_PUBLIC_USER')");
      if (rs.next()) {
        totalUsers = rs.getInt(1);
      } else {
        throw new Exception("Error cannot get the total count of ords users.");
      }
     
    } finally {
      alterStmt.executeUpdate(ALTER_SET_CONTAINER_SQL + pdbName);
      Closeables.close(alterStmt, userStmt, rs);
    }
    
    return (totalUsers > 0) ? true : false;
  }
  
  /**
   * A placeholder row with only the db type set; containersORDSVersion fills in version and
   * install type in the current container.
   */
  private Map<String, String[]> getNonCdbInfo() throws Exception {
    Map<String, String[]> nonCdb = new HashMap<String, String[]>();
    String[] info = new String[CON_TOTAL_SIZE];
    String name = NON_CDB;
    info[CON_DB_TYPE_NDX] = NON_CDB; // must set dbType to non_cdb for the dbType checks
    nonCdb.put(name, info);
    return nonCdb;
  }
  
  /**
   * The placeholder row has no db type and no mode, so containersORDSVersion processes it and no
   * dbType comparisons apply to it.
   */
  private Map<String, String[]> getPublicUserInfo() throws Exception {
    Map<String, String[]> pubUserInfo = new HashMap<String, String[]>();
    String[] info = new String[CON_TOTAL_SIZE];
    String name = "ORDS_PUBLIC_USER";
    pubUserInfo.put(name, info);
    return pubUserInfo;
  }
  
  /**
   * Builds one row per container with id, open mode, restricted flag and db type (CDB for
   * CDB$ROOT, PDB otherwise); the LinkedHashMap keeps the query's con_id order.
   */
  private Map<String, String[]> getContainersInfo(Connection conn, String sql) throws Exception {
    Map<String, String[]> containers = new LinkedHashMap<String, String[]>();
    PreparedStatement stmt = null;
    ResultSet rs = null;
    //CON_ID,CON_MODE,RESTRICTED
    try {
      stmt = conn.prepareStatement(sql);
      rs = stmt.executeQuery();
      while (rs.next()) {
        String[] info = new String[CON_TOTAL_SIZE];
          info[CON_ID_NDX] = rs.getString("con_id");
          info[CON_MODE_NDX] = rs.getString("open_mode");
          info[CON_RESTRICTED_NDX] = rs.getString("restricted");
          String name = rs.getString("name");
          info[CON_DB_TYPE_NDX] = name.equals(CDB_ROOT) ? CDB : PDB;
          containers.put(name, info);
      }
    } finally {
      Closeables.close(rs, stmt);
    }
    return containers;
  }
  
  /**
   * Names are trimmed and upper-cased to match v$containers, so "PDB1, PDB2" yields PDB1 and
   * PDB2.
   */
  private Set<String> getPdbsOpenReadWrite(String pdbs) {
    Set<String> pdbsOpenReadWrite = new LinkedHashSet<String>();
    // Convert the list of containers into a collection. We are only interested
    // in pdbs which are open in read/write mode. 
    if (!NullOrEmpty.nullOrEmpty(pdbs)) {
      // Splitting on commas and trimming gives a set without duplicates, e.g. " pdb1,PDB1 " yields
      // PDB1 once.
      String[] listPdbs = pdbs.split(",");
      if (listPdbs.length > 0) { 
        for (String name : listPdbs) {
          pdbsOpenReadWrite.add(name.trim().toUpperCase());
        }
      }
    }
    // Now add pdb$seed so it is processed while read only.
    pdbsOpenReadWrite.add(PDB_SEED);
    return pdbsOpenReadWrite;
  }
  
  /**
   * Produces one containers.info entry, e.g. ("PDB1", "install", "") gives "PDB1^install^null" and
   * ("CDB$ROOT", "upgrade", "19.1.0") gives "CDB$ROOT^upgrade^19.1.0".
   */
  private String formatContainerInfo(String name, String processType, String version) {
    final String conSeparator = "^";
    StringBuilder fmt = new StringBuilder();
    fmt.append(name).append(conSeparator).append(processType).append(conSeparator);
    
    if (!NullOrEmpty.nullOrEmpty(version)) {
      fmt.append(version);
    } else {
      fmt.append(NULL_STR);
    }
    
    return fmt.toString();
  }
  
  /**
   * Root and PDB lines use different wrapper keys; for the root with the common-users option, the
   * text says that common users are created instead of naming the product version.
   */
  private String getContainerInstallMsg(String name, String prodVer, boolean isCdbCommonUsersOption) {
    String conKeyMsg = "CON_PDB_MSG";
    String msg = SetupMessages.format("CON_INSTALL", prodVer);
    
    if (name.equals(CDB_ROOT)) {
      conKeyMsg = "CON_ROOT_MSG";
      if (isCdbCommonUsersOption) {
        msg = SetupMessages.getString("CON_CREATE_COMMON_USERS");
      }
    } 
    return SetupMessages.format(conKeyMsg, name, msg);
  }
  
  /**
   * The text carries the old schema version and the new product version, wrapped with the root or
   * PDB key.
   */
  private String getContainerUpgradeMsg(String name, String prodVer, String schemaVer) {
    String conKeyMsg = "CON_PDB_MSG";
    String msg = SetupMessages.format("CON_UPGRADE", schemaVer, prodVer);

    if (name.equals(CDB_ROOT)) {
      conKeyMsg = "CON_ROOT_MSG";
    } 
    return SetupMessages.format(conKeyMsg, name, msg);
  }
  
  /**
   * Versions that are empty or UNKNOWN are shown as blank, so the message never prints a
   * placeholder version.
   */
  private String getContainerUninstallMsg(String name, String schemaVer) {
    String tmpSchemaVer = schemaVer;
    if (NullOrEmpty.nullOrEmpty(tmpSchemaVer) || tmpSchemaVer.equals(UNKNOWN)) {
      tmpSchemaVer = "";
    }
    String conKeyMsg = "CON_PDB_MSG";
    String msg = SetupMessages.format("CON_UNINSTALL", tmpSchemaVer);
    if (name.equals(CDB_ROOT)) {
      conKeyMsg = "CON_ROOT_MSG";
    } 
    return SetupMessages.format(conKeyMsg, name, msg);
  }
  
  /**
   * Returns an empty string unless the container is READ ONLY; a restricted read-only container
   * gets its own wording inside CON_MODE_OPEN_RW.
   */
  private String getContainerModeMsg(String mode, String restricted) {
    String msg = "";
    if (!NullOrEmpty.nullOrEmpty(mode) && mode.equals(READ_ONLY)) {
      String modeKeyMsg = "CON_MODE";   
      if (!NullOrEmpty.nullOrEmpty(restricted) && restricted.equals(YES)) {
        modeKeyMsg = "CON_MODE_RESTRICTED";
      } 
      msg = SetupMessages.format("CON_MODE_OPEN_RW", SetupMessages.format(modeKeyMsg, mode));
    }
    return msg;
  }
  
  /**
   * True only when both versions are non-empty and VersionFormat.getReleaseFormat gives equal
   * strings for them.
   */
  private boolean sameVersionJuilianDay(String productVer, String schemaVer) {
    // Compares the release format of both versions. Used with validate only.
    if (!NullOrEmpty.nullOrEmpty(schemaVer) && !NullOrEmpty.nullOrEmpty(productVer) &&
      VersionFormat.getReleaseFormat(productVer).equals(VersionFormat.getReleaseFormat(schemaVer)))  {
      return true;
    }
    return false;
  }
  
  /**
   * Shared prompt for CDB-wide confirmation, defaulting to "1" with choices "1" and "2";
   * requestToContinue swaps its message key before each use.
   */
  private static final Setting PROMPT_CDB_PDB_PROCESSING =
      Setting.setting("PROMPT_CDB_INSTALL", null, "1", false, "1", "2");
  /**
   * Shared tablespace prompt whose default "USERS" is replaced by promptTablespace whenever a
   * validated name is known.
   */
  private static final Setting PROMPT_TABLESPACE =
      Setting.setting("DB_TABLESPACE", null, "USERS");
  /**
   * Logger shared by all instances; error summaries go to fine level while decisions and refusals
   * go to info or console.
   */
  private static final Log LOG = Log.get(CdbPdbSetup.class);
  // To determine which containers are not in read/write mode for restart when
  // the containers in the list to be processed are missing
  private Map<String, String[]> conModeMap;
}
