package oracle.javatools.util;

/**
 * Map kinds the code names: WeakHashMap holds its keys weakly.
 */
public final class Maps {
  private Maps() {
  }

  public static class WeakHashMap<K, V> extends java.util.WeakHashMap<K, V> {
  }
}
