/*
 * Wraps a JSON object and checks its optional "jsonVer" entry once at construction, then forwards
 * every JsonObject and Map call to the wrapped object unchanged. Callers read the validated
 * version from getJsonVer, while reads, writes and toString all act on the same underlying object.
 */
package oracle.dbtools.raptor.timesten.grid.object;

import java.util.Collection;
import java.util.Map;
import java.util.Set;

import javax.json.JsonArray;
import javax.json.JsonNumber;
import javax.json.JsonObject;
import javax.json.JsonString;
import javax.json.JsonValue;

public class GridJsonObject implements JsonObject{

	private JsonObject baseObject;
	private Integer jsonVer = null; // stays null when the object carries no "jsonVer" key
	
	/**
	 * Construction fails with JsonVersionException for any version other than 1 or 2, so a wrapper
	 * that was built holds null, 1 or 2.
	 */
	public GridJsonObject(JsonObject baseObject) throws JsonVersionException{
		this.baseObject = baseObject;
		checkJsonVer();
	}
	
	private void checkJsonVer() throws JsonVersionException{
		
		// Only versions 1 and 2 are accepted; objects without "jsonVer" are left unchecked
		if (baseObject.containsKey("jsonVer")) {
			// The version may arrive as text or as a number; text such as "2" is parsed, and
			// non-numeric text makes Integer.parseInt throw NumberFormatException rather than
			// JsonVersionException.
			if (baseObject.get("jsonVer").getValueType() == ValueType.STRING) {
				jsonVer = Integer.parseInt(baseObject.getString("jsonVer"));
			} else {
				jsonVer = baseObject.getInt("jsonVer");
			}

			// Example: "jsonVer": 3 throws here, while "jsonVer": "1" passes and stores 1.
			if (!(jsonVer == 1 || jsonVer == 2)) {
				throw new JsonVersionException();
			}
		}; 
		
	}
	
	
	/**
	 * Null means the object had no "jsonVer" key.
	 */
	public Integer getJsonVer(){
		return jsonVer;
	}

	@Override
	public ValueType getValueType() {
		return baseObject.getValueType();
	}
	
	@Override
	public int size() {
		return baseObject.size();
	}

	@Override
	public boolean isEmpty() {
		return baseObject.isEmpty();
	}

	@Override
	public boolean containsKey(Object key) {
		return baseObject.containsKey(key);
	}

	@Override
	public boolean containsValue(Object value) {
		return baseObject.containsValue(value);
	}

	@Override
	public JsonValue get(Object key) {
		return baseObject.get(key);
	}

	/**
	 * Mutators forward to the wrapped object, so whether a put, remove or clear succeeds depends
	 * on that object's implementation.
	 */
	@Override
	public JsonValue put(String key, JsonValue value) {
		return baseObject.put(key,value);
	}

	@Override
	public JsonValue remove(Object key) {
		return baseObject.remove(key);
	}

	@Override
	public void putAll(Map<? extends String, ? extends JsonValue> m) {
		baseObject.putAll(m);
	}

	@Override
	public void clear() {
		baseObject.clear();
	}

	@Override
	public Set<String> keySet() {
		return baseObject.keySet();
	}

	@Override
	public Collection<JsonValue> values() {
		return baseObject.values();
	}

	@Override
	public Set<Entry<String, JsonValue>> entrySet() {
		return baseObject.entrySet();
	}

	@Override
	public boolean getBoolean(String name) {
		return baseObject.getBoolean(name);
	}

	@Override
	public boolean getBoolean(String name, boolean defaultValue) {
		return baseObject.getBoolean(name,defaultValue);
	}

	@Override
	public int getInt(String name) {
		return baseObject.getInt(name);
	}

	@Override
	public int getInt(String name, int defaultValue) {
		return baseObject.getInt(name,defaultValue);
	}

	@Override
	public JsonArray getJsonArray(String name) {
		return baseObject.getJsonArray(name);
	}

	@Override
	public JsonNumber getJsonNumber(String name) {
		return baseObject.getJsonNumber(name);
	}

	@Override
	public JsonObject getJsonObject(String name) {
		return baseObject.getJsonObject(name);
	}

	@Override
	public JsonString getJsonString(String name) {
		return baseObject.getJsonString(name);
	}

	@Override
	public String getString(String name) {
		return baseObject.getString(name);
	}

	@Override
	public String getString(String name, String defaultValue) {
		return baseObject.getString(name,defaultValue);
	}

	@Override
	public boolean isNull(String name) {
		return baseObject.isNull(name);
	}
	
	/**
	 * Returns the wrapped object's own text, so the wrapper prints exactly like the JSON it holds.
	 */
	@Override
	public String toString() {
		return baseObject.toString();
	}
}
