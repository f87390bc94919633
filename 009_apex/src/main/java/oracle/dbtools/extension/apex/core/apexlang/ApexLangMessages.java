/*
 * Gives localized message lookup for the apexlang package from the resource bundle named by
 * BUNDLE_NAME, loaded through this class's class loader. One instance is created eagerly when the
 * class initializes, and each static accessor delegates to that instance's MessagesBase
 * implementation. The public constants are the bundle keys, and each one equals its own
 * identifier.
 */
package oracle.dbtools.extension.apex.core.apexlang;

import java.util.ResourceBundle;

import oracle.dbtools.core.l8n.MessagesBase;

public class ApexLangMessages extends MessagesBase
{
    /**
     * Private, so INSTANCE is the only object; BUNDLE_NAME is a compile-time constant, so it
     * already holds its value when INSTANCE is built.
     */
    private ApexLangMessages()
    {
        super(BUNDLE_NAME, ApexLangMessages.class.getClassLoader());
    }

     /**
      * Each key's value is the same text as its name, including names containing "$", which Java
      * allows in identifiers. Code refers to messages through these constants rather than
      * literals.
      */
     public static final String APP_REGION_ID = "APP_REGION_ID";
     public static final String APP_REQUEST_DATA_HASH = "APP_REQUEST_DATA_HASH";
     public static final String APEX$ROW_SELECTOR = "APEX$ROW_SELECTOR";
     public static final String JET_BASE_DIRECTORY = "JET_BASE_DIRECTORY";
     public static final String APP_DATE_TIME_FORMAT = "APP_DATE_TIME_FORMAT";
     public static final String APEX$TASK_OWNER = "APEX$TASK_OWNER";
     public static final String APP_REGION_STATIC_ID = "APP_REGION_STATIC_ID";
     public static final String APEX_FILES = "APEX_FILES";
     public static final String GIT_IGNORE_COMMENT = "GIT_IGNORE_COMMENT";
     public static final String WORKSPACE_ID = "WORKSPACE_ID";
     public static final String JET_CSS_DIRECTORY = "JET_CSS_DIRECTORY";
     public static final String OWNER = "OWNER";
     public static final String NO_SUCH_FILE = "NO_SUCH_FILE";
     public static final String APP_NLS_DATE_FORMAT = "APP_NLS_DATE_FORMAT";
     public static final String MMD_AND_APEX_VERSIONS = "MMD_AND_APEX_VERSIONS";
     public static final String SYSDATE_YYYYMMDD = "SYSDATE_YYYYMMDD";
     public static final String WORKSPACE_FILES = "WORKSPACE_FILES";
     public static final String REPLACE_WITH_LOWERCASE = "REPLACE_WITH_LOWERCASE";
     public static final String APEX$TASK_OUTCOME = "APEX$TASK_OUTCOME";
     public static final String APEX$TASK_TEXT = "APEX$TASK_TEXT";
     public static final String APEX$WORKFLOW_INITIATOR = "APEX$WORKFLOW_INITIATOR";
     public static final String UPDATE_PAGE_NUMBER = "UPDATE_PAGE_NUMBER";
     public static final String MAIN_APP_ID = "MAIN_APP_ID";
     public static final String APEX$TASK_ID = "APEX$TASK_ID";
     public static final String APEX$TASK_DUE_ON = "APEX$TASK_DUE_ON";
     public static final String APEX$TASK_STATE = "APEX$TASK_STATE";
     public static final String APP_SESSION = "APP_SESSION";
     public static final String RENAME_FILE = "RENAME_FILE";
     public static final String APP_PAGE_ALIAS = "APP_PAGE_ALIAS";
     public static final String APEX$WORKFLOW_ACTIVITY_ID = "APEX$WORKFLOW_ACTIVITY_ID";
     public static final String APEX$TASK_MAX_RENEWAL_COUNT = "APEX$TASK_MAX_RENEWAL_COUNT";
     public static final String APP_SESSION_VISIBLE = "APP_SESSION_VISIBLE";
     public static final String HOME_LINK = "HOME_LINK";
     public static final String EXTRACT_EMBEDDED = "EXTRACT_EMBEDDED";
     public static final String THEME_FILES = "THEME_FILES";
     public static final String APP_NLS_TIMESTAMP_FORMAT = "APP_NLS_TIMESTAMP_FORMAT";
     public static final String APEX$TASK_PK = "APEX$TASK_PK";
     public static final String DEPLOYMENT_FILE_UPDATE_ERROR = "DEPLOYMENT_FILE_UPDATE_ERROR";
     public static final String APP_USER = "APP_USER";
     public static final String APEX$ROW_NUM = "APEX$ROW_NUM";
     public static final String APP_VERSION = "APP_VERSION";
     public static final String APEX$WORKFLOW_ID = "APEX$WORKFLOW_ID";
     public static final String UPDATE_PAGE_ALIAS = "UPDATE_PAGE_ALIAS";
     public static final String APP_PAGE_ID = "APP_PAGE_ID";
     public static final String APP_FILES = "APP_FILES";
     public static final String APEX$TASK_INITIATOR = "APEX$TASK_INITIATOR";
     public static final String SUBSTITUTION_VARIABLE = "SUBSTITUTION_VARIABLE";
     public static final String APEX$ROW_STATUS = "APEX$ROW_STATUS";
     public static final String VERSION_FILE_UPDATE_MESSAGE = "VERSION_FILE_UPDATE_MESSAGE";
     public static final String AUTHENTICATED_URL_PREFIX = "AUTHENTICATED_URL_PREFIX";
     public static final String BROWSER_LANGUAGE = "BROWSER_LANGUAGE";
     public static final String APEX$TASK_SUBJECT = "APEX$TASK_SUBJECT";
     public static final String README_HEADER = "README_HEADER";
     public static final String LOGOUT_URL = "LOGOUT_URL";
     public static final String APP_UNIQUE_PAGE_ID = "APP_UNIQUE_PAGE_ID";
     public static final String APEX$WORKFLOW_CREATED_ON = "APEX$WORKFLOW_CREATED_ON";
     public static final String APP_ID = "APP_ID";
     public static final String APP_AJAX_Xnn = "APP_AJAX_Xnn";
     public static final String APEX$TASK_PREVIOUS_ID = "APEX$TASK_PREVIOUS_ID";
     public static final String APEX$WORKFLOW_DETAIL_PK = "APEX$WORKFLOW_DETAIL_PK";
     public static final String PRINTER_FRIENDLY = "PRINTER_FRIENDLY";
     public static final String VERSION_FILE_UPDATE_ERROR = "VERSION_FILE_UPDATE_ERROR";
     public static final String DEPLOYMENT_FILE_UPDATE_MESSAGE = "DEPLOYMENT_FILE_UPDATE_MESSAGE";
     public static final String LOGIN_URL = "LOGIN_URL";
     public static final String THEME_DB_FILES = "THEME_DB_FILES";
     public static final String DEBUG = "DEBUG";
     public static final String CURRENT_PARENT_TAB_TEXT = "CURRENT_PARENT_TAB_TEXT";
     public static final String JET_JS_DIRECTORY = "JET_JS_DIRECTORY";
     public static final String APEX$TASK_RENEWAL_COUNT = "APEX$TASK_RENEWAL_COUNT";
     public static final String CORRUPT_DEPLOYMENT_FILE = "CORRUPT_DEPLOYMENT_FILE";
     public static final String APP_BUILDER_SESSION = "APP_BUILDER_SESSION";
     public static final String APP_TITLE = "APP_TITLE";
     public static final String REQUEST = "REQUEST";
     public static final String APP_ALIAS = "APP_ALIAS";
     public static final String README_LINE1 = "README_LINE1";
     public static final String README_LINE2 = "README_LINE2";
     public static final String PRE_IMPORT_EXPORT_MESSAGE = "PRE_IMPORT_EXPORT_MESSAGE";
     public static final String SQLERRM = "SQLERRM";
     public static final String APP_NLS_TIMESTAMP_TZ_FORMAT = "APP_NLS_TIMESTAMP_TZ_FORMAT";
     public static final String PUBLIC_URL_PREFIX = "PUBLIC_URL_PREFIX";
     public static final String REPLACE_WITH_UPPERCASE = "REPLACE_WITH_UPPERCASE";
     public static final String APEX$WORKFLOW_STATE = "APEX$WORKFLOW_STATE";
     public static final String DEFAULT = "DEFAULT";
     public static final String APEX$TASK_CREATED_ON = "APEX$TASK_CREATED_ON";
     public static final String INLINE_EMBEDDED = "INLINE_EMBEDDED";
     /**
      * Fully qualified base name, matching this class's package and name, from which
      * ResourceBundle resolves the locale-specific variants.
      */
     private static final String BUNDLE_NAME = "oracle.dbtools.extension.apex.core.apexlang.ApexLangMessages";

    /**
     * Created during class initialization, after the key constants.
     */
    private static final ApexLangMessages INSTANCE = new ApexLangMessages();

    /**
     * Exposes the underlying bundle for callers that need to iterate or look up keys directly.
     */
    public static ResourceBundle getBundle()
    {
        return INSTANCE.getResourceBundle();
    }

    public static String getString(String key)
    {
        return INSTANCE.getStringImpl(key);
    }

    /**
     * Plain alias for getString.
     */
    public static String get(String key)
    {
        return getString(key);
    }

    /**
     * Looks up the pattern for the key and fills it with the arguments through the MessagesBase
     * implementation.
     */
    public static String format(String key, Object... arguments)
    {
        return INSTANCE.formatImpl(key, arguments);
    }
    
    /**
     * Reads the value for the key as an Integer through the MessagesBase implementation.
     */
    public static Integer getInteger(String key)
    {
        return INSTANCE.getIntegerImpl(key);
    }
}
