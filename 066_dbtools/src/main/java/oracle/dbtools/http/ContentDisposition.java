package oracle.dbtools.http;

import java.nio.charset.StandardCharsets;

import javax.servlet.http.HttpServletResponse;

/**
 * The Content-Disposition header (RFC 6266).
 */
public final class ContentDisposition {
	private ContentDisposition() {
	}

	/**
	 * Writes a Content-Disposition value in its portable form: the disposition type, then each
	 * parameter; a file name is quoted, and one that isn't plain ASCII is also given as
	 * {@code filename*} (UTF-8, percent-encoded) with its non-ASCII characters replaced by '_' in
	 * the plain {@code filename}.
	 */
	public static CharSequence normalize(final String value) {
		final java.util.List<String> split = new java.util.ArrayList<>(); // ';' inside a quoted value does not split
		boolean quoted = false;
		int start = 0;
		for (int i = 0; i < value.length(); i++) {
			final char c = value.charAt(i);
			if (c == '"') {
				quoted = !quoted;
			} else if (c == '\\' && quoted) {
				i++;
			} else if (c == ';' && !quoted) {
				split.add(value.substring(start, i));
				start = i + 1;
			}
		}
		split.add(value.substring(start));
		final String[] parts = split.toArray(new String[0]);
		final StringBuilder b = new StringBuilder(parts[0].trim());
		boolean extended = false;
		String fileName = null;
		for (int i = 1; i < parts.length; ++i) {
			final String part = parts[i].trim();
			final int eq = part.indexOf('=');
			if (eq < 0) {
				if (!part.isEmpty()) {
					b.append("; ").append(part);
				}
				continue;
			}
			final String name = part.substring(0, eq).trim();
			String parameter = part.substring(eq + 1).trim();
			if (parameter.length() >= 2 && parameter.startsWith("\"") && parameter.endsWith("\"")) {
				parameter = parameter.substring(1, parameter.length() - 1);
			}
			if ("filename".equalsIgnoreCase(name)) {
				fileName = parameter;
			} else {
				extended |= "filename*".equalsIgnoreCase(name);
				b.append("; ").append(name).append('=').append(part.substring(eq + 1).trim());
			}
		}
		if (fileName != null) {
			final String ascii = fileName.replaceAll("[^\\x20-\\x7E]", "_").replace("\"", "\\\"");
			b.append("; filename=\"").append(ascii).append('"');
			if (!extended && !ascii.equals(fileName)) {
				b.append("; filename*=UTF-8''").append(percentEncode(fileName));
			}
		}
		return b;
	}

	/**
	 * Sets the response's Content-Disposition to an attachment of the given file name.
	 */
	public static void contentDispositionAttachmentHeader(final HttpServletResponse response, final String fileName) {
		final String ascii = fileName.replaceAll("[^\\x20-\\x7E]", "_").replace("\"", "\\\"");
		final StringBuilder b = new StringBuilder("attachment; filename=\"").append(ascii).append('"');
		if (!ascii.equals(fileName)) {
			b.append("; filename*=UTF-8''").append(percentEncode(fileName));
		}
		response.setHeader(HttpHeader.CONTENT_DISPOSITION.text(), b.toString());
	}

	private static String percentEncode(final String text) {
		final StringBuilder b = new StringBuilder();
		for (final byte c : text.getBytes(StandardCharsets.UTF_8)) {
			final int u = c & 0xff;
			if ((u >= 'a' && u <= 'z') || (u >= 'A' && u <= 'Z') || (u >= '0' && u <= '9') || "!#$&+-.^_`|~".indexOf(u) >= 0) {
				b.append((char) u);
			} else {
				b.append('%').append(Character.toUpperCase(Character.forDigit(u >> 4, 16)))
						.append(Character.toUpperCase(Character.forDigit(u & 15, 16)));
			}
		}
		return b.toString();
	}
}
