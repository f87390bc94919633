package oracle.dbtools.http.routes;

import oracle.dbtools.plugin.api.collections.MultiMap;

/**
 * The outcome of matching a path against a {@link RoutePattern}.
 */
public interface RoutePatternMatch {
	/**
	 * @return the parameters bound by the pattern's parameter and glob tokens, followed by the
	 *         query parameters, decoded from the URL encoding when decode is true
	 */
	MultiMap<String, String> parameters(boolean decode);

	/**
	 * @return the parameters, decoded
	 */
	default MultiMap<String, String> parameters() {
		return parameters(true);
	}

	/**
	 * @return the path that was matched, as it was given (still URL encoded)
	 */
	String path();
}
