package oracle.javatools.util;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A map that keeps its entries in the order they were put, as the card and panel maps of the
 * dialogs rely on.
 */
public class ArrayMap<K, V> extends LinkedHashMap<K, V> {
  public ArrayMap() {
  }

  public ArrayMap(int initialCapacity) {
    super(initialCapacity);
  }

  public ArrayMap(Map<? extends K, ? extends V> map) {
    super(map);
  }
}
