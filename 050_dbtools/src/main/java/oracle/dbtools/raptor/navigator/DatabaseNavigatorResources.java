/*
 * Gives static access to the database navigator's localized strings, images, icons and integers.
 * The public constants are lookup keys, and each static accessor forwards its key to the matching
 * *Impl method of one shared instance. That instance is built eagerly at class initialization on
 * the bundle named by BUNDLE_NAME, so the bundle is in place before any accessor can run. Callers
 * pass a constant here, or any other key string, and the lookup itself happens in MessagesBase.
 */
package oracle.dbtools.raptor.navigator;

import java.awt.Image;

import javax.swing.Icon;

import oracle.dbtools.raptor.utils.MessagesBase;

/**
 * A convenience class to access the localized resources of the database navigator.
 */
public class DatabaseNavigatorResources extends MessagesBase {

    /**
     * Each key constant's value is exactly its own name, so the bundle must hold an entry under
     * that same text for the lookup to find anything.
     */
    public static final String EXPORT_DDL_TO_FILE = "EXPORT_DDL_TO_FILE";

    public static final String CONNECTION_FILTER_OPEN = "CONNECTION_FILTER_OPEN";

    public static final String FILTER_MISSING_BOUNDS = "FILTER_MISSING_BOUNDS";

    public static final String EDIT_TABLE_MENU = "EDIT_TABLE_MENU";

    public static final String ERROR_OPENING = "ERROR_OPENING";

    public static final String FILTER_DATE_TODAY = "FILTER_DATE_TODAY";

    public static final String STANDALONE_NAVIGATOR_LABEL = "STANDALONE_NAVIGATOR_LABEL";

    public static final String PLSQLNODE_CONN_SELECT_PROMPT = "PLSQLNODE_CONN_SELECT_PROMPT";

    public static final String OBJECT_FILTER_LOAD = "OBJECT_FILTER_LOAD";

    public static final String MGR_CONFIRM_DEL = "MGR_CONFIRM_DEL";

    public static final String PACKAGED_TAB_NAME = "PACKAGED_TAB_NAME";

    public static final String CONNECTIONS_CBR_CONNECT = "CONNECTIONS_CBR_CONNECT";

    public static final String STANDALONE_NAVIGATOR_MENU = "STANDALONE_NAVIGATOR_MENU";

    public static final String FILTER_FORMAT = "FILTER_FORMAT";

    public static final String PLSQLNODE_WARNINGS = "PLSQLNODE_WARNINGS";

    public static final String EXPORT_DDL_TO_CLIPBOARD = "EXPORT_DDL_TO_CLIPBOARD";

    public static final String CONNECTION_FILTER_CONNECT_ERROR = "CONNECTION_FILTER_CONNECT_ERROR";

    public static final String OBJECT_FILTER_RS_CLOSED = "OBJECT_FILTER_RS_CLOSED";

    public static final String CONNECTIONS_NEW_DB = "CONNECTIONS_NEW_DB";

    public static final String PACKAGED_NAVIGATOR_MENU = "PACKAGED_NAVIGATOR_MENU";

    public static final String ERROR_CLOSING = "ERROR_CLOSING";

    public static final String CREATE_DATABASE_OBJECT = "CREATE_DATABASE_OBJECT";

    public static final String OTHER_USERS_LABEL = "OTHER_USERS_LABEL";

    public static final String LOADING_OBJECTS = "LOADING_OBJECTS";

    public static final String DUMMY_LABEL = "DUMMY_LABEL";

    public static final String CONNECTIONS_CBR_DISCONNECT = "CONNECTIONS_CBR_DISCONNECT";

    public static final String OQI_ELAPSED_TIME_MSG = "OQI_ELAPSED_TIME_MSG";

    public static final String LAST_PING_ERROR = "LAST_PING_ERROR";

    public static final String OTHER_SCHEMAS_LOAD_MSG = "OTHER_SCHEMAS_LOAD_MSG";

    public static final String QUICK_DDL = "QUICK_DDL";

    public static final String EXPORT_DDL_TO_WORKSHEET = "EXPORT_DDL_TO_WORKSHEET";

    public static final String LOADING_OBJECT_TYPE = "LOADING_OBJECT_TYPE";

    public static final String PLSQLNODE_COMPILED = "PLSQLNODE_COMPILED";

    public static final String PLSQL_TRANSLATOR_MSGS_EXCEEDED = "PLSQL_TRANSLATOR_MSGS_EXCEEDED";

