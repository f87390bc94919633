/*
 * Serves localized check messages through static methods that all delegate to one private instance
 * bound to the CheckMessages resource bundle, which is loaded with this class's class loader. The
 * public constants are lookup keys whose values equal their own names.
 */
package oracle.dbtools.extension.rcv.workflows.check.rtrt;

import java.util.ResourceBundle;

import oracle.dbtools.core.l8n.MessagesBase;

/**
 * 
 * Check related localized messages.
 *
 */
public class CheckMessages extends MessagesBase {
    public final static String UNCONFIGURED_WALLET_ROOT_ACTION_PLAN = "UNCONFIGURED_WALLET_ROOT_ACTION_PLAN";
    public final static String INVALID_REDO_TRANSPORT_USER_ACTION_PLAN = "INVALID_REDO_TRANSPORT_USER_ACTION_PLAN";
    public final static String SHARED_WALLET_ROOT_ACTION_PLAN = "SHARED_WALLET_ROOT_ACTION_PLAN";
    public final static String UNCONFIGURED_WALLET_ROOT = "UNCONFIGURED_WALLET_ROOT";
    public final static String INVALID_REDO_TRANSPORT_USER = "INVALID_REDO_TRANSPORT_USER";
    public final static String WALLET_ROOT_MUST_BE_SHARED = "WALLET_ROOT_MUST_BE_SHARED";
    public final static String INVALID_WALLET_ROOT = "INVALID_WALLET_ROOT";
    private final static String BUNDLE_NAME = "oracle.dbtools.extension.rcv.workflows.check.rtrt.CheckMessages" ; //$NON-NLS-1$
    /**
     * Created eagerly when the class initializes, so every static lookup shares this one loaded
     * bundle.
     */
    private static final CheckMessages INSTANCE = new CheckMessages();

    private CheckMessages() {
        super(BUNDLE_NAME, CheckMessages.class.getClassLoader() );
    }

    public static ResourceBundle getBundle() {
        return INSTANCE.getResourceBundle();
    }
    public static String getString(String key) {
        return INSTANCE.getStringImpl(key);
    }
    /**
     * Gives the same result as getString under a shorter name.
     */
    public static String get(String key) {
        return getString(key);
    }
    /**
     * Looks up the pattern for key and fills in the arguments through the base class's formatting.
     */
    public static String format(String key, Object... arguments) {
        return INSTANCE.formatImpl(key, arguments);
    }
    public static Integer getInteger(String key) {
        return INSTANCE.getIntegerImpl(key);
    }
}
