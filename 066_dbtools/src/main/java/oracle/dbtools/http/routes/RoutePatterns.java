package oracle.dbtools.http.routes;

/**
 * Makes route patterns and sets of them.
 */
public interface RoutePatterns {
	/**
	 * Parses a pattern: '/'-separated literal segments, {@code :name} parameters (a parameter may
	 * end with '?' (optional) or '*' (eager), as the last segment), or a final {@code *} glob.
	 *
	 * @throws IllegalArgumentException if the pattern cannot be parsed
	 */
	RoutePattern routePattern(CharSequence pattern);

	/**
	 * @return a builder of a set of patterns, each mapped to a target of the type
	 */
	<T> RoutePatternSet.Builder<T> patternSet(Class<T> type);

	/**
	 * @param template a URI template: a path whose parameters are written {@code {name}}
	 * @param priority the template's priority among others matching the same path
	 * @return the route pattern of the template, its parameters named as in the template
	 */
	RoutePattern uriTemplate(CharSequence template, int priority);
}
