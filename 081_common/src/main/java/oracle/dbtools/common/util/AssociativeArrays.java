package oracle.dbtools.common.util;

import java.io.IOException;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Objects;
import java.util.Properties;
import java.util.Set;

import oracle.dbtools.common.UnrecoverableException;

/**
 * Makes, combines and converts {@link AssociativeArray}s.
 */
public abstract class AssociativeArrays {

  private AssociativeArrays() {
  }

  /**
   * The base of associative arrays: equal when they hold the same keys with equal values.
   */
  public static abstract class Base<K, V> implements AssociativeArray<K, V>, MaybeEmpty {

    @Override
    public boolean isEmpty() {
      return !iterator().hasNext();
    }

    @Override
    public boolean equals(final Object obj) {
      return obj instanceof AssociativeArray && AssociativeArrays.equals(this, (AssociativeArray<?, ?>) obj);
    }

    @Override
    public int hashCode() {
      int h = 0;
      for (final K key : this) {
        h += Objects.hashCode(key) ^ Objects.hashCode(get(key));
      }
      return h;
    }

    @Override
    public String toString() {
      final StringBuilder b = new StringBuilder("{");
      for (final K key : this) {
        b.append(b.length() > 1 ? ", " : "").append(key).append('=').append(get(key));
      }
      return b.append('}').toString();
    }
  }

  /**
   * An array that is its own values laid over defaults.
   */
  public interface MergedArray<K, V> extends AssociativeArray<K, V> {

    /**
     * @return the array's own values, without the defaults
     */
    AssociativeArray<K, V> child();
  }

  /**
   * Gathers values in the order added; a key added again takes the new value.
   */
  public static class Builder<K, V> extends Base<K, V> {
    private final Map<K, V> values = new LinkedHashMap<K, V>();

    public Builder<K, V> add(final K key, final V value) {
      values.put(key, value);
      return this;
    }

    public Builder<K, V> add(final AssociativeArray<K, V> array) {
      for (final K key : array) {
        values.put(key, array.get(key));
      }
      return this;
    }

    public Builder<K, V> remove(final Object key) {
      values.remove(key);
      return this;
    }

    /**
     * @return a copy of the values gathered so far
     */
    public AssociativeArray<K, V> build() {
      return fromMap(new LinkedHashMap<K, V>(values));
    }

    @Override
    public V get(final Object key) {
      return values.get(key);
    }

    @Override
    public Iterator<K> iterator() {
      return values.keySet().iterator();
    }
  }

  public static <K, V> Builder<K, V> builder() {
    return new Builder<K, V>();
  }

  /**
   * @return the map seen as an associative array (not a copy)
   */
  public static <K, V> AssociativeArray<K, V> fromMap(final Map<K, V> map) {
    return new Base<K, V>() {
      @Override
      public V get(final Object key) {
        return map.get(key);
      }

      @Override
      public Iterator<K> iterator() {
        return map.keySet().iterator();
      }
    };
  }

  /**
   * @param pairs keys and values in turn: key, value, key, value ...
   */
  public static <T> AssociativeArray<T, T> asArray(final T[] pairs) {
    final Builder<T, T> b = builder();
    for (int i = 0; i + 1 < pairs.length; i += 2) {
      b.add(pairs[i], pairs[i + 1]);
    }
    return b.build();
  }

  /**
   * The child's values laid over the parent's: a key of the child takes the child's value, any
   * other the parent's. Either may be null.
   */
  public static <K, V> AssociativeArray<K, V> merge(final AssociativeArray<K, V> child,
      final AssociativeArray<K, V> parent) {
    if (child == null) {
      return parent;
    }
    if (parent == null) {
      return child;
    }
    return new Merged<K, V>(child, parent);
  }

  private static final class Merged<K, V> extends Base<K, V> implements MergedArray<K, V> {
    private final AssociativeArray<K, V> child;
    private final AssociativeArray<K, V> parent;

    Merged(final AssociativeArray<K, V> child, final AssociativeArray<K, V> parent) {
      this.child = child;
      this.parent = parent;
    }

    @Override
    public AssociativeArray<K, V> child() {
      return child;
    }

    @Override
    public V get(final Object key) {
      final V v = child.get(key);
      return v != null ? v : parent.get(key);
    }

    @Override
    public Iterator<K> iterator() {
      final Set<K> keys = new LinkedHashSet<K>();
      Iterables.add(keys, child);
      Iterables.add(keys, parent);
      return keys.iterator();
    }
  }

  /**
   * @return the array's own values when it is laid over defaults, else the array
   */
  public static <K, V> AssociativeArray<K, V> unmerge(final AssociativeArray<K, V> array) {
    return array instanceof MergedArray ? ((MergedArray<K, V>) array).child() : array;
  }

  /**
   * @return the array with the value of each key the selector picks shown as the mask
   */
  public static <V> AssociativeArray<String, V> sensitive(final AssociativeArray<String, V> array, final V mask,
      final Selector<String> isSensitive) {
    return new Base<String, V>() {
      @Override
      public V get(final Object key) {
        final V v = array.get(key);
        return v != null && key instanceof String && Boolean.TRUE.equals(isSensitive.apply((String) key)) ? mask : v;
      }

      @Override
      public Iterator<String> iterator() {
        return array.iterator();
      }
    };
  }

  /**
   * Writes each key and value as a line "key=value".
   */
  public static void dump(final AssociativeArray<?, ?> array, final Appendable out) {
    try {
      for (final Object key : array) {
        out.append(String.valueOf(key)).append('=').append(String.valueOf(array.get(key))).append('\n');
      }
    } catch (final IOException e) {
      throw UnrecoverableException.unrecoverable(e);
    }
  }

  /**
   * @return properties holding the array's keys and values (null values are left out)
   */
  public static Properties asProperties(final AssociativeArray<String, String> array) {
    final Properties props = new SortedProperties();
    for (final String key : array) {
      final String v = array.get(key);
      if (v != null) {
        props.setProperty(key, v);
      }
    }
    return props;
  }

  /**
   * @return true when both hold the same keys with equal values (both null counts as equal)
   */
  public static boolean equals(final AssociativeArray<?, ?> a, final AssociativeArray<?, ?> b) {
    if (a == b) {
      return true;
    }
    if (a == null || b == null) {
      return false;
    }
    final Set<Object> keys = new LinkedHashSet<Object>();
    for (final Object k : a) {
      keys.add(k);
    }
    final Set<Object> other = new LinkedHashSet<Object>();
    for (final Object k : b) {
      other.add(k);
    }
    if (!keys.equals(other)) {
      return false;
    }
    for (final Object k : keys) {
      if (!Objects.equals(a.get(k), b.get(k))) {
        return false;
      }
    }
    return true;
  }
}
