/*
 * Holds the shared string keys, file path fragments and parameter name sets used by the REST data
 * services install code. The path fragments start with File.separator, so they are appended to a
 * home directory. The two static sets are filled once, when the class loads, before any caller can
 * read them. The install set extends the common InstallConstants.INSTALL_PARAM_SET with extra
 * keys, while the uninstall set is built on its own from a shorter list.
 */
package oracle.dbtools.rest.install;

import java.io.File;
import java.util.HashSet;

import oracle.dbtools.common.install.InstallConstants;

public class RestInstallConstants {

    /**
     * These are two different keys: ORACLE_HOME is the upper-case name, while SQLDEV_HOME holds
     * the dotted key oracle.home.
     */
    public static final String ORACLE_HOME = "ORACLE_HOME";
    public static final String SQLDEV_HOME = "oracle.home";
    /**
     * Begins and ends with the separator, so it sits between a base directory and a log file name,
     * as in home + INSTALL_LOGS_DIR + name.
     */
    public static final String INSTALL_LOGS_DIR = File.separator + "logs" + File.separator;
    /**
     * Relative to a home directory; the leading separator lets plain string concatenation form the
     * full path.
     */
    public static final String SQLDEV_ORDS_WAR_FILE = File.separator + "ords" + File.separator + "ords.war";
    public static final String UPDATE_CONFIG_DIR = "config.dir.update";
    public static final String CREATED_CONFIG_DIRS = "config.dir.created";
    public static final String WAR_FILE_PATH = "ords.warfile";
    public static final String ORDS_DB_USERS = "ords.db.users";
    public static final String CDB_PDB_LIST = "cdb.pdb.list";
    public static final String CDB_TOTAL_CONTAINERS = "cdb.total.containers";
    public static final String APEX_VERSION = "apex.version";
    public static final String UPGRADE_VERSION = "upgrade.version";
    public static final String FULL_DB_VERSION = "full.db.version";
    public static final String CDB_COMMON_ORDS_SCHEMA = "cdb.common.schema";
    public static final String CDB_COMMON_ORDS_PUB_USER = "cdb.common.user.public";
    public static final String CDB_COMMON_ORDS_METADATA = "cdb.common.user.metadata";
    /**
     * The possible values stored under the DB_CONNECTION_TYPE key.
     */
    public static final String CONN_TYPE_BASIC = "basic";
    public static final String CONN_TYPE_CUSTOMURL = "customurl";
    public static final String CONN_TYPE_TNS = "tns";
    public static final String DB_CONNECTION_TYPE = "db.connectionType";
    public static final String DB_CUSTOMURL = "db.customURL";
    public static final String DB_TNSALIASNAME = "db.tnsAliasName";
    public static final String DB_TNSDIRECTORY = "db.tnsDirectory";
    public static final String DATABASE_API= "database.api.enabled";
    public static final String FEATURE_SDW = "feature.sdw";
    public static final String RESTENABLED_SQL_ACTIVE = "restEnabledSql.active";
    /**
     * String forms of booleans, for comparing or storing property values rather than Java
     * booleans.
     */
    public static final String TRUE = "true";
    public static final String FALSE = "false";
    public static final String ORCL_NET_TNS_ADMIN = "oracle.net.tns_admin";
    public static final String USE_SQLDEV_CONFIGDIR = "use.sqldev.configdir";

    public static final String SYSAUX_TBS = "SYSAUX";
    public static final String USERS_TBS = "USERS";
    public static final String TEMP_TBS = "TEMP";
    /**
     * The leading space lets this be appended directly to a user name, so "sys" + AS_SYSDBA gives
     * "sys AS SYSDBA".
     */
    public static final String AS_SYSDBA = " AS SYSDBA";
    public static final String SYSDBA_PRIV = "SYSDBA";

