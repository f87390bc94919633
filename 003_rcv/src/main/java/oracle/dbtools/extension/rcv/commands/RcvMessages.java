package oracle.dbtools.extension.rcv.commands;

import java.util.ResourceBundle;

import oracle.dbtools.core.l8n.MessagesBase;

/**
 * Localised message lookup for the RCV extension, backed by one shared instance.
 */
public class RcvMessages extends MessagesBase {

    /**
     * These constants are resource keys, not display text. Each one must match an entry in the
     * bundle.
     */
    public static final String RCV_CMD_NAME = "RCV_CMD_NAME";
    public static final String SQLclVersion_VERSION = "SQLclVersion.VERSION";
    public static final String RCV_CMD_DESC = "RCV_CMD_DESC";
    public static final String INVALID_CONNECTION = "INVALID_CONNECTION";
    public static final String NO_ORACLE_HOME = "NO_ORACLE_HOME";

    private static final String BUNDLE_NAME = "oracle.dbtools.extension.rcv.commands.RcvMessages"; //$NON-NLS-1$
    /**
     * Created once when the class loads. All static accessors delegate to this instance.
     */
    private static final RcvMessages INSTANCE = new RcvMessages(); 

    /**
     * Private so the only instance is INSTANCE. This class's own loader is passed so the bundle
     * resolves from the extension's classpath.
     */
    private RcvMessages() {
        super(BUNDLE_NAME, RcvMessages.class.getClassLoader());
    }

    /**
     * @return Returns the BUNDLE
     */
    public static ResourceBundle getBundle() {
        return INSTANCE.getResourceBundle();
    }

    /**
     * @param key
     *            to fetch
     * @return fetched value (String)
     */
    public static String getString(final String key) {
        return INSTANCE.getStringImpl(key);
    }
    /**
     * @param key
     * @return getString key      
     */
    public static String get(final String key) {
        // Shorter alias of getString.
        return getString(key);
    }

    /**
     * @param key to format
     * @param arguments used in format
     * @return formatted string
     */
    public static String format(String key, Object... arguments) {
        // Looks up the message for key and fills its placeholders with arguments in order.
        return INSTANCE.formatImpl(key, arguments);
    }

    /**
     * @param key
     * @return Integer
     */
    public static Integer getInteger(final String key){
        return INSTANCE.getIntegerImpl(key);
    }
}
