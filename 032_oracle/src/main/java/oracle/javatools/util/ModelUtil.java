package oracle.javatools.util;

/**
 * Small helpers for model code.
 */
public final class ModelUtil {
  private ModelUtil() {
  }

  /** Equal, treating two nulls as equal. */
  public static boolean areEqual(Object a, Object b) {
    return a == null ? b == null : a.equals(b);
  }

  public static boolean areDifferent(Object a, Object b) {
    return !areEqual(a, b);
  }

  public static boolean hasLength(String s) {
    return s != null && !s.isEmpty();
  }
}
