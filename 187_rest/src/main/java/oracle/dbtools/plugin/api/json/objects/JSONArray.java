package oracle.dbtools.plugin.api.json.objects;

/**
 * A JSON array read into memory; its items are values as those of a {@link JSONObject}.
 */
public interface JSONArray extends JSONNode {
	/**
	 * @return the items, in order
	 */
	Iterable<Object> values();
}
