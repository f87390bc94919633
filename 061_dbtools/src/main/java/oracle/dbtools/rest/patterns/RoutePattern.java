/*
 * A comparable route pattern; WILDCARD is the capture key for glob matches.
 */
package oracle.dbtools.rest.patterns;

public interface RoutePattern extends Comparable<RoutePattern> {
	static final String WILDCARD = "*";
	static final String RESERVED_URI_CHARACTERS = ":/?#[]@!$&'()*+,;=";
}
