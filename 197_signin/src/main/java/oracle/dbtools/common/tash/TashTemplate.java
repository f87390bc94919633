/*
 * Renders the text in one left-to-right pass, copying the literal text between placeholders and
 * appending each placeholder's looked-up value after escaping &, <, >, double and single quotes.
 */
package oracle.dbtools.common.tash;

import oracle.dbtools.common.util.AssociativeArray;

/**
 * A text template: each {@code {{name}}} is replaced by the HTML-escaped value of that name (empty
 * when it has none).
 */
public class TashTemplate {
	TashTemplate(final String text) {
		this.text = text;
	}

	public String render(final AssociativeArray<String, String> values) {
		final StringBuilder out = new StringBuilder(text.length());
		int at = 0;
		// Each search resumes just after the previous closing braces. An opening {{ with no later
		// }} ends the scan, and the rest of the text, including that {{, is copied unchanged. For
		// example, "a{{ x }}b" with x set to "<" renders as "a&lt;b".
		for (int open = text.indexOf("{{"); open >= 0; open = text.indexOf("{{", at)) {
			final int close = text.indexOf("}}", open);
			if (close < 0) {
				break;
			}
			out.append(text, at, open);
			// Surrounding spaces are trimmed from the name before the lookup.
			final String value = values.get(text.substring(open + 2, close).trim());
			if (value != null) {
				escape(value, out);
			}
			at = close + 2;
		}
		return out.append(text.substring(at)).toString();
	}

	private static void escape(final String value, final StringBuilder out) {
		for (final char c : value.toCharArray()) {
			switch (c) {
			case '<': out.append("&lt;"); break;
			case '>': out.append("&gt;"); break;
			case '&': out.append("&amp;"); break;
			case '"': out.append("&quot;"); break;
			case '\'': out.append("&#39;"); break;
			default: out.append(c);
			}
		}
	}

	private final String text;
}
