package oracle.dbtools.plugin.api.json;

import java.io.Closeable;
import java.io.Flushable;
import java.io.IOException;
import java.io.Reader;
import java.math.BigDecimal;

/**
 * Writes a JSON text: objects, arrays, property names and values, the separators between them
 * written by the writer. Failures to write are unchecked ({@link java.io.UncheckedIOException}).
 */
public interface JSONWriter extends Closeable, Flushable {
	JSONWriter startObject();

	JSONWriter endObject();

	JSONWriter startArray();

	JSONWriter endArray();

	JSONWriter propertyName(String name);

	/**
	 * Writes a property with a string value (null written as null).
	 */
	JSONWriter property(String name, String value);

	JSONWriter value(CharSequence value);

	JSONWriter value(String value);

	/**
	 * Writes the text read from the reader as a string value.
	 */
	JSONWriter value(Reader value);

	JSONWriter value(Readable value);

	JSONWriter value(boolean value);

	JSONWriter value(Boolean value);

	JSONWriter value(int value);

	JSONWriter value(Long value);

	JSONWriter value(Number value);

	JSONWriter value(BigDecimal value);

	JSONWriter nullValue();

	/**
	 * Writes the token as read from a {@link JSONReader}.
	 */
	JSONWriter append(JSONToken token);

	@Override
	void flush();

	@Override
	void close() throws IOException;
}
