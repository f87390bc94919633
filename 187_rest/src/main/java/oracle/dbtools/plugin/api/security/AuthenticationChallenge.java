package oracle.dbtools.plugin.api.security;

import java.util.Map;

import oracle.dbtools.plugin.api.i18n.Translatable;

/**
 * A challenge sent in a {@code WWW-Authenticate} header of a 401 response: an authentication scheme
 * and its parameters (e.g. {@code realm}), rendered in the preferred locale of the request.
 */
public interface AuthenticationChallenge extends Translatable {
	/**
	 * @return the parameters in the order they were added; a value is a text or a
	 *         {@link Translatable}
	 */
	Map<String, Object> parameters();

	/**
	 * @return a builder holding the scheme and parameters of this challenge
	 */
	Builder modify();

	/**
	 * Builds a challenge.
	 */
	interface Builder {
		/**
		 * Adds or replaces a parameter; value is a text or a {@link Translatable}.
		 */
		Builder parameter(String name, Object value);

		/**
		 * Adds the error of a bearer token challenge: its code ({@code error}) and description
		 * ({@code error_description}).
		 */
		default Builder error(String error, Translatable description) {
			return parameter("error", error).parameter("error_description", description);
		}

		AuthenticationChallenge build();
	}
}
