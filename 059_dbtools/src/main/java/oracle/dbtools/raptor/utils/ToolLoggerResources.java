/*
 * Gives static access to ToolLogger's messages: one shared instance loads the bundle named by
 * BUNDLE_NAME with this class's loader, and both getString and format hand their key to it.
 */
package oracle.dbtools.raptor.utils;

/**
 * The messages of {@link ToolLogger} (ToolLoggerResources.properties beside this class).
 */
public class ToolLoggerResources extends MessagesBase {
    private static final String BUNDLE_NAME = "oracle.dbtools.raptor.utils.ToolLoggerResources";

    private static final ToolLoggerResources INSTANCE = new ToolLoggerResources();

    private ToolLoggerResources() {
        super(BUNDLE_NAME, ToolLoggerResources.class.getClassLoader());
    }

    public static String getString(String key) {
        return INSTANCE.getStringImpl(key);
    }

    /**
     * ToolLogger passes a message key such as TOOL_START together with its values.
     */
    public static String format(String key, Object... arguments) {
        return INSTANCE.formatImpl(key, arguments);
    }
}
