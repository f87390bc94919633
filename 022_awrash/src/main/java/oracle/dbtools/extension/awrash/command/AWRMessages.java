/*
 * Looks up localized AWR strings through one eagerly built instance of a MessagesBase subclass.
 * The public constants are bundle keys, which callers pass to getString, format or getInteger.
 * Each static method hands off to the matching instance method on that single instance.
 */
package oracle.dbtools.extension.awrash.command;

import java.util.ResourceBundle;

import oracle.dbtools.core.l8n.MessagesBase;

/**
 * Message utilities for the AWR extension resource bundle.
 *
 */
public class AWRMessages extends MessagesBase {

    /**
     * Bundle keys, each equal to its own text. A key missing from the bundle is resolved by
     * MessagesBase, not here.
     */
    public static final String SQLclVersion_VERSION = "SQLclVersion.VERSION";
    public static final String  AWR_ERROR_PRINTING_RESULTS = "AWR_ERROR_PRINTING_RESULTS";
    public static final String  AWR_REPORT_GENERATED = "AWR_REPORT_GENERATED";
    public static final String  AWR_NO_SELECT_PRIVILEGES = "AWR_NO_SELECT_PRIVILEGES";
    public static final String  AWR_ERROR_GENERATE_REPORT = "AWR_ERROR_GENERATE_REPORT";
    public static final String  AWR_NO_EXEC_PRIVILEGES = "AWR_NO_EXEC_PRIVILEGES";
    public static final String  AWR_ERROR_CREATE_SNAPSHOT = "AWR_ERROR_CREATE_SNAPSHOT";
    public static final String  AWR_SNAPSHOT_TAKEN = "AWR_SNAPSHOT_TAKEN";
    public static final String  AWR_CANT_LIST_SNAPSHOT = "AWR_CANT_LIST_SNAPSHOT";
    public static final String  AWR_INVALID_SNAPSHOT_ID = "AWR_INVALID_SNAPSHOT_ID";
    public static final String  AWR_DESCRIPTION = "AWR_DESCRIPTION";
    public static final String  AWR_NOT_ENOUGH_SNAPSHOTS = "AWR_NOT_ENOUGH_SNAPSHOTS";

    /**
     * The bundle is named by this class's own qualified name.
     */
    private static final String BUNDLE_NAME = "oracle.dbtools.extension.awrash.command.AWRMessages"; //$NON-NLS-1$
    private static final AWRMessages INSTANCE = new AWRMessages();

    /**
     * Private, so INSTANCE is the only object and all access goes through the static methods.
     */
    private AWRMessages() {
        // Passes this class's loader so the bundle is found among this module's resources.
        super(BUNDLE_NAME, AWRMessages.class.getClassLoader());
    }


    public static ResourceBundle getBundle() {
        return INSTANCE.getResourceBundle();
    }

    public static String getString(final String key) {
        return INSTANCE.getStringImpl(key);
    }

    public static String get(final String key) {
        // Alias of getString with the same result.
        return getString(key);
    }

    /**
     * Format message.
     *
     * @param key
     *            key to be used for the message
     * @param arguments
     *            values to be formatted
     * @return the formatted message using {@link java.text.MessageFormat}
     * @see java.text.MessageFormat
     */
    public static String format(final String key, final Object... arguments) {
        return INSTANCE.formatImpl(key, arguments);
    }

    /**
     * Reads the keyed entry as an Integer through MessagesBase.
     */
    public static Integer getInteger(final String key) {
        return INSTANCE.getIntegerImpl(key);
    }
}
