package oracle.dbtools.rt.config.setup;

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

import oracle.dbtools.common.install.InstallerException;
import oracle.dbtools.rest.utils.version.VersionFormat;
import oracle.dbtools.rest.utils.version.VersionNumber;
import oracle.dbtools.common.util.Closeables;
import oracle.dbtools.common.util.Console;
import oracle.dbtools.common.util.Log;
import oracle.dbtools.common.util.NullOrEmpty;
import oracle.jdbc.OracleConnection;

/**
 * This class handles both cdb and pdb processing.
 */
public class CdbPdbSetup {

    // Container array index values.
    private static final int CON_ID_NDX             = 0;
    private static final int CON_MODE_NDX           = 1;
    private static final int CON_RESTRICTED_NDX     = 2;
    private static final int CON_ORDS_VERSION_NDX   = 3;
    private static final int CON_ORDS_INSTALL_TYPE_NDX = 4;
    private static final int CON_ERROR_MSG_NDX      = 5;
    private static final int CON_DB_TYPE_NDX        = 6;
    private static final int CON_PROCESS_TYPE_NDX   = 7;
    private static final int CON_SCHEMA_DEF_TBS_NDX = 8;
    private static final int CON_SCHEMA_TMP_TBS_NDX = 9;
    private static final int CON_PUB_USER_DEF_TBS_NDX = 10;
    private static final int CON_PUB_USER_TMP_TBS_NDX = 11;
    /**
     * Length of every per-container String array built here; slots that no step fills stay null,
     * and the null-or-empty checks treat them as missing, e.g. the error slot of a container that
     * read cleanly.
     */
    private static final int CON_TOTAL_SIZE         = 12;

    /**
     * Number of rejected answers promptTablespace accepts before it gives up with an error; a
     * valid answer ends the loop without being counted.
     */
    private static final int MAX_TRIES      = 10;

    /**
     * Slots of the two-element arrays parsed from the container.process.list and
     * container.completed.list strings: first the step name, then the schema version ('' when the
     * text held null).
     */
    private static final int PROCESS_NDX            = 0;
    private static final int VERSION_NDX            = 1;

    // CDB container names
    private static final String CDB_ROOT            = "CDB$ROOT";
    private static final String PDB_SEED            = "PDB$SEED";

    // DB Types
    private static final String CDB                 = "CDB";
    private static final String PDB                 = "PDB";
    private static final String NON_CDB             = "NON_CDB";

    private static final String MIGRATE             = "MIGRATE";

    // Database Open Modes
    private static final String READ_ONLY           = "READ ONLY";
    private static final String READ_WRITE          = "READ WRITE";
    private static final String MOUNTED             = "MOUNTED";

    // ORDS install types
    private static final String COMMON_USER         = "COMMON_USER";
    private static final String COMMON_USER_COMMON_SCHEMA = "COMMON_USER_COMMON_SCHEMA";
    private static final String COMMON_USER_LOCAL_SCHEMA = "COMMON_USER_LOCAL_SCHEMA";
    private static final String LOCAL_USER_LOCAL_SCHEMA = "LOCAL_USER_LOCAL_SCHEMA";
    /**
     * Install type given to a container where neither ORDS_METADATA nor ORDS_PUBLIC_USER exists;
     * isInstall pairs it with an empty version to mean that the container needs a fresh install.
     */
    private static final String ORDS_NOT_INSTALLED  = "NONE";

    private static final String SYSAUX_TBS          = "SYSAUX";
    private static final String TEMP_TBS            = "TEMP";
    private static final String USERS_TBS           = "USERS";

    /**
     * Text that formatContainerInfo writes in place of an empty third field and that
     * getContainersProcessInfoStr turns back into '', so every name^step^value entry keeps exactly
     * three fields when it is parsed again.
     */
    private static final String NULL_STR            = "null";

    private static final String YES                 = "YES";
    private static final String NO                  = "NO";
    private static final String UNKNOWN             = "UNKNOWN";

    /**
     * The container name is appended as plain text rather than bound, so callers pass the exact
     * name from v$containers; for example the result can be alter session set container =
     * CDB$ROOT.
     */
    private static final String ALTER_SET_CONTAINER_SQL = "alter session set container = ";

    private static final String ALTER_PLUGGABLE_DATABASE = "alter pluggable database ";

    /**
     * Appended after ALTER_PLUGGABLE_DATABASE and a PDB name, e.g. alter pluggable database PDB1
     * open read write restricted force instances=all, so that a mounted PDB can be queried;
     * CLOSE_FORCE is appended the same way to close it again afterwards.
     */
    private static final String OPEN_READ_WRITE_RESTRICTED = " open read write restricted force instances=all";

    private static final String CLOSE_FORCE = " close force instances=all";

    // container information
    private static final String ALL_CONTAINERS_INFO_SQL =
            "select con_id, name, open_mode, restricted from v$containers order by con_id";

    // determine if tablespaces exist in the containers
    private static final String CON_DEF_TBS_NOT_EXIST_SQL =
         "select c.name from v$containers c where c.name not in "
         + "(select x.name from v$containers x, v$tablespace y where y.name = upper(?) and x.con_id = y.con_id)";

    /**
     * Returns the names of containers in which the given name belongs to a tablespace with
     * tempfiles; a default tablespace name that shows up here for a processed container is
     * refused.
     */
    private static final String CON_TEMP_TBS_EXIST_SQL =
         "select c.name from v$containers c where c.name in "
         + " (select unique(z.name) from v$tempfile x, v$tablespace y, v$containers z "
         + "  where y.name=upper(?) and z.con_id=x.con_id and x.ts#=y.ts# and x.con_id=y.con_id)";

    /**
     * Complement of the query above: containers with no tempfile under the given tablespace name,
     * i.e. the containers where a temporary tablespace of that name is missing.
     */
    private static final String CON_TEMP_TBS_NOT_EXIST_SQL =
            "select c.name from v$containers c where c.name not in "
            + " (select unique(z.name) from v$tempfile x, v$tablespace y, v$containers z "
            + "  where y.name=upper(?) and z.con_id=x.con_id and x.ts#=y.ts# and x.con_id=y.con_id)";

    /**
     * Non-CDB existence check in the current database: it returns the name when the tablespace
     * exists and no row otherwise; upper(?) lets a lowercase answer such as sysaux match.
     */
    private static final String DEF_TBS_SQL =
         "select tablespace_name from dba_tablespaces where tablespace_name = upper(?)";

    /**
     * Same check limited to tablespaces that have tempfiles; it also serves to refuse a temporary
     * tablespace offered as a default one.
     */
    private static final String TEMP_TBS_SQL =
            "select distinct(tablespace_name) from dba_temp_files where tablespace_name = upper(?)";

    /**
     * Runs in whatever container the session is in, which the caller expects to be the root; it
     * reads the two ORDS users' tablespaces so that new PDB installs can copy them.
     */
    private static final String ROOT_TBS_SQL =
            "select username, default_tablespace, temporary_tablespace from dba_users where username in ('ORDS_METADATA'," +
            "'ORDS_PUBLIC_USER')";

    /**
     * Loop spliced into GET_ORDS_VERSION_SQL for a SYS session: it reads dba_users, so each user's
     * common flag and both tablespaces are filled, and l_total_users counts the users found, from
     * 0 to 2.
     */
    private static final String SYS_FOR_LOOP =
            "      for c1 in (select username, common, default_tablespace, temporary_tablespace from sys.dba_users \n" +
            "                 where username in ('ORDS_METADATA','ORDS_PUBLIC_USER')) \n" +
            "      loop \n"+
            "        if (c1.username = 'ORDS_METADATA') then \n" +
            "          l_common_ords_schema := c1.common; \n" +
            "          l_ords_schema := 'ORDS_METADATA'; \n" +
            "          l_tbs_def_ords_schema := c1.default_tablespace; \n" +
            "          l_tbs_tmp_ords_schema := c1.temporary_tablespace; \n" +
            "        elsif (c1.username = 'ORDS_PUBLIC_USER') then \n" +
            "          l_common_pub_user := c1.common; \n" +
            "          l_public_user := 'ORDS_PUBLIC_USER'; \n" +
            "          l_tbs_def_pub_user := c1.default_tablespace; \n" +
            "          l_tbs_tmp_pub_user := c1.temporary_tablespace; \n" +
            "        end if; \n" +
            "        l_total_users := l_total_users + 1; \n" +
            "      end loop; \n";

    /**
     * Loop spliced in for any other session user: all_users gives only the username and the common
     * flag, so the four tablespace outputs keep their '' defaults.
     */
    private static final String PUBLIC_USER_FOR_LOOP =
            "      for c1 in (select username, common from sys.all_users \n" +
            "                 where username in ('ORDS_METADATA','ORDS_PUBLIC_USER')) \n" +
            "      loop \n"+
            "        if (c1.username = 'ORDS_METADATA') then \n" +
            "          l_common_ords_schema := c1.common; \n" +
            "          l_ords_schema := 'ORDS_METADATA'; \n" +
            "        elsif (c1.username = 'ORDS_PUBLIC_USER') then \n" +
            "          l_common_pub_user := c1.common; \n" +
            "          l_public_user := 'ORDS_PUBLIC_USER'; \n" +
            "        end if; \n" +
            "        l_total_users := l_total_users + 1; \n" +
            "      end loop; \n";

    //
    // Sql script to get ords installation information.
    //
    private static final String REPLACE_FOR_LOOP =
            "<<REPLACE_FOR_LOOP>>";

    /**
     * PL/SQL run once per container through a CallableStatement; its thirteen ? outputs are bound
     * by position in the order assigned at the end. From release 12 on it marks CDB$ROOT and runs
     * the spliced user loop. With both users it counts ORDS_VERSION views, looks up origin_con_id
     * (the one equal to 1 when there are several) and reads the version. Both users without a view
     * outside the root gives error 100; a lone user gives 101 or 102 and keeps the version
     * UNKNOWN. No users empties the version.
     */
    private static final String GET_ORDS_VERSION_SQL =
            "declare \n" +
            "   l_version varchar2(30) := 'UNKNOWN';  \n" +
            "   l_ords_schema varchar2(30) := null; \n" +
            "   l_public_user varchar2(30) := null; \n" +
            "   l_common_pub_user varchar2(30) := 'NO'; \n" +
            "   l_common_ords_schema varchar2(30) := 'NO'; \n" +
            "   l_tbs_def_ords_schema varchar2(50) := ''; \n" +
            "   l_tbs_tmp_ords_schema varchar2(50) := ''; \n" +
            "   l_tbs_def_pub_user varchar2(50) := ''; \n" +
            "   l_tbs_tmp_pub_user varchar2(50) := ''; \n" +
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
            "<<REPLACE_FOR_LOOP>>" +
            "    $ELSE \n" +
            "      -- DB version 11g \n" +
            "      -- check if ORDS_METADATA and ORDS_PUBLIC_USER exists; \n" +
            "      for c1 in (select username from sys.all_users \n" +
            "                 where username in ('ORDS_METADATA','ORDS_PUBLIC_USER')) \n" +
            "      loop \n" +
            "        if (c1.username = 'ORDS_METADATA') then \n" +
            "          l_ords_schema := c1.username; \n" +
            "        elsif (c1.username = 'ORDS_PUBLIC_USER') then \n" +
            "          l_public_user := c1.username; \n" +
            "        end if; \n" +
            "        l_total_users := l_total_users + 1; \n" +
            "      end loop; \n" +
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
            "   ? := l_version_origin_con_id; \n" +
            "   ? := l_ords_schema; \n" +
            "   ? := l_public_user; \n" +
            "   ? := l_common_ords_schema; \n" +
            "   ? := l_common_pub_user; \n" +
            "   ? := l_tbs_def_ords_schema; \n" +
            "   ? := l_tbs_tmp_ords_schema; \n" +
            "   ? := l_tbs_def_pub_user; \n" +
            "   ? := l_tbs_tmp_pub_user; \n" +
            " end; \n";

    // container information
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

    /**
     * Sets its only output to 'true' for a release 12 or later session in CDB$ROOT; otherwise the
     * output is left unassigned, and isCDBRoot reads that as false.
     */
    private static final String IS_CDB_ROOT =
            "declare \n" +
            "l_is_root VARCHAR2(10)  := 'false'; \n" +
            "begin \n" +
            "  if (SYS.DBMS_DB_VERSION.VERSION >= 12) and (sys_context('USERENV','CON_NAME') = 'CDB$ROOT') then \n" +
            "    :l_is_root := 'true'; \n" +
            "  end if; \n" +
            "end; \n";

    // Get the ords install information.
    private static final String GET_ORDS_USER_INFO =
            "declare \n" +
            "  l_version varchar2(30) := 'UNKNOWN'; \n" +
            "  l_public_user varchar2(30) := null; \n" +
            "  l_ords_schema varchar2(30) := null; \n" +
            "  l_common_pub_user varchar2(30) := 'NO'; \n" +
            "  l_common_ords_schema varchar2(30) := 'NO'; \n" +
            "begin \n" +
            " for c1 in (select username, common from sys.all_users \n" +
            "            where username in ('ORDS_METADATA','ORDS_PUBLIC_USER')) \n" +
            " loop \n" +
            "  if (c1.username = 'ORDS_METADATA') then \n" +
            "    execute immediate 'select version from ords_metadata.ords_version' into l_version;  \n" +
            "    l_ords_schema := c1.username;  \n" +
            "    l_common_ords_schema := c1.common; \n" +
            "  elsif (c1.username = 'ORDS_PUBLIC_USER') then  \n" +
            "    l_public_user := c1.username;  \n" +
            "    l_common_pub_user := c1.common; \n" +
            "  end if; \n" +
            " end loop;  \n" +
            " ? := l_version; \n" +
            " ? := l_public_user; \n" +
            " ? := l_ords_schema; \n" +
            " ? := l_common_pub_user; \n" +
            " ? := l_common_ords_schema; \n" +
            "end;  \n";

    /**
     * Returns the full release text of the first product_component_version row whose product
     * starts with Oracle Database; callers test prefixes such as 12.1.0.1. on it or cut the major
     * number before the first dot.
     */
    private static final String GET_FULL_DB_VERSION =
    		  "declare \n" +
    		  "  l_db_version varchar2(320) := null; \n" +
    		  "begin \n" +
    		  "select version into l_db_version from product_component_version where product like 'Oracle Database%' fetch first 1 rows only; \n" +
    		  " ? := l_db_version; \n" +
    		  "end;  \n";

    /**
     * Every static entry point builds a new instance, so the sessionUser, pdbOpenAsNeeded and
     * conModeMap fields start empty for each call and do not carry over between calls. This one
     * takes the same path as getInstallOrUpgrade and returns the chosen installer value.
     */
    static public String getORDSVersion(Connection conn, Map<String, String> installParams) throws Exception {
    	return new CdbPdbSetup().getProcessingType(conn, installParams);
    }

    /**
     * Returns nothing: the uninstall decision is left in installParams under installer and
     * containers.info for the caller to read.
     */
    static public void retrieveContainersToUninstall(Connection conn, Map<String, String> installParams) throws Exception {
    	new CdbPdbSetup().retrieveUninstallContainers(conn, installParams);
    }

    /**
     * Decides whether a validate can run; the outcome is likewise read back from installParams by
     * the caller.
     */
    static public void retrieveValidateParams(Connection conn, Map<String, String> installParams) throws Exception {
    	new CdbPdbSetup().retrieveValidateContainers(conn, installParams);
    }

    /**
     * Entry for the explicit CDB migrate action; its own refusals are logged with installer=skip
     * rather than thrown, although the steps it calls can still throw.
     */
    static public void retrieveMigrateCDBParams(Connection conn, Map<String, String> installParams) throws Exception {
        new CdbPdbSetup().retrieveCDBMigrateContainers(conn, installParams);
    }

    /**
     * Requires container.process.list in installParams and a connection to CDB$ROOT of a CDB;
     * otherwise it throws before any container is looked at.
     */
    static public void restartProcessingContainers(Connection conn, Map<String, String> installParams) throws Exception {
    	new CdbPdbSetup().restartProcessContainers(conn, installParams);
    }

    /**
     * Same computation as getORDSVersion: returns the installer value chosen for the connected
     * database.
     */
    static public String getInstallOrUpgrade(Connection conn, Map<String, String> installParams) throws Exception {
    	return new CdbPdbSetup().getProcessingType(conn, installParams);
    }

    /**
     * Variant that reads the ORDS state through the given connection as a single pseudo-container
     * named ORDS_PUBLIC_USER; any upgrade or migrate work then happens over a separate DBA
     * connection.
     */
    static public String getInstallOrUpgradeForPubUser(Connection conn, Map<String, String> installParams) throws Exception {
    	return new CdbPdbSetup().getProcessingTypePubUser(conn, installParams);
    }

