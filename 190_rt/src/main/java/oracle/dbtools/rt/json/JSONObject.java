package oracle.dbtools.rt.json;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A JSON object read into memory; its properties keep the order they were read in.
 */
public final class JSONObject extends JSONNode {
  private final Map<String, JSONValue<?>> properties = new LinkedHashMap<>();

  void put(String name, JSONValue<?> value) {
    properties.put(name, value);
  }

  /** The property's value, null when the object has none of that name. */
  public JSONValue<?> get(String name) {
    return properties.get(name);
  }

  public Iterable<Map.Entry<String, JSONValue<?>>> properties() {
    return properties.entrySet();
  }

  @Override
  public int size() {
    return properties.size();
  }
}
