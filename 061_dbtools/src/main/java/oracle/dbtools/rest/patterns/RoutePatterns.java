/*
 * Creates pattern builders and parses pattern strings into literal, glob or named route patterns.
 */
package oracle.dbtools.rest.patterns;

public interface RoutePatterns {
	NamedPattern.Builder namedPattern();

	GlobPattern.Builder globPattern();

	RoutePattern routePattern(CharSequence pattern);
	
	RoutePattern parseLiteralPattern(String pattern);
		
	GlobPattern parseGlobPattern(String pattern);

	NamedPattern parseNamedPattern(String pattern);
}