    /**
     * Chooses the installer action for the connected database. A release below 11 is skipped.
     * Release 11 counts as a non-CDB because both flags stay false. Release 12 and above read the
     * CDB and root flags, a query that also records the session user used by the later PL/SQL.
     * Because of the && short-circuit, only a root connection is checked for a pending CDB
     * migrate; otherwise a CDB connection takes the container path and any other connection the
     * single-database path.
     */
    private String getProcessingType(Connection conn, Map<String, String> installParams) throws Exception {
        String processType = null;
        int dbVersion = getDBVersion(conn);

        boolean isCDB = false;
        boolean isRoot = false;

        if (dbVersion < 11) {

            LOG.info(SetupMessages.getString("ERR_INVALID_DB_RELEASE"));
            installParams.put("installer", "skip");
            return "skip";

        } else if (dbVersion >= 12) {

            Boolean[] conFlags = getContainerFlags(conn);

            if (!NullOrEmpty.nullOrEmpty(conFlags)) {
            	isCDB = conFlags[0];
            	isRoot = conFlags[1];
            }
        }
        if (isRoot && isCDBMigrateRequired(conn, installParams)) {
            processType = processCDBMigrate(conn, installParams, isRoot);
        } else {
            if (isCDB) {
                processType = getCdbPdbProcessingType(conn, installParams, isRoot);
            } else {
                processType = getNonCdbProcessingType(conn, installParams);
            }
        }
        return processType;
    }

    /**
     * Builds the container list with the cdb.upgrade listing rules, which throw for a container
     * that cannot be processed unless it is skipped or excluded. It fills each container's ORDS
     * state and then decides from one row: the root's when connected to the root, otherwise the
     * first entry in con_id order.
     */
    private String getCdbPdbProcessingType(Connection conn, Map<String, String> installParams, boolean isRoot) throws Exception {

    	Map<String, String[]> containers = getContainersToProcess(conn, installParams, "cdb.upgrade");

    	if (!NullOrEmpty.nullOrEmpty(containers)) {

            // Writes the version, install type, tablespaces and any error into each container's
            // array in place; mounted PDBs are opened only if pdb.open.asneeded was true during
            // listing.
            containersORDSVersion(conn, containers);

            // In cdb mode, we either get all containers to process
            // or we fail.
            String[] conValues = isRoot
                                 ?containers.get(CDB_ROOT)
                                 :containers.entrySet().iterator().next().getValue();

            String ordsStatus = conValues[CON_ORDS_INSTALL_TYPE_NDX];
            String schemaVersion = conValues[CON_ORDS_VERSION_NDX];
            String productVersion = installParams.get("product.version");

            LOG.fine("isRoot= " + isRoot + " ordsStatus=" + ordsStatus + " schemaVersion=" + schemaVersion + " productVersion=" + productVersion);

            // A lone common public user and the atp service type both go straight to
            // verifyUpgrade, which sorts every container into install or upgrade on its own. The
            // remaining branches compare versions. An empty version with type NONE means install,
            // and an older schema means upgrade. A schema newer than the product stops with an
            // error, and equal versions mean nothing to do.
            if (COMMON_USER.equals(ordsStatus)) {
                verifyUpgrade(conn, installParams, containers, isRoot);
            }
            else if ("atp".equals(installParams.get("service.type"))) {
            	verifyUpgrade(conn, installParams, containers, isRoot);
            }
            else if (isInstall(schemaVersion, ordsStatus)) {
            	// verify if it is an install
            	verifyInstall(conn, installParams, containers, isRoot);
            } else if (isUpgrade(schemaVersion, productVersion)){
            	// version changes, need to upgrade
            	verifyUpgrade(conn, installParams, containers, isRoot);

            } else if (isInvalidProductVersion(schemaVersion, productVersion)) {
            	installParams.put("installer", "skip");
            	throw new Exception(SetupMessages.format("ERR_MISMATCH_VERSIONS", productVersion, schemaVersion));
            } else {
                // same version
                if (isRoot) {
                	// At the root, equal versions still run verifyUpgrade, because other
                	// containers in the list may still need an install or an upgrade even though
                	// the root is current.
                	verifyUpgrade(conn, installParams, containers, isRoot);

                	// Nothing to do
                	if (NullOrEmpty.nullOrEmpty(installParams.get("installer"))) {
                		installParams.put("installer", "none");
                		installParams.put("schema.version", schemaVersion);
                	}
                } else {
                	// nothing to do
                	installParams.put("installer", "none");
                	installParams.put("schema.version", schemaVersion);
                }
            }
    	} else {
    		// An empty list, e.g. when every container was excluded or skipped, ends in
    		// installer=skip without an exception.
    		LOG.severe(SetupMessages.getString("ERR_CONTAINER_LIST_EMPTY"));
    		installParams.put("installer", "skip");
    	}
        return installParams.get("installer");
    }

    //
    // Note: This method assumes the connection is connecting to the root container.
    //
    private boolean isCDBMigrateRequired(Connection conn,
            Map<String, String> installParams) throws Exception {

        String dbVersion = getFullDBVersion(conn);

        // Prefix test on the full release text, e.g. 12.1.0.1.0 matches while 12.1.0.2.0 does not.
        if (dbVersion.startsWith("12.1.0.1.")) {
            installParams.put("cdb.common.schema", "true");
            return false;
        }

        // Throws for root install shapes it does not accept, so an inconsistent root stops the run
        // at this point.
        String rootInstall = getRootInstallInfo(conn, installParams);

        if (rootInstall.equals(ORDS_NOT_INSTALLED)) {
            return false;
        }

        if (rootInstall.equals(COMMON_USER)) {
            return false;
        }

        if (rootInstall.equals(COMMON_USER_COMMON_SCHEMA)) {
            //
            // We need to check the schema version before trying to export any data
            //
            String schemaVersion = installParams.get("schema.version");
            String productVersion = installParams.get("product.version");

            // schema.version was stored by getRootInstallInfo only for this shape, so the order of
            // the two calls matters; a root schema newer than the product aborts before any data
            // is exported.
            if (isInvalidProductVersion(schemaVersion, productVersion)) {
                installParams.put("installer", "skip");
                throw new Exception(SetupMessages.format("ERR_MISMATCH_VERSIONS", productVersion, schemaVersion));
            }
            // In silent mode an extra informational message announces the common-schema migrate;
            // interactive runs are told later by verifyMigrateCDB.
            boolean isSilentMode = InstallParams.simpleInstall(installParams);
            if (isSilentMode) {
                LOG.info(SetupMessages.getString("INFO_MIGRATE_COMMON_SCHEMA2"));
            }
            installParams.put("cdb.common.schema", "false");
            return true;
        }

        if (rootInstall.equals(UNKNOWN)) {
            installParams.put("installer", "skip");
            throw new Exception(SetupMessages.getString("ERR_ROOT_INSTALL"));
        }
        return false;
    }

    /**
     * Classifies the ORDS install in the connected container, expected to be the root, from
     * GET_ORDS_USER_INFO, whose five outputs are version, public user, schema and the two common
     * flags. No users gives NONE, and only a common public user gives COMMON_USER. Both users
     * common gives COMMON_USER_COMMON_SCHEMA and stores the version. A common schema without the
     * public user throws, and so does any other mix, such as local users.
     */
    private String getRootInstallInfo(Connection conn,
            Map<String, String> installParams) throws Exception {

        String rootInstallType = "UNKNOWN";
        CallableStatement callStmt = null;

        try {
            // The block reads ords_metadata.ords_version whenever ORDS_METADATA is present, so a
            // schema without that view surfaces here as a SQLException from execute.
            callStmt = conn.prepareCall(GET_ORDS_USER_INFO);
            callStmt.registerOutParameter(1, java.sql.Types.VARCHAR); // version
            callStmt.registerOutParameter(2, java.sql.Types.VARCHAR); // public_user
            callStmt.registerOutParameter(3, java.sql.Types.VARCHAR); // ords_user
            callStmt.registerOutParameter(4, java.sql.Types.VARCHAR); // common public user
            callStmt.registerOutParameter(5, java.sql.Types.VARCHAR); // common ords user
            callStmt.execute();

            String schemaVersion     = callStmt.getString(1);
            String pubUser           = callStmt.getString(2);
            String ordsSchema        = callStmt.getString(3);
            String commonPubUser     = callStmt.getString(4);
            String commonOrdsSchema  = callStmt.getString(5);

            LOG.fine("Root container ords install info: " +
                     " schemaVersion=" + schemaVersion +
                     " pubUser=" + pubUser +
                     " commonPubUser=" + commonPubUser +
                     " ordsSchema=" + ordsSchema +
                     " commonOrdsSchema=" + commonOrdsSchema );

            // Example: a public user with common flag NO and no schema matches none of the first
            // four tests and ends in the final else, throwing ERR_ROOT_INSTALL.
            if (NullOrEmpty.nullOrEmpty(ordsSchema) &&
                NullOrEmpty.nullOrEmpty(pubUser)) {
                rootInstallType = ORDS_NOT_INSTALLED;
            }
            else if (NullOrEmpty.nullOrEmpty(ordsSchema) &&
                     !NullOrEmpty.nullOrEmpty(pubUser) &&
                     YES.equals(commonPubUser)) {
                rootInstallType = COMMON_USER;

            }
            else if (!NullOrEmpty.nullOrEmpty(ordsSchema) &&
                     YES.equals(commonOrdsSchema) &&
                     !NullOrEmpty.nullOrEmpty(pubUser) &&
                     YES.equals(commonPubUser)) {
                rootInstallType = COMMON_USER_COMMON_SCHEMA;
                installParams.put("schema.version", schemaVersion);

            }
            else if (!NullOrEmpty.nullOrEmpty(ordsSchema) &&
                     YES.equals(commonOrdsSchema) &&
                     NullOrEmpty.nullOrEmpty(pubUser)) {
                // public user is not installed properly.
                throw new Exception(SetupMessages.getString("ERR_MISSING_PUBLIC_USER"));

            } else {
                throw new Exception(SetupMessages.getString("ERR_ROOT_INSTALL"));
            }

        } finally {
            Closeables.close(callStmt);
        }
        return rootInstallType;
    }

    //
    // The table returned from this method should have one entry.
    //
    private String getNonCdbProcessingType(Connection conn, Map<String, String> installParams)throws Exception {

        // The single NON_CDB pseudo-entry has no mode, so containersORDSVersion queries it in the
        // current session without switching containers.
        Map<String, String[]> nonCDBInfo = getNonCdbInfo();
        containersORDSVersion(conn, nonCDBInfo);

        String[] conValues = nonCDBInfo.entrySet().iterator().next().getValue();
        String ordsStatus = conValues[CON_ORDS_INSTALL_TYPE_NDX];
        String schemaVersion = conValues[CON_ORDS_VERSION_NDX];
        String productVersion = installParams.get("product.version");

        // Same version decision as the CDB path but without the COMMON_USER and atp shortcuts;
        // with isRoot false the verify steps ask no continue prompt, though tablespace prompts may
        // still appear.
        if (isInstall(schemaVersion, ordsStatus)) {
        	// verify if it is an install
        	verifyInstall(conn, installParams, nonCDBInfo, false);
        } else if (isUpgrade(schemaVersion, productVersion)){
        	// version changes, need to upgrade
        	verifyUpgrade(conn, installParams, nonCDBInfo, false);
        } else if (isInvalidProductVersion(schemaVersion, productVersion)) {
        	installParams.put("installer", "skip");
        	throw new Exception(SetupMessages.format("ERR_MISMATCH_VERSIONS", productVersion, schemaVersion));
        } else {
        	// nothing to do
        	installParams.put("installer", "none");
        	installParams.put("schema.version", schemaVersion);
        }

        return installParams.get("installer");
    }


    /**
     * Works through what the given connection can see, treating it as one pseudo-container, and
     * hands upgrade and migrate work to a second connection opened as a DBA. getContainerFlags is
     * not called here, so sessionUser stays null: the all_users loop is used and the tablespace
     * outputs stay empty. isRoot is assigned inside the migrate condition, and only when the
     * install type is COMMON_USER_COMMON_SCHEMA.
     */
    private String getProcessingTypePubUser(Connection conn, Map<String, String> installParams) throws Exception {

        int dbVersion = getDBVersion(conn);
        boolean isRoot = false;
        if (dbVersion < 11) {

            LOG.info(SetupMessages.getString("ERR_INVALID_DB_RELEASE"));
            installParams.put("installer", "skip");
            return "skip";
        }

        Map<String, String[]> pubUserInfo = getPublicUserInfo();
        containersORDSVersion(conn, pubUserInfo);

        // The pseudo-entry's key is ORDS_PUBLIC_USER; here it only appears in the log line below.
        String conName = pubUserInfo.entrySet().iterator().next().getKey();
        String[] conValues = pubUserInfo.get(conName);
        String ordsStatus = conValues[CON_ORDS_INSTALL_TYPE_NDX];
        String schemaVersion = conValues[CON_ORDS_VERSION_NDX];
        String productVersion = installParams.get("product.version");

        LOG.fine("getProcessingTypePubUser - con name=" + conName + " ordsStatus=" + ordsStatus + " schemaVersion=" + schemaVersion + " productVersion=" + productVersion);

        // A lone common public user and the atp service type are both re-examined container by
        // container through the DBA connection opened in retrieveUpgradeInfo.
        if (COMMON_USER.equals(ordsStatus)) {
            retrieveUpgradeInfo(installParams, dbVersion);
        }
        else if ("atp".equals(installParams.get("service.type"))) {
            retrieveUpgradeInfo(installParams, dbVersion);
        }
        else if (COMMON_USER_COMMON_SCHEMA.equals(ordsStatus)
                  && (isRoot = isCDBRoot(conn))
                  && isCDBMigrateRequired(conn, installParams)) {
            // Its return value is not needed: the decision is read back from installParams at the
            // end of this method.
            processCDBMigrate(installParams, isRoot);
        }
        else if (isInstall(schemaVersion, ordsStatus)) {
        	// An empty version with type NONE means neither user is visible through this
        	// connection; this path stops with an error instead of offering an install.
        	installParams.put("installer", "skip");
            throw new Exception(SetupMessages.getString("ERR_MD_EXISTS_VERSION_MISSING"));
        } else if (isUpgrade(schemaVersion, productVersion)){
        	// version changes, need to upgrade
        	retrieveUpgradeInfo(installParams,dbVersion);
        } else if (isInvalidProductVersion(schemaVersion, productVersion)) {
        	installParams.put("installer", "skip");
        	throw new Exception(SetupMessages.format("ERR_MISMATCH_VERSIONS", productVersion, schemaVersion));
        } else {
            // Reached when neither version is earlier than the other; an error that
            // containersORDSVersion recorded for the entry is logged and skips, and a clean entry
            // needs nothing.
            if (!NullOrEmpty.nullOrEmpty(conValues[CON_ERROR_MSG_NDX])) {
                LOG.warning(conValues[CON_ERROR_MSG_NDX]);
                installParams.put("installer", "skip");

            } else {
            	// nothing to do
            	installParams.put("installer", "none");
            	installParams.put("schema.version", schemaVersion);
            }
        }
        return installParams.get("installer");
    }

    /**
     * Opens its own DBA connection, with SchemaSetup prompting for credentials when needed, and
     * repeats the container listing and version gathering on it before verifyUpgrade; the
     * connection is closed in finally. dbVersion comes from the caller's connection.
     */
    private void retrieveUpgradeInfo(Map<String, String> installParams, int dbVersion) throws Exception {
        boolean isCDB = false;
        boolean isRoot = false;
        Connection conn = null;
        Console console = Console.console();
        try {
            conn = SchemaSetup.verifyDBAUserConnection(console, installParams, installParams.get("db.url"), true);

            // the method above will prompt for the connection
            // therefore we don't have to prompt again.
            if (!NullOrEmpty.nullOrEmpty(installParams.get("installer"))
                && installParams.get("installer").equals("skip")) {
                LOG.fine("Could not get username/password.");
                return;
            }
            // These flags also set sessionUser to the DBA session's user, which picks the PL/SQL
            // user loop for containersORDSVersion.
            if (dbVersion >= 12) {
                Boolean[] conFlags = getContainerFlags(conn);
                if (!NullOrEmpty.nullOrEmpty(conFlags)) {
                    isCDB = conFlags[0];
                    isRoot = conFlags[1];
                }
            }
            LOG.fine("isCDB=" + isCDB + " isRoot=" + isRoot);
            Map<String, String[]> containers = null;

            // A CDB uses the upgrade listing rules, so read-only or mounted PDBs raise
            // ERR_CON_REQ_READWRITE_UPGRADE unless they are skipped, excluded or opened as needed.
            if (isCDB) {
                containers = getContainersToProcess(conn, installParams, "upgrade");
            } else {
                containers = getNonCdbInfo();
            }
            if (!NullOrEmpty.nullOrEmpty(containers)) {
                containersORDSVersion(conn, containers);
                verifyUpgrade(conn, installParams, containers, isRoot);
            } else {
                LOG.fine("getContainersToProcess() - Does not contain any containers to process.");
            }
        } finally {
            Closeables.close(conn);
        }
    }

