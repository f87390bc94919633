/*
 * Gives static access to this package's localized strings, images, icons, integers and formatted
 * messages through one eagerly created instance. The string constants are the keys passed to those
 * accessors, and each key's value equals its own name. Every static method forwards to the
 * matching inherited implementation method on that shared instance, so callers never construct the
 * class themselves.
 */
package oracle.dbtools.sqlmonitor;

import java.awt.Image;
import java.util.ResourceBundle;

import javax.swing.Icon;

import oracle.dbtools.raptor.utils.MessagesBase;

public class SqlMonitorArb extends MessagesBase {
	/**
	 * Lookup key for a bundle entry; like every key below, its value is spelled the same as the
	 * constant's name.
	 */
	public static final String MAIN_MENU = "MAIN_MENU";
	public static final String REFRESH = "REFRESH";
    public static final String OVERVIEW = "OVERVIEW";
    public static final String STATUS = "STATUS";
    public static final String EDITOR_MENU = "EDITOR_MENU";
    public static final String MEMORY = "MEMORY";
    public static final String MAX_TEMP = "MAX_TEMP";
    public static final String MAX_MEM = "MAX_MEM";
    public static final String CLIENT_INFO = "CLIENT_INFO";
    public static final String OS_USER = "OS_USER";
    public static final String PROCESS = "PROCESS";
    public static final String LABEL = "LABEL";
    public static final String MACHINE = "MACHINE";
    public static final String TUNING_TITLE = "TUNING_TITLE";
    public static final String TUNING_MESSAGE = "TUNING_MESSAGE";
    public static final String BAD_VERSION_DIALOG_MSG = "BAD_VERSION_DIALOG_MSG";
    public static final String FETCH = "FETCH";
    public static final String XML_DIALOG_TITLE = "XML_DIALOG_TITLE";
    public static final String REFRESH_ICON = "REFRESH_ICON";
    public static final String SESSION = "SESSION";
    public static final String GREEN_ICON = "GREEN_ICON";
    public static final String USER_NAME = "USER_NAME";
    public static final String DETAIL_MENU = "DETAIL_MENU";
    public static final String USER = "USER";
    public static final String EXEC_ID = "EXEC_ID";
    public static final String BAD_VERSION_DIALOG_TITLE = "BAD_VERSION_DIALOG_TITLE";
    public static final String MODULE = "MODULE";
    public static final String TEMP = "TEMP";
    public static final String LAST = "LAST";
    public static final String ACTIVE_ICON = "ACTIVE_ICON";
    public static final String ORACLE_ONLY_DIALOG_MSG = "ORACLE_ONLY_DIALOG_MSG";
    public static final String ORACLE_ONLY_DIALOG_TITLE = "ORACLE_ONLY_DIALOG_TITLE";
    public static final String SQL_ID = "SQL_ID";
    public static final String OPENING = "OPENING";
    public static final String BACK = "BACK";
    public static final String START = "START";
    public static final String PROGRAM = "PROGRAM";

    /**
     * The bundle base name is this class's own fully qualified name, so the bundle resource sits
     * beside the class in the same package.
     */
    private static final String BUNDLE_NAME = "oracle.dbtools.sqlmonitor.SqlMonitorArb";
	/**
	 * Created during class initialization, so the first call to any static accessor already has
	 * the bundle available. BUNDLE_NAME is a compile-time constant, so its place relative to this
	 * field does not matter.
	 */
	private static final SqlMonitorArb INSTANCE = new SqlMonitorArb();

    /**
     * Private, so the single shared instance above is the only one. The bundle is loaded with this
     * class's class loader rather than a default one.
     */
    private SqlMonitorArb() {
    	super(BUNDLE_NAME, SqlMonitorArb.class.getClassLoader());
    }

    public static ResourceBundle getBundle() {
    	return INSTANCE.getResourceBundle();
    }

    public static String getString(String key) {
    	return INSTANCE.getStringImpl(key);
	}

    /**
     * Short alias that returns exactly what getString returns for the same key.
     */
    public static String get(String key) {
    	return getString(key);
	}

    public static Image getImage(String key) {
    	return INSTANCE.getImageImpl(key);
    }

    /**
     * Looks up the entry for key and fills in args, through the inherited formatting
     * implementation.
     */
    public static String format(String key, Object... args) {
    	return INSTANCE.formatImpl(key, args);
	}

    public static Icon getIcon(String key) {
    	return INSTANCE.getIconImpl(key);
    }

	public static Integer getInteger(String key) {
    	return INSTANCE.getIntegerImpl(key);
	}
}
