/*
 * Collects named values in insertion order and writes them as a JSON object through a renderer.
 * Maps become nested objects, numbers and booleans typed values, anything else its toString text,
 * and nulls are skipped unless the options render them.
 */
package oracle.dbtools.json;

import java.util.LinkedHashMap;
import java.util.Map;

import javax.xml.namespace.QName;

/**
 * Builds a JSON object of named values ({@link #o(JSONOptions)}, {@link #p(String, Object)}) and renders
 * it to a {@link JSONRenderer}: numbers, booleans and text as their JSON values, a built object nested.
 */
public class JSONBuilder {
	public static JSONBuilder o(final JSONOptions options) {
		return new JSONBuilder(options);
	}

	public static void render(final JSONRenderer renderer, final JSONOptions options, final Map<String, Object> object) {
		renderObject(renderer, options, object);
		// Flushes once, after the outermost object, since nested objects recurse through
		// renderObject, which never flushes.
		renderer.flush(true);
	}

	@SuppressWarnings("unchecked")
	private static void renderObject(final JSONRenderer renderer, final JSONOptions options, final Map<String, Object> object) {
		renderer.start();
		for (final Map.Entry<String, Object> property : object.entrySet()) {
			final Object value = property.getValue();
			if (value == null && !options.renderNulls()) {
				continue;
			}
			renderer.name(new QName(property.getKey()));
			if (value instanceof Map) {
				renderObject(renderer, options, (Map<String, Object>) value);
			} else if (value instanceof Number) {
				renderer.value((Number) value);
			} else if (value instanceof Boolean) {
				renderer.value((Boolean) value);
			} else {
				// Null reaches here only when the options render nulls.
				renderer.value(value == null ? null : value.toString());
			}
		}
		renderer.end();
	}

	private JSONBuilder(final JSONOptions options) {
		this.options = options;
	}

	public Map<String, Object> build() {
		return properties;
	}

	public JSONOptions options() {
		return options;
	}

	public JSONBuilder p(final String name, final Object value) {
		// Stores the nested builder's live map, so later p calls on it still show here; a repeated
		// name replaces the value but keeps its first position.
		properties.put(name, value instanceof JSONBuilder ? ((JSONBuilder) value).build() : value);
		return this;
	}

	private final JSONOptions options;
	private final Map<String, Object> properties = new LinkedHashMap<String, Object>();
}
