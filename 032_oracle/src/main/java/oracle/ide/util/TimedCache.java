package oracle.ide.util;

import java.security.AccessController;
import java.security.PrivilegedAction;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.logging.Logger;

import oracle.javatools.util.NullArgumentException;

/**
 * A TimedCache is a light-weight in-memory cache optimized for quick and
 * efficient cache access. An entry stays a fixed time since the last
 * time it was used before it gets discarded automatically by the cache.
 * Thus, cached entries won't need to be manually discarded
 * by clients.
 * <p>
 * The cache expiration time may be managed for both the cache as a whole
 * (by using the {@link #setDefaultExpiration(int) setDefaultExpiration} method)
 * and on a per-entry basis (by using the {@link #setExpiration(Object, int) setExpiration}
 * method). The expiration time is the number of minutes between each cache access.
 * When the expiration time of a cache entry is reached, its value will be purged
 * from the cache.</p>
 * <p>
 * Each time a cache entry is put into memory, its sibling timer is
 * started. If the entry is not accessed within the time limit, then the
 * timer will fire and remove the cache from memory. Whether manually or
 * automatically, when the timer is cancelled, it is eventually purged
 * from memory by the Timer class. However, in order to ensure that
 * cancelled timers are actually purged even under less than heavy load,
 * the {@link java.util.Timer#purge Timer.purge} method is called
 * periodically for heavily used caches.</p>
 * <p>
 * TimedCache is thread-safe.</p>
 * <p>
 * The default max expiration constraint is 1000 minutes, and the minimum
 * is 0 minutes (which means the cache never expires).</p>
 **/
public final class TimedCache<K,V>
{

  //
  // Public API
  //

  /**
   * The default expiration time, in {@link #EXPIRATION_UNIT units}.
   */
  public static final int DEFAULT_EXPIRATION = 10; //minutes

  /**
   * The maximum expiration time, in {@link #EXPIRATION_UNIT units}.
   */
  public static final int MAXIMUM_EXPIRATION = 1000; //minutes

  /**
   * Entries associated with this value never expire.
   */
  public static final int NEVER_EXPIRES = 0; //minutes

  /**
   * Returns a new instance of a TimedCache with default expiration.
   * 
   * @param <K>
   *          the key type.
   * @param <V>
   *          the value type.
   * @return a new instance of a TimedCache with default expiration.
   */
  public static <K,V> TimedCache<K,V> newInstance()
  {
    return newInstance(DEFAULT_EXPIRATION);
  }

  /**
   * Returns a new instance of a TimedCache with the specified default
   * expiration time.
   * 
   * @param <K>
   *          the key type.
   * @param <V>
   *          the value type.
   * @param defaultExpiration
   *          the default expiration time, in {@link #EXPIRATION_UNIT units}.
   * @return a new instance of a TimedCache with the specified default
   *          expiration time.
   */
  public static <K,V> TimedCache<K,V> newInstance
    (
      final int defaultExpiration
    )
  {
    return newInstance(defaultExpiration,
                          DEFAULT_INITIAL_CAPACITY,
                          DEFAULT_LOAD_FACTOR);
  }

  /**
   * Returns a new instance of a TimedCache with the specified default
   * expiration time and initial capacity and load factor.
   * 
   * @param <K>
   *          the key type.
   * @param <V>
   *          the value type.
   * @param defaultExpiration
   *          the default expiration time, in {@link #EXPIRATION_UNIT units}.
   * @param initialCapacity
   *          the underlying map's initial capacity.
   * @param loadFactor
   *          the underlying map's load factor.
   * @return a new instance of a TimedCache with the specified default
   *          expiration time and initial capacity and load factor.
   */
  public static <K,V> TimedCache<K,V> newInstance
    (
      final int   defaultExpiration,
      final int   initialCapacity,
      final float loadFactor
    )
  {
    return new TimedCache<K,V>(defaultExpiration,
                             initialCapacity,
                             loadFactor);
  }

  /**
   * Builds a TimedCache with default expiration.
   */
  public TimedCache()
  {
    this(DEFAULT_EXPIRATION);
  }

  /**
   * Builds a TimedCache with the specified default expiration time.
   * 
   * @param defaultExpiration
   *          the default expiration time, in {@link #EXPIRATION_UNIT units}.
   */
  public TimedCache
    (
      final int defaultExpiration
    )
  {
    this(defaultExpiration,
         DEFAULT_INITIAL_CAPACITY,
         DEFAULT_LOAD_FACTOR);
  }

