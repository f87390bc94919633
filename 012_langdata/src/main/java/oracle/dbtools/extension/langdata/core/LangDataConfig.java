/*
 * Holds fixed names used across the LangData extension: directory names, SQL and shell script file
 * names, and tablespace, schema and role names. It also keeps debug and verbose flags as
 * properties on a shared script runner context. setupDebugVerbose reads the flags from a parsed
 * command and stores them, while isDebug and isVerbose read them back, so until the flags are
 * stored both readers return false.
 */
package oracle.dbtools.extension.langdata.core;

import oracle.dbtools.extension.langdata.commands.handler.LangDataOptions;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;
import oracle.dbtools.raptor.newscriptrunner.util.parser.ParsedCommand;

public class LangDataConfig {
    public static final String LANG_DATA_DIR = "langdata";
    public static final  String LANG_DATA_INSTALL_DIR = "install";
    public static final  String LANG_DATA_PLSQL_DIR = "plsql";
    public static final String LANG_DATA_PYTHON_PKGS = "python_pkgs";
    public static final String LANG_DATA_MODELs_DIR = "models";
    public static final String LANG_DATA_PYTHON_LIBS_DIR = "python_libs";
    public static final String LANGDATA_RESOURCE_PATH = "oracle/dbtools/extension/langdata";
    public static final String CHECK_LANGDATA_TABLESPACE_FILE = "check_langdata_tablespace.sql";
    public static final String CREATE_LANGDATA_TABLESPACE_FILE = "create_langdata_tablespace.sql";
    public static final String CONFIGURE_OMF_FILE = "configure_omf.sql";
    public static final String SHRINK_LANGDATA_TABLESPACE_FILE = "shrink_tablespace.sql";
    public static final String INSTALL_OML4PY_FILE = "install_oml4py.sql";
    public static final String INSTALL_OML4PY_SH_FILE = "install_oml4py.sh";
    public static final String SETUP_DBFS_FILE = "setup_dbfs.sql";
    public static final String CREATE_LANGDATA_USER_FILE = "create_langdata_user.sql";
    public static final String CREATE_APP_USER_FILE = "create_app_user.sql";

    public static final String CREATE_USER_GRANTS_FILE = "create_user_grants.sql";
    public static final String CREATE_USER_SYNONYMS_FILE = "create_user_synonyms.sql";

    public static final String INSTALL_LANGDATA_FILE = "install.sql";
    public static final String DBASSIST_PKG_FILE = "dbassist_pkg.sql";
    public static final String DBASSIST_REPORTS_FILE = "dbassist_reports.sql";
    public static final String CLOUD_SERVICE_SCHEMA_FILE = "/rdbms/admin/catcon.pl";
    public static final String CLOUD_SERVICE_SCHEMA_SQL_FILE = "catclouduser.sql";
    public static final String DBMS_CLOUD_SQL_FILE = "dbms_cloud_install.sql";
    public static final String CHECK_VALID_USER_FILE = "check_valid_user.sql";
    public static final String MODEL_CACHE_DIR = "/dbs/langdata_models/";

    /**
     * Set once when the class is first initialized, so it holds whichever context was current at
     * that moment; it is public and not final, and every method here reads the context through
     * this field.
     */
    public static ScriptRunnerContext ctx = ScriptRunnerContext.getCurrentContext();


    /**
     * Returns the cached field rather than looking up the current context again.
     */
    public static ScriptRunnerContext getCurrentContext() {
        return ctx;
    }

    public static final String LANG_DATA_DEBUG_PROPERTY ="project.debug";
    public static final String LANG_DATA_VERBOSE_PROPERTY ="project.verbose";

    // Tablespace name for langdata
    public static final String LANGDATA_TABLESPACE = "LANGDATA";
    public static final String LANGDATA_FILE_SYSTEM = "LANGDATA_REQUIREMENTS";

    // Schema name for langdata
    public static final String LANGDATA_USER = "LANGDATA";

    // Role name for APP Expert
    public static final String LANGDATA_APP_EXPERT_ROLE = "lang_data_app_expert";



    /**
     * Each flag is read in its own try block, so an exception from one lookup leaves that flag
     * false without stopping the other. Both values are then stored, so each call replaces any
     * earlier settings.
     */
    public static void setupDebugVerbose(ParsedCommand command) {
        boolean debug = false;
        boolean verbose = false;
        try {
            debug = command.isFlagSet(LangDataOptions.Symbols.DEBUG);
        }
        catch (Exception ignored) {
        }
        try {
            verbose = command.isFlagSet(LangDataOptions.Symbols.VERBOSE);
        }
        catch (Exception ignored) {
        }
        LangDataConfig.ctx.putProperty(LangDataConfig.LANG_DATA_DEBUG_PROPERTY, debug);
        LangDataConfig.ctx.putProperty(LangDataConfig.LANG_DATA_VERBOSE_PROPERTY, verbose);
    }

    /**
     * A missing property unboxes null and throws NullPointerException, and a value that is not a
     * Boolean throws ClassCastException; both are caught and give false.
     */
    public static boolean isDebug() {
        try {
            Object o = LangDataConfig.ctx.getProperty(LangDataConfig.LANG_DATA_DEBUG_PROPERTY);
            return (boolean)o;
        }
        catch (Exception ignored) {

        }
        return false;
    }

    /**
     * Follows the same rule as isDebug: a missing or non-Boolean property gives false.
     */
    public static boolean isVerbose() {
        try {
            Object o = LangDataConfig.ctx.getProperty(LangDataConfig.LANG_DATA_VERBOSE_PROPERTY);
            return (boolean)o;
        } catch (Exception ignored) {

        }
        return false;
    }
}
