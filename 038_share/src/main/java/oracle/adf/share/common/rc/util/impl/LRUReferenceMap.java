package oracle.adf.share.common.rc.util.impl;

import java.lang.ref.Reference;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.javatools.annotations.Concealed;

/**
 * Map based on LinkedHashMap that removes the least-recently-accessed
 * entry when the size of the map exceeds the declared size. It will also remove any entry
 * whose value is a Reference that has been nuked by the gc.
 */
@Concealed("Use a subclass of {@link java.util.LinkedHashMap} that overrides {@link java.util.LinkedHashMap#removeEldestEntry} appropriately")
public class LRUReferenceMap<K, V>
  extends LinkedHashMap<K, V> {
  
  private static final long serialVersionUID = -3234203085337704377L;
  
  private Logger logger = Logger.getLogger(LRUReferenceMap.class.getName());

  /**
   * Fixed bound used by removeEldestEntry; it stays equal to the initial capacity even as the
   * table grows.
   */
  private final int declaredSize;
  
  public LRUReferenceMap() {
    this(32);
  }
  
  public LRUReferenceMap(int capacity) {
    // Access order makes get and put move an entry to the tail, so the head is always the least
    // recently used one.
    super(capacity, .75F, true);  // true == order by access instead of insertion
    declaredSize = capacity;
  }
  
  /**
   * Returns true (meaning the map will remove the eldest entry) if the 
   * eldest entry's referenced object has been gc'ed or if the current size
   * of this map is greater than the initial capacity. Note this behavior can 
   * be changed by overriding this method in your implementation.
   */
  @Override
  protected boolean removeEldestEntry(Map.Entry<K, V> eldest) {
    Object eo = eldest.getValue();
    if (eo instanceof Reference) {
      Reference<?> eldestRef = (Reference<?>)eo;
      // Only the eldest entry is examined, so cleared references deeper in the map stay until they
      // reach the head.
      if (eldestRef.get() == null) {
        if (logger.isLoggable(Level.FINE)) {
          logger.fine("Removing null valued eldest: " + eldest.getKey() + ", map size=" + size());
        }
        return true;
      } else {
        if (logger.isLoggable(Level.FINE)) {
          logger.fine("Non-null eldest: " + eldest.getKey() + ", map size=" + size());
        }
      }
    }
    // LinkedHashMap calls this after each insert, so with a declared size of 32 the 33rd entry
    // evicts the head and the map holds 32.
    return size() > declaredSize;
  }
}
