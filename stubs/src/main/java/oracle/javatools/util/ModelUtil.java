/*
 * Stand-in for the IDE platform's model utilities (host code that is not here): only the members
 * the parts call.
 */
package oracle.javatools.util;

import java.util.Objects;

public final class ModelUtil {
    private ModelUtil() {
    }

    /** True when both are null or equal. */
    public static boolean areEqual(Object a, Object b) {
        return Objects.equals(a, b);
    }
}
