/*
 * Defines the message keys whose names cover installation pre-checks, the install stages and
 * per-step outcomes, and resolves them against the InitMessages bundle of this package. A single
 * private instance, built when the class loads, backs every static method; callers pass one of
 * these constants, or the same literal text, and get the bundle entry back. Many stages have two
 * keys, one ending in _LOG and one in _VERBOSE, so each such stage needs two bundle entries.
 */
package oracle.dbtools.extension.langdata.commands;

import java.util.ResourceBundle;

import oracle.dbtools.core.l8n.MessagesBase;

public class InitMessages extends MessagesBase {
    /**
     * Each constant's value repeats its name letter for letter, so the bundle must hold an entry
     * under that exact text. The keys are unsorted, and two constants sharing a value would
     * resolve to the same entry, which the compiler does not catch.
     */
    public static final String INCOMPATIBLE_ENVIRONMENT = "INCOMPATIBLE_ENVIRONMENT";
    public static final String INFO_MESSAGE = "INFO_MESSAGE";
    public static final String UTILITY_DIR_NOT_PROVIDED = "UTILITY_DIR_NOT_PROVIDED";
    public static final String APP_EXPERT_CREATION_VERBOSE = "APP_EXPERT_CREATION_VERBOSE";
    public static final String ADMIN_PRIVILEGES_REQUIRED = "ADMIN_PRIVILEGES_REQUIRED";
    /**
     * PRE_CHECKS_START and the PRE_CHECK_ keys differ by one letter but are separate entries, so
     * the spelling decides which message is used.
     */
    public static final String PRE_CHECKS_START = "PRE_CHECKS_START";
    public static final String PRE_CHECK_ARTIFACT_FOUND = "PRE_CHECK_ARTIFACT_FOUND";
    public static final String SYSDBA_PRIVILEGES_REQUIRED = "SYSDBA_PRIVILEGES_REQUIRED";
    public static final String DBMS_CLOUD_INSTALLATION_SUCCESSFUL = "DBMS_CLOUD_INSTALLATION_SUCCESSFUL";
    public static final String PERL_SCRIPT_SUCCESSFUL = "PERL_SCRIPT_SUCCESSFUL";
    public static final String OML4PY_INSTALL_LOG = "OML4PY_INSTALL_LOG";
    public static final String ARTIFACT_DECOMPRESS_LOG = "ARTIFACT_DECOMPRESS_LOG";
    public static final String LANGDATA_INSTALL_SUCCESSFULL = "LANGDATA_INSTALL_SUCCESSFULL";
    public static final String PRE_CHECK_ADMIN = "PRE_CHECK_ADMIN";
    public static final String DIRECTORY_NOT_REAL = "DIRECTORY_NOT_REAL";
    public static final String DURATION_LOG = "DURATION_LOG";
    public static final String DATABASE_INCOMPATIBLE_EXCEPTION = "DATABASE_INCOMPATIBLE_EXCEPTION";
    /**
     * STEP_SKIPPED, STEP_FAILED and STEP_OK form the outcome keys for a step; a new outcome needs
     * both a constant here and a matching bundle entry.
     */
    public static final String STEP_SKIPPED = "STEP_SKIPPED";
    public static final String CLOUD_SCHEMA_CREATION_FAILED = "CLOUD_SCHEMA_CREATION_FAILED";
    public static final String STEP_FAILED = "STEP_FAILED";
    public static final String OML4PY_INSTALL_VERBOSE = "OML4PY_INSTALL_VERBOSE";
    public static final String OCI_DOMAIN_ADDITION_SUCCESSFUL = "OCI_DOMAIN_ADDITION_SUCCESSFUL";
    public static final String TABLESPACE_ALREADY_EXISTS_VERBOSE = "TABLESPACE_ALREADY_EXISTS_VERBOSE";
    public static final String APP_EXPERT_GRANT_VERBOSE = "APP_EXPERT_GRANT_VERBOSE";
    public static final String PRE_CHECK_DB_VERSION = "PRE_CHECK_DB_VERSION";
    public static final String PRE_CHECK_OMF = "PRE_CHECK_OMF";
    public static final String OML4PY_INSTALL_ERROR = "OML4PY_INSTALL_ERROR";
    public static final String STEP_OK = "STEP_OK";
    public static final String ADB_ENV = "ADB_ENV";
    public static final String LANGDATA_USER_CONNECT = "LANGDATA_USER_CONNECT";
    public static final String INSTALLATION_START = "INSTALLATION_START";
    public static final String DBMS_CLOUD_INSTALLATION_FAILED = "DBMS_CLOUD_INSTALLATION_FAILED";
    public static final String ARTIFACT_DECOMPRESSION_VERBOSE = "ARTIFACT_DECOMPRESSION_VERBOSE";
    public static final String LANGDATA_PACKAGES_LOG = "LANGDATA_PACKAGES_LOG";
    public static final String INSTALL_DBMS_CLOUD_VERBOSE = "INSTALL_DBMS_CLOUD_VERBOSE";
    public static final String LANGDATA_INSTALL_INSTRUCTIONS = "LANGDATA_INSTALL_INSTRUCTIONS";
    /**
     * Pairs with APP_EXPERT_SETUP_LOG further down; renaming one key of a _VERBOSE/_LOG pair does
     * not rename the other key or its bundle entry.
     */
    public static final String APP_EXPERT_SETUP_VERBOSE = "APP_EXPERT_SETUP_VERBOSE";
    public static final String DBFS_COPY_VERBOSE = "DBFS_COPY_VERBOSE";
    public static final String DBFS_SETUP_VERBOSE = "DBFS_SETUP_VERBOSE";
    public static final String DBASSIST_REPORTS_LOG = "DBASSIST_REPORTS_LOG";
    public static final String PRE_CHECK_DBA = "PRE_CHECK_DBA";
    public static final String INVALID_USERNAME = "INVALID_USERNAME";
    public static final String OMF_NOT_CONFIGURED = "OMF_NOT_CONFIGURED";
    public static final String LANGDATA_NOT_INSTALLED = "LANGDATA_NOT_INSTALLED";
    public static final String DBASSIST_LOG = "DBASSIST_LOG";
    public static final String TABLESPACE_SETUP_VERBOSE = "TABLESPACE_SETUP_VERBOSE";
    public static final String INVALID_MOUNT_DIR = "INVALID_MOUNT_DIR";
    public static final String LANGDATA_INSTALLATION_FAILED = "LANGDATA_INSTALLATION_FAILED";
    public static final String TABLESPACE_SETUP_LOG = "TABLESPACE_SETUP_LOG";
    public static final String FILE_NOT_FOUND_SKIP = "FILE_NOT_FOUND_SKIP";
    public static final String DBASSIST_LOG_VERBOSE = "DBASSIST_LOG_VERBOSE";
    public static final String INTERNAL_ERROR = "INTERNAL_ERROR";
    public static final String PRE_CHECK_APP_EXPERT = "PRE_CHECK_APP_EXPERT";
    public static final String CLOUD_SCHEMA_CREATION_SUCCESSFUL = "CLOUD_SCHEMA_CREATION_SUCCESSFUL";
    public static final String LANGDATA_USER_SETUP_LOG = "LANGDATA_USER_SETUP_LOG";
    public static final String STEPS_TO_CONFIGURE_OMF = "STEPS_TO_CONFIGURE_OMF";
    public static final String LANGDATA_USER_SETUP_VERBOSE = "LANGDATA_USER_SETUP_VERBOSE";
    public static final String DBASSIST_REPORTS_VERBOSE = "DBASSIST_REPORTS_VERBOSE";
    public static final String PERL_SCRIPT_FAILED = "PERL_SCRIPT_FAILED";
    public static final String OCI_DOMAIN_ADDITION_FAILED = "OCI_DOMAIN_ADDITION_FAILED";
    public static final String INVALID_APP_EXPERT = "INVALID_APP_EXPERT";
    public static final String MOUNT_DIR_NOT_PROVIDED = "MOUNT_DIR_NOT_PROVIDED";
    public static final String OML4PY_INSTALL_EXIT_CODE = "OML4PY_INSTALL_EXIT_CODE";
    public static final String DBFS_SETUP_LOG = "DBFS_SETUP_LOG";
    public static final String APP_EXPERT_SETUP_LOG = "APP_EXPERT_SETUP_LOG";
    public static final String LANGDATA_PACKAGES_VERBOSE = "LANGDATA_PACKAGES_VERBOSE";
    public static final String PRE_CHECK_MOUNT_DIR = "PRE_CHECK_MOUNT_DIR";
    public static final String PRE_CHECK_OH_VALIDATED = "PRE_CHECK_OH_VALIDATED";
    public static final String ORACLE_HOME_NOT_REAL_EXCEPTION = "ORACLE_HOME_NOT_REAL_EXCEPTION";
    public static final String INSTALL_DBMS_CLOUD_LOG = "INSTALL_DBMS_CLOUD_LOG";
    
