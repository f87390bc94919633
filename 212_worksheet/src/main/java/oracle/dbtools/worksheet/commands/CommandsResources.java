package oracle.dbtools.worksheet.commands;

import java.awt.Image;
import java.util.ResourceBundle;

import javax.swing.Icon;

import oracle.dbtools.raptor.utils.MessagesBase;

/**
 * Message bundle for the worksheet commands; the constants are resource keys, and each one must
 * match a key in the bundle.
 */
public class CommandsResources extends MessagesBase {

    public static final String PRINT_FILE = "PRINT_FILE";
    public static final String FAILURE_MESSAGE = "FAILURE_MESSAGE";
    public static final String PRINT_ICON = "PRINT_ICON";
    public static final String COMMIT_LABEL = "COMMIT_LABEL";
    public static final String CLOSE_CONNECTION_TASK = "CLOSE_CONNECTION_TASK";
    public static final String COMMAND_RUNNING_ICON = "COMMAND_RUNNING_ICON";
    public static final String CLEAR_LABEL = "CLEAR_LABEL";
    public static final String ROLLBACK_LABEL = "ROLLBACK_LABEL";
    public static final String SAVE_FILE = "SAVE_FILE";
    public static final String CLEAR_ICON = "CLEAR_ICON";
    public static final String SUCCESS_MESSAGE = "SUCCESS_MESSAGE";
    public static final String ANALYZE_CONTEXT_MENU_LABEL = "ANALYZE_CONTEXT_MENU_LABEL";
    public static final String RUN_SCRIPT_ICON = "RUN_SCRIPT_ICON";
    public static final String SAVE_ICON = "SAVE_ICON";
    public static final String CASE_LABEL = "CASE_LABEL";
    public static final String FAILURE_TITLE = "FAILURE_TITLE";
    public static final String RUN_SCRIPT = "RUN_SCRIPT";
    public static final String CASE_ICON = "CASE_ICON";
    public static final String SUCCESS_TITLE = "SUCCESS_TITLE";
    public static final String UNSHARED_CONNECTION_NAME = "UNSHARED_CONNECTION_NAME";

    private static final String BUNDLE_NAME = "oracle.dbtools.worksheet.commands.CommandsResources";
    /**
     * Single instance built when the class loads; every static accessor delegates to it, so the
     * bundle is loaded only once.
     */
    private final static CommandsResources INSTANCE = new CommandsResources();

    /**
     * Private so the static accessors stay the only entry point.
     */
    private CommandsResources() {
        // The bundle is loaded through this class's own class loader, so it has to be packaged
        // next to this class.
        super(BUNDLE_NAME, CommandsResources.class.getClassLoader());
    }

    /** Returns the resource bundle used by the worksheet */
    public static ResourceBundle getBundle() {
        return INSTANCE.getResourceBundle();
    }

    /** Returns the string associated with the key. */
    public static String getString(String key) {
        return INSTANCE.getStringImpl(key);
    }

    /** Returns the string associated with the key; same as getString. */
    public static String get(String key) {
        // Short alias kept so callers can use either name.
        return getString(key);
    }

    /** Returns the image associated with the key. */
    public static Image getImage(String key) {
        return INSTANCE.getImageImpl(key);
    }

    /** Returns the formatted string associated with the key. */
    public static String format(String key, Object... arguments) {
        return INSTANCE.formatImpl(key, arguments);
    }

    /** Returns the icon associated with the key. */
    public static Icon getIcon(String key) {
        return INSTANCE.getIconImpl(key);
    }

    /** Returns the integer associated with the key. */
    public static Integer getInteger(String key) {
        return INSTANCE.getIntegerImpl(key);
    }

}
