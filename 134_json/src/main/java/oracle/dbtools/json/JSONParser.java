/*
 * Static entry points that turn JSON text into a token iterator and build parse errors;
 * read(InputStream) decodes the bytes with Text.reader before using a JSONStreamsProvider reader.
 */
package oracle.dbtools.json;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.util.Iterator;

import oracle.dbtools.common.util.Text;
import oracle.dbtools.plugin.api.json.JSONToken;

public abstract class JSONParser {
	
	public static IllegalStateException eof(final CharSequence... expected) {
		return error("EOF", expected);
	}
	
	/**
	 * For actual "x" and expected "a","b" the message is Expected one of: <<a,b>> but got: <<x>>;
	 * eof passes EOF as the actual text.
	 */
	public static IllegalStateException error(final CharSequence actual, final CharSequence... expected) {
		final StringBuilder b = new StringBuilder("Expected one of: <<");
		for (int i = 0; i < expected.length; ++i) {
			b.append(expected[i]);
			if (i < expected.length - 1) {
				b.append(",");
			}
		}
		b.append(">>" + " but got: <<");
		b.append(actual);
		b.append(">>");
		return new IllegalStateException(b.toString());
	}
	
	public static Iterator<JSONToken> read(final InputStream content) throws IOException {
		return read(Text.reader(content));
	}
	
	public static Iterator<JSONToken> read(final Reader content) throws IOException {
		return new JSONStreamsProvider().jsonReader(content);
	}
	
}
