package oracle.dbtools.rt.json;

import java.util.ArrayList;
import java.util.List;

/**
 * A JSON array read into memory.
 */
public final class JSONArray extends JSONNode {
  private final List<JSONValue> values = new ArrayList<>();

  void add(JSONValue<?> value) {
    values.add(value);
  }

  /** The items, in order. */
  public Iterable<JSONValue> values() {
    return values;
  }

  @Override
  public int size() {
    return values.size();
  }
}
