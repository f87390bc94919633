/*
 * Exposes one shared instance, bound to the UtilResources bundle name and this class's loader,
 * through static methods that each pass their key to the matching implementation method inherited
 * from MessagesBase. The public string constants are keys for callers to pass into these methods.
 */
package oracle.dbtools.common.utils;

import java.awt.Image;

import javax.swing.Icon;

import oracle.dbtools.raptor.utils.MessagesBase;

public class UtilResources extends MessagesBase {

    private static final String BUNDLE_NAME = "oracle.dbtools.common.utils.UtilResources";

    /**
     * This instance is created when the class loads, and the private constructor means every
     * static lookup goes through this one object.
     */
    private static final UtilResources INSTANCE = new UtilResources();

    public static final String TNSHelper_43 = "TNSHelper.43";

    public static final String TNSHelper_39 = "TNSHelper.39";

    public static final String ExceptionHandler_3 = "ExceptionHandler.3";

    public static final String TNSHelper_12 = "TNSHelper.12";

    public static final String TNSHelper_38 = "TNSHelper.38";

    public static final String ExceptionHandler_2 = "ExceptionHandler.2";

    public static final String ExceptionHandler_1 = "ExceptionHandler.1";

    public static final String ExceptionHandler_0 = "ExceptionHandler.0";

    public static final String TNSHelper_29 = "TNSHelper.29";

    public static final String TNSHelper_0 = "TNSHelper.0";

    public static final String TNSHelper_26 = "TNSHelper.26";

    public static final String TNSHelper_24 = "TNSHelper.24";

    public static final String TNSHelper_20 = "TNSHelper.20";

    private UtilResources() {
        super(BUNDLE_NAME, UtilResources.class.getClassLoader());
    }

    public static String getString(String key) {
        return INSTANCE.getStringImpl(key);
    }

    public static String get(String key) {
        // Gives the same result as getString, since both reach getStringImpl.
        return getString(key);
    }

    public static Image getImage(String key) {
        return INSTANCE.getImageImpl(key);
    }

    /**
     * The varargs arrive as an array and are handed on directly to formatImpl.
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
