/*
 * Static helpers with no instances, since the constructor is private. Each logging method formats
 * its pattern with MessageFormat, then logs under OCIUtils.
 */
package oracle.dbtools.core.oci;

import java.text.MessageFormat;

import oracle.dbtools.util.Logger;

/**
 * Helpers of the OCI clients: an emptiness test and logging with message patterns
 * ({0}, {1}, ... as MessageFormat reads them).
 */
public final class OCIUtils {
    private OCIUtils() {
    }

    public static boolean isEmpty(String s) {
        // Blank text counts as empty: "  " trims to "" and gives true.
        return s == null || s.trim().isEmpty();
    }

    public static void fine(String pattern, Object... arguments) {
        // The pattern is formatted before Logger is called, even when the level is off. A literal
        // single quote in a pattern must be doubled, or MessageFormat drops it.
        Logger.fine(OCIUtils.class, MessageFormat.format(pattern, arguments));
    }

    public static void info(String pattern, Object... arguments) {
        Logger.info(OCIUtils.class, MessageFormat.format(pattern, arguments));
    }

    public static void warn(String pattern, Object... arguments) {
        Logger.warn(OCIUtils.class, MessageFormat.format(pattern, arguments));
    }

    public static void severe(String pattern, Object... arguments) {
        Logger.severe(OCIUtils.class, MessageFormat.format(pattern, arguments));
    }
}