    public static enum InstallType { REQUIRES_CONFIG, MIGRATE_V1, MIGRATE_V2, VERIFY_SCHEMA };
    /**
     * A relative file path, appended to a base directory like the other separator-prefixed paths.
     */
    public static final String SQLDEV_INSTALL_PARAMS_XML = File.separator + "params" + File.separator + "sqldev_ords_params.properties";
    /**
     * Filled by the static block below, which runs after this field is initialised because static
     * initialisers run in source order.
     */
    public static final HashSet<String> SQLDEV_INSTALL_PARAM_SET = new HashSet<String>();
    static {
         // Starts from every common install key and then adds more; HashSet ignores any key
         // already present. The added keys are string literals, so changing the value of a
         // constant such as DB_CONNECTION_TYPE above does not change this set.
         SQLDEV_INSTALL_PARAM_SET.addAll(InstallConstants.INSTALL_PARAM_SET);
         SQLDEV_INSTALL_PARAM_SET.add("sys.user");
         SQLDEV_INSTALL_PARAM_SET.add("sys.password");
         SQLDEV_INSTALL_PARAM_SET.add("ords.admin.username");
         SQLDEV_INSTALL_PARAM_SET.add("ords.admin.password");
         SQLDEV_INSTALL_PARAM_SET.add("ords.sqldev.username");
         SQLDEV_INSTALL_PARAM_SET.add("ords.sqldev.password");
         SQLDEV_INSTALL_PARAM_SET.add("installer");
         SQLDEV_INSTALL_PARAM_SET.add("security.verifySSL");
         SQLDEV_INSTALL_PARAM_SET.add("config.status");
         SQLDEV_INSTALL_PARAM_SET.add("standalone.skip.static.resources");
         SQLDEV_INSTALL_PARAM_SET.add("pdb.skip.readonly");
         SQLDEV_INSTALL_PARAM_SET.add("pdb.skip.closed");
         SQLDEV_INSTALL_PARAM_SET.add("pdb.open.readwrite");
         SQLDEV_INSTALL_PARAM_SET.add("pdb.open.asneeded");
         SQLDEV_INSTALL_PARAM_SET.add("cdb.common.schema");
         SQLDEV_INSTALL_PARAM_SET.add("db.connectionType");
         SQLDEV_INSTALL_PARAM_SET.add("db.customURL");
         SQLDEV_INSTALL_PARAM_SET.add("db.tnsAliasName");
         SQLDEV_INSTALL_PARAM_SET.add("db.tnsDirectory");
         SQLDEV_INSTALL_PARAM_SET.add("restEnabledSql.active");
         SQLDEV_INSTALL_PARAM_SET.add("feature.sdw");
         SQLDEV_INSTALL_PARAM_SET.add("database.api.enabled");
    }
    /**
     * Built independently: none of the common install keys are copied in, only the ones listed
     * here, including the host, port, sid and service name keys.
     */
    public static final HashSet<String> SQLDEV_UNINSTALL_PARAM_SET = new HashSet<String>();
    static {
         SQLDEV_UNINSTALL_PARAM_SET.add("sys.user");
         SQLDEV_UNINSTALL_PARAM_SET.add("sys.password");
         SQLDEV_UNINSTALL_PARAM_SET.add("db.connectionType");
         SQLDEV_UNINSTALL_PARAM_SET.add("db.customURL");
         SQLDEV_UNINSTALL_PARAM_SET.add("db.hostname");
         SQLDEV_UNINSTALL_PARAM_SET.add("db.port");
         SQLDEV_UNINSTALL_PARAM_SET.add("db.sid");
         SQLDEV_UNINSTALL_PARAM_SET.add("db.servicename");
         SQLDEV_UNINSTALL_PARAM_SET.add("db.tnsAliasName");
         SQLDEV_UNINSTALL_PARAM_SET.add("db.tnsDirectory");
         SQLDEV_UNINSTALL_PARAM_SET.add("installer");
         SQLDEV_UNINSTALL_PARAM_SET.add("pdb.skip.readonly");
         SQLDEV_UNINSTALL_PARAM_SET.add("pdb.skip.closed");
         SQLDEV_UNINSTALL_PARAM_SET.add("pdb.open.readwrite");
         SQLDEV_UNINSTALL_PARAM_SET.add("pdb.open.asneeded");
    }



}
