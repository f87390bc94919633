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
