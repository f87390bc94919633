package oracle.dbtools.mcp;

import java.util.ResourceBundle;

import oracle.dbtools.core.l8n.MessagesBase;

/**
 * Localization messages holder for oracle.dbtools.mcp package.
 *
 */
public class McpMessages extends MessagesBase {
    /**
     * Each value is a bundle key, not display text. It must match the key in the McpMessages
     * bundle exactly, including spellings such as CLIENT_NAME_REQUORED and JOB_CENCELED. Changing
     * the value breaks the lookup.
     */
    public static final String  MODEL_NAME_REQUIRED = "MODEL_NAME_REQUIRED";//NOI18N
    public static final String  NO_JOBS_FOUND_WITH_ID = "NO_JOBS_FOUND_WITH_ID";//NOI18N
    public static final String  NOT_CONNECTED = "NOT_CONNECTED";//NOI18N
    public static final String  ERROR_RETRIEVING_JOB_RESULT = "ERROR_RETRIEVING_JOB_RESULT";//NOI18N
    public static final String  CONNECTION_NOT_ESTABLISHED = "CONNECTION_NOT_ESTABLISHED";//NOI18N
    public static final String  JOB_LOG_MESSAGE = "JOB_LOG_MESSAGE";//NOI18N
    public static final String  ONLY_SELECT_ALLOWED = "ONLY_SELECT_ALLOWED";//NOI18N
    public static final String  CLIENT_NAME_REQUORED = "CLIENT_NAME_REQUORED";//NOI18N
    public static final String  JOB_CENCELED = "JOB_CENCELED";//NOI18N
    public static final String  DISCONNECTED_SUCCESSFULLY = "DISCONNECTED_SUCCESSFULLY";//NOI18N
    public static final String  UNSUPPORTED_ACTION = "UNSUPPORTED_ACTION";//NOI18N
    public static final String  NO_ACTIVE_DB = "NO_ACTIVE_DB";//NOI18N
    public static final String  SCHEMA_NOT_FOUND_EXCEPTION = "SCHEMA_NOT_FOUND_EXCEPTION";//NOI18N
    public static final String  MCP_ERROR = "MCP_ERROR";//NOI18N
    public static final String  JOB_STATUS_RETRIEVED = "JOB_STATUS_RETRIEVED";//NOI18N
    public static final String  COMMAND_SET_IN_BACKGROUND = "COMMAND_SET_IN_BACKGROUND";//NOI18N
    public static final String  USER_NOT_CONNECTED = "USER_NOT_CONNECTED";//NOI18N
    public static final String  CONNECT_LOG_MESSAGE = "CONNECT_LOG_MESSAGE";//NOI18N
    public static final String  RESULT_RETRIEVED = "RESULT_RETRIEVED";//NOI18N
    public static final String  FAILED_TO_PROCESS_SCHEMA_EXCEPTION = "FAILED_TO_PROCESS_SCHEMA_EXCEPTION";//NOI18N
    public static final String  LIST_CONNECTION_LOG_MESSAGE = "LIST_CONNECTION_LOG_MESSAGE";//NOI18N
    public static final String  FAILED_TO_LOAD_SCHEMA_EXCEPTION = "FAILED_TO_LOAD_SCHEMA_EXCEPTION";//NOI18N
    public static final String  RESOURCE_NOT_FOUND_EXCEPTION  = "RESOURCE_NOT_FOUND_EXCEPTION";//NOI18N
    public static final String  SCHEMA_METADATA_LOG_MESSAGE = "SCHEMA_METADATA_LOG_MESSAGE"; //NOI18N
    public static final String DISCONNECT_LOG_MESSAGE= "DISCONNECT_LOG_MESSAGE";//NOI18N
    /**
     * Must name the bundle resource, and it is resolved through this class's class loader.
     */
    private static final String BUNDLE_NAME = "oracle.dbtools.mcp.McpMessages"; //NOI18N

    /**
     * Created once when the class loads. Every static accessor goes through this single instance.
     */
    private static final McpMessages INSTANCE = new McpMessages();

    private McpMessages() {
        super(BUNDLE_NAME, McpMessages.class.getClassLoader());
    }

    /**
     * Get the resource bundle for this package.
     *
     * @return ResourceBundle in use
     */
    public static ResourceBundle getBundle() {
        return INSTANCE.getResourceBundle();
    }

    /**
     * Get string from the resource bundle.
     *
     * @param aKey key to retrieve value
     * @return Value from the key (in case translated)
     */
    public static String getString(String aKey) {
        return INSTANCE.getStringImpl(aKey);
    }

    /**
     * Alias for getString.
     *
     * @param aKey key to retrieve value
     * @return Value from the key (in case translated)
     */
    public static String get(String aKey) {
        return getString(aKey);
    }

    /**
     * Get a formatted string from the resource bundle.
     *
     * @param aKey key to retrieve value, possibly a template
     * @param aArguments arguments for the template
     * @return Value from the key (in case translated), formatted with the arguments
     */
    public static String format(String aKey, Object... aArguments) {
        // Used for keys whose text takes arguments. For example, NO_JOBS_FOUND_WITH_ID is passed
        // the job id and COMMAND_SET_IN_BACKGROUND the new job's id.
        return INSTANCE.formatImpl(aKey, aArguments);
    }

    /**
     * Get an integer from the resource bundle.
     *
     * @param aKey key to retrieve value
     * @return Integer value of the key
     */
    public static Integer getInteger(String aKey) {
        return INSTANCE.getIntegerImpl(aKey);
    }

}
