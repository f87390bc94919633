package oracle.dbtools.common.headers;

/**
 * A header value that may be written as an HTTP quoted string ({@code "..."} with {@code \}
 * escaping the next character).
 */
public final class QuotedStringValue {
	private QuotedStringValue(final CharSequence content) {
		this.content = content;
	}

	/**
	 * @return the value with its quotes and escapes removed; a value not starting with a quote is
	 *         taken as it is
	 */
	public static QuotedStringValue decode(final CharSequence text) {
		final String value = text.toString().trim();
		if (value.length() < 2 || value.charAt(0) != '"' || value.charAt(value.length() - 1) != '"') {
			return new QuotedStringValue(value);
		}
		final StringBuilder b = new StringBuilder();
		for (int i = 1; i < value.length() - 1; i++) {
			char c = value.charAt(i);
			if (c == '\\' && i + 1 < value.length() - 1) {
				c = value.charAt(++i);
			}
			b.append(c);
		}
		return new QuotedStringValue(b);
	}

	/**
	 * @return the value without quotes
	 */
	public CharSequence content() {
		return content;
	}

	@Override
	public String toString() {
		return content.toString();
	}

	private final CharSequence content;
}
