package oracle.ide.util;

import java.util.HashMap;
import java.util.Map;

/**
 * Named values handed to settings pages and wizard pages (the property storage they edit, under
 * {@code generic-PropertyStorage}).
 */
public class Namespace {
  private final Map<String, Object> values = new HashMap<>();

  public synchronized Object put(String name, Object value) {
    return values.put(name, value);
  }

  public synchronized Object get(String name) {
    return values.get(name);
  }

  public synchronized Object find(String name) {
    return values.get(name);
  }

  /** The value put under the class's name. */
  public Object get(Class<?> key) {
    return get(key.getName());
  }

  public Object find(Class<?> key) {
    return find(key.getName());
  }

  public synchronized boolean contains(String name) {
    return values.containsKey(name);
  }
}