  /**
   * Builds this cache and its backing map.
   * 
   * @param defaultExpiration
   *          the default expiration time, in {@link #EXPIRATION_UNIT units}.
   * @param initialCapacity
   *          the underlying map's initial capacity.
   * @param loadFactor
   *          the underlying map's load factor.
   */
  private TimedCache
    (
      final int   defaultExpiration,
      final int   initialCapacity,
      final float loadFactor
    )
  {
    setDefaultExpiration(defaultExpiration);
    cacheMap = new HashMap<K,TimedCache<K,V>.Entry>(initialCapacity,
                                                loadFactor);
  }

  /**
   * Returns the value stored in this cache for the specified key, or
   * <code>null</code> if none exists.
   * 
   * @param key
   *          the cache map key.
   * @return the value stored in this cache for the specified key, or
   * <code>null</code> if none exists.
   * @throws NullArgumentException
   *           if the <code>key</code> parameter is null
   */
  public V get
    (
      final K key
    )
  {
    if (key == null)
      throw new NullArgumentException("get(): null key not allowed");
    return getFromCache(key);
  }

  /**
   * Sets or replaces the value associated with the specified key.
   * This is equivalent to <code>put(key, value, defaultExpiration);</code>.
   * <p>
   * If <code>null</code> is specified as the value, then the cache's entry
   * is removed.</p>
   * 
   * @param key
   *          the cache map key.
   * @param value
   *          the value to set for <code>key</code>.
   * @throws NullArgumentException
   *           if the <code>key</code> parameter is null
   */
  public void put
    (
      final K key,
      final V value
    )
  {
    put(key, value, defaultExpiration);
  }

  /**
   * Sets or replaces the value and expiration associated with the specified key.
   * <p>
   * If <code>null</code> is specified as the value, then the cache's entry
   * is removed and the parameter <code>expiration</code> is ignored.</p>
   * <p>
   * An entry associated with a {@link #NEVER_EXPIRES zero expiration} stays
   * in cache indefinitely; it is never removed by its timer. See
   * also the {@link #clear} method, which explicitly removes all of the
   * entries from the cache.</p>
   * 
   * @param key
   *          the cache map key.
   * @param value
   *          the value to set for <code>key</code>.
   * @param expiration
   *          the expiration time, in {@link #EXPIRATION_UNIT units}.
   * @throws NullArgumentException
   *           if the <code>key</code> parameter is null
   */
  public void put
    (
      final K key,
      final V value,
      final int expiration
    )
  {
    if (key == null)
      throw new NullArgumentException("put(): null key not allowed");
    // A null value removes the key, and the expiration is then ignored.
    if (value == null)
      remove(key);
    else
      putIntoCache(key, value, sanitizeExpiration(expiration));
  }

  /**
   * Removes the specified key and its associated cache entry. This
   * method may be safely called by the client, e.g., it may be called
   * by the client if it detects that the value has become stale.
   * 
   * @param key
   *          the key whose cache entry to remove.
   * @return the value of the removed entry, or null if no entry exists
   *          for the specified key.
   */
  @SuppressWarnings("unchecked")
  public V remove
    (
      final K key
    )
  {
    synchronized (cacheMap)
    {
      // Removal and timer cancellation happen under the map lock, so an expiring task cannot act
      // on the entry partway through.
      final Entry existingEntry = cacheMap.remove(key);
      if (existingEntry != null)
      {
        existingEntry.removeTimer();
        logger.finer("removed entry for key " + key);
        // Clearing the value lets it be collected even while the cancelled task, still queued in
        // the timer until a purge, refers to this entry.
        V value = existingEntry.cache;
        existingEntry.cache = null;
        return value;
      }
      logger.finer("no entry for key " + key);
    }
    return null;
  }

  /**
   * Sets the the cache's default expiration time.
   * <p>
   * Calling this method does not change the expiration time of the cache's
   * current entries. Entries added by the put method after the call of this
   * method will have the newly set expiration time.</p>
   * 
   * @param defaultExpiration
   *          the default expiration time, in {@link #EXPIRATION_UNIT units}.
   */
  public void setDefaultExpiration
    (
      final int defaultExpiration
    )
  {
    // Only later puts use this value; existing entries keep their own expiration. It is clamped
    // like every other expiration.
    this.defaultExpiration = sanitizeExpiration(defaultExpiration);
  }

