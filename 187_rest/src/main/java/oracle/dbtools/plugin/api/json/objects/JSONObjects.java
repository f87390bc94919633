package oracle.dbtools.plugin.api.json.objects;

import java.io.IOException;
import java.io.InputStream;

import oracle.dbtools.plugin.api.json.JSONWriter;

/**
 * Reads JSON text into memory ({@link JSONObject}, {@link JSONArray} and plain values) and writes
 * values as JSON.
 */
public interface JSONObjects {
	/**
	 * @return the value the text holds
	 * @throws IOException when the text cannot be read or is not JSON
	 */
	Object read(InputStream in) throws IOException;

	/**
	 * @return the value the text holds
	 * @throws IllegalStateException when the text is not JSON
	 */
	Object read(CharSequence text);

	Object read(Readable in) throws IOException;

	/**
	 * Writes a value: null, a string, a number, a boolean, a map (an object), an iterable (an
	 * array), a {@link JSONObject} or {@link JSONArray}, or another object as an object holding the
	 * values of its public methods that take no argument, each under its method's name.
	 */
	void write(JSONWriter json, Object value);
}
