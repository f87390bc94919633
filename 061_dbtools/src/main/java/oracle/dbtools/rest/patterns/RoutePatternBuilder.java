/*
 * Builds a route pattern by appending folder and file segments in order, then calling build.
 */
package oracle.dbtools.rest.patterns;

public interface RoutePatternBuilder {
	RoutePattern build();
	
	RoutePatternBuilder addFolder(CharSequence folder) throws IllegalArgumentException;
	
	RoutePatternBuilder addFile(CharSequence file) throws IllegalStateException;
}
