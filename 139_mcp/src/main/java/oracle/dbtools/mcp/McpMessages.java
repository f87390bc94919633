package oracle.dbtools.mcp;

import java.util.ResourceBundle;

import oracle.dbtools.core.l8n.MessagesBase;

/**
 * Provides localized messages for the MCP module.
 */
public class McpMessages extends MessagesBase
{
    
    /**
     * Base name passed to MessagesBase; the keys below are looked up in the bundle resolved from
     * this name, so each key needs an entry there.
     */
    private static final String BUNDLE_NAME = "oracle.dbtools.mcp.McpMessages";

    // Keys
    public static final String CLIENT_NAME_REQUORED = "CLIENT_NAME_REQUORED";
    public static final String CONNECT_LOG_MESSAGE = "CONNECT_LOG_MESSAGE";
    public static final String DISCONNECTED_SUCCESSFULLY = "DISCONNECTED_SUCCESSFULLY";
    public static final String DISCONNECT_LOG_MESSAGE = "DISCONNECT_LOG_MESSAGE";
    public static final String FAILED_TO_LOAD_SCHEMA_EXCEPTION = "FAILED_TO_LOAD_SCHEMA_EXCEPTION";
    public static final String FAILED_TO_PROCESS_SCHEMA_EXCEPTION = "FAILED_TO_PROCESS_SCHEMA_EXCEPTION";
    public static final String LIST_CONNECTION_LOG_MESSAGE = "LIST_CONNECTION_LOG_MESSAGE";
    public static final String MCP_ERROR = "MCP_ERROR";
    public static final String MODEL_NAME_REQUIRED = "MODEL_NAME_REQUIRED";
    public static final String NO_ACTIVE_DB = "NO_ACTIVE_DB";
    public static final String NOT_CONNECTED = "NOT_CONNECTED";
    public static final String ONLY_SELECT_ALLOWED = "ONLY_SELECT_ALLOWED";
    public static final String RESOURCE_NOT_FOUND_EXCEPTION = "RESOURCE_NOT_FOUND_EXCEPTION";
    public static final String SCHEMA_METADATA_LOG_MESSAGE = "SCHEMA_METADATA_LOG_MESSAGE";
    public static final String SCHEMA_NOT_FOUND_EXCEPTION = "SCHEMA_NOT_FOUND_EXCEPTION";
    public static final String USER_NOT_CONNECTED = "USER_NOT_CONNECTED";


    // Singleton instance
    private static final McpMessages INSTANCE = new McpMessages();

    /**
     * Private so that INSTANCE is the only instance; every static accessor goes through it.
     */
    private McpMessages()
    {
        // Uses this class's own loader so the bundle is found alongside the class, whichever
        // thread or loader calls in.
        super(BUNDLE_NAME, McpMessages.class.getClassLoader());
    }

    /** Returns the underlying ResourceBundle.
     *
     * @return the resource bundle for this message class
     */
    public static ResourceBundle getBundle()
    {
        return INSTANCE.getResourceBundle();
    }

    /** Retrieves a string for the given key.
     *
     * @param key the message key
     * @return the localized string
     */
    public static String getString(String key)
    {
        return INSTANCE.getStringImpl(key);
    }

      /** Alias for getString.
     * @param key
     * @return message
     */
    public static String get(String key)
    {
      // Same result as getString for the same key.
      return getString(key);
    }
  
    /** Retrieves a localized string using MessageFormat.
     *
     * @param key the message key
     * @param arguments arguments for message formatting
     * @return the formatted localized string
     */
    public static String format(String key, Object... arguments)
    {
        // Arguments fill the MessageFormat placeholders of the message in order.
        return INSTANCE.formatImpl(key, arguments);
    }

    /** Retrieves an integer for the given message key.
     *
     * @param key the message key
     * @return the integer value associated with the key
     */
    public static Integer getInteger(String key)
    {
        // Returns a boxed Integer, as produced by getIntegerImpl for the key.
        return INSTANCE.getIntegerImpl(key);
    }

}