    /**
     * Prepares an uninstall list. Unlike the other paths, a SQLException while reading the ORDS
     * state is only logged, so the uninstall can still be offered with whatever state was read
     * before the failure.
     */
    private void retrieveUninstallContainers(Connection conn, Map<String, String> installParams) throws Exception {

        int dbVersion = getDBVersion(conn);

        if (dbVersion < 11) {

            LOG.info(SetupMessages.getString("ERR_INVALID_DB_RELEASE"));
            installParams.put("installer", "skip");
            return;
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
           containers = getContainersToProcess(conn, installParams, "uninstall");
        } else {
           containers = getNonCdbInfo();
        }

        if (!NullOrEmpty.nullOrEmpty(containers)) {

            // get ORDS versions
            try {
                containersORDSVersion(conn, containers);
            } catch (SQLException e) {
                LOG.fine(e.getLocalizedMessage());
            }

            // verify the uninstall
            verifyUninstall(conn, installParams, containers, isRoot);
        }
    }

    /**
     * Same container discovery as the uninstall path, but errors while gathering versions
     * propagate, and verifyValidate makes the decision.
     */
    private void retrieveValidateContainers(Connection conn, Map<String, String> installParams) throws Exception {

        int dbVersion = getDBVersion(conn);

        if (dbVersion < 11) {

            LOG.info(SetupMessages.getString("ERR_INVALID_DB_RELEASE"));
            installParams.put("installer", "skip");
            return;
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
           containers = getContainersToProcess(conn, installParams,"validate");
        } else {
           containers = getNonCdbInfo();
        }

        if (!NullOrEmpty.nullOrEmpty(containers)) {
            containersORDSVersion(conn, containers);
            verifyValidate(conn, installParams, containers, isRoot);
        }
    }

    private void retrieveCDBMigrateContainers(Connection conn,
            Map<String, String> installParams) throws Exception {

        String fullDbVerStr = getFullDBVersion(conn);

        if (NullOrEmpty.nullOrEmpty(fullDbVerStr)) {
            installParams.put("installer", "skip");
            LOG.info(SetupMessages.getString("ERR_GET_DB_VERSION"));
            return;
        }

        String tmpDbVerStr = fullDbVerStr.substring(0, fullDbVerStr.indexOf("."));
        int dbVersion = Integer.parseInt(tmpDbVerStr);
        // Example: 12.1.0.1.0 gives 12 but is refused by the prefix test, while 12.2.0.1.0 and
        // 19.3.0.0.0 pass.
        if (dbVersion > 11 && !fullDbVerStr.startsWith("12.1.0.1.")) {

            // Verify if we are connecting to the root container
            boolean isRoot = false;

            Boolean[] conFlags = getContainerFlags(conn);

            if (!NullOrEmpty.nullOrEmpty(conFlags)) {
                isRoot = conFlags[1];
                boolean isCDB = conFlags[0];

                if (isCDB) {
                    if  (!isRoot) {
                        installParams.put("installer", "skip");
                        LOG.info(SetupMessages.getString("ERR_MUST_CONNECT_ROOT"));
                        return;
                    }
                } else {
                    installParams.put("installer", "skip");
                    LOG.info(SetupMessages.getString("ERR_CDB_MIGRATE_NON_CDB"));
                    return;
                }

            } else {
                installParams.put("installer", "skip");
                LOG.info(SetupMessages.getString("ERR_GET_CDB_INFO"));
                return;
            }

            //
            // If restart option is true.
            //
            if (installParams.containsKey("restart.cdb.migrate")) {
                // restart.cdb.migrate=true resumes a migrate from the stored process lists instead
                // of starting over; false or a missing key falls through to a fresh check.
                boolean restart = Boolean.parseBoolean(installParams.get("restart.cdb.migrate"));
                if (restart) {
                    restartCDBMigrate(conn, installParams);
                    return;
                }
            }

            //
            // Check the root container
            //
            boolean migrate = false;
            String rootInstall = getRootInstallInfo(conn, installParams);
            if (rootInstall.equals(ORDS_NOT_INSTALLED)) {
                installParams.put("installer", "skip");
                LOG.info(SetupMessages.format(SetupMessages.getString("ERR_CANNOT_MIGRATE_CDB_MISSING"))); // ORDS not installed
            } else if (rootInstall.equals(COMMON_USER)) {
                installParams.put("installer", "skip");
                LOG.info(SetupMessages.getString("ERR_CDB_MIGRATE_OPTION"));
            } else if (rootInstall.equals(COMMON_USER_COMMON_SCHEMA)) {

                // The root's version, written by getRootInstallInfo for the common-schema shape
                // just before.
                String schemaVersion = installParams.get("schema.version");
                String productVersion = installParams.get("product.version");

                if (isInvalidProductVersion(schemaVersion, productVersion)) {
                    installParams.put("installer", "skip");
                    LOG.info(SetupMessages.format("ERR_MISMATCH_VERSIONS", productVersion, schemaVersion));
                } else {
                    migrate = true;
                }
            } else if (rootInstall.equals(UNKNOWN)) {
                installParams.put("installer", "skip");
                LOG.info(SetupMessages.getString("ERR_ROOT_INSTALL"));
            }

            // Only a common-schema root whose version is not newer than the product reaches
            // processCDBMigrate.
            if (migrate) {
                processCDBMigrate(conn, installParams, isRoot);
            }
        } else {
            installParams.put("installer", "skip");
            LOG.info(SetupMessages.getString("ERR_CDBMIGRATE_DB_VER")); // Database version does not support CDB migrate.

        }

    }

    /**
     * Opens a DBA connection for the migrate. A failed credential prompt leaves installer=skip and
     * returns null; the connection is closed in finally either way.
     */
    private String processCDBMigrate(Map<String, String> installParams,
            boolean isRoot) throws Exception {

        Connection conn = null;
        String processType = null;
        try {
            Console console = Console.console();
            conn = SchemaSetup.verifyDBAUserConnection(console, installParams, installParams.get("db.url"), true);
            // the method above will prompt for the connection
            // therefore we don't have to prompt again.
            if (!NullOrEmpty.nullOrEmpty(installParams.get("installer"))
                && installParams.get("installer").equals("skip")) {
                LOG.fine("Could not get username/password.");
            }else {
                processType = processCDBMigrate(conn, installParams, isRoot);
            }
        } finally {
            Closeables.close(conn);
        }
        return processType;
    }

    /**
     * Core migrate check. The session user is set to SYS whatever sys.user holds, so
     * getSqlOrdsVersion uses the dba_users loop that also returns each user's tablespaces, which
     * verifyMigrateCDB records. pdb.open.asneeded is forced to true for the listing, so read-only
     * and mounted PDBs are kept and mounted ones are opened for their query.
     */
    private String processCDBMigrate(Connection conn,
            Map<String, String> installParams, boolean isRoot) throws Exception {

        sessionUser = installParams.get("sys.user");
        if (NullOrEmpty.nullOrEmpty(sessionUser) || !sessionUser.equals("SYS")) {
            sessionUser = "SYS";
        }

        String origPdbOpenAsNeeded = null;
        if (installParams.containsKey("pdb.open.asneeded")) {
            origPdbOpenAsNeeded = installParams.get("pdb.open.asneeded");
        }
        // Forced true so that getContainersToProcess keeps read-only and mounted PDBs instead of
        // reporting them as errors.
        installParams.put("pdb.open.asneeded", "true");

        Map<String, String[]> containers = null;
        containers = getContainersToProcess(conn, installParams, "cdb.migrate");

        // The earlier value is put back only when it was non-empty; otherwise true stays in
        // installParams. The instance field set during listing stays true in either case.
        if (!NullOrEmpty.nullOrEmpty(origPdbOpenAsNeeded)) {
            installParams.put("pdb.open.asneeded", origPdbOpenAsNeeded);
        }

        if (!NullOrEmpty.nullOrEmpty(containers)) {
            containersORDSVersion(conn, containers);

            if (NullOrEmpty.nullOrEmpty(containers)) {
                installParams.put("installer", "skip");
                throw new Exception(SetupMessages.format(SetupMessages.getString("ERR_MIGRATE_CONTAINER_LIST_EMPTY")));
            }

            // The root must be in the list and not named in pdb.exclude, since its row holds the
            // version checked against the product before any container is migrated; a root without
            // ORDS, or with a newer schema, aborts.
            String[] conValues = containers.get(CDB_ROOT);
            String ordsStatus = conValues[CON_ORDS_INSTALL_TYPE_NDX];
            String schemaVersion = conValues[CON_ORDS_VERSION_NDX];
            String productVersion = installParams.get("product.version");

            if (isInstall(schemaVersion, ordsStatus)) {
                // root does not have ORDS install
                installParams.put("installer", "skip");
                throw new Exception(SetupMessages.format(SetupMessages.getString("ERR_CANNOT_MIGRATE_CDB_MISSING")));
            } else if (isInvalidProductVersion(schemaVersion, productVersion)) {
                installParams.put("installer", "skip");
                throw new Exception(SetupMessages.format("ERR_MISMATCH_VERSIONS", productVersion, schemaVersion));
            }
            verifyMigrateCDB(conn, installParams, containers, isRoot);
        }
        // A null or empty installer, e.g. after an empty container list, is reported as skip.
        String processType = installParams.get("installer");
        if (NullOrEmpty.nullOrEmpty(processType)) {
            processType = "skip";
        }
        return processType;
    }

    /**
     * Resumes an interrupted migrate. A container in container.process.list that is not in
     * container.completed.list repeats its recorded step. One that is also in the completed list
     * counts that step as done and moves to the next. Containers found in the database but absent
     * from the process list are ignored here.
     */
    private void restartCDBMigrate(Connection conn,
            Map<String, String> installParams) throws Exception {

        // The true flag fills conModeMap with every non-excluded container, so containers that
        // cannot be processed can still report their open mode below.
        Map<String, String[]> containers = getContainersToProcess(conn, installParams, "restart.only", true);

        // Both strings use the name^step^version form written by formatContainerInfo.
        Map<String, String[]> processList = getContainersProcessInfoStr(installParams.get("container.process.list"));
        Map<String, String[]> completedList = getContainersProcessInfoStr(installParams.get("container.completed.list"));

        Map<String, String[]> verifyConList = new LinkedHashMap<String, String[]>();

        // Iterates in the recorded order of the process list, which the LinkedHashMap from the
        // parser keeps.
        for (String conName : processList.keySet()) {
            String[] procValues = processList.get(conName);

            //
            // If completed list contain the container
            //
            if (completedList.containsKey(conName)) {
                String[] compValues = completedList.get(conName);
                procValues[VERSION_NDX] = compValues[VERSION_NDX]; // version could have changed.

                // Completed container, go to the next step
                String nextState = null;
                // Step transitions: the root goes upgrade, uninstall, done, and the seed goes
                // upgrade, uninstall, install, done. Other PDBs go upgrade, export.snapshot,
                // uninstall, install, import.snapshot, done. For example, PDB1 recorded at
                // export.snapshot and completed resumes at uninstall.
                String completedState = procValues[PROCESS_NDX];
                switch (completedState) {

                    case "upgrade" :
                        // The next step for pdbs and seed
                        if (conName.equals(CDB_ROOT) ||
                            conName.equals(PDB_SEED)) {
                            // Jump to the uninstall step
                            nextState = "uninstall";

                        } else {
                            nextState = "export.snapshot";
                        }
                        break;

                    case "export.snapshot" :
                        // The next step for all other containers
                        nextState = "uninstall";
                        break;

                    case "uninstall" :
                        if (conName.equals(CDB_ROOT)) {
                            nextState = "none";
                        } else {
                            nextState = "install";
                        }
                        break;

                    case "install" :
                        if (conName.equals(PDB_SEED)){
                            nextState = "none";
                        } else {
                            nextState = "import.snapshot";
                        }
                        break;

                    case "import.snapshot" :
                        if (conName.equals(CDB_ROOT)){
                            nextState = "none";
                        } else {
                            nextState = "none";
                        }
                        break;

                    default :
                        break;
                }
                // A step name outside the switch leaves nextState null; the container is warned
                // about and left out of the restart list.
                if (NullOrEmpty.nullOrEmpty(nextState)) {
                    LOG.warning("Cannot process container " + conName + " because the completed state is unknown: " + completedState);
                    continue;
                }
                // Finished containers are dropped from the restart list.
                if ("none".equals(nextState)) {
                    continue;
                }
                procValues[0] = nextState;
            }

            // A fresh array per container: id, mode, restricted flag and type come from the
            // current listing, and the step and version come from the process list.
            String[] info = new String[CON_TOTAL_SIZE];

            if (containers.containsKey(conName)) {
                // container is valid
                String[] conValues = containers.get(conName);
                info[CON_ID_NDX] = conValues[CON_ID_NDX];
                info[CON_MODE_NDX] = conValues[CON_MODE_NDX];
                info[CON_RESTRICTED_NDX] = conValues[CON_RESTRICTED_NDX];
                info[CON_DB_TYPE_NDX] = conValues[CON_DB_TYPE_NDX];
                info[CON_PROCESS_TYPE_NDX] = procValues[PROCESS_NDX];
                info[CON_ORDS_VERSION_NDX] = procValues[VERSION_NDX];
            } else {
                // container is invalid
                String msgKey = conName.equals(CDB_ROOT) ? "CON_ROOT_MSG" : "CON_PDB_MSG";
                String msg = "";
                // A container in conModeMap exists in the database but was not processable; that
                // same listing array is reused to carry the error text. A container not in
                // conModeMap is reported as missing.
                if (conModeMap.containsKey(conName)) {
                    info = conModeMap.get(conName);
                    msg = SetupMessages.format("CON_MODE_ERR", info[CON_MODE_NDX], procValues[PROCESS_NDX], conName);
                } else {
                    msg = SetupMessages.format("CON_MISSING_ERR", procValues[PROCESS_NDX], conName);
                }
                info[CON_ERROR_MSG_NDX] = SetupMessages.format(msgKey, msg);
                info[CON_PROCESS_TYPE_NDX] = UNKNOWN;
            }
            // Invalid containers stay in the list with process type UNKNOWN and an error message,
            // which verifyRestartCDBMigrate reports instead of migrating them.
            verifyConList.put(conName, info);
        }
        if (!NullOrEmpty.nullOrEmpty(verifyConList)) {
            verifyRestartCDBMigrate(conn, installParams, verifyConList);
        }
    }