    /**
     * Resolves to oracle.dbtools.extension.langdata.commands.InitMessages, the same package that
     * ConfigMessages and UtilsMessages use with their own suffixes.
     */
    private static final String BUNDLE_NAME = InitMessages.class.getPackage().getName() + ".InitMessages";
    /**
     * Declared after BUNDLE_NAME because that field is computed at class initialisation rather
     * than inlined as a constant; if the two were reversed, the constructor would receive null.
     */
    private static final InitMessages INSTANCE = new InitMessages();

    /**
     * Private, so INSTANCE is the only object and all access goes through the static methods
     * below.
     */
    private  InitMessages() {
        super(BUNDLE_NAME, InitMessages.class.getClassLoader());
    }
    
    public static ResourceBundle getBundle() {
        return INSTANCE.getResourceBundle();
    }

    public static String getString(String key) {
        return INSTANCE.getStringImpl(key);
    }

    /**
     * Alias with the same result as getString.
     */
    public static String get(String key) {
      return getString(key);
    }

    /**
     * Passes the key and the varargs array unchanged to formatImpl; when no arguments are given,
     * Java passes an empty array.
     */
    public static String format(String key, Object... arguments) {
        return INSTANCE.formatImpl(key, arguments);
    }

    /**
     * Forwards to getIntegerImpl and returns its boxed Integer unchanged; assigning the result to
     * an int unboxes it.
     */
    public static Integer getInteger(String key) {
        return INSTANCE.getIntegerImpl(key);
    }
}
