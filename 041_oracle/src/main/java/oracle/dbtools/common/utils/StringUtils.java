package oracle.dbtools.common.utils;

/**
 * Text helpers of the command line's extensions.
 */
public final class StringUtils {
    private StringUtils() {
    }

    /** The name without the double quotes around it (a quoted identifier's text), else as given. */
    public static String unQuote(String name) {
        if (name != null && name.length() >= 2 && name.startsWith("\"") && name.endsWith("\"")) {
            return name.substring(1, name.length() - 1).replace("\"\"", "\"");
        }
        return name;
    }
}
