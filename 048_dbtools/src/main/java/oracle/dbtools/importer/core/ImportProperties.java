package oracle.dbtools.importer.core;

import java.util.HashMap;

/** The settings of an import, by the keys of {@link ImportKeys}. */
public class ImportProperties extends HashMap<String, Object> {
	private static final long serialVersionUID = 1L;

	/** The value as a boolean: false when unset. */
	public boolean getValueBoolean(String key) {
		Object v = get(key);
		return v instanceof Boolean ? (Boolean) v : v != null && Boolean.parseBoolean(v.toString());
	}

	/** The value as a whole number: 0 when unset. */
	public int getValueInteger(String key) {
		Object v = get(key);
		return v instanceof Number ? ((Number) v).intValue() : v == null ? 0 : Integer.parseInt(v.toString().trim());
	}
}
