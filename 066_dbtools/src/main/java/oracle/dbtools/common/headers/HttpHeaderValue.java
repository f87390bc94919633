package oracle.dbtools.common.headers;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * The text of an HTTP header value made of parameters, e.g. {@code a=1; b="x y"; Secure}.
 * Parameters are separated by {@code "; "}.
 */
public final class HttpHeaderValue {
	private final String text;

	private HttpHeaderValue(final String text) {
		this.text = text;
	}

	public static Builder builder() {
		return new Builder();
	}

	/**
	 * @param text the text of a header value, its parameters separated by {@code ;} or {@code ,}
	 */
	public static HttpHeaderValue parse(final CharSequence text) {
		return new HttpHeaderValue(text == null ? "" : text.toString());
	}

	/**
	 * How a parameter's value is written.
	 */
	public enum ParameterType {
		/** {@code name=token} */
		UNQUOTED,
		/** {@code name="text"} */
		QUOTED,
		/** {@code name*=UTF-8''percent-encoded-text} */
		EXTENDED,
		/** {@code name} alone */
		NO_VALUE
	}

	/**
	 * A parameter of a header value.
	 */
	public static final class HeaderParameter {
		private final CharSequence name;
		private final CharSequence value;
		private final ParameterType type;

		HeaderParameter(final CharSequence name, final CharSequence value, final ParameterType type) {
			this.name = name;
			this.value = value;
			this.type = type;
		}

		public CharSequence name() {
			return name;
		}

		/**
		 * @return the value, unquoted or decoded; empty for a parameter without one
		 */
		public CharSequence value() {
			return value;
		}

		public ParameterType type() {
			return type;
		}

		@Override
		public String toString() {
			return name + "=" + value;
		}
	}

	/**
	 * @return the parameters of the value, in order
	 */
	public List<HeaderParameter> parameters() {
		final List<HeaderParameter> parameters = new ArrayList<>();
		int start = 0;
		boolean quoted = false;
		for (int i = 0; i <= text.length(); i++) {
			final char c = i < text.length() ? text.charAt(i) : ';';
			if (c == '"') {
				quoted = !quoted;
			} else if (c == '\\' && quoted) {
				i++;
			} else if ((c == ';' || c == ',') && !quoted) {
				final String parameter = text.substring(start, Math.min(i, text.length())).trim();
				if (!parameter.isEmpty()) {
					parameters.add(parameter(parameter));
				}
				start = i + 1;
			}
		}
		return parameters;
	}

	private static HeaderParameter parameter(final String text) {
		final int equals = text.indexOf('=');
		if (equals < 0) {
			return new HeaderParameter(text, "", ParameterType.NO_VALUE);
		}
		final String name = text.substring(0, equals).trim();
		final String value = text.substring(equals + 1).trim();
		if (name.endsWith("*")) {
			final int quote = value.indexOf("''");
			final String encoded = quote < 0 ? value : value.substring(quote + 2);
			final java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
			for (int i = 0; i < encoded.length(); i++) {
				final char c = encoded.charAt(i);
				if (c == '%' && i + 2 < encoded.length() && Character.digit(encoded.charAt(i + 1), 16) >= 0
						&& Character.digit(encoded.charAt(i + 2), 16) >= 0) {
					bytes.write(Integer.parseInt(encoded.substring(i + 1, i + 3), 16));
					i += 2;
				} else {
					bytes.write(c);
				}
			}
			return new HeaderParameter(name.substring(0, name.length() - 1),
					new String(bytes.toByteArray(), StandardCharsets.UTF_8), ParameterType.EXTENDED);
		}
		if (value.length() >= 2 && value.startsWith("\"") && value.endsWith("\"")) {
			return new HeaderParameter(name, value.substring(1, value.length() - 1).replaceAll("\\\\(.)", "$1"),
					ParameterType.QUOTED);
		}
		return new HeaderParameter(name, value, ParameterType.UNQUOTED);
	}

	@Override
	public String toString() {
		return text;
	}

	/**
	 * Collects the parameters of a header value in order.
	 */
	public static final class Builder {
		private final List<String> parameters = new ArrayList<>();

		private Builder() {
		}

		/**
		 * Adds name=value, the value quoted when it is not a token.
		 */
		public Builder parameter(final String name, final String value) {
			return add(name + "=" + (isToken(value) ? value : quoted(value)));
		}

		/**
		 * Adds name=value with the value as it is.
		 */
		public Builder unquotedParameter(final String name, final String value) {
			return add(name + "=" + value);
		}

		/**
		 * Adds a parameter that has a name only, e.g. {@code Secure}.
		 */
		public Builder noValueParameter(final String name) {
			return add(name);
		}

		/**
		 * Adds the value in the extended notation of RFC 8187, so that any character can be
		 * carried: {@code name*=UTF-8''percent-encoded-value}.
		 */
		public Builder extendedParameter(final String name, final String value) {
			final StringBuilder b = new StringBuilder(name).append("*=UTF-8''");
			for (final byte c : value.getBytes(StandardCharsets.UTF_8)) {
				if (isAttrChar(c)) {
					b.append((char) c);
				} else {
					b.append('%').append(Character.toUpperCase(Character.forDigit((c >> 4) & 0xF, 16)))
							.append(Character.toUpperCase(Character.forDigit(c & 0xF, 16)));
				}
			}
			return add(b.toString());
		}

		public HttpHeaderValue build() {
			return new HttpHeaderValue(toString());
		}

		@Override
		public String toString() {
			return String.join("; ", parameters);
		}

		private Builder add(final String parameter) {
			parameters.add(parameter);
			return this;
		}
	}

	private static boolean isToken(final String value) {
		if (value == null || value.isEmpty()) {
			return false;
		}
		for (int i = 0; i < value.length(); i++) {
			final char c = value.charAt(i);
			if (c <= ' ' || c >= 127 || "()<>@,;:\\\"/[]?={}".indexOf(c) >= 0) {
				return false;
			}
		}
		return true;
	}

	private static String quoted(final String value) {
		return '"' + (value == null ? "" : value.replace("\\", "\\\\").replace("\"", "\\\"")) + '"';
	}

	private static boolean isAttrChar(final byte c) {
		return (c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9') || "!#$&+-.^_`|~".indexOf(c) >= 0;
	}
}
