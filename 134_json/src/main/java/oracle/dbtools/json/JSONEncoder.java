package oracle.dbtools.json;

import java.io.IOException;
import java.io.Reader;

/**
 * Escapes text as the content of a JSON string (RFC 8259): the quote, the backslash and the control
 * characters.
 */
public class JSONEncoder {
	public static CharSequence encode(final Reader text) {
		final StringBuilder out = new StringBuilder();
		try {
			for (int c = text.read(); c != -1; c = text.read()) {
				switch (c) {
				case '"':
					out.append("\\\"");
					break;
				case '\\':
					out.append("\\\\");
					break;
				case '\n':
					out.append("\\n");
					break;
				case '\r':
					out.append("\\r");
					break;
				case '\t':
					out.append("\\t");
					break;
				default:
					if (c < 0x20) {
						out.append(String.format("\\u%04x", c));
					} else {
						out.append((char) c);
					}
				}
			}
		} catch (final IOException e) {
			throw JSONIOExceptionImpl.wrap(e);
		}
		return out;
	}

	private JSONEncoder() {
	}
}