  /**
   * Sets the expiration time of the cache's entry for the specified key.
   * <p>
   * If a cache exists for the specified key, then the expiration time of that
   * entry is set to the specified time, otherwise nothing is changed.</p>
   * @param key
   *          the cache map key.
   * @param expiration
   *          the expiration time, in {@link #EXPIRATION_UNIT units}.
   * @throws NullArgumentException
   *           if the <code>key</code> parameter is null
   */
  public void setExpiration
    (
      final K key,
      final int expiration
    )
  {
    if (key == null)
      throw new NullArgumentException("setExpire(): null key not allowed");
    // Nothing changes when the key has no entry.
    changeExpiration(key, sanitizeExpiration(expiration));
  }

  /**
   * Removes all of the cache entries.
   */
  @SuppressWarnings("unchecked")
  public void clear()
  {
    logger.finer("cache cleared");
    synchronized (cacheMap)
    {
      for (Entry e : cacheMap.values())
      {
        e.removeTimer();
        e.cache = null;
      }
      cacheMap.clear();
      // A forced purge, since clearing may leave many cancelled tasks in the shared timer.
      purgeTimer(true);
    }
  }

  //
  // Package-private
  //

  /**
   * The unit of expiration, e.g., seconds or minutes. All expiration
   * times of all caches are interpreted in this unit.
   */
  static TimeUnit EXPIRATION_UNIT = TimeUnit.MINUTES;

  //
  // Private
  //

  /**
   * The cache's logger.
   */
  private static final Logger logger = Logger.getLogger
    (
      TimedCache.class.getName()
    );

  /**
   * A single shared daemon timer for all of the caches.
   */
  private static final Timer timer = AccessController.doPrivileged
    (
      new PrivilegedAction<Timer>()
      {
        public Timer run()
        {
          // The timer thread takes the creating thread's context class loader. It is therefore
          // switched to this class's loader while the timer is built and restored afterwards.
          // doPrivileged runs this under this class's own permissions.
          final Thread thread = Thread.currentThread();
          final ClassLoader loader = thread.getContextClassLoader(); // NOPMD - intentional
          thread.setContextClassLoader(TimedCache.class.getClassLoader());
          try
          {
            return new Timer("TimedCache-Timer", true /*daemon*/);
          }
          finally
          {
            thread.setContextClassLoader(loader);
          }
        }
      }
    );

  /**
   * An iteration counter used to signal calling the Timer.purge method.
   */
  private static final AtomicInteger purgeCounter = new AtomicInteger();

  /**
   * The number of minutes between each cache access.
   */
  private volatile int defaultExpiration;

  /**
   * The value map.
   */
  private final Map<K,TimedCache<K,V>.Entry> cacheMap;

  /**
   * The default cache map initial capacity.
   */
  private static final int DEFAULT_INITIAL_CAPACITY = 5;

  /**
   * The default cache map load factor.
   */
  private static final float DEFAULT_LOAD_FACTOR = 0.75f;

  /**
   * Ensures that the specified expiration does not exceed
   * <code>MAXIMUM_EXPIRATION</code>:
   * <pre>
   *    min( MAXIMUM_EXPIRATION, expiration )
   * </pre>
   * If a negative value is specified <code>DEFAULT_EXPIRATION</code>
   * is returned.
   */
  private static int sanitizeExpiration
    (
      int expiration
    )
  {
    // For example, 5000 becomes 1000, -3 becomes 10, and 0 stays as never expires.
    expiration = Math.min(MAXIMUM_EXPIRATION, expiration);
    if (expiration < NEVER_EXPIRES)
      expiration = DEFAULT_EXPIRATION;
    return expiration;
  }

  /**
   * Returns the cache's value for the specified key.
   */
  private V getFromCache
    (
      final K key
    )
  {
    V cache = null;
    synchronized (cacheMap)
    {
      final Entry existingEntry = cacheMap.get(key);
      if (existingEntry != null)
      {
        // Expiry counts from the last access, so each hit pushes it back by the full interval.
        existingEntry.restartTimer();
        cache = existingEntry.cache;
        logger.finer("cache hit for key " + key);
      }
      else
        logger.finer("cache miss for key " + key);
    }
    return cache;
  }

