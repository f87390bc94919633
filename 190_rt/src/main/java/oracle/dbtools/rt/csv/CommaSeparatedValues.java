package oracle.dbtools.rt.csv;

import java.io.IOException;
import java.io.Reader;
import java.sql.Timestamp;

import oracle.dbtools.common.util.StreamCopy;
import oracle.dbtools.common.util.Timestamps;
import oracle.dbtools.rt.web.WebException;

public abstract class CommaSeparatedValues {

	private CommaSeparatedValues() {
		super();
	}

	/**
	 * Create a CSV string from the supplied values.
	 * 
	 * The returned string is terminated with a "\n".
	 * 
	 * @param values
	 *            The values
	 * @return The completed CSV string.
	 */
	public static String string(Object... values) {
		StringBuilder b = new StringBuilder();
		if (values != null) {
			for (int i = 0; i < values.length; i++) {
				Object value = values[i];
				if (value != null) {
					if (value instanceof Timestamp) {
						value = Timestamps.toString(((Timestamp) value).getTime());
					}
					if (value instanceof Reader) {
						try {
							value = StreamCopy.string((Reader) value);
						} catch (IOException e) {
							throw WebException.internalError(e);
						}
					}
					value = escape(value);
					b.append(value);
				}
				if (i < values.length - 1) {
					b.append(',');
				}
			}
		}
		b.append('\n');
		return b.toString();
	}

	/**
	 * Escape the value.
	 * 
	 * @param value
	 *            The value to escape
	 * @return The escaped value.
	 */
	private static String escape(Object value) {
		String text = value.toString();
		if (needsEscaping(text)) {
			text = text.replace("\"", "\"\"");
			text = "\"" + text + "\"";
		}
		return text;
	}

	/**
	 * Determine whether the supplied value needs to be escaped, which is the case
	 * when it contains a ',', a '"' or a line break.
	 * 
	 * @param text
	 *            The value to check
	 * @return true if the value needs escaping, false otherwise
	 */
	private static boolean needsEscaping(String text) {
		return text.matches("(?s).*[,\"\r\n].*");
	}
}
