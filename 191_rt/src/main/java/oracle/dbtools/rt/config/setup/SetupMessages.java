/*
 * Looks up the setup tool's message texts in a resource bundle of the same name, which a private
 * singleton loads once when the class is initialized. Callers pass one of the key constants below
 * to the static methods, and those delegate to instance methods on that singleton. Plain lookups
 * return the raw text, format runs the text through MessageFormat with positional arguments, and
 * getInteger reads a numeric or single-letter value. A key absent from the bundle comes back as
 * the key wrapped in exclamation marks instead of raising an error. getBundle exposes either the
 * shared bundle or one freshly requested for a chosen locale.
 */
package oracle.dbtools.rt.config.setup;

import java.text.MessageFormat;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class SetupMessages {

    /**
     * Each key constant holds a string identical to its own name, and that string must match a key
     * in the bundle exactly. Other code also uses the same keys as plain literals, for example the
     * TranslatableText ids and the STATIC_COMPLETE lookup in StaticResources. Changing a value
     * here therefore does not change those uses, and the bundle entry must keep matching both.
     */
    public static final String ATP_OPTION = "ATP_OPTION";
    public static final String ERR_INVALID_SYSDBA_USER = "ERR_INVALID_SYSDBA_USER";
    public static final String CON_MOUNTED = "CON_MOUNTED";
    public static final String ERR_CON_REQ_READWRITE_CDB_UPGRADE = "ERR_CON_REQ_READWRITE_CDB_UPGRADE";
    public static final String ERR_MISSING_RESTART_FILE = "ERR_MISSING_RESTART_FILE";
    public static final String DB_USER = "DB_USER";
    public static final String ERR_MISSING_VERSION = "ERR_MISSING_VERSION";
    public static final String CDB_RESTART_MIGRATE_COMMON_CON = "CDB_RESTART_MIGRATE_COMMON_CON";
    public static final String ERR_VERSIONNUM = "ERR_VERSIONNUM";
    public static final String ERR_MISSING_SYS_CRED = "ERR_MISSING_SYS_CRED";
    public static final String ARG_ADVANCED = "ARG_ADVANCED";
    public static final String CANNOT_CONNECT_VERIFY_ORDS = "CANNOT_CONNECT_VERIFY_ORDS";
    public static final String PROMPT_CDB_VALIDATE = "PROMPT_CDB_VALIDATE";
    public static final String DB_SERVER_NAME = "DB_SERVER_NAME";
    public static final String ERR_GET_DB_VERSION = "ERR_GET_DB_VERSION";
    public static final String ERR_CON_DEF_TBS_INVALID = "ERR_CON_DEF_TBS_INVALID";
    public static final String DB_PWD_NON_EMPTY = "DB_PWD_NON_EMPTY";
    public static final String SET_PROPERTY_NAME = "SET_PROPERTY_NAME";
    public static final String CON_UPG_MIGRATE_CDB = "CON_UPG_MIGRATE_CDB";
    public static final String RESTART_ONLY_OPTION = "RESTART_ONLY_OPTION";
    public static final String INFO_MIGRATE_CONFIG2 = "INFO_MIGRATE_CONFIG2";
    public static final String MAX_RETRY_USER_ALLOWED = "MAX_RETRY_USER_ALLOWED";
    public static final String DB_SERVICE_ID = "DB_SERVICE_ID";
    public static final String SET_PROPERTY_CONF_OPTION = "SET_PROPERTY_CONF_OPTION";
    public static final String CDB_RESTART_ERR_COMMON_CON = "CDB_RESTART_ERR_COMMON_CON";
    public static final String ERR_CON_REQ_READWRITE_UNINSTALL = "ERR_CON_REQ_READWRITE_UNINSTALL";
    public static final String DB_OPTION = "DB_OPTION";
    public static final String DESCRIPTION = "DESCRIPTION";
    public static final String ERR_GET_CDB_INFO = "ERR_GET_CDB_INFO";
    public static final String CON_READONLY = "CON_READONLY";
    public static final String ERR_UPGRADE_ROOT_CONTAINS_ORDS = "ERR_UPGRADE_ROOT_CONTAINS_ORDS";
    public static final String VALIDATE_MSG = "VALIDATE_MSG";
    public static final String ERR_INSTALL_PARAMS = "ERR_INSTALL_PARAMS";
    public static final String CON_MISSING_ERR = "CON_MISSING_ERR";
    public static final String CONFIG_ONLY_OPTION = "CONFIG_ONLY_OPTION";
    public static final String CON_UNINSTALL = "CON_UNINSTALL";
    public static final String ERR_ROOT_CONTAINS_ORDS_VALIDATE = "ERR_ROOT_CONTAINS_ORDS_VALIDATE";
    public static final String DB_TABLESPACE_TEMP = "DB_TABLESPACE_TEMP";
    public static final String PARAMETERFILE = "PARAMETERFILE";
    public static final String CON_MODE_OPEN_RW = "CON_MODE_OPEN_RW";
    public static final String CDB_UPGRADE_COMMON_OBJS = "CDB_UPGRADE_COMMON_OBJS";
    public static final String ERR_CON_TABLESPACE_TEMP_MISSING = "ERR_CON_TABLESPACE_TEMP_MISSING";
    public static final String ERR_JDBC_MAXLIMIT = "ERR_JDBC_MAXLIMIT";
    public static final String CDB_INSTALL_COMMON_USERS = "CDB_INSTALL_COMMON_USERS";
    public static final String ERR_MISMATCH_VERSIONS = "ERR_MISMATCH_VERSIONS";
    public static final String ERR_DEF_TBS_INVALID = "ERR_DEF_TBS_INVALID";
    public static final String ERR_CDB_MIGRATE_NON_CDB = "ERR_CDB_MIGRATE_NON_CDB";
    public static final String CDB_RESTART_COMMON_OBJS = "CDB_RESTART_COMMON_OBJS";
    public static final String PROMPT_REST_CREDENTIALS = "PROMPT_REST_CREDENTIALS";
    public static final String INFO_SYS_LOGIN = "INFO_SYS_LOGIN";
    public static final String ERR_ROOT_CONTAINS_ORDS = "ERR_ROOT_CONTAINS_ORDS";
    public static final String PROMPT_PLSQL_GATEWAY = "PROMPT_PLSQL_GATEWAY";
    public static final String SET_PROPERTIES_DESCRIPTION = "SET_PROPERTIES_DESCRIPTION";
    public static final String RESTART_FILE_CREATED = "RESTART_FILE_CREATED";
    public static final String PROMPT_CDB_UNINSTALL = "PROMPT_CDB_UNINSTALL";
    public static final String PLSQL_GATEWAY_USER = "PLSQL_GATEWAY_USER";
    public static final String CDB_RESTART_ERR_COMMON_OBJS = "CDB_RESTART_ERR_COMMON_OBJS";
    public static final String ERR_CDBMIGRATE_DB_VER = "ERR_CDBMIGRATE_DB_VER";
    public static final String SCHEMA_VERSION = "SCHEMA_VERSION";
    public static final String PROMPT_CDB_UPGRADE = "PROMPT_CDB_UPGRADE";
    public static final String ERR_CDB_INSTALL_PDB_EXISTS = "ERR_CDB_INSTALL_PDB_EXISTS";
    public static final String SET_PROPERTY_VALUE = "SET_PROPERTY_VALUE";
    public static final String TRY_AGAIN = "TRY_AGAIN";
    public static final String PROMPT_CDB_INSTALL_UPG = "PROMPT_CDB_INSTALL_UPG";
    public static final String CON_ROOT_MSG = "CON_ROOT_MSG";
    public static final String CDB_UNINSTALL_COMMON_OBJS = "CDB_UNINSTALL_COMMON_OBJS";
    public static final String CON_MISSING_IN_PROPERTY = "CON_MISSING_IN_PROPERTY";
    public static final String PROMPT_CDB_MIGRATE = "PROMPT_CDB_MIGRATE";
    public static final String ERR_MAX_EXCEEDED_TEMP_TBS = "ERR_MAX_EXCEEDED_TEMP_TBS";
    public static final String CON_ORDS_NOT_EXIST = "CON_ORDS_NOT_EXIST";
    public static final String PROMPT_ORDS_SCHEMA = "PROMPT_ORDS_SCHEMA";
    public static final String CDB_INSTALL_COMMON_OBJS = "CDB_INSTALL_COMMON_OBJS";
    public static final String CON_MODE = "CON_MODE";
    public static final String STATIC_COMPLETE = "STATIC_COMPLETE";
    public static final String DB_SERVICE_NAME = "DB_SERVICE_NAME";
    public static final String CON_MODE_OPEN_RW_RESTRICTED = "CON_MODE_OPEN_RW_RESTRICTED";
    public static final String CON_MIGRATE_CDB = "CON_MIGRATE_CDB";
    public static final String ERR_MIGRATE_REQUIRED = "ERR_MIGRATE_REQUIRED";
    public static final String INFO_VERIFY_CONFIG2 = "INFO_VERIFY_CONFIG2";
    public static final String CON_VALIDATE = "CON_VALIDATE";
    public static final String ERR_INVALID_ORDS_INSTALL = "ERR_INVALID_ORDS_INSTALL";
    public static final String CON_MODE_ERR = "CON_MODE_ERR";
    public static final String ERR_RESTART_MISSING_PROPERTY = "ERR_RESTART_MISSING_PROPERTY";
    public static final String INSTALL_LOGDIR = "INSTALL_LOGDIR";
    public static final String ERR_ROOT_INSTALL = "ERR_ROOT_INSTALL";
    public static final String ERR_CON_TABLESPACE_DEF_MISSING = "ERR_CON_TABLESPACE_DEF_MISSING";
    public static final String PROMPT_CDB_INSTALL = "PROMPT_CDB_INSTALL";
    public static final String STATIC_CONTEXT_PATH = "STATIC_CONTEXT_PATH";
    public static final String DB_PWD_NOT_MATCH = "DB_PWD_NOT_MATCH";
    public static final String ERR_MIGRATE_CONTAINER_LIST_EMPTY = "ERR_MIGRATE_CONTAINER_LIST_EMPTY";
    public static final String ERR_CON_REQ_READWRITE_VALIDATE = "ERR_CON_REQ_READWRITE_VALIDATE";
    public static final String CDB_VALIDATE_COMMON_OBJS = "CDB_VALIDATE_COMMON_OBJS";
    public static final String MIGRATE_V2 = "MIGRATE_V2";
    public static final String ERR_HOSTPORTSRVNAME_MISSING = "ERR_HOSTPORTSRVNAME_MISSING";
    public static final String VALIDATE_DESCR = "VALIDATE_DESCR";
    public static final String CON_PDB_MSG = "CON_PDB_MSG";
    public static final String DB_PWD = "DB_PWD";
    public static final String ERR_MD_EXISTS_VERSION_MISSING = "ERR_MD_EXISTS_VERSION_MISSING";
    public static final String INFO_MIGRATE_COMMON_SCHEMA2 = "INFO_MIGRATE_COMMON_SCHEMA2";
    public static final String ERR_INVALID_DB_RELEASE = "ERR_INVALID_DB_RELEASE";
    public static final String ERR_INVALID_VALUE = "ERR_INVALID_VALUE";
    public static final String PROMPT_CONFIGURE_SDW = "PROMPT_CONFIGURE_SDW";
    public static final String ERR_PROMPT_MISSING = "ERR_PROMPT_MISSING";
    public static final String ERR_PDB_MISMATCH_VERSION = "ERR_PDB_MISMATCH_VERSION";
    public static final String CON_CREATE_COMMON_USERS = "CON_CREATE_COMMON_USERS";
    public static final String SET_PROPERTIES_PROP_FILE = "SET_PROPERTIES_PROP_FILE";
    public static final String SET_PROPERTY_DESCRIPTION = "SET_PROPERTY_DESCRIPTION";
    public static final String CON_UPGRADE = "CON_UPGRADE";
    public static final String PRESERVEPARAMFILE_OPTION = "PRESERVEPARAMFILE_OPTION";
    public static final String DB_SYS_USER = "DB_SYS_USER";
    public static final String CON_ORDS_EXISTS = "CON_ORDS_EXISTS";
    public static final String SILENT_OPTION = "SILENT_OPTION";
    public static final String ERR_MUST_CONNECT_ROOT = "ERR_MUST_CONNECT_ROOT";
    public static final String ERR_RESTART_CONN_ROOT = "ERR_RESTART_CONN_ROOT";
    public static final String ERR_MISSING_VALUE_SIMPLE = "ERR_MISSING_VALUE_SIMPLE";
    public static final String RESTART_FILE = "RESTART_FILE";
    public static final String ERR_VALIDATE_CDB = "ERR_VALIDATE_CDB";
    public static final String ERR_CON_REQ_READWRITE_UPGRADE = "ERR_CON_REQ_READWRITE_UPGRADE";
    public static final String RESTART_MIGRATE_ONLY_OPTION = "RESTART_MIGRATE_ONLY_OPTION";
    public static final String ERR_INSTALL_PDB_VER_DIFFER = "ERR_INSTALL_PDB_VER_DIFFER";
    public static final String ERR_MISSING_PUBLIC_USER = "ERR_MISSING_PUBLIC_USER";
    public static final String DB_CHOOSE_SID_OR_SERVICE = "DB_CHOOSE_SID_OR_SERVICE";
    public static final String SCHEMA_ONLY_OPTION = "SCHEMA_ONLY_OPTION";
    public static final String SET_PROPERTIES_CONF_OPTION = "SET_PROPERTIES_CONF_OPTION";
    public static final String ERR_TABLESPACE_TEMP_MISSING = "ERR_TABLESPACE_TEMP_MISSING";
    public static final String UNINSTALL_TYPE = "UNINSTALL_TYPE";
    public static final String ERR_INVALID_PUB_PASSWORD = "ERR_INVALID_PUB_PASSWORD";
    public static final String SET_PROPERTY_NO_PASSWORD = "SET_PROPERTY_NO_PASSWORD";
    public static final String ARG_SIMPLE = "ARG_SIMPLE";
    public static final String RETRIEVE_INFO = "RETRIEVE_INFO";
    public static final String ERR_NO_CONSOLE_ADVANCED = "ERR_NO_CONSOLE_ADVANCED";
    public static final String ERR_MULTIPLE_OPTIONS = "ERR_MULTIPLE_OPTIONS";
    public static final String ERR_BEQUEATH_CONN_FAILED = "ERR_BEQUEATH_CONN_FAILED";
    public static final String ERR_CON_REQ_READWRITE_MIGRATE = "ERR_CON_REQ_READWRITE_MIGRATE";
    public static final String ERR_INVALID_TBS_PARAMFILE = "ERR_INVALID_TBS_PARAMFILE";
    public static final String CON_VERSION_INVALID = "CON_VERSION_INVALID";
    public static final String ERR_RESTART_MISSING_VALUE = "ERR_RESTART_MISSING_VALUE";
    public static final String CON_INSTALL = "CON_INSTALL";
    public static final String ERR_INVALID_SYSDBA_USER_OS_AUTH = "ERR_INVALID_SYSDBA_USER_OS_AUTH";
    public static final String VALIDATE_DB_OPTION = "VALIDATE_DB_OPTION";
    public static final String ERR_CDB_MIGRATE_OPTION = "ERR_CDB_MIGRATE_OPTION";
    public static final String ERR_CON_REQ_READWRITE_RESTART = "ERR_CON_REQ_READWRITE_RESTART";
    public static final String DB_TABLESPACE_DEFAULT = "DB_TABLESPACE_DEFAULT";
    public static final String ERR_INVALID_ARGUMENT = "ERR_INVALID_ARGUMENT";
    public static final String ERR_CONTAINER_LIST_EMPTY = "ERR_CONTAINER_LIST_EMPTY";
    public static final String VERIFY_SCHEMA_COMPLETED = "VERIFY_SCHEMA_COMPLETED";
    public static final String ERR_TABLESPACE_DEFAULT_MISSING = "ERR_TABLESPACE_DEFAULT_MISSING";
    public static final String SCHEMA_DESCR = "SCHEMA_DESCR";
    public static final String STATIC_DESCRIPTION = "STATIC_DESCRIPTION";
    public static final String CON_MODE_RESTRICTED = "CON_MODE_RESTRICTED";
    public static final String ERR_WEBXMLNOTFOUND = "ERR_WEBXMLNOTFOUND";
    public static final String ERR_INVALID_DBCONFIG = "ERR_INVALID_DBCONFIG";
    public static final String ERR_CON_REQ_READWRITE_INSTALL = "ERR_CON_REQ_READWRITE_INSTALL";
    public static final String MAX_RETRY_PASSWD_ALLOWED = "MAX_RETRY_PASSWD_ALLOWED";
    public static final String STATIC_LOCATION = "STATIC_LOCATION";
    public static final String ERR_RESTART_NON_CDB = "ERR_RESTART_NON_CDB";
    public static final String ERR_VALIDATE = "ERR_VALIDATE";
    public static final String RESTART_MIGRATE_FILE = "RESTART_MIGRATE_FILE";
    public static final String DB_SERVER_PORT = "DB_SERVER_PORT";
    public static final String ERR_UPGRADE_PDB_VER_DIFFER = "ERR_UPGRADE_PDB_VER_DIFFER";
    public static final String ERR_RESTART_FILE_NOT_EXIST = "ERR_RESTART_FILE_NOT_EXIST";
    public static final String UNINSTALL_DESCRIPTION = "UNINSTALL_DESCRIPTION";
    public static final String ERR_MAX_EXCEEDED_DEFAULT_TBS = "ERR_MAX_EXCEEDED_DEFAULT_TBS";
    public static final String DB_CONN_INFO2 = "DB_CONN_INFO2";
    public static final String DB_CONN_INFO1 = "DB_CONN_INFO1";
    public static final String ERR_CONN_FAILED = "ERR_CONN_FAILED";
    public static final String DB_CONFIRM_PWD = "DB_CONFIRM_PWD";
    public static final String ERR_CANNOT_MIGRATE_CDB_MISSING = "ERR_CANNOT_MIGRATE_CDB_MISSING";
    public static final String ERR_CON_INFO_MISSING = "ERR_CON_INFO_MISSING";
    /**
     * getBundle(Locale) loads by this name, while the constructor repeats the same text as a
     * literal, so the two must change together to keep reading the same family of files.
     */
    private static final String BUNDLE_NAME =
        "oracle.dbtools.rt.config.setup.SetupMessages";

    /**
     *
     * @param key key in resource message bundle
     * @return the message value
     */
    protected String getStringImpl(String key) {
        // Missing keys do not propagate MissingResourceException. The char '!' concatenated with
        // the key yields a String, so a lookup of an absent key FOO returns "!FOO!" and output
        // continues with the gap marked. A null key is not caught here, because
        // ResourceBundle.getString throws NullPointerException for it.
        try {
            return m_bundle.getString(key);
        } catch (MissingResourceException e) {
            return '!' + key + '!';
        }
    }

    /**
     *
     * @param key key in resource message bundle
     * @return the message value
     */
    public static String getString(String key) {
        // Every static lookup goes through the single INSTANCE, so the text comes from the bundle
        // chosen for the JVM default locale at class initialization, whatever the default locale
        // is later changed to.
        return INSTANCE.getStringImpl(key);
    }

    /**
     * Alias with the same result as getString, including the !key! marker for absent keys.
     */
    public static String get(String key) {
        return getString(key);
    }
    
    /**
     *
     * @param key key in resource message bundle
     * @param arguments substitutions for place holders
     * @return the formated message
     */
    protected String formatImpl(String key, Object... arguments) {
        // The bundle text is used as a MessageFormat pattern, so {0}, {1} and so on are replaced
        // by the arguments in order, and single quotes in the text act as escapes. For example, a
        // pattern "Created {0}" with argument "x.war" gives "Created x.war". Only a missing key is
        // caught and turned into the !key! marker; an IllegalArgumentException from a malformed
        // pattern still reaches the caller.
        try {
            return MessageFormat.format(m_bundle.getString(key), arguments);
        } catch (MissingResourceException e) {
            return '!' + key + '!';
        }
    }

    /**
     *
     * @param key key in resource message bundle
     * @param arguments substitutions for place holders
     * @return the formated message
     */
    public static String format(String key, Object... arguments) {
        // The varargs arrive as one array. A placeholder whose index has no matching argument is
        // left in the output as written, so formatting "Created {0}" with no arguments returns the
        // pattern unchanged.
        return INSTANCE.formatImpl(key, arguments);
    }

    /**
     *
     * @param key key in resource message bundle
     * @return an integer value
     */
    public final Integer getIntegerImpl(String key) {
        // Reads the raw text through getStringImpl, so an absent key arrives here as the !key!
        // marker rather than as an exception.
        String s = getStringImpl(key);
        // A single letter is converted to its character code instead of being parsed, so a value
        // of "A" yields 65 and "a" yields 97. Single digits fail the isLetter test and are parsed
        // normally, so "7" yields 7.
        if( s.length() == 1 && Character.isLetter(s.charAt(0))) {
            return new Integer(s.charAt(0));
        }
        // Every other value goes to Integer.valueOf, including the !key! marker for an absent key,
        // and Integer.valueOf throws NumberFormatException unless the whole text is a signed
        // decimal integer.
        return Integer.valueOf(s);
    }

    /**
     *
     * @param key key in resource message bundle
     * @return an integer value
     */
    public static Integer getInteger(String key) {
        // Static wrapper over the shared instance, following the same letter and number rules as
        // getIntegerImpl.
        return INSTANCE.getIntegerImpl(key);
    }
    /**
     *
     * @param locale the locale of the message require if null then default locale is used
     * @return resource bundle
     */
    public static ResourceBundle getBundle(Locale locale) {
        // Unlike getBundle(), this asks ResourceBundle for the named family on every call, using
        // the JVM default locale when locale is null. ResourceBundle's own caching and fallback
        // chain decide which properties file answers, and it throws MissingResourceException when
        // no bundle of that name exists.
        return ResourceBundle.getBundle(BUNDLE_NAME,
            locale == null ? Locale.getDefault() : locale,
            SetupMessages.class.getClassLoader());
    }


    public static ResourceBundle getBundle() {
        // Returns the same bundle object the static lookups use, fixed to the default locale that
        // was in effect when the class was initialized.
        return INSTANCE.m_bundle;
    }


    /**
     * Built during class initialization. If the bundle cannot be found, the exception from the
     * constructor surfaces as ExceptionInInitializerError on first use of the class, and later
     * uses fail with NoClassDefFoundError.
     */
    private static final SetupMessages INSTANCE = new SetupMessages();

    /**
     * Assigned once in the constructor and shared by every lookup.
     */
    private final ResourceBundle m_bundle;


    /**
     * Private, so INSTANCE is the only object, and the locale is captured once here.
     */
    private SetupMessages() {
        m_bundle =
            ResourceBundle.getBundle("oracle.dbtools.rt.config.setup.SetupMessages",
                                      Locale.getDefault(),
                                      SetupMessages.class.getClassLoader());
    }
}