  /**
   * Sets or replaces the value associated with the specified key.
   */
  private void putIntoCache
    (
      final K key,
      final V cache,
      final int expiration
    )
  {
    synchronized (cacheMap)
    {
      final Entry cacheEntry = new Entry(key, cache, expiration);
      // The old entry's timer is cancelled so it cannot fire for this key, and its value is
      // dropped.
      final Entry oldEntry = cacheMap.put(key, cacheEntry);
      if (oldEntry != null)
      {
        oldEntry.removeTimer();
        oldEntry.cache = null;
        logger.finer("replaced old entry for key " + key);
      }
      else
        logger.finer("added entry for key " + key);
    }
  }

  /**
   * Changes the specified entry's expiration.
   */
  private void changeExpiration
    (
      final K key,
      final int expiration
    )
  {
    synchronized (cacheMap)
    {
      final Entry existingEntry = cacheMap.get(key);
      if (existingEntry != null)
      {
        existingEntry.changeExpiration(expiration);
        logger.finer("changed expiration for key " + key + " to " + expiration);
      }
      else
        logger.finer("key " + key + " not found");
    }
  }

  /**
   * Removes the specified cache entry from the cache map when its
   * timer fires. 
   */
  @SuppressWarnings("unchecked")
  private void entryExpired
    (
      final Entry cacheEntry
    )
  {
    synchronized (cacheMap)
    {
      final Entry existingEntry = cacheMap.get(cacheEntry.key);
      // If the key has since been put again, the newer entry is a different object and stays.
      if (existingEntry == cacheEntry)
      {
        cacheMap.remove(cacheEntry.key);
        cacheEntry.cache = null;
        logger.finer("entry expired for key " + cacheEntry.key);
      }
    }
  }

  /**
   * Calls {@link Timer#purge} if either the passed-in flag is set
   * or the call-counter is an integral multiple of the modulus. A low
   * modulus ensures that the timer is purged eventhough the cache may
   * not be actively used. The modulus used will depend on the sensitivity
   * of the thread-safe increment/modulus implementation versus 'wasted
   * timer cycles.'
   */
  private static void purgeTimer
    (
      final boolean force
    )
  {
    // The counter is shared by all caches, so every 1000th timer change across all of them purges
    // cancelled tasks from the shared timer.
    if (force || purgeCounter.incrementAndGet() % 1000 == 0)
      timer.purge();
  }

  /**
   * A cache entry/structure associated with a value and expiration timer.
   */
  private final class Entry
  {
    /**
     * The key associated with this entry.
     */
    private final K key;

    /**
     * The cache associated with this entry.
     */
    private V cache;

    /**
     * The timer associated with this entry.
     */
    private volatile TimerTask task;

    /**
     * The number of minutes between each cache access.
     */
    private int expiration;

    /**
     * Builds this entry.
     */
    private Entry
      (
        final K key,
        final V value,
        final int expiration
      )
    {
      this.key = key;
      cache = value;
      // The timer starts when the entry is built, so the interval counts from the put.
      changeExpiration(expiration);
    }

    /**
     * Changes the expiration of this entry and its timer.
     */
    private void changeExpiration
      (
        final int expiration
      )
    {
      this.expiration = expiration;
      // Zero drops any timer, so the entry stays until it is removed, replaced or cleared.
      if (expiration == NEVER_EXPIRES)
        removeTimer();
      else
        restartTimer();
    }

    /**
     * Restarts the timer for this entry.
     */
    private void restartTimer()
    {
      // cancel returns false once the task has run or was already cancelled, so an entry whose
      // timer fired is not rescheduled. A NEVER_EXPIRES entry never gets a timer.
      if ( (task == null || task.cancel())
          && expiration != NEVER_EXPIRES)
      {
        purgeTimer(false /*only call periodically*/ );
        // The task is read on the timer thread without the map lock, which is why the field is
        // volatile.
        task = new TimerTask()
        {
          @Override
          public void run()
          {
            // A task that was replaced after it became due does nothing; only the entry's current
            // task may expire it.
            if (Entry.this.task == this)
              entryExpired(Entry.this);
          }
        };
        timer.schedule(task, getExpirationInterval());
      }
    }

    /**
     * Removes this entry's timer.
     */
    private void removeTimer()
    {
      if (task != null)
      {
        // A cancelled task stays in the timer queue until the timer is purged.
        task.cancel();
        task = null;
        purgeTimer(false /*only call periodically*/ );
      }
    }

    /**
     * Returns the expiration interval for this entry's cache.
     */
    private long getExpirationInterval()
    {
      // With the unit in minutes, 10 becomes 600000 milliseconds.
      return TimeUnit.MILLISECONDS.convert(expiration, EXPIRATION_UNIT);
    }
  }
}
