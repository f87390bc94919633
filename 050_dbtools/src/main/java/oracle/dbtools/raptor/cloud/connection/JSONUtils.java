package oracle.dbtools.raptor.cloud.connection;

import oracle.dbtools.rt.json.JSONObject;
import oracle.dbtools.rt.json.JSONValue;

/**
 * Reading the properties of cloud service responses.
 */
public final class JSONUtils {
  private JSONUtils() {
  }

  /**
   * The value of the object's property: a {@code JSONObject}, {@code JSONArray}, {@code String},
   * {@code BigDecimal} or {@code Boolean}; null when the object has no such property or it is null.
   */
  public static Object getValue(JSONObject json, String name) {
    JSONValue<?> value = json == null ? null : json.get(name);
    return value == null ? null : value.value();
  }
}
