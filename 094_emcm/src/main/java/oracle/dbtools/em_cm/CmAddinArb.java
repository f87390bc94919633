/*
 * Gives the add-in's code static access to its localized texts, images, icons and integer values
 * kept in the resource bundle named after this class. Each public constant is a key whose string
 * equals its own name, to be passed to the static lookups. All lookups delegate to one private
 * instance made at class load, which hands the bundle name and this class's loader to
 * MessagesBase.
 */
package oracle.dbtools.em_cm;

import java.awt.Image;
import java.util.ResourceBundle;

import javax.swing.Icon;

import oracle.dbtools.raptor.utils.MessagesBase;

public class CmAddinArb extends MessagesBase {

    /**
     * Each value equals the constant's name, so the bundle must hold an entry spelled exactly that
     * way; changing a string here means renaming the matching bundle entry as well.
     */
    public static final String SHOW_DDL_TITLE = "SHOW_DDL_TITLE";
    public static final String ADD_PLAN_TITLE = "ADD_PLAN_TITLE";
    public static final String CM_RESOLUTION_PANEL = "CM_RESOLUTION_PANEL";
    public static final String DELETE_PLAN = "DELETE_PLAN";
    public static final String POPUP_MONITOR = "POPUP_MONITOR";
    public static final String REFRESH_ITEM = "REFRESH_ITEM";
    public static final String SCHEMA_LABEL = "SCHEMA_LABEL";
    public static final String REQUEST_ACTION_LABEL = "REQUEST_ACTION_LABEL";
    public static final String REMOVE_PLAN = "REMOVE_PLAN";
    public static final String POPUP_UNKNOWN = "POPUP_UNKNOWN";
    public static final String DROP_ACTION_BAD_TYPE = "DROP_ACTION_BAD_TYPE";
    public static final String TABLE_DROP = "TABLE_DROP";
    public static final String ADD_PLAN = "ADD_PLAN";
    public static final String DROP_RESULTS_TITLE = "DROP_RESULTS_TITLE";
    public static final String DISCONNECT = "DISCONNECT";
    public static final String TYPE = "TYPE";
    public static final String POPUP_MODIFY = "POPUP_MODIFY";
    public static final String DESCR_LABEL = "DESCR_LABEL";
    public static final String DROP_BUTTON = "DROP_BUTTON";
    public static final String POPUP_SYNC = "POPUP_SYNC";
    public static final String LOGIN_TASK_NAME = "LOGIN_TASK_NAME";
    public static final String EM_SOURCE = "EM_SOURCE";
    public static final String NAME = "NAME";
    public static final String REFRESH_PLAN = "REFRESH_PLAN";
    public static final String BAD_CONNECTION_TITLE = "BAD_CONNECTION_TITLE";
    public static final String POPUP_NO_ACTION = "POPUP_NO_ACTION";
    public static final String POPUP_DELETE = "POPUP_DELETE";
    public static final String TYPE_LABEL = "TYPE_LABEL";
    public static final String NO_PROCESS = "NO_PROCESS";
    public static final String TABLE_UNKNOWN = "TABLE_UNKNOWN";
    public static final String NEWITEMDIALOGTITLE = "NEWITEMDIALOGTITLE";
    public static final String ADD_BUTTON = "ADD_BUTTON";
    public static final String DELETE_PLAN_TITLE = "DELETE_PLAN_TITLE";
    public static final String MENU_CM = "MENU_CM";
    public static final String PLAN_LABEL = "PLAN_LABEL";
    public static final String POPUP_ADD = "POPUP_ADD";
    public static final String CM_CONFIG_PANEL = "CM_CONFIG_PANEL";
    public static final String DISCONNECT_CM_ICON = "DISCONNECT_CM_ICON";
    public static final String CON_LABEL = "CON_LABEL";
    public static final String NOT_CONNECTED = "NOT_CONNECTED";
    public static final String GLOBAL_NAME = "GLOBAL_NAME";
    public static final String PLANS_LABEL = "PLANS_LABEL";
    public static final String INFO_LABEL = "INFO_LABEL";
    public static final String NAME_LABEL = "NAME_LABEL";
    public static final String TABLE_ADD = "TABLE_ADD";
    public static final String SCHEMA = "SCHEMA";
    public static final String CLIENT_SOURCE = "CLIENT_SOURCE";
    public static final String DESCRIPTION = "DESCRIPTION";
    public static final String DROP_FAILED = "DROP_FAILED";
    public static final String POST_SCRIPT = "POST_SCRIPT";
    public static final String BAD_CONNECTION = "BAD_CONNECTION";
    public static final String POPUP_DETAILS = "POPUP_DETAILS";
    public static final String POST_CM_ICON = "POST_CM_ICON";
    public static final String TABLE_NO_ACTION = "TABLE_NO_ACTION";
    public static final String PRE_LABEL = "PRE_LABEL";
    public static final String RUN_FAILED = "RUN_FAILED";
    public static final String TAB_OBJECTS = "TAB_OBJECTS";
    public static final String NOT_CONNECTED_TITLE = "NOT_CONNECTED_TITLE";
    public static final String MONITOR_BUTTON = "MONITOR_BUTTON";
    public static final String TABLE_MODIFY = "TABLE_MODIFY";
    public static final String MENU_CM_ICON = "MENU_CM_ICON";
    public static final String PRE_CM_ICON = "PRE_CM_ICON";
    public static final String TABLE_MONITOR = "TABLE_MONITOR";
    public static final String ACTION = "ACTION";
    public static final String REMOVE_ITEM = "REMOVE_ITEM";
    public static final String POST_LABEL = "POST_LABEL";
    public static final String POPUP_DROP = "POPUP_DROP";
    public static final String PRE_SCRIPT = "PRE_SCRIPT";

    /**
     * Exposes the bundle held by the single instance for callers that need to read it directly.
     */
    public static ResourceBundle getBundle() {
        return INSTANCE.getResourceBundle();
    }

    public static String getString(String key) {
        return INSTANCE.getStringImpl(key);
    }
    
    /**
     * Plain alias for getString, so both names return the same text for a key.
     */
    public static String get(String key) {
        return getString(key);
    }
    
    public static Image getImage(String key) {
        return INSTANCE.getImageImpl(key);
    }

    /**
     * The key and the varargs array are passed unchanged to formatImpl.
     */
    public static String format(String key, Object... args) {
        return INSTANCE.formatImpl(key, args);
    }

    /**
     * Like getImage, the icon is looked up by a key string.
     */
    public static Icon getIcon(String key) {
        return INSTANCE.getIconImpl(key);
    }

    public static Integer getInteger(String key) {
        return INSTANCE.getIntegerImpl(key);
    }

    /**
     * Matches this class's fully qualified name, so the bundle lives under the same package path
     * as the class.
     */
    private static final String BUNDLE_NAME = "oracle.dbtools.em_cm.CmAddinArb";

    /**
     * Created once during class initialization; every static lookup above goes through it.
     */
    private static final CmAddinArb INSTANCE = new CmAddinArb();

    /**
     * Private so INSTANCE stays the only object; the loader passed is the one that loaded this
     * class.
     */
    private CmAddinArb() {
        super(BUNDLE_NAME, CmAddinArb.class.getClassLoader());
    }

}