    /**
     * Resumes an interrupted CDB install or upgrade. It needs container.process.list and a
     * connection to CDB$ROOT of a CDB at release 12 or later. A non-CDB or a release 11 database
     * raises ERR_RESTART_NON_CDB, and a PDB connection raises ERR_RESTART_CONN_ROOT.
     */
    private void restartProcessContainers(Connection conn, Map<String, String> installParams) throws Exception {

    	if (!installParams.containsKey("container.process.list")) {
    		throw new Exception(SetupMessages.format("ERR_RESTART_MISSING_PROPERTY", "container.process.list"));
    	}

        int dbVersion = getDBVersion(conn);

        if (dbVersion < 11) {

            LOG.info(SetupMessages.getString("ERR_INVALID_DB_RELEASE"));
            installParams.put("installer", "skip");
            return;
        }

        boolean isCDB = false;
        boolean isRoot = false;

        if (dbVersion >= 12) {
            Boolean[] conFlags = getContainerFlags(conn);
            if (!NullOrEmpty.nullOrEmpty(conFlags)) {
                isCDB = conFlags[0];
                isRoot = conFlags[1];
                if (!isCDB) {
                    throw new IOException(SetupMessages.getString("ERR_RESTART_NON_CDB"));
                } else if (!isRoot) {
                    throw new IOException(SetupMessages.getString("ERR_RESTART_CONN_ROOT"));
                }
            }

            // Listing uses the restart rules and records every non-excluded container's row in
            // conModeMap for the invalid-container messages below.
            Map<String, String[]> containers = getContainersToProcess(conn, installParams, "restart.only", true);
            Map<String, String[]> processList = getContainersProcessInfoStr(installParams.get("container.process.list"));
            Map<String, String[]> completedList = getContainersProcessInfoStr(installParams.get("container.completed.list"));


            Map<String, String[]> verifyConList = new LinkedHashMap<String, String[]>();

            // Entries also in the completed list take their version from it; all others are
            // repeated with the step and version recorded in the process list.
            for (String conName : processList.keySet()) {
                String[] procValues = processList.get(conName);

                //
                // If completed list contain the container
                //
                if (completedList.containsKey(conName)) {
                    String[] compValues = completedList.get(conName);
                    procValues[VERSION_NDX] = compValues[VERSION_NDX]; // version could have changed.
                    if (procValues[0].equals("install")) {
                        // A completed install continues as an upgrade
                        procValues[0] = "upgrade";
                    }
                }

                String[] info = new String[CON_TOTAL_SIZE];

                // Rows still processable carry the id, mode and restricted flag from the live
                // listing, so the prompt shows each container's current open mode.
                if (containers.containsKey(conName)) {
                    // container is valid
                    String[] conValues = containers.get(conName);
                    info[CON_ID_NDX] = conValues[CON_ID_NDX];
                    info[CON_MODE_NDX] = conValues[CON_MODE_NDX];
                    info[CON_RESTRICTED_NDX] = conValues[CON_RESTRICTED_NDX];
                    info[CON_DB_TYPE_NDX] = conValues[CON_DB_TYPE_NDX];
                    info[CON_PROCESS_TYPE_NDX] = procValues[PROCESS_NDX];
                    info[CON_ORDS_VERSION_NDX] = procValues[VERSION_NDX];
                    verifyConList.put(conName, info);
                } else {
                    // container is invalid
                    String msgKey = conName.equals(CDB_ROOT) ? "CON_ROOT_MSG" : "CON_PDB_MSG";
                    String msg = "";
                    // Same invalid-container handling as restartCDBMigrate: the listing row is
                    // reused when the container is known, else a missing-container message is
                    // built.
                    if (conModeMap.containsKey(conName)) {
                        info = conModeMap.get(conName);
                        msg = SetupMessages.format("CON_MODE_ERR", info[CON_MODE_NDX], procValues[PROCESS_NDX], conName);
                    } else {
                        msg = SetupMessages.format("CON_MISSING_ERR", procValues[PROCESS_NDX], conName);
                    }
                    info[CON_ERROR_MSG_NDX] = SetupMessages.format(msgKey, msg);
                   	info[CON_PROCESS_TYPE_NDX] = UNKNOWN;
                    verifyConList.put(conName, info);
                }
            }

            // Containers that were not on the list and found for the first time.
            for (String conName : containers.keySet()) {
                // A container in the database but not in the process list cannot be resumed; it is
                // marked UNKNOWN with a message so that verifyRestart reports it without
                // processing it.
                if (!processList.containsKey(conName)) {
                    String[] conValues = containers.get(conName);
                    String[] info = new String[CON_TOTAL_SIZE];
                    info[CON_ID_NDX] = conValues[CON_ID_NDX];
                    info[CON_MODE_NDX] = conValues[CON_MODE_NDX];
                    info[CON_RESTRICTED_NDX] = conValues[CON_RESTRICTED_NDX];
                    info[CON_PROCESS_TYPE_NDX] = UNKNOWN;
                    String msgKey = conName.equals(CDB_ROOT) ? "CON_ROOT_MSG" : "CON_PDB_MSG";
                    info[CON_ERROR_MSG_NDX] = SetupMessages.format(msgKey, conName, SetupMessages.getString("CON_MISSING_IN_PROPERTY"));
                    info[CON_PROCESS_TYPE_NDX] = UNKNOWN;
                    verifyConList.put(conName, info);
                }
            }
            if (!NullOrEmpty.nullOrEmpty(verifyConList)) {
               verifyRestart(conn, installParams, verifyConList, isRoot);
            }
        } else {
	        // Release 11 reaches this branch and is refused as a non-CDB.
	        throw new IOException(SetupMessages.getString("ERR_RESTART_NON_CDB"));
        }
    }

    // example str = "container.1^install^null|container.2^install^null|container.3^upgrade^1.0"
    private Map<String, String[]> getContainersProcessInfoStr(String containersStr) throws Exception {

        // LinkedHashMap keeps the order of the string, so containers are resumed in their recorded
        // order; a repeated name replaces the earlier entry.
        Map<String, String[]> containers = new LinkedHashMap<String, String[]>();
        LOG.fine("containersStr: " + containersStr);

        if (!NullOrEmpty.nullOrEmpty(containersStr)) {
            String conSeparator = "\\^";
            String conDelimiter = "\\|";

            // For instance CDB$ROOT^upgrade^1.0|PDB1^install^null yields CDB$ROOT with [upgrade,
            // 1.0] and PDB1 with [install, '']. Each entry needs three ^ fields, since info[2] is
            // read without a length check.
            String[] containerLst = containersStr.split(conDelimiter);
            for (String container : containerLst) {
                String[] info = container.split(conSeparator);
                String name = info[0];
                String[] conInfo = new String[2];
                conInfo[PROCESS_NDX] = info[1];
                if (!info[2].equals(NULL_STR)) {
                    conInfo[VERSION_NDX] = info[2];
                } else {
                    conInfo[VERSION_NDX] = "";
                }
                LOG.fine(" name = " + name + " conInfo[PROCESS_NDX] = " + conInfo[PROCESS_NDX] + " conInfo[VERSION_NDX] = " + conInfo[VERSION_NDX] );
                containers.put(name, conInfo);
            }
        }

        LOG.fine("Total containers: " + containers.size());
        return containers;
    }

    /**
     * Checks the listed containers before an install. A container with a recorded error or an
     * existing ORDS install blocks the whole run with installer=skip. Otherwise the method chooses
     * cdb.install at the root after a continue prompt, or install elsewhere. It settles the
     * tablespaces and stores containers.info with one install entry per container that has no
     * ORDS.
     */
    private void verifyInstall(Connection conn, Map<String, String> installParams,
    		Map<String, String[]> containers, boolean isRoot) throws Exception {

    	boolean isCommonSchema = false;
        if (isRoot) {
            installParams.put("cdb.root", "true"); // flag for processing root
            String dbVersion = getFullDBVersion(conn);
            if (dbVersion.startsWith("12.1.0.1.")) {
                installParams.put("cdb.common.schema", "true");
                isCommonSchema = true;
            } else if (installParams.containsKey("cdb.common.schema")){
                installParams.remove("cdb.common.schema");
            }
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
            // dbName is cleared at each step and set only for a non-root install entry, so after
            // the loop it names the last container only when that container needs an install.
            dbName = null;
            if (!NullOrEmpty.nullOrEmpty(conErrorMsg)) {
                errMsg.append(conErrorMsg).append("\n");
                continue;
            }

            if (isInstall(version, installStatus)) {
            	if (conInfo.length() > 0) {
                    conInfo.append("|");
                }
            	conInfo.append(formatContainerInfo(containerName, "install", version));

            	// At the root each entry gets a summary line; the root's line speaks of creating
            	// common users unless the common-schema option applies, and a note is added when
            	// the container is read-only or mounted.
            	if (isRoot) {
            		installMsg.append(getContainerInstallMsg(containerName, installParams.get("product.version")
            		                                         , !isCommonSchema))
            		                                 .append(" ")
            		          .append(getContainerModeMsg(mode, restricted))
            		          .append("\n");
            	} else {
                    installMsg.append(containerName);
                    dbName = containerName;
            	}
            } else if (isOrdsInstalled(version, installStatus)) {
                errMsg.append(SetupMessages.format("CON_PDB_MSG", containerName, SetupMessages.format("CON_ORDS_EXISTS", version))).append("\n");
            }
        }

        // One bad container stops the install for all; e.g. a PDB that already holds a version is
        // listed with CON_ORDS_EXISTS.
        if (errMsg.length() > 0) {
            installParams.put("installer", "skip");
            LOG.console(SetupMessages.format("ERR_CDB_INSTALL_PDB_EXISTS", errMsg.toString()));
            return;
        }

        // Outside the root, a PDB install also needs the root's ORDS state to allow it;
        // allowToProcessORDSInPDB switches the session to the root and back to perform that check.
        if (conInfo.length() > 0) {
        	LOG.fine("conInfo :" + conInfo.toString());

            // if root does not contain ords, then do not process any pdbs
            if (!isRoot &&
                dbType.equals(PDB) &&
                !allowToProcessORDSInPDB(conn, dbName, installParams.get("product.version"), "install")) {
                installParams.put("installer", "skip");
                LOG.info(SetupMessages.format("ERR_ROOT_CONTAINS_ORDS", installMsg.toString()));
                return;
            }

            boolean install = true;
        	if (isRoot) {
        	    String msgKey = isCommonSchema
                                ? "CDB_INSTALL_COMMON_OBJS"
                                : "CDB_INSTALL_COMMON_USERS";
                LOG.console(SetupMessages.format(msgKey, installMsg.toString()));
        	    // In silent mode the answer can come from rest.services.ords.add instead of a
        	    // console prompt.
        	    install = requestToContinue(installParams, "PROMPT_CDB_INSTALL");

        	}
        	// Tablespaces are settled before containers.info is stored, and an empty
        	// schema.version marks a fresh install.
        	if (install) {
                // get a list of the tablespaces
                containerTablespaces(conn, installParams, containers);
        	    installParams.put("containers.info", conInfo.toString());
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
     * Sorts each container into install (no ORDS), upgrade (older schema) or an error (newer
     * schema); a root holding only the common public user is left out. With the atp service type,
     * containers already at the product version are also recorded in current.containers.info as
     * name^type^version. Any error skips the whole run. No work gives installer=none; otherwise it
     * is cdb.upgrade at the root after a prompt, or upgrade elsewhere.
     */
    private void verifyUpgrade(Connection conn, Map<String, String> installParams,
    		Map<String, String[]> containers, boolean isRoot) throws Exception {

        StringBuilder errMsg = new StringBuilder();
        StringBuilder upgradeMsg = new StringBuilder();
        StringBuilder conInfo = new StringBuilder();
        // The atp service type switches on recording of containers that need neither install nor
        // upgrade.
        boolean isReporting = "atp".equals(installParams.get("service.type"));
        StringBuilder rptInfo = new StringBuilder();

        if (isRoot) {
            installParams.put("cdb.root", "true"); // flag for processing root
        }

        String productVersion = installParams.get("product.version");
        String schemaVersion = null;
        String installStatus = null;
        String dbType = null;
        String dbName = null;
        // Counted only at the root: PDB installs and upgrades of any container, used to pick the
        // prompt wording below.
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
        	dbName = containerName;

            LOG.fine("verifyUpgrade(), conName=" + containerName + " schemaVersion=" + schemaVersion + " installStatus=" + installStatus);

            if (!NullOrEmpty.nullOrEmpty(conErrorMsg)) {
                errMsg.append(conErrorMsg).append("\n");
                continue;
            }
            else if (CDB_ROOT.equals(containerName) && COMMON_USER.equals(installStatus)){
            	// A root holding only the common public user has no schema to upgrade, so it is
            	// not added to containers.info.
            	continue;
            }
        	else if (isInstall(schemaVersion, installStatus)) {
        	    if (conInfo.length() > 0) {
                    conInfo.append("|");
                }
        	    conInfo.append(formatContainerInfo(containerName, "install", schemaVersion));
                // Only PDB installs at the root are counted and described; the install entry
                // itself is added to containers.info regardless.
                if (isRoot && dbType.equals(PDB)) {
                    pdbInstallCount++;
                    upgradeMsg.append(getContainerInstallMsg(containerName, productVersion, false))
                              .append(getContainerModeMsg(mode, restricted))
                              .append("\n");
                }
        	} else if (isUpgrade(schemaVersion, productVersion)) {
        	    if (conInfo.length() > 0) {
                    conInfo.append("|");
                }
        	    conInfo.append(formatContainerInfo(containerName, "upgrade", schemaVersion));
        	    upgradeCount++;
        	    if (isRoot) {
                    upgradeMsg.append(getContainerUpgradeMsg(containerName, productVersion, schemaVersion))
                              .append(" ")
                              .append(getContainerModeMsg(mode, restricted))
                              .append("\n");
        	    } else {
        	        upgradeMsg.append(containerName);
        	    }
        	} else if (isInvalidProductVersion(schemaVersion, productVersion)) {
                errMsg.append(SetupMessages.format(conKey, containerName, SetupMessages.format("ERR_PDB_MISMATCH_VERSION", productVersion, schemaVersion))).append("\n");
        	} else if (isReporting) {
        	    if (rptInfo.length() > 0) {
                    rptInfo.append("|");
                }
        	    rptInfo.append(formatContainerInfo(containerName, installStatus, schemaVersion));
        	}
        }

        // A single error line, such as one PDB with a newer schema, skips the upgrade for every
        // container.
        if (errMsg.length() > 0) {
            installParams.put("installer", "skip");
            LOG.info(SetupMessages.format("ERR_CDB_INSTALL_PDB_EXISTS", errMsg.toString()));
            return;
        }

        if (conInfo.length() > 0) {

        	LOG.fine("verifyUpgrade - conInfo :" + conInfo.toString());

        	if (isReporting) {
        	    LOG.fine("\nverifyUpgrade - rptInfo :" + rptInfo.toString());
        	}

            // if root is not install, then do not process Pdbs that are install
            if (!isRoot &&
                dbType.equals(PDB) &&
                !allowToProcessORDSInPDB(conn, dbName, installParams.get("product.version"), "upgrade")) {
                // Non-root PDB work also needs the root's permission; dbType and dbName hold the
                // values of the last container in the loop.
                installParams.put("installer", "skip");
                LOG.info(SetupMessages.format("ERR_UPGRADE_ROOT_CONTAINS_ORDS", upgradeMsg.toString()));
                return;
            }

        	boolean upgrade = true;
        	if (isRoot) {
        	    String msg = SetupMessages.format("CDB_UPGRADE_COMMON_OBJS", upgradeMsg.toString());
        	    LOG.console(msg);

        	    String msgKey = null;
        	    // Example: two PDB installs and no upgrades use PROMPT_CDB_INSTALL, and one
        	    // upgrade with no installs uses PROMPT_CDB_UPGRADE; any other mix, including both
        	    // counts at zero, uses PROMPT_CDB_INSTALL_UPG.
        	    if (pdbInstallCount > 0 && upgradeCount == 0) {
        	        msgKey = "PROMPT_CDB_INSTALL";
        	    } else if (upgradeCount > 0 && pdbInstallCount == 0) {
        	        msgKey = "PROMPT_CDB_UPGRADE";
        	    } else {
        	        msgKey = "PROMPT_CDB_INSTALL_UPG";
        	    }
            	upgrade = requestToContinue(installParams, msgKey);
        	}
        	if (upgrade) {
                // New PDB installs copy the root users' tablespaces unless database defaults
                // apply, so this path asks no tablespace questions.
                if (!useDbDefaultTablespaces(installParams) && pdbInstallCount > 0) {
                    retrieveRootTablespaces(conn, installParams);
                }
        	    installParams.put("containers.info", conInfo.toString());
        	    installParams.put("current.containers.info", rptInfo.toString());

        	    if (isRoot) {
        	        installParams.put("installer", "cdb.upgrade");
        	        installParams.put("schema.version", "");
        	    } else {
        	        installParams.put("installer", "upgrade");
        	        // The non-root path passes on the container's current version; at the root the
        	        // versions travel per container in containers.info instead.
        	        installParams.put("schema.version", schemaVersion); // need the version for upgrade
        	    }
        	} else {
        	    installParams.put("installer", "skip");
        	}
    	} else {
    	    // Nothing to install or upgrade, so installer becomes none after the message that the
    	    // schema is current.
    	    LOG.console(SetupMessages.format("VERIFY_SCHEMA_COMPLETED", installParams.get("product.version")));
    	    installParams.put("installer", "none");
    	}
    }

    /**
     * Lists every container for uninstall whatever its state; recorded errors are printed and do
     * not stop it. At the root the run becomes cdb.uninstall after a prompt. Elsewhere it becomes
     * uninstall, and for a PDB cdb.install=true is set when the root holds either ORDS user.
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

            // Errors are collected, but the container is still listed below, unlike in the install
            // and upgrade checks.
            if (!NullOrEmpty.nullOrEmpty(conErrorMsg)) {
                errMsg.append(conErrorMsg).append("\n");
            }
            // Each entry carries the container's version, or null when none was read.
            if (conInfo.length() > 0) {
                conInfo.append("|");
            }
            conInfo.append(formatContainerInfo(containerName, "uninstall", version));
            if (isRoot) {
                uninstallMsg.append(getContainerUninstallMsg("CON_UNINSTALL", containerName, version))
                            .append(" ")
                            .append(getContainerModeMsg(mode, restricted))
                            .append("\n");
            }
        }

        // Errors are printed only; they do not change the installer value.
        if (errMsg.length() > 0) {
            LOG.console(errMsg.toString());
        }

        if (conInfo.length() > 0) {
            LOG.fine("conInfo :" + conInfo.toString());

            boolean uninstall = true;
            if (isRoot) {
                LOG.console(SetupMessages.format("CDB_UNINSTALL_COMMON_OBJS", uninstallMsg.toString()));
                uninstall = requestToContinue(installParams, "PROMPT_CDB_UNINSTALL");

            }
            if (uninstall) {
                installParams.put("containers.info", conInfo.toString());
                installParams.put("schema.version", "");

                if (isRoot) {
                    installParams.put("installer", "cdb.uninstall");
                } else {
                    installParams.put("installer", "uninstall");

                    //
                    // Is root installed or not.
                    // CDB install=true means I need to uninstall common users
                    // CDB install=false means I need to drop the PDBs objs only.
                    if (dbType.equals(PDB) &&
                        isOrdsInstalledRootContainer(conn, name)) {
                        // name is the last container of the loop; isOrdsInstalledRootContainer
                        // switches to the root and back to that PDB.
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
     * Builds the restart summary from the list prepared by restartProcessContainers. Entries with
     * errors are left out, and the rest keep their step and version. A confirmed restart always
     * sets installer to cdb.upgrade. If every entry had an error, only the errors are printed and
     * installer=skip.
     */
    private void verifyRestart(Connection conn, Map<String, String> installParams,
            Map<String, String[]> containers, boolean isRoot) throws Exception {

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
                continue;
            }
            if (conInfo.length() > 0) {
                conInfo.append("|");
            }
            conInfo.append(formatContainerInfo(containerName, processType, schemaVersion));
            // Only install and upgrade steps get a summary line; other step names still go into
            // containers.info.
            if (processType.equals("install")) {
                restartMsg.append(getContainerInstallMsg(containerName, productVersion, false))
                          .append(getContainerModeMsg(mode, restricted))
                          .append("\n");
            } else if (processType.equals("upgrade")) {
                restartMsg.append(getContainerUpgradeMsg(containerName, productVersion, schemaVersion))
                          .append(" ")
                          .append(getContainerModeMsg(mode, restricted))
                          .append("\n");
            }
        }
        if (conInfo.length() > 0) {
            String conInfoStr = conInfo.toString();
            LOG.fine("conInfo :" + conInfo.toString());

            boolean restart = true;
            LOG.console(SetupMessages.format("CDB_RESTART_COMMON_OBJS", restartMsg.toString()));

            String msgKey = null;
            // Substring test on the joined list: when both words appear, the install-and-upgrade
            // prompt is used, otherwise the upgrade prompt.
            if (conInfoStr.contains("install") && conInfoStr.contains("upgrade")) {
                msgKey = "PROMPT_CDB_INSTALL_UPG";
            } else {
                msgKey = "PROMPT_CDB_UPGRADE";
            }
            restart = requestToContinue(installParams, msgKey);
            if (restart) {
               installParams.put("containers.info", conInfoStr);
               installParams.put("schema.version", "");
               installParams.put("installer", "cdb.upgrade");
            } else {
               installParams.put("installer", "skip");
            }
        } else {
            if (errMsg.length() > 0) {
                LOG.console(SetupMessages.format("CDB_RESTART_ERR_COMMON_OBJS", errMsg.toString()));
            }
            installParams.put("installer", "skip");
        }
    }