    public static final String PACKAGED_NAVIGATOR_LABEL = "PACKAGED_NAVIGATOR_LABEL";

    public static final String ADD_CART = "ADD_CART";

    public static final String CONTROLLER_CANNOT_DISCONNECT = "CONTROLLER_CANNOT_DISCONNECT";

    public static final String PLSQLNODE_ERRORS = "PLSQLNODE_ERRORS";

    public static final String UnusedEXPORT_DDL = "UnusedEXPORT_DDL";

    public static final String ICON_FILTER_BUTTON = "ICON_FILTER_BUTTON";

    public static final String PING_TIME = "PING_TIME";

    public static final String CONNECTION_FILTER_CONNECTED_MSG = "CONNECTION_FILTER_CONNECTED_MSG";

    public static final String OBJECT_FILTER_ROW_FETCHED = "OBJECT_FILTER_ROW_FETCHED";


    public static final String PLSQLNODE_ERRORS_AND_WARNINGS = "PLSQLNODE_ERRORS_AND_WARNINGS";

    public static final String OQI_LOAD_MSG = "OQI_LOAD_MSG";

    public static final String USER = "USER";

    public static final String LOAD_CHILDREN_TASK_NAME = "LOAD_CHILDREN_TASK_NAME";

    public static final String CONTROLLER_ACTIVE_DEBUGGER_MSG = "CONTROLLER_ACTIVE_DEBUGGER_MSG";

    public static final String MGR_CONFIRM_TITLE = "MGR_CONFIRM_TITLE";

    public static final String FILTER_SCHEMAS = "FILTER_SCHEMAS";

    public static final String OPEN_OBJECT_MENU = "OPEN_OBJECT_MENU";

    public static final String CATALOGS_LOAD_MSG = "CATALOGS_LOAD_MSG";

    public static final String NEW_TABLE_MENU = "NEW_TABLE_MENU";

    public static final String STANDALONE_TAB_NAME = "STANDALONE_TAB_NAME";

    /**
     * The bundle base name is this class's own fully qualified name, so the bundle is looked up
     * under the same package and simple name as this class.
     */
    private static final String BUNDLE_NAME = "oracle.dbtools.raptor.navigator.DatabaseNavigatorResources";

    /**
     * Eager singleton created when the class initializes. Because the constructor is private, this
     * is the only instance, and every static accessor goes through it.
     */
    private static final DatabaseNavigatorResources INSTANCE = new DatabaseNavigatorResources();

    private DatabaseNavigatorResources() {

        // Passing this class's own class loader makes the bundle lookup use the loader that loaded
        // this class rather than some other loader.
        super(BUNDLE_NAME, DatabaseNavigatorResources.class.getClassLoader());
    }

    /**
     * Get from a resource bundle a resource by its master key.
     * @param master_key master key
     * @return the corresponding resource
     */
    static public String getString(String master_key) {
        // Delegates to the shared instance. What comes back for a key the bundle lacks is decided
        // by MessagesBase, not here.
        return INSTANCE.getStringImpl(master_key);
    }

    /**
     * Get from a resource bundle a resource by its master key.
     * @param master_key master key
     * @return the corresponding resource
     */
    static public String get(String master_key) {
        // Plain alias of getString, so both names return the same value for the same key.
        return getString(master_key);
    }

    static public Image getImage(String master_key) {
        // Resolves the key to an image through the shared instance, in the same way as the string
        // lookups.
        return INSTANCE.getImageImpl(master_key);
    }

    /**
     * Get from a resource bundle a localized formatted resource, given its master key, and any necessary arguments.
     * @param master_key master key
     * @param args list of arguments
     * @return the corresponding localized formatted resource
     */
    static public String format(String master_key, Object... args) {
        // The varargs are passed on as one array, so a call with no extra arguments hands
        // formatImpl an empty array rather than null.
        return INSTANCE.formatImpl(master_key, args);
    }

    static public Icon getIcon(String master_key) {
        // Icon lookup goes through the same shared instance and the same key scheme as the string
        // lookups.
        return INSTANCE.getIconImpl(master_key);
    }

    static public Integer getInteger(String master_key) {
        // Returns a boxed Integer, so callers that unbox it should allow for whatever MessagesBase
        // yields for an absent key.
        return INSTANCE.getIntegerImpl(master_key);
    }
}
