package oracle.dbtools.json;

import java.io.IOException;
import java.io.Reader;

import com.fasterxml.jackson.core.io.JsonStringEncoder;

/**
 * Escapes text as the content of a JSON string (RFC 8259): the quote, the backslash and the control
 * characters, by Jackson's string encoder.
 */
public class JSONEncoder {
	public static CharSequence encode(final Reader text) {
		final StringBuilder in = new StringBuilder();
		try {
			for (int c = text.read(); c != -1; c = text.read()) {
				in.append((char) c);
			}
		} catch (final IOException e) {
			throw JSONIOExceptionImpl.wrap(e);
		}
		return new String(JsonStringEncoder.getInstance().quoteAsString(in));
	}

	private JSONEncoder() {
	}
}
