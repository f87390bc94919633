/*
 * Models a challenge as a fixed scheme plus ordered parameters. builder() or modify() gathers
 * parameters in a Builder, and its build() copies them into a new instance. toString renders the
 * header text, translating Translatable values for the given locales.
 */
package oracle.dbtools.auth.challenges;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import oracle.dbtools.plugin.api.i18n.Translatable;
import oracle.dbtools.plugin.api.security.AuthenticationChallenge;

/**
 * An authentication challenge as a {@code WWW-Authenticate} header gives it: its scheme, then its
 * parameters as {@code name="value"} (a {@link Translatable} value in the reader's language).
 */
final class AuthenticationChallengeImpl implements AuthenticationChallenge {
	private AuthenticationChallengeImpl(final String scheme, final Map<String, Object> parameters) {
		this.scheme = scheme;
		// The copy keeps insertion order and detaches the challenge from its builder, so later
		// parameter() calls on that builder leave this challenge unchanged.
		this.parameters = Collections.unmodifiableMap(new LinkedHashMap<>(parameters));
	}

	static Builder builder(final String scheme) {
		return new Builder(scheme, Collections.<String, Object>emptyMap());
	}

	/**
	 * @return the challenge of no scheme, given by nothing
	 */
	static AuthenticationChallenge noChallenge() {
		// An empty scheme and no parameters, so toString gives the empty string.
		return new AuthenticationChallengeImpl("", Collections.<String, Object>emptyMap());
	}

	@Override
	public Map<String, Object> parameters() {
		return parameters;
	}

	@Override
	public AuthenticationChallenge.Builder modify() {
		// The new builder starts from this challenge's parameters; setting a name already present
		// replaces its value and keeps its original position.
		return new Builder(scheme, parameters);
	}

	@Override
	public String toString(final Iterable<Locale> localePreference) {
		final StringBuilder b = new StringBuilder(scheme);
		String separator = " ";
		// E.g. scheme Basic with realm x then charset UTF-8 gives Basic realm="x",
		// charset="UTF-8". A quote inside a value is written as \" and a null value as the text
		// null.
		for (final Map.Entry<String, Object> parameter : parameters.entrySet()) {
			final Object value = parameter.getValue();
			final String text = value instanceof Translatable ? ((Translatable) value).toString(localePreference) : String.valueOf(value);
			b.append(separator).append(parameter.getKey()).append("=\"").append(text.replace("\"", "\\\"")).append('"');
			separator = ", ";
		}
		return b.toString();
	}

	@Override
	public String toString() {
		return toString(Collections.singletonList(Locale.getDefault()));
	}

	private final Map<String, Object> parameters;
	private final String scheme;

	static final class Builder implements AuthenticationChallenge.Builder {
		private Builder(final String scheme, final Map<String, Object> parameters) {
			this.scheme = scheme;
			this.parameters.putAll(parameters);
		}

		@Override
		public Builder parameter(final String name, final Object value) {
			parameters.put(name, value);
			return this;
		}

		@Override
		public AuthenticationChallenge build() {
			return new AuthenticationChallengeImpl(scheme, parameters);
		}

		private final Map<String, Object> parameters = new LinkedHashMap<>();
		private final String scheme;
	}
}
