package oracle.dbtools.plugin.api.json.objects;

/**
 * A JSON object read into memory. A property's value is a {@code String}, a
 * {@code java.math.BigDecimal}, a {@code Boolean}, null, a {@link JSONObject} or a {@link JSONArray}.
 */
public interface JSONObject extends JSONNode {
	/**
	 * @return the value of the property, null when the object has none of that name
	 */
	Object get(String propertyName);

	/**
	 * @return the property names, in the order they were read
	 */
	Iterable<String> propertyNames();
}
