/*
 * Stand-in for the IDE platform's ModelUtil (host code, not served by any registry): the null-safe
 * comparisons and text checks the project calls.
 */
package oracle.javatools.util;

public final class ModelUtil {
    private ModelUtil() {
    }

    /** Equal when both are null or a.equals(b). */
    public static boolean areEqual(Object a, Object b) {
        return a == null ? b == null : a.equals(b);
    }

    /** True for a string holding at least one character. */
    public static boolean hasLength(String s) {
        return s != null && s.length() > 0;
    }
}