    /**
     * Migrate counterpart of verifyRestart: each error-free entry keeps its step, e.g.
     * PDB1^uninstall^1.0, and a confirmed restart sets installer=cdb.migrate.
     */
    private void verifyRestartCDBMigrate(Connection conn,
            Map<String, String> installParams,
            Map<String, String[]> containers) throws Exception {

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
                continue;
            }
            if (conInfo.length() > 0) {
                conInfo.append("|");
            }
            conInfo.append(formatContainerInfo(containerName, processType, schemaVersion));

            // Every line uses the migrate wording with the entry's version, whatever step it
            // resumes at.
            restartMsg.append(getContainerMsg("CON_MIGRATE_CDB", containerName, schemaVersion))
                      .append(" ")
                      .append(getContainerModeMsg(mode, restricted))
                      .append("\n");

        }
        if (conInfo.length() > 0) {
            String conInfoStr = conInfo.toString();
            LOG.fine("conInfo :" + conInfo.toString());

            String msg = SetupMessages.format("CDB_RESTART_MIGRATE_COMMON_CON", restartMsg.toString());
            LOG.console(msg);
            boolean restart = requestToContinue(installParams, "PROMPT_CDB_MIGRATE");
            if (restart) {
               installParams.put("containers.info", conInfoStr);
               installParams.put("schema.version", "");
               installParams.put("installer", "cdb.migrate");
            } else {
               installParams.put("installer", "skip");
            }
        } else {
            if (errMsg.length() > 0) {
                LOG.console(SetupMessages.format("CDB_RESTART_ERR_COMMON_CON", errMsg.toString()));
            }
            installParams.put("installer", "skip");
        }
    }

    /**
     * Validates that the ORDS installs match the product release. Entries whose release equals the
     * product's, as compared by sameVersionJuilianDay, are listed for validate. An older or newer
     * schema, or a recorded error, adds to the error text, and any error skips the run.
     */
    private void verifyValidate(Connection conn, Map<String, String> installParams,
    		Map<String, String[]> containers, boolean isRoot) throws Exception {

        StringBuilder errMsg = new StringBuilder();
        StringBuilder validateMsg = new StringBuilder();
        StringBuilder conInfo = new StringBuilder();

        String productVersion = installParams.get("product.version");
    	String name = null;
    	String dbType = null;
    	String schemaVersion = null;
    	String installStatus = null;
    	String msg = null;

        for (String containerName : containers.keySet()) {
            String[] values = containers.get(containerName);
        	String mode = values[CON_MODE_NDX];
        	String restricted = values[CON_RESTRICTED_NDX];
            String conErrorMsg = values[CON_ERROR_MSG_NDX];
            String conKey = containerName.equals(CDB_ROOT) ? "CON_ROOT_MSG" : "CON_PDB_MSG";
            name = containerName;
        	dbType = values[CON_DB_TYPE_NDX];
        	schemaVersion = values[CON_ORDS_VERSION_NDX];
        	installStatus = values[CON_ORDS_INSTALL_TYPE_NDX];

            LOG.fine("verifyValidate(), conName=" + containerName + " schemaVersion=" + schemaVersion + " installStatus=" + installStatus);

            if (!NullOrEmpty.nullOrEmpty(conErrorMsg)) {
                errMsg.append(conErrorMsg).append("\n");
                continue;
            }
            else if (CDB_ROOT.equals(containerName) && COMMON_USER.equals(installStatus) || ORDS_NOT_INSTALLED.equals(installStatus)){
            	// && binds tighter than ||, so this skips a root holding only the common public
            	// user and also any container, root or PDB, where neither ORDS user exists.
            	continue;
            }
        	else if (sameVersionJuilianDay(productVersion, schemaVersion)) {
    			if (conInfo.length() > 0) {
                    conInfo.append("|");
                }
    			conInfo.append(formatContainerInfo(containerName, "validate", schemaVersion));
    			if (isRoot) {
    				validateMsg.append(getContainerMsg("CON_VALIDATE", containerName, schemaVersion))
    				.append(" ")
    				.append(getContainerModeMsg(mode, restricted))
    				.append("\n");
    			}
        	} else if (isInstall(schemaVersion, installStatus)) {
        		msg = SetupMessages.getString("CON_ORDS_NOT_EXIST");
        		if (!NullOrEmpty.nullOrEmpty(mode)) {
        		    // Missing ORDS
        			msg = SetupMessages.format(conKey, containerName, msg);
        		}
                errMsg.append(msg).append("\n");
        	} else if (isUpgrade(schemaVersion, productVersion)) {
        		msg = SetupMessages.format("CON_VERSION_INVALID", productVersion, schemaVersion);
        		// NON_CDB and ORDS_PUBLIC_USER pseudo-entries have no mode, so their messages are
        		// not prefixed with a container name.
        		if (!NullOrEmpty.nullOrEmpty(mode)) {
        		    msg = SetupMessages.format(conKey, containerName, msg);
        		}
                errMsg.append(msg).append("\n");
        	} else if (isInvalidProductVersion(schemaVersion, productVersion)) {
        		msg = SetupMessages.format("CON_VERSION_INVALID", productVersion, schemaVersion);
        		if (!NullOrEmpty.nullOrEmpty(mode)) {
        		    msg = SetupMessages.format(conKey, containerName, msg);
        		}
                errMsg.append(msg).append("\n");
        	}
        }


        // Any error skips the whole validate, with a CDB heading at the root and a plain heading
        // elsewhere.
        if (errMsg.length() > 0) {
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

            // if root does not contain ords, then do not process any pdbs
            if (!isRoot &&
                dbType.equals(PDB) &&
                !allowToProcessORDSInPDB(conn, name, productVersion, "validate")) {
                // A PDB is validated on its own only if the root check allows it; name is the last
                // container of the loop.
                installParams.put("installer", "skip");
                LOG.info(SetupMessages.format("ERR_ROOT_CONTAINS_ORDS_VALIDATE", name));
                return;
            }
        	// The root shows the per-container summary and asks to continue; elsewhere a fixed
        	// message is shown and no prompt is asked.
        	String validateDesc = isRoot
        			              ? SetupMessages.format("CDB_VALIDATE_COMMON_OBJS", validateMsg.toString())
        		                  : SetupMessages.getString("VALIDATE_MSG");

        	LOG.console(validateDesc);

            boolean validate = true;
        	if (isRoot) {
        	    validate = requestToContinue(installParams, "PROMPT_CDB_VALIDATE");
        	}

        	if (validate) {
        	    installParams.put("containers.info", conInfo.toString());

        	    if (isRoot) {
        	        installParams.put("installer", "cdb.validate");
        	        installParams.put("schema.version", "");
        	    } else {
        	        installParams.put("installer", "validate");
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
     * Plans a CDB migrate step for each container. Same-release PDBs are exported first, while the
     * root and seed go straight to uninstall. Containers without ORDS get install and older ones
     * upgrade. container.schema.tablespaces records name^default^temp for each planned container.
     * Declining the prompt throws an InstallerException with ERR_MIGRATE_REQUIRED.
     */
    private void verifyMigrateCDB(Connection conn, Map<String, String> installParams,
    		Map<String, String[]> containers, boolean isRoot) throws Exception {

        StringBuilder errMsg = new StringBuilder();
        StringBuilder migrateMsg = new StringBuilder();
        StringBuilder conInfo = new StringBuilder();
        StringBuilder conTbs = new StringBuilder();

        String productVersion = installParams.get("product.version");
        String schemaVersion = null;
        String installStatus = null;

        for (String containerName : containers.keySet()) {
            String[] values = containers.get(containerName);
        	String mode = values[CON_MODE_NDX];
        	String restricted = values[CON_RESTRICTED_NDX];
            String conErrorMsg = values[CON_ERROR_MSG_NDX];
            String conKey = containerName.equals(CDB_ROOT) ? "CON_ROOT_MSG" : "CON_PDB_MSG";
            // These slots are filled only when the version SQL ran with the SYS user loop, which
            // processCDBMigrate arranges by setting sessionUser.
            String schemaDefTbs = values[CON_SCHEMA_DEF_TBS_NDX];
            String schemaTempTbs = values[CON_SCHEMA_TMP_TBS_NDX];
        	schemaVersion = values[CON_ORDS_VERSION_NDX];
        	installStatus = values[CON_ORDS_INSTALL_TYPE_NDX];

            if (!NullOrEmpty.nullOrEmpty(conErrorMsg)) {
                errMsg.append(conErrorMsg).append("\n");
                continue;
            }
        	// Same release as the product: the first step is export.snapshot or uninstall as split
        	// below, and the summary line uses the migrate wording.
        	if (sameVersionJuilianDay(productVersion, schemaVersion)) {
    			if (conInfo.length() > 0) {
                    conInfo.append("|");
                }
    			// Export the pdbs other than the seed
    			if (!containerName.equals(CDB_ROOT) && !containerName.equals(PDB_SEED)) {
    				conInfo.append(formatContainerInfo(containerName, "export.snapshot", schemaVersion));
    			} else {
	                // root and seed go straight to the uninstall step
	                conInfo.append(formatContainerInfo(containerName, "uninstall", schemaVersion));
    			}

                // conTbs and conInfo grow in step, one entry per planned container and in the same
                // order.
                if (conTbs.length() > 0) {
                    conTbs.append("|");
                }
    			conTbs.append(formatContainerInfo(containerName, schemaDefTbs, schemaTempTbs));
    			migrateMsg.append(getContainerMsg("CON_MIGRATE_CDB", containerName, productVersion))
    			.append(" ")
    			.append(getContainerModeMsg(mode, restricted))
    			.append("\n");

        	} else if (isInstall(schemaVersion, installStatus)) {
        	    if (conInfo.length() > 0) {
                    conInfo.append("|");
                }
        	    conInfo.append(formatContainerInfo(containerName, "install", schemaVersion));
                if (conTbs.length() > 0) {
                    conTbs.append("|");
                }
                conTbs.append(formatContainerInfo(containerName, schemaDefTbs, schemaTempTbs));
                // The root gets the migrate wording even when it needs an install; PDBs get the
                // install wording.
                if (containerName.equals(CDB_ROOT)) {
                   migrateMsg.append(getContainerMsg("CON_MIGRATE_CDB", containerName, productVersion))
                             .append(" ")
                             .append(getContainerModeMsg(mode, restricted))
                             .append("\n");
                } else {
                   migrateMsg.append(getContainerInstallMsg(containerName, productVersion, false))
                             .append(getContainerModeMsg(mode, restricted))
                             .append("\n");
                }
        	} else if (isUpgrade(schemaVersion, productVersion)) {
        	    if (conInfo.length() > 0) {
                    conInfo.append("|");
                }
        	    conInfo.append(formatContainerInfo(containerName, "upgrade", schemaVersion));
                if (conTbs.length() > 0) {
                    conTbs.append("|");
                }
                conTbs.append(formatContainerInfo(containerName, schemaDefTbs, schemaTempTbs));
                if (containerName.equals(CDB_ROOT)) {
                    migrateMsg.append(getContainerMsg("CON_MIGRATE_CDB", containerName, productVersion))
                              .append(" ")
                              .append(getContainerModeMsg(mode, restricted))
                              .append("\n");
                } else {
                    migrateMsg.append(getContainerUpgradeMigrateMsg(containerName, productVersion, schemaVersion))
                              .append(" ")
                              .append(getContainerModeMsg(mode, restricted))
                              .append("\n");
                }
        	} else if (isInvalidProductVersion(schemaVersion, productVersion)) {
                errMsg.append(SetupMessages.format(conKey, containerName, SetupMessages.format("ERR_PDB_MISMATCH_VERSION", productVersion, schemaVersion))).append("\n");
        	}
        }

        // Any recorded error or newer schema stops the whole migrate before anything is stored.
        if (errMsg.length() > 0) {
            installParams.put("installer", "skip");
            LOG.info(SetupMessages.format("ERR_CDB_INSTALL_PDB_EXISTS", errMsg.toString()));
            return;
        }

        if (conInfo.length() > 0) {

            LOG.fine("conInfo :" + conInfo.toString());
        	boolean migrate = true;

            if (isRoot) {
        	    String msg = SetupMessages.format("CDB_UPGRADE_COMMON_OBJS", migrateMsg.toString());
               	LOG.console(msg);
               	migrate = requestToContinue(installParams, "PROMPT_CDB_MIGRATE");
        	}
        	// At a non-root connection migrate stays true and no prompt is asked.
        	if (!migrate) {
                installParams.put("installer", "skip");
                throw new InstallerException(SetupMessages.format("ERR_MIGRATE_REQUIRED", installParams.get("product.version")));
        	} else {
        	    installParams.put("containers.info", conInfo.toString());
        	    // installer is set only at the root; elsewhere it keeps whatever value it already
        	    // had.
        	    installParams.put("container.schema.tablespaces", conTbs.toString());

        	    if (isRoot) {
        	        installParams.put("installer", "cdb.migrate");
        	        installParams.put("schema.version", "");
        	    }
        	}
        } else if (!isRoot) {
            // A non-root call with nothing planned skips; a root call with nothing planned leaves
            // installer untouched, which processCDBMigrate reports as skip when it is empty.
            installParams.put("installer", "skip");
        }
    }

    /**
     * True only for an empty version together with type NONE; e.g. ('', NONE) is an install, while
     * ('', UNKNOWN) and (null, null) are not.
     */
    private boolean isInstall(String version, String ordsInstallType) {
    	return NullOrEmpty.nullOrEmpty(version) &&
    	       !NullOrEmpty.nullOrEmpty(ordsInstallType) &&
    	       ordsInstallType.equals(ORDS_NOT_INSTALLED);
    }

    /**
     * Calls VersionFormat.isEarlierVersion with the schema version first, so a schema older than
     * the product means an upgrade.
     */
    private boolean isUpgrade(String schemaVersion, String productVersion) throws Exception {
    	if (VersionFormat.isEarlierVersion(schemaVersion, productVersion)) {
    		return true;
    	}
    	return false;
    }

    /**
     * Arguments are reversed from isUpgrade: this is true when the product version is the earlier
     * one, meaning the database schema is newer than this product.
     */
    private boolean isInvalidProductVersion(String schemaVersion, String productVersion) throws Exception {
    	if (VersionFormat.isEarlierVersion(productVersion, schemaVersion)) {
    		return true;
    	}
    	return false;
    }

    /**
     * COMMON_USER counts as installed even without a version; because && binds tighter than ||,
     * the non-empty version test applies only to the other three types.
     */
    private boolean isOrdsInstalled(String version, String installStatus) {
    	return installStatus.equals(COMMON_USER) ||
    			!NullOrEmpty.nullOrEmpty(version) && (installStatus.equals(COMMON_USER_COMMON_SCHEMA) ||
    			                                      installStatus.equals(COMMON_USER_LOCAL_SCHEMA) ||
    			                                      installStatus.equals(LOCAL_USER_LOCAL_SCHEMA));
    }

    /**
     * Asks whether to continue. In silent mode a stored rest.services.ords.add of true or false
     * answers directly; any other value, or interactive mode, falls through to the console. Answer
     * 1 continues, and the answer is saved under the same key. Without a console the method throws
     * ERR_NO_CONSOLE_ADVANCED; an empty message key throws ERR_PROMPT_MISSING.
     */
    private boolean requestToContinue(Map<String, String> installParams, String msgKey) throws Exception {

        boolean isSilentMode = InstallParams.simpleInstall(installParams);
        // Both conditions are needed: outside silent mode a stored answer is ignored and the
        // console is asked again.
        if (isSilentMode &&
            installParams.containsKey("rest.services.ords.add")) {
            // Silent mode
            String isInstall = installParams.get("rest.services.ords.add");

            if (!NullOrEmpty.nullOrEmpty(isInstall)) {
                if (isInstall.equals("true")) {
                    return true;
                } else if (isInstall.equals("false")) {
                    return false;
                }
            }
        }
    	if (NullOrEmpty.nullOrEmpty(msgKey)) {
    		throw new InstallerException(SetupMessages.getString("ERR_PROMPT_MISSING"));
    	}
    	Console console = Console.console();
    	if (console != null) {
    		// The shared static prompt has its message key replaced before each use, e.g.
    		// PROMPT_CDB_UPGRADE.
    		PROMPT_CDB_PDB_PROCESSING.setMessageKey(msgKey);
    	    String choice = PROMPT_CDB_PDB_PROCESSING.prompt(console);

    	    if ("1".equals(choice)) {
                installParams.put("rest.services.ords.add", "true");
    	        return true;
    	    }
            installParams.put("rest.services.ords.add", "false");
    	    return false;
    	} else {
    		throw new InstallerException(SetupMessages.getString("ERR_NO_CONSOLE_ADVANCED"));
    	}
    }

    /**
     * Get the containers to process, leaving out the excluded ones.
     */
    private Map<String, String[]> getContainersToProcess(Connection conn, Map<String, String> installParams, String processType)
    throws Exception {
        // Without conModeMap; only the restart paths ask for that map.
        return getContainersToProcess(conn, installParams, processType, false);
    }

    /**
     * Lists the containers to act on, in con_id order, dropping pdb.exclude names first. READ
     * WRITE and MIGRATE rows are kept. READ ONLY rows are kept with pdb.open.asneeded or when
     * named in pdb.open.readwrite, and MOUNTED rows only with pdb.open.asneeded. Other READ ONLY
     * or MOUNTED rows are errors unless pdb.skip.readonly or pdb.skip.closed is true. Any error
     * sets installer=skip and throws with a message chosen by processType.
     */
    private Map<String, String[]> getContainersToProcess(Connection conn
            , Map<String, String> installParams, String processType, boolean createConModeMap)
    throws Exception {

        // Kept in the field because containersORDSVersion reads it later to decide whether mounted
        // PDBs are opened; reset to false first, so a missing parameter means false.
        pdbOpenAsNeeded = false;
        if (installParams.containsKey("pdb.open.asneeded")) {
            pdbOpenAsNeeded = Boolean.valueOf(installParams.get("pdb.open.asneeded"));
        }

        // If pdb.open.asneeded=true, then skip all of these options
        boolean skipReadOnly = false;
        boolean skipClosed = false;
        Set<String> pdbsOpenReadWrite = null;

        // With open-as-needed on, the skip flags and the read-write list are ignored and
        // pdbsOpenReadWrite stays null.
        if (!pdbOpenAsNeeded) {
            if (installParams.containsKey("pdb.skip.readonly")) {
                skipReadOnly  = Boolean.valueOf(installParams.get("pdb.skip.readonly"));
            }
            if (installParams.containsKey("pdb.skip.closed")) {
                skipClosed = Boolean.valueOf(installParams.get("pdb.skip.closed"));
            }

            pdbsOpenReadWrite = getPdbsOpenReadWrite(installParams.get("pdb.open.readwrite"));
        }
        // Exclusion applies to the root as well, and excluded containers are also kept out of
        // conModeMap.
        Set<String> pdbsExclude = extractPdbs(installParams.get("pdb.exclude"));

        Map<String, String[]> containers = getContainersInfo(conn, ALL_CONTAINERS_INFO_SQL); // Includes the mounted pdb
        if (NullOrEmpty.nullOrEmpty(containers)) {
            // This is not possible. v$containers is always populated.
            throw new Exception(SetupMessages.getString("ERR_CON_INFO_MISSING"));
        }

        Map<String, String[]> processContainers = new LinkedHashMap<String, String[]>();
        StringBuilder errMsg = new StringBuilder();

        // A new map for each listing, so rows from an earlier listing on this instance do not
        // remain.
        if (createConModeMap) {
            conModeMap = new HashMap<String, String[]>();
        }
        for (String name : containers.keySet()) {
            String[] values = containers.get(name);
            String mode = values[CON_MODE_NDX];
            String conKeyMsg = name.equals(CDB_ROOT) ? "CON_ROOT_MSG" : "CON_PDB_MSG";

            // skip the containers to be excluded
            if (pdbsExclude.contains(name)) {
                continue;
            }

            // This map contains all containers + mode
            if (createConModeMap) {
                conModeMap.put(name, values);
            }

            // A mode matching none of the four branches is dropped without an error.
            if (mode.equals(READ_WRITE)) {
                processContainers.put(name, values);
            }else if (mode.equals(READ_ONLY)) {

                // Example: with pdb.open.readwrite=pdb1, a READ ONLY PDB1 is kept, while a READ
                // ONLY PDB2 is an error unless pdb.skip.readonly=true.
                if (pdbOpenAsNeeded ||
                    (!NullOrEmpty.nullOrEmpty(pdbsOpenReadWrite) && pdbsOpenReadWrite.contains(name))) {
                    processContainers.put(name, values);
                    continue;
                }
                if (!skipReadOnly) {
                    errMsg.append(SetupMessages.format(conKeyMsg, name, mode)).append("\n");
                }
            }else if (mode.equals(MOUNTED)) {

                // Mounted PDBs are kept only when they will be opened as needed; the read-write
                // list does not apply to them.
                if (pdbOpenAsNeeded) {
                    processContainers.put(name, values);
                    continue;
                }

                if (!skipClosed) {
                    errMsg.append(SetupMessages.format(conKeyMsg,
                                                       name,
                                                       mode))
                          .append("\n");
                }
            } else if (mode.equals("MIGRATE")) {
                processContainers.put(name, values);
            }
        }

        // Each processType maps to its own message key, and an unmatched value uses the upgrade
        // key.
        if (errMsg.length() != 0) {
            installParams.put("installer", "skip");
            String msgKey = null;
            if ("install".equals(processType)) {
               msgKey = "ERR_CON_REQ_READWRITE_INSTALL";

            } else if ("upgrade".equals(processType)) {
               msgKey = "ERR_CON_REQ_READWRITE_UPGRADE";

            } else if ("cdb.upgrade".equals(processType)) {
                msgKey = "ERR_CON_REQ_READWRITE_CDB_UPGRADE";

            } else if ("validate".equals(processType)) {
                msgKey = "ERR_CON_REQ_READWRITE_VALIDATE";

            } else if ("uninstall".equals(processType)) {
                msgKey = "ERR_CON_REQ_READWRITE_UNINSTALL";

            } else if ("restart.only".equals(processType)) {
                msgKey = "ERR_CON_REQ_READWRITE_RESTART";

            } else if ("cdb.migrate".equals(processType)) {
                msgKey = "ERR_CON_REQ_READWRITE_MIGRATE";

            } else {
                //default is upgrade
                msgKey = "ERR_CON_REQ_READWRITE_UPGRADE";
            }

    		throw new Exception(SetupMessages.format(msgKey, errMsg.toString()));
    	}
        return processContainers;
    }

    /**
     * Settles the four tablespace parameters before an install unless database defaults apply
     * (atp, or all four set to -DEFAULT). A silent install with all four empty switches them all
     * to -DEFAULT. Otherwise each value is validated or prompted for: the schema's default and
     * temporary first, then the public user's.
     */
    private void containerTablespaces(Connection conn, Map<String, String> installParams, Map<String, String[]> containers)
                                      throws Exception {
        boolean isSilentInstall = InstallParams.simpleInstall(installParams);
        if (!useDbDefaultTablespaces(installParams)) {
            if (isSilentInstall &&
                NullOrEmpty.nullOrEmpty(installParams.get("schema.tablespace.default")) &&
                NullOrEmpty.nullOrEmpty(installParams.get("schema.tablespace.temp")) &&
                NullOrEmpty.nullOrEmpty(installParams.get("user.tablespace.default")) &&
                NullOrEmpty.nullOrEmpty(installParams.get("user.tablespace.temp"))) {

                // When all tablespace attributes are empty,
                // automatically assign default tablespaces.
                // This is only for silent installs.
                installParams.put("schema.tablespace.default", "-DEFAULT");
                installParams.put("schema.tablespace.temp", "-DEFAULT");
                installParams.put("user.tablespace.default", "-DEFAULT");
                installParams.put("user.tablespace.temp", "-DEFAULT");

            } else {
                Console console = Console.console();

                //
                // Prompt the user for schema tablespace
                //
                promptTablespace(console,
                                 conn,
                                 installParams,
                                 containers,
                                 "schema.tablespace.default",
                                 SYSAUX_TBS,
                                 "ORDS_METADATA",
                                 false);

                promptTablespace(console,
                                 conn,
                                 installParams,
                                 containers,
                                 "schema.tablespace.temp",
                                 TEMP_TBS,
                                 "ORDS_METADATA",
                                 true);

                //
                // Prompt the user for public user tablespace
                //
                String defTbsSchema = installParams.get("schema.tablespace.default");
                String defTbsPublic = installParams.get("user.tablespace.default");
                // The public user's tablespace is prompted for unless, in silent mode, it is
                // already set and equal to the schema's ignoring case; e.g. a silent run with both
                // set to SYSAUX skips this call.
                if (NullOrEmpty.nullOrEmpty(defTbsPublic) ||
                    !defTbsPublic.equalsIgnoreCase(defTbsSchema) ||
                    !isSilentInstall) {
                    promptTablespace(console,
                                     conn,
                                     installParams,
                                     containers,
                                     "user.tablespace.default",
                                     SYSAUX_TBS,
                                     "ORDS_PUBLIC_USER",
                                     false);
                }

                String tmpTbsSchema = installParams.get("schema.tablespace.temp");
                String tmpTbsPublic = installParams.get("user.tablespace.temp");
                if (NullOrEmpty.nullOrEmpty(tmpTbsPublic) ||
                    !tmpTbsPublic.equalsIgnoreCase(tmpTbsSchema) ||
                    !isSilentInstall) {
                    promptTablespace(console,
                            conn,
                            installParams,
                            containers,
                            "user.tablespace.temp",
                            TEMP_TBS,
                            "ORDS_PUBLIC_USER",
                            true);
                }
            }
        }
    }

    /*
     * Prompt for tablespace
     */
    private void promptTablespace(Console console, Connection conn, Map<String, String> installParams,
                Map<String, String[]> containers,
                String tbsTypeKey,
                String tbsDefaultValue,
                String msgUserName,
                boolean isTempTbs)
               throws Exception {

        // Checks a given value against the processed containers, and in silent mode a valid value
        // is accepted as it stands. Without a console it throws: a missing or invalid value in
        // silent mode, ERR_NO_CONSOLE_ADVANCED otherwise. With a console, the valid given value,
        // or else the built-in default (SYSAUX or TEMP) when valid, becomes the offered default.
        // Answers are then read until one is valid or MAX_TRIES fail.
        boolean isSilentMode = InstallParams.simpleInstall(installParams);

        // Get the tablespace name
        String tbsName = null;
        boolean isValid = false;
        // The given value is upper-cased before checking, so sysaux is checked as SYSAUX.
        if (!NullOrEmpty.nullOrEmpty(installParams.get(tbsTypeKey))) {
            tbsName = installParams.get(tbsTypeKey).toUpperCase();
            boolean showMsg = true;
            if (tbsName.equals(USERS_TBS) &&
                tbsTypeKey.equals("user.tablespace.default") &&
                msgUserName.equals("ORDS_PUBLIC_USER")) {
                // USERS as the public user's default tablespace is checked without showing a message.
                showMsg = false;
            }
            isValid = isValidTablespace(conn, containers, tbsName, isTempTbs, showMsg);
            if (isSilentMode && isValid) {
              // During silent mode
              return;
            }
        }

        if (console == null) {
           if (isSilentMode) {
              if (tbsName == null) {
                 throw new Exception(SetupMessages.format("ERR_MISSING_VALUE_SIMPLE", tbsTypeKey));
              } else {
                 throw new Exception(SetupMessages.format("ERR_INVALID_TBS_PARAMFILE", tbsTypeKey, tbsName));
              }
           } else {
               throw new Exception(SetupMessages.getString("ERR_NO_CONSOLE_ADVANCED"));
           }

        } else {

            // check default tablespace
            if (!isValid && (tbsName == null || !tbsName.equals(tbsDefaultValue))) {
                // Example: a given value that fails and is not SYSAUX is replaced by SYSAUX and
                // checked quietly; if SYSAUX also fails, tbsName becomes null and no default is
                // offered.
                tbsName = tbsDefaultValue;
                isValid = isValidTablespace(conn, containers, tbsName, isTempTbs, false);
            }

            if (isValid) {
                if (isTempTbs) {
                   // Both prompts are static and shared, so their default is set right before each
                   // prompt call.
                   PROMPT_TEMP_TABLESPACE.setDefaultValue(tbsName);
                } else {
                   PROMPT_DEFAULT_TABLESPACE.setDefaultValue(tbsName);
                }

            } else {
        	    // set to null
            	tbsName = null;
            }
            // default tablespace set
            boolean valid = false;
            int maxTries = 0;
            String tbsValue = null;
            // At most MAX_TRIES (10) failed answers; after the tenth failure the loop ends and the
            // error below is thrown.
            while(!valid && maxTries < MAX_TRIES){
                // prompt for default tablespace
                if (isTempTbs) {
                    tbsValue = PROMPT_TEMP_TABLESPACE.prompt(console, msgUserName);
                } else {
                    tbsValue = PROMPT_DEFAULT_TABLESPACE.prompt(console, msgUserName);
                }

                // Accepting the offered default needs no recheck; any other answer is validated
                // with messages shown, and only failed answers count toward the limit.
                if (tbsName != null && tbsValue.equals(tbsName)) {
                   valid = true;

                } else {
                    // verify the tablespace
                    valid = isValidTablespace(conn, containers, tbsValue, isTempTbs, true);
                }

                if (!valid) {
                   maxTries++;
                }
            }
            if (valid) {
                // The accepted answer is stored as typed; a given value was upper-cased only for
                // checking.
                installParams.put(tbsTypeKey, tbsValue);
            } else {
                String msgKey = isTempTbs
                                ?"ERR_MAX_EXCEEDED_TEMP_TBS"
                                :"ERR_MAX_EXCEEDED_DEFAULT_TBS";
                throw new Exception(SetupMessages.format(msgKey, msgUserName));
            }
        }
    }

    /**
     * A list containing CDB$ROOT means a CDB, which is checked container by container; any other
     * list, including a PDB connection without the root, uses the single-database queries in the
     * current session.
     */
    private boolean isValidTablespace (Connection conn, Map<String, String[]> containers, String tbsName, boolean isTempTbs, boolean showMsg) throws Exception {

        if (containers.containsKey(CDB_ROOT)) {
            // cdb
            return isValidContainerTablespace(conn, containers, tbsName, isTempTbs, showMsg);
        }
        // non-cdb
        return isValidTablespace(conn, tbsName, isTempTbs, showMsg);
    }

    // Validate the tablespaces for non cdb databases.
    private boolean isValidTablespace(Connection conn, String tbsName, boolean isTempTbs, boolean showMsg) throws Exception{
        String errMsg = null;
        String invalidTbsName = null;

        // A default tablespace name is first refused if it is a temporary tablespace; then
        // existence is checked with the query for its kind. Failures log at info when showMsg is
        // set and at fine otherwise.
        if (!isTempTbs) {
           // try to validate that it is not a temp file
           invalidTbsName = tablespaceQuery(conn, tbsName, TEMP_TBS_SQL);
           if (!NullOrEmpty.nullOrEmpty(invalidTbsName)) {
               errMsg = SetupMessages.format("ERR_DEF_TBS_INVALID", tbsName);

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

        // check whether tablespace exists.
        String sql = isTempTbs ? TEMP_TBS_SQL : DEF_TBS_SQL;
        String tbsNameExist = tablespaceQuery(conn, tbsName, sql);

        if (NullOrEmpty.nullOrEmpty(tbsNameExist)) {
            String msgKey = isTempTbs
                            ?"ERR_TABLESPACE_TEMP_MISSING"
                            : "ERR_TABLESPACE_DEFAULT_MISSING";
            errMsg = SetupMessages.format(msgKey, tbsName);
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
     * Per-container version of the check: it collects the names of failing containers and keeps
     * only those being processed. For a default tablespace, containers where the name is temporary
     * fail first, then containers lacking the tablespace. Example: processing CDB$ROOT and PDB1
     * with the tablespace missing only in PDB1 fails, naming PDB1.
     */
    private boolean isValidContainerTablespace(Connection conn, Map<String, String[]> containers, String tbsName, boolean isTempTbs, boolean showMsg) throws Exception{

        String errMsg = null;
        List<String> consTbsInvalid = null;

        if (!isTempTbs) {
           // try to validate that it is not a temp file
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

        // check whether tablespace exists.
        String sql = isTempTbs ? CON_TEMP_TBS_NOT_EXIST_SQL : CON_DEF_TBS_NOT_EXIST_SQL;
        consTbsInvalid = containerTablespaceQuery(conn, tbsName, sql);

        if (!consTbsInvalid.isEmpty()) {
            String msgKey = isTempTbs
                            ?"ERR_CON_TABLESPACE_TEMP_MISSING"
                            : "ERR_CON_TABLESPACE_DEF_MISSING";
            errMsg = checkInvalidTableSpace(containers, consTbsInvalid, isTempTbs, msgKey, tbsName);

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
     * Returns null when none of the failing containers is being processed, which callers read as
     * valid; e.g. a failure only in an excluded PDB is ignored.
     */
    private String checkInvalidTableSpace(Map<String, String[]> containers,  List<String> consTbsInvalid, boolean isTempTbs, String errMsgKey, String tbsName) {
        StringBuilder errMsg = new StringBuilder();
        for (String name : consTbsInvalid) {
            // Only containers being processed are reported
            if (containers.containsKey(name)) {
        	   errMsg.append(' ').append(name);
            }
        }
        String msg = null;
        if (errMsg.length() > 0) {
           msg = SetupMessages.format(errMsgKey, tbsName, errMsg.toString());
        }
        return msg;
    }

    /**
     * Collects the name column of every row; an empty list means no container failed.
     */
    private List<String> containerTablespaceQuery(Connection conn, String tblspaceName, String sql) throws Exception {
    	List<String> containers = new ArrayList<String>();
    	PreparedStatement stmt = null;
    	ResultSet rs = null;

    	try {
    		stmt = conn.prepareStatement(sql);
    		stmt.setString(1, tblspaceName);
    		rs = stmt.executeQuery();

    		while(rs.next()) {
    			containers.add(rs.getString("name"));
    		}
    	} finally{
    		Closeables.close(rs, stmt);
    	}
    	return containers;
    }

    /**
     * Returns the first tablespace_name, or null when the query finds nothing.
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
    	} finally{
    		Closeables.close(rs, stmt);
    	}
    	return tbsName;
    }

    /**
     * Copies the root users' tablespaces into the four tablespace parameters, replacing any given
     * values; a user that is not found leaves its two parameters unchanged.
     */
    private void retrieveRootTablespaces(Connection conn,
                    Map<String, String> installParams) throws Exception {

    	PreparedStatement stmt = null;
    	ResultSet rs = null;

    	try {
    		stmt = conn.prepareStatement(ROOT_TBS_SQL);
    		rs = stmt.executeQuery();

    		while(rs.next()) {
        	   String username = rs.getString("username");
        	   String defaultTbs =  rs.getString("default_tablespace");
        	   String tempTbs =  rs.getString("temporary_tablespace");

        	   // Rows are matched by exact user name, and any other row is ignored.
        	   if (username.equals("ORDS_METADATA")) {
        	      installParams.put("schema.tablespace.default", defaultTbs);
        	      installParams.put("schema.tablespace.temp", tempTbs);
        	   } else if (username.equals("ORDS_PUBLIC_USER")) {
        	      installParams.put("user.tablespace.default", defaultTbs);
        	      installParams.put("user.tablespace.temp", tempTbs);
        	   }
    		}
    	} finally{
    		Closeables.close(rs, stmt);
    	}
    }


    /*
     * Returns true for ATP or when all tablespace params are set to -DEFAULT.
     */
    private boolean useDbDefaultTablespaces(Map<String, String> installParams) {

        // The atp service type always uses database defaults; otherwise all four must be exactly
        // -DEFAULT, as containerTablespaces sets for silent installs.
        if ("atp".equals(installParams.get("service.type"))) {
            return true;
        }

        if ("-DEFAULT".equals(installParams.get("schema.tablespace.default")) &&
            "-DEFAULT".equals(installParams.get("schema.tablespace.temp")) &&
            "-DEFAULT".equals(installParams.get("user.tablespace.default")) &&
            "-DEFAULT".equals(installParams.get("user.tablespace.temp"))) {

            return true;
        }
        return false;
    }

    //
    // Retrieve information specific to the PDBs and Root containers.
    //
    private void containersORDSVersion(Connection conn, Map<String, String[]> containers) throws Exception {

        // More than one container means the session must switch into each one; a single entry
        // (non-CDB, one PDB or the public-user pseudo-entry) is queried where the session already
        // is.
        boolean useAlterStmt = containers.size() > 1;
        StringBuilder errMsg = new StringBuilder();
        Statement alterStmt = null;
        String openedPdb = null;
        CallableStatement callStmt = null;

        // Progress dots go to the console when one exists; nothing is printed otherwise.
        Console console = Console.console();

        if (console != null) {
            console.format("%n%s", SetupMessages.getString("RETRIEVE_INFO"));
        }
        try {
        	if (useAlterStmt) {
        		alterStmt = ((OracleConnection) conn).createStatement();
        	}
            // The SQL text depends on sessionUser, so getContainerFlags or processCDBMigrate must
            // set it first; a null user selects the all_users loop.
            callStmt = conn.prepareCall(getSqlOrdsVersion());
            LOG.fine("\n" + getSqlOrdsVersion() + "\n");
            for (String containerName : containers.keySet()) {
                String[] values = containers.get(containerName);
                String mode = values[CON_MODE_NDX];
                if (console != null) {
                   console.format(".");
                }
                // Mounted containers are skipped unless pdb.open.asneeded turned the field on;
                // then, with several containers, each one is opened read write restricted from the
                // root, queried and closed again.
                boolean processClosedPdb = !NullOrEmpty.nullOrEmpty(mode) &&
                                            mode.equals("MOUNTED") &&
                                            pdbOpenAsNeeded;

                if (!NullOrEmpty.nullOrEmpty(mode) &&
                     mode.equals("MOUNTED")        &&
                     !processClosedPdb) {
                    continue;
                }

                // Privilege is required to switch container
                if (useAlterStmt &&
                    processClosedPdb) {
                    // alter pluggable database is issued from the root, so the session switches
                    // there before opening the PDB.
                    alterStmt.executeUpdate("alter session set container = CDB$ROOT");
                    alterStmt.executeUpdate(ALTER_PLUGGABLE_DATABASE + containerName + OPEN_READ_WRITE_RESTRICTED);
                    // openedPdb lets the finally block close the PDB if something fails before the
                    // close further down.
                    openedPdb = containerName;
                }

                if (useAlterStmt) {
                    alterStmt.executeUpdate("alter session set container = " + containerName);
                }

                // The thirteen out parameters are registered again for every execution, in the
                // positional order of the PL/SQL assignments.
                callStmt.registerOutParameter(1, java.sql.Types.VARCHAR); // version
                callStmt.registerOutParameter(2, java.sql.Types.INTEGER); // error number
                callStmt.registerOutParameter(3, java.sql.Types.INTEGER); // total ORDS users found in the container.
                callStmt.registerOutParameter(4, java.sql.Types.INTEGER); // version view exists
                callStmt.registerOutParameter(5, java.sql.Types.INTEGER); // origin_con_id of the version view
                callStmt.registerOutParameter(6, java.sql.Types.VARCHAR); // ords schema found in the container
                callStmt.registerOutParameter(7, java.sql.Types.VARCHAR); // public user found in the container
                callStmt.registerOutParameter(8, java.sql.Types.VARCHAR); // ords common user flag
                callStmt.registerOutParameter(9, java.sql.Types.VARCHAR); // public common user flag
                callStmt.registerOutParameter(10, java.sql.Types.VARCHAR); // default ords schema tablespace
                callStmt.registerOutParameter(11, java.sql.Types.VARCHAR); // temp ords schema tablespace
                callStmt.registerOutParameter(12, java.sql.Types.VARCHAR); // default ords public user tablespace
                callStmt.registerOutParameter(13, java.sql.Types.VARCHAR); // temp ords public user tablespace
                callStmt.execute();

                String version = callStmt.getString(1);
                int errNum = callStmt.getInt(2);
                int versionViewExists = callStmt.getInt(4);
                String ordsSchema = callStmt.getString(6);
                String pubUser = callStmt.getString(7);
                String commonOrdsSchema = callStmt.getString(8);
                String commonPubUser = callStmt.getString(9);
                String schemaDefTbs = callStmt.getString(10);
                String schemaTmpTbs = callStmt.getString(11);
                String pubUserDefTbs = callStmt.getString(12);
                String pubUserTmpTbs = callStmt.getString(13);

                LOG.fine("containerName: " + containerName +
                		" version: " + version +
                		" ordsSchema: " + ordsSchema +
                		" ordsPubUser: " + pubUser +
                		" commonSchema: " + commonOrdsSchema +
                		" commonPubUser: " + commonPubUser +
                		" versionViewExists: " + versionViewExists +
                		" errNum:" + errNum);

                // Missing values are stored as '' so later checks and comparisons see an empty
                // string rather than null.
                values[CON_ORDS_VERSION_NDX] = NullOrEmpty.nullOrEmpty(version) ? "" : version;
                values[CON_SCHEMA_DEF_TBS_NDX] = NullOrEmpty.nullOrEmpty(schemaDefTbs) ? "" :schemaDefTbs;
                values[CON_SCHEMA_TMP_TBS_NDX] = NullOrEmpty.nullOrEmpty(schemaTmpTbs) ? "" : schemaTmpTbs;
                values[CON_PUB_USER_DEF_TBS_NDX] = NullOrEmpty.nullOrEmpty(pubUserDefTbs) ? "" : pubUserDefTbs;
                values[CON_PUB_USER_TMP_TBS_NDX] = NullOrEmpty.nullOrEmpty(pubUserTmpTbs) ? "" : pubUserTmpTbs;

                //
                // ORDS Install types:
                //
                String err = null;
                // Install type from which users exist. Neither user gives NONE, the public user
                // alone gives COMMON_USER, and the schema alone is an error. Both users with a
                // version view are classified by the public and schema common flags: YES/YES gives
                // COMMON_USER_COMMON_SCHEMA, YES/NO COMMON_USER_LOCAL_SCHEMA and NO/NO
                // LOCAL_USER_LOCAL_SCHEMA; any other pair is an error. Release 11 leaves both
                // flags NO. Both users without a view keep the earlier type.
                if (NullOrEmpty.nullOrEmpty(pubUser) &&
                    NullOrEmpty.nullOrEmpty(ordsSchema)) {
                    values[CON_ORDS_INSTALL_TYPE_NDX] = ORDS_NOT_INSTALLED;

                } else if (!NullOrEmpty.nullOrEmpty(pubUser) &&
                    !NullOrEmpty.nullOrEmpty(ordsSchema)) {

                    if (versionViewExists > 0) {

                        if (YES.equals(commonPubUser) && YES.equals(commonOrdsSchema)) {
                            values[CON_ORDS_INSTALL_TYPE_NDX] = COMMON_USER_COMMON_SCHEMA;
                        } else if (YES.equals(commonPubUser) && NO.equals(commonOrdsSchema)) {
                            values[CON_ORDS_INSTALL_TYPE_NDX] = COMMON_USER_LOCAL_SCHEMA;
                        } else if (NO.equals(commonPubUser) && NO.equals(commonOrdsSchema)) {
                            values[CON_ORDS_INSTALL_TYPE_NDX] = LOCAL_USER_LOCAL_SCHEMA;
                        } else {
                            err = SetupMessages.format("ERR_INVALID_ORDS_INSTALL",
                                                       pubUser, commonPubUser, ordsSchema, commonOrdsSchema);
                        }
                    }
                }else if(!NullOrEmpty.nullOrEmpty(pubUser) &&
                          NullOrEmpty.nullOrEmpty(ordsSchema)){
                    // Common user for pub user is only allowed.
                    values[CON_ORDS_INSTALL_TYPE_NDX] = COMMON_USER;

                } else {
                    // pub user is null and ords_metadata exists
                    err = SetupMessages.getString("ERR_MISSING_PUBLIC_USER");
                }
                // Error 100 from the PL/SQL (both users, no version view, not the root) becomes
                // ERR_MISSING_VERSION unless another error was already found; the lone-user cases
                // are classified by the user checks above.
                if (errNum == 100 && NullOrEmpty.nullOrEmpty(err)) {
                    err = SetupMessages.getString("ERR_MISSING_VERSION");
                }
                // An error marks the container UNKNOWN and stores a container-prefixed message for
                // the verify steps to collect; the loop moves on to the next container.
                if (err != null) {
                    String conKeyMsg = containerName.equals(CDB_ROOT) ? "CON_ROOT_MSG" : "CON_PDB_MSG";
                    values[CON_ERROR_MSG_NDX] = SetupMessages.format(conKeyMsg, containerName, err);
                    errMsg.append(values[CON_ERROR_MSG_NDX]).append("\n");
                    values[CON_ORDS_INSTALL_TYPE_NDX] = UNKNOWN;
                }
                // Putting the same array back under an existing key changes no order in the map.
                containers.put(containerName, values);
                // A temporarily opened PDB is closed right after its query, from the root, and
                // openedPdb is cleared so the finally block does not close it a second time.
                if (useAlterStmt &&
                    processClosedPdb) {
                    alterStmt.executeUpdate("alter session set container = CDB$ROOT");
                    alterStmt.executeUpdate(ALTER_PLUGGABLE_DATABASE + containerName + CLOSE_FORCE);
                    openedPdb = null;
                }
            }
            // Leaves the session in the root after the loop, so later root queries such as
            // retrieveRootTablespaces run there.
            if (useAlterStmt) {
                alterStmt.executeUpdate("alter session set container = CDB$ROOT");
            }
            if (errMsg.length() > 0) {
              LOG.fine(errMsg.toString());
            }
            if (console != null) {
                console.format("%n");
            }
        } catch (Exception e) {
            // Rethrown unchanged; the finally block still closes an opened PDB, ignoring errors
            // from that close, and then both statements.
            throw e;
        } finally {
            // A PDB opened above and left open by a failure is closed again from the root.
            if (openedPdb != null) {
                try {
                    alterStmt.executeUpdate("alter session set container = CDB$ROOT");
                    alterStmt.executeUpdate(ALTER_PLUGGABLE_DATABASE + openedPdb + CLOSE_FORCE);
                } catch (Exception e) {}
            }
            Closeables.close(callStmt, alterStmt);
        }
    }

    //
    // SYS reads the users and their tablespaces from dba_users,
    // other users read the users from all_users.
    //
    private String getSqlOrdsVersion() {

    	String sql = "";
        // Only the exact session user SYS gets the dba_users loop; any other name, including
        // SYSTEM, gets the all_users loop.
        if ("SYS".equals(sessionUser)) {
            sql = GET_ORDS_VERSION_SQL.replace(REPLACE_FOR_LOOP, SYS_FOR_LOOP);
        }
        else {
            sql = GET_ORDS_VERSION_SQL.replace(REPLACE_FOR_LOOP, PUBLIC_USER_FOR_LOOP);
        }
    	return sql;
    }

    /**
     * Index 0 holds the CDB flag and index 1 the root flag; the query also stores the session user
     * in sessionUser as a side effect.
     */
    private Boolean[] getContainerFlags(Connection conn) throws SQLException {

        Object[] values = getCDBinfo(conn);

        Boolean[] conFlags = new Boolean[2];
    	conFlags[0] = (Boolean)values[0]; //isCDB;
    	conFlags[1] = (Boolean)values[1]; //isRoot;

    	return conFlags;
    }

    /**
     * Runs GET_CDB_INFO and returns {isCdb, isRoot, container name, session user}. isCdb needs
     * v$database.cdb to be exactly YES, and isRoot comes from the block's 'true' or 'false' text
     * through Boolean.parseBoolean.
     */
    private Object[] getCDBinfo(Connection conn) throws SQLException {

        Object[] values = new Object[4];

    	boolean isRoot = false;
    	boolean isCdb = false;

    	CallableStatement callStmt = null;

        try {
            callStmt = conn.prepareCall(GET_CDB_INFO);
            callStmt.registerOutParameter(1, java.sql.Types.VARCHAR); // cdb
            callStmt.registerOutParameter(2, java.sql.Types.VARCHAR); // is_root_str
            callStmt.registerOutParameter(3, java.sql.Types.VARCHAR); // container name
            callStmt.registerOutParameter(4, java.sql.Types.VARCHAR); // session user
            callStmt.execute();

            String cdb = callStmt.getString(1);
            String isRootStr = callStmt.getString(2);
            String conName = callStmt.getString(3);
            String sessUser = callStmt.getString(4);

            if (!NullOrEmpty.nullOrEmpty(cdb) && cdb.equals("YES")) {
               isCdb = true;
            }
            isRoot = Boolean.parseBoolean(callStmt.getString(2));

            values[0] = isCdb;
            values[1] = isRoot;
            values[2] = conName;
            values[3] = sessUser;
            // Shared state: getSqlOrdsVersion reads this to choose the user loop.
            sessionUser = sessUser;

            LOG.fine(" cdb=" + cdb + " isRootStr=" + isRootStr + " conName=" + conName + " sessUser=" + sessUser);

        } finally {
            Closeables.close(callStmt);
        }
        return values;
    }

    /**
     * Major release from DBMS_DB_VERSION.VERSION, e.g. 19; callers treat below 11 as unsupported
     * and 12 and above as possibly a CDB.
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
     * True only in CDB$ROOT on release 12 or later; an unassigned output parses as false.
     */
    static public boolean isCDBRoot(Connection conn) throws SQLException {
        boolean isRoot = false;
    	CallableStatement callStmt = null;
        try {
            callStmt = conn.prepareCall(IS_CDB_ROOT);
            callStmt.registerOutParameter(1, java.sql.Types.VARCHAR); // is root flag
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
     * switches to pdbName in finally, so the caller's session is expected to have been in that
     * PDB. Returns true when either user exists in the root.
     */
    static public boolean isOrdsInstalledRootContainer(Connection conn, String pdbName) throws Exception {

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
    		    //
    		    // Should have always have a row, but if there is none,
    		    // this is an error.
    		    //
    		    throw new Exception("Error cannot get the total count of ords users.");
    		}
        } finally {
            alterStmt.executeUpdate(ALTER_SET_CONTAINER_SQL + pdbName);
            Closeables.close(alterStmt, userStmt, rs);
        }
        return totalUsers > 0;
    }

    //
    // Checks the ORDS install in the root container before a PDB is
    // processed on its own, then switches back to the PDB.
    //
    private boolean allowToProcessORDSInPDB(Connection conn, String pdbName, String prodVer, String installerType)
    throws Exception {
        // Checks the root from a PDB session and switches back to pdbName in finally; a failure
        // while switching back is only logged. Neither user in the root, or only the public user,
        // allows the PDB work. Both users allow it only when the root schema has the same release
        // as prodVer. The schema alone does not allow it.
        boolean allow = false;

         Statement alterStmt = null;
         CallableStatement callStmt = null;

         try {
             alterStmt = ((OracleConnection) conn).createStatement();
             alterStmt.executeUpdate(ALTER_SET_CONTAINER_SQL + CDB_ROOT);
             callStmt = conn.prepareCall(GET_ORDS_USER_INFO);
             callStmt.registerOutParameter(1, java.sql.Types.VARCHAR); // version
             callStmt.registerOutParameter(2, java.sql.Types.VARCHAR); // public_user
             callStmt.registerOutParameter(3, java.sql.Types.VARCHAR); // ords_user
             callStmt.registerOutParameter(4, java.sql.Types.VARCHAR); // common public user
             callStmt.registerOutParameter(5, java.sql.Types.VARCHAR); // common ords user
             callStmt.execute();

             String schemaVersion     = callStmt.getString(1);
             String pubUser           = callStmt.getString(2);
             String ordsSchema        = callStmt.getString(3);

             if (NullOrEmpty.nullOrEmpty(pubUser) && NullOrEmpty.nullOrEmpty(ordsSchema)) {
                 allow = true;

             }else if(!NullOrEmpty.nullOrEmpty(pubUser) &&
                       NullOrEmpty.nullOrEmpty(ordsSchema)){
                 allow = true;

             }else if (!NullOrEmpty.nullOrEmpty(pubUser) &&
                       !NullOrEmpty.nullOrEmpty(ordsSchema)){
                 //
                 // Allow only when the root schema matches the product version.
                 //
                 if (!NullOrEmpty.nullOrEmpty(schemaVersion) &&
                     sameVersionJuilianDay(prodVer, schemaVersion)) {
                     // For install and upgrade a mismatch also logs a warning naming both
                     // versions; for validate the method just returns false.
                     allow = true;

                 } else if ("install".equals(installerType)) {
                     // Do not upgrade or install in pdbs
                     LOG.warning(SetupMessages.format("ERR_INSTALL_PDB_VER_DIFFER", pdbName, schemaVersion, prodVer));
                 } else if ("upgrade".equals(installerType)) {
                     LOG.warning(SetupMessages.format("ERR_UPGRADE_PDB_VER_DIFFER", pdbName, schemaVersion, prodVer));
                 }
             }
             LOG.fine(" ordsSchemaVer=" + schemaVersion + " pubUser=" + pubUser + " ordsSchema=" + ordsSchema +
                      " pdbName=" + pdbName + " prodVer=" + prodVer);

    		} catch (Exception e){
    		    LOG.warning(e.getLocalizedMessage());
    		    throw e;

    		} finally {
    		    try {
        			alterStmt.executeUpdate(ALTER_SET_CONTAINER_SQL + pdbName);
    		    } catch (Exception e) {
                    LOG.warning(e.getLocalizedMessage());
    		    } finally {
    		        Closeables.close(callStmt, alterStmt);
    		     }
    		}
        return allow;
    }

    /**
     * One pseudo-entry keyed NON_CDB whose only filled slot is the database type; mode, id and
     * restricted flag stay null.
     */
    private Map<String, String[]> getNonCdbInfo() throws Exception {
        Map<String, String[]> nonCdb = new HashMap<String, String[]>();
        String[] info = new String[CON_TOTAL_SIZE];
        String name = NON_CDB;
        info[CON_DB_TYPE_NDX] = NON_CDB;
        nonCdb.put(NON_CDB, info);
        return nonCdb;
    }

    /**
     * One pseudo-entry keyed ORDS_PUBLIC_USER with every slot null, the database type included.
     */
    private Map<String, String[]> getPublicUserInfo() throws Exception {
        Map<String, String[]> pubUserInfo = new HashMap<String, String[]>();
        String[] info = new String[CON_TOTAL_SIZE];
        String name = "ORDS_PUBLIC_USER";
        pubUserInfo.put("ORDS_PUBLIC_USER", info);
        return pubUserInfo;
    }

    /**
     * Reads v$containers into a LinkedHashMap in con_id order, mounted PDBs included; the verify
     * steps and the joined containers.info string keep that order.
     */
    private Map<String, String[]> getContainersInfo(Connection conn, String sql) throws Exception {
        Map<String, String[]> containers = new LinkedHashMap<String, String[]>();
        PreparedStatement stmt = null;
    	ResultSet rs = null;

    	try {
    		stmt = conn.prepareStatement(sql);
    		rs = stmt.executeQuery();

    		while (rs.next()) {
                String[] info = new String[CON_TOTAL_SIZE];
                info[CON_ID_NDX] = rs.getString("con_id");
                info[CON_MODE_NDX] = rs.getString("open_mode");
                info[CON_RESTRICTED_NDX] = rs.getString("restricted");
                String name = rs.getString("name");
                // Only CDB$ROOT is typed CDB; PDB$SEED and every other container are typed PDB.
                info[CON_DB_TYPE_NDX] = name.equals(CDB_ROOT) ? CDB : PDB;
                containers.put(name, info);
    		}
    	} finally{
    		Closeables.close(rs, stmt);
    	}
        return containers;
    }

    // PDB$SEED is always allowed to be opened read write
    private Set<String> getPdbsOpenReadWrite(String pdbs) {
        Set<String> pdbsOpenReadWrite = extractPdbs(pdbs);
        pdbsOpenReadWrite.add(PDB_SEED);
        return pdbsOpenReadWrite;
    }

    /**
     * LinkedHashSet keeps the first order and drops duplicates such as pdb1,PDB1; an empty piece,
     * as in a,,b, adds an empty name that matches no container.
     */
    private Set<String> extractPdbs (String pdbs) {
        Set<String> pdbSet = new LinkedHashSet<String>();
        if (!NullOrEmpty.nullOrEmpty(pdbs)) {
            // Names are split on commas, trimmed and upper-cased, so "a, b" yields "A" and "B".
            String listPdbs[] = pdbs.split(",");
            if (listPdbs.length > 0) {
                for (String name : listPdbs) {
                    pdbSet.add(name.trim().toUpperCase());
                }
            }
        }
        return pdbSet;
    }

    /**
     * Builds one name^value1^value2 entry and writes a null or empty value2 as null; e.g. (PDB1,
     * upgrade, '') gives PDB1^upgrade^null. It also builds the name^default^temp tablespace
     * entries.
     */
    private String formatContainerInfo(String name, String value1, String value2) {
        StringBuilder fmt = new StringBuilder();

        fmt.append(name).append("^").append(value1).append("^");
        if (!NullOrEmpty.nullOrEmpty(value2)) {
            fmt.append(value2);
        } else {
            fmt.append(NULL_STR);
        }
        return  fmt.toString();
    }


    /**
     * Wraps CON_INSTALL with the product version in the root or PDB prefix; for the root with the
     * flag set, the text becomes CON_CREATE_COMMON_USERS instead.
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
     * CON_UPGRADE receives the old schema version first and the product version second.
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
     * Migrate wording of the upgrade message, with the same argument order.
     */
    private String getContainerUpgradeMigrateMsg(String name, String prodVer, String schemaVer) {
    	String conKeyMsg = "CON_PDB_MSG";
    	String msg = SetupMessages.format("CON_UPG_MIGRATE_CDB", schemaVer, prodVer);

    	if (name.equals(CDB_ROOT)) {
    		conKeyMsg = "CON_ROOT_MSG";
    	}
    	return SetupMessages.format(conKeyMsg, name, msg);
    }

    /**
     * Uninstall lines use the generic container message with the given key.
     */
    private String getContainerUninstallMsg(String msgKey, String name, String schemaVer) {
    	return getContainerMsg(msgKey, name, schemaVer);
    }


    /**
     * An empty or UNKNOWN version is shown as ''.
     */
    private String getContainerMsg(String msgKey, String name, String schemaVer) {

    	String tmpSchemaVer = schemaVer;
        if (NullOrEmpty.nullOrEmpty(tmpSchemaVer) || tmpSchemaVer.equals(UNKNOWN)) {
            tmpSchemaVer = "";
        }
        String msg = SetupMessages.format(msgKey, tmpSchemaVer);

        String conKeyMsg = name.equals(CDB_ROOT) ? "CON_ROOT_MSG" : "CON_PDB_MSG";
        return SetupMessages.format(conKeyMsg, name, msg);
    }

    /**
     * Only READ ONLY and MOUNTED produce text, built from the CON_MODE_OPEN_RW keys. READ ONLY
     * with restricted=YES, and MOUNTED, take the restricted wording; every other mode returns ''.
     */
    private String getContainerModeMsg(String mode, String restricted) {

        String msg = "";
    	if (!NullOrEmpty.nullOrEmpty(mode) &&
    	   (mode.equals(READ_ONLY) || mode.equals(MOUNTED))) {

        	String conMode = SetupMessages.getString("CON_READONLY");
            String modeKey = "CON_MODE";
            String msgKey = "CON_MODE_OPEN_RW";
            if (mode.equals(READ_ONLY)) {
                if (!NullOrEmpty.nullOrEmpty(restricted) &&
                    restricted.equals(YES)) {
                	modeKey = "CON_MODE_RESTRICTED";
                	msgKey = "CON_MODE_OPEN_RW_RESTRICTED";
                }
            } else if (mode.equals(MOUNTED)) {
             	// MOUNTED keeps the plain CON_MODE key but uses the restricted open message.
             	conMode = SetupMessages.getString("CON_MOUNTED");
               	msgKey = "CON_MODE_OPEN_RW_RESTRICTED";
            }
            msg = SetupMessages.format(msgKey, SetupMessages.format(modeKey, conMode));
        }
    	return msg;
    }

    /**
     * True only when both versions are non-empty and VersionFormat.getReleaseFormat gives equal
     * results for them; empty input gives false.
     */
    private boolean sameVersionJuilianDay(String productVer, String schemaVer) {
    	if (!NullOrEmpty.nullOrEmpty(productVer) &&
    		!NullOrEmpty.nullOrEmpty(schemaVer)) {
    		VersionNumber pVer = VersionFormat.getReleaseFormat(productVer);
    		VersionNumber sVer =  VersionFormat.getReleaseFormat(schemaVer);
    		if (pVer.equals(sVer)) {
    			return true;
    		}
    	}
    	return false;
    }

    /**
     * Returns the full release text, or null when the block assigns none.
     */
    private String getFullDBVersion(Connection conn) throws SQLException {
        CallableStatement callStmt = null;
        String dbVersion = null;
        try {
            callStmt = conn.prepareCall(GET_FULL_DB_VERSION);
            callStmt.registerOutParameter(1, java.sql.Types.VARCHAR);
            callStmt.execute();
            dbVersion = callStmt.getString(1);
        } finally {
            Closeables.close(callStmt);
        }
        return dbVersion;
    }

    /**
     * Continue prompt shared by every requestToContinue call; its message key is swapped per call,
     * and answer 1 means continue.
     */
    private static final Setting PROMPT_CDB_PDB_PROCESSING = Setting.setting("PROMPT_CDB_INSTALL", null, "1", false, "1", "2");

    /**
     * Shared tablespace prompts; promptTablespace sets their default value before asking.
     */
    private static final Setting PROMPT_DEFAULT_TABLESPACE =
        Setting.setting("DB_TABLESPACE_DEFAULT", null, USERS_TBS);

    private static final Setting PROMPT_TEMP_TABLESPACE =
            Setting.setting("DB_TABLESPACE_TEMP", null, TEMP_TBS);

    private static final Log LOG = Log.get(CdbPdbSetup.class);

    /**
     * Set only when a restart path lists containers; it maps each non-excluded container name to
     * its listing row and is used to report containers that could not be processed.
     */
    private Map<String, String[]> conModeMap;
    /**
     * Written by getContainersToProcess from pdb.open.asneeded and read by containersORDSVersion;
     * it stays false on paths that never list containers, such as the non-CDB path.
     */
    private boolean pdbOpenAsNeeded;
    /**
     * Session user recorded by getCDBinfo, or SYS as set by processCDBMigrate; it chooses which
     * user loop the version SQL uses.
     */
    private String sessionUser;
}
