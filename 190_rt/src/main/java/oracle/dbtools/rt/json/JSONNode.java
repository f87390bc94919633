package oracle.dbtools.rt.json;

/**
 * A JSON structure read into memory: a {@link JSONObject} or a {@link JSONArray}.
 */
public abstract class JSONNode {
  /** The number of properties or items. */
  public abstract int size();
}
