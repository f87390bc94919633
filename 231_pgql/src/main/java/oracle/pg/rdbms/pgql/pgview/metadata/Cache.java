package oracle.pg.rdbms.pgql.pgview.metadata;

import java.sql.Connection;
import java.time.OffsetDateTime;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;

import oracle.pg.rdbms.pgql.PgqlToSqlException;
import oracle.pg.rdbms.pgql.pgview.util.Pair;

/**
 * Bounded cache with eviction in insertion order, holding each value with the timestamp it was
 * built. Subclasses provide buildValue; all map access locks on the map itself.
 */
public abstract class Cache<V> {

  private static final int MAX_CAPACITY = 1000;
  private final LinkedHashMap<CacheKey, Pair<V,OffsetDateTime>> cache;
  private boolean isEnabled = true;
  private int maxCapacity = MAX_CAPACITY;

  public Cache() {
    // removeEldestEntry reads maxCapacity on each insert, so lowering the limit only evicts as
    // later puts happen, one entry per put. The map keeps insertion order, not access order.
    cache = new LinkedHashMap<CacheKey, Pair<V,OffsetDateTime>>(MAX_CAPACITY) {
      protected boolean removeEldestEntry(Map.Entry eldest) {
        return size() > maxCapacity;
      }
    };
  }

  /**
   * Returns cached value of key composed from key components. If key does not yet exist in cache, executes
   * buildValue(..) and returns result of that, thereby also inserting it into the cache for future use.
   *
   * Given a valid and open connection. For more info see buildValue(Connection conn, String... valueParameters)
   */
  public Pair<V,OffsetDateTime> get(Connection conn, String... keyComponents) {
    CacheKey key = new CacheKey(keyComponents);
    synchronized (cache) {
      // When disabled, every call rebuilds the value and nothing is stored.
      if (isEnabled && cache.containsKey(key)) {
        return cache.get(key);
      } else {
        // buildValue runs while the lock is held, so a slow build blocks every other cache
        // operation.
        Pair<V,OffsetDateTime> value = buildValue(conn, keyComponents);
        // A null result is not cached, so the next call tries the build again.
        if (isEnabled && value != null)
          cache.put(key, value);
        return value;
      }
    }
  }

  /**
   * Cache a key-value pair
   * Overwrites existing value if any.
   */
  public void cacheValue(String[] keyComponents, V value) {
    CacheKey key = new CacheKey(keyComponents);
    synchronized (cache) {
      if (isEnabled) {
        cache.put(key, new Pair<>(value, OffsetDateTime.now()));
      }
    }
  }

  /**
   * Removes the entry specified by the key from the cache
   */
  public void removeEntry(String... keyComponents) {
    CacheKey key = new CacheKey(keyComponents);
    synchronized (cache) {
      cache.remove(key);
    }
  }

  /**
   * Returns true if an entry associated with the key exists
   * @param keyComponents
   */
  public boolean containsKey(String... keyComponents) {
    CacheKey key = new CacheKey(keyComponents);
    synchronized (cache) {
      if (isEnabled) {
        return cache.containsKey(key);
      } else {
        return false;
      }
    }
  }

  /**
   * Sets the maximum capacity of the cache
   */
  public void setMaxCapacity(int maxCapacity) {
    // Values below 1 are rejected because the eviction check would then drop every entry.
    if (maxCapacity < 1) {
      throw new PgqlToSqlException("Max capacity should be a positive number");
    }
    synchronized (cache) {
      this.maxCapacity = maxCapacity;
    }
  }

  /**
   * Clears the cache
   */
  public void clear() {
    synchronized (cache) {
      cache.clear();
    }
  }

  /**
   * Enables the cache
   */
  public void enable() {
    // isEnabled is read under the lock but written without it, so other threads may see the change
    // late.
    this.isEnabled = true;
  }

  /**
   * Disables the cache
   */
  public void disable() {
    // Existing entries remain and are still reported by getTimestampLastRefreshed; re-enabling
    // makes them visible to get again.
    this.isEnabled = false;
  }

  /**
   * Computes and returns value of key composed from keyParameters
   * @param conn valid open connection
   * @param valueParameters list of values that are used in the subclasses to construct the value
   * @return formed key value pair
   */
  Pair<V,OffsetDateTime> buildValue(Connection conn, String... valueParameters) {
    return null;
  }

  /**
   * CacheKey. Compares its key components element by element
   */
  static class CacheKey {

    /**
     * The array is kept as passed in, not copied; changing it after insertion breaks the lookup.
     */
    String[] keyComponents;

    public CacheKey(String... keyComponents) {
      this.keyComponents = keyComponents;
    }

    @Override
    public boolean equals(Object o) {
      if (this == o)
        return true;
      if (o == null)
        return false;
      if (!(o instanceof CacheKey))
        return false;
      CacheKey that = (CacheKey) o;
      // A null array equals only another null array; null elements compare equal to null elements.
      if (this.keyComponents == null) {
        return that.keyComponents == null;
      }
      if (that.keyComponents == null)
        return false;
      if (this.keyComponents.length != that.keyComponents.length)
        return false;
      for (int i = 0; i < this.keyComponents.length; i++)
        if (!Objects.equals(this.keyComponents[i], that.keyComponents[i]))
          return false;
      return true;
    }

    @Override
    public int hashCode() {
      // Hash matches equals element by element, so separately built arrays with the same contents
      // find the same entry.
      return Objects.hash((Object[]) keyComponents);
    }
  }

  /**
   * Returns the timestamp when the entry was last refreshed
   * @return Timestamp
   */
  public OffsetDateTime getTimestampLastRefreshed(String... keyComponents) {
    CacheKey key = new CacheKey(keyComponents);
    Pair<V, OffsetDateTime> pair;
    synchronized (cache) {
      pair = cache.get(key);
    }
    return pair == null ? null : pair.second;
  }

}
