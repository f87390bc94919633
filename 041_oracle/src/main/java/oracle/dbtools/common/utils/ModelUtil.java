package oracle.dbtools.common.utils;

import java.util.Objects;

/**
 * Null-safe comparisons and checks.
 */
public final class ModelUtil {
    private ModelUtil() {
    }

    public static boolean areEqual(Object a, Object b) {
        return Objects.equals(a, b);
    }

    public static boolean areDifferent(Object a, Object b) {
        return !Objects.equals(a, b);
    }

    /** True for a string with at least one character. */
    public static boolean hasLength(String s) {
        return s != null && !s.isEmpty();
    }
}
