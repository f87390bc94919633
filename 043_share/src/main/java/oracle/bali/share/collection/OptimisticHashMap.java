package oracle.bali.share.collection;

import java.util.HashMap;
import java.util.Map;

/**
 * A map for data that is read far more often than written: reads take no
 * lock, and each write copies the table under a lock and publishes the copy,
 * so a reader always sees a whole table.
 */
public class OptimisticHashMap
{
  public OptimisticHashMap()
  {
    this(16);
  }

  public OptimisticHashMap(int initialCapacity)
  {
    _map = new HashMap<Object, Object>(Math.max(initialCapacity, 1));
  }

  public Object get(Object key)
  {
    return _map.get(key);
  }

  public boolean containsKey(Object key)
  {
    return _map.containsKey(key);
  }

  public synchronized Object put(Object key, Object value)
  {
    Map<Object, Object> copy = new HashMap<Object, Object>(_map);
    Object old = copy.put(key, value);
    _map = copy;
    return old;
  }

  public synchronized Object remove(Object key)
  {
    if (!_map.containsKey(key))
      return null;

    Map<Object, Object> copy = new HashMap<Object, Object>(_map);
    Object old = copy.remove(key);
    _map = copy;
    return old;
  }

  public int size()
  {
    return _map.size();
  }

  private volatile Map<Object, Object> _map;
}
