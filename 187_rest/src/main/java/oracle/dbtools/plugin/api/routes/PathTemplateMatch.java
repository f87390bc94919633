package oracle.dbtools.plugin.api.routes;

import oracle.dbtools.plugin.api.collections.MultiMap;

/**
 * A request's match of a path template: the template's name and pattern, and the values of its
 * parameters.
 */
public interface PathTemplateMatch {
	String name();

	String pattern();

	/**
	 * @return the parameters' values, decoded
	 */
	MultiMap<String, String> parameters();

	/**
	 * @param decode false for the values as they stand in the request's path
	 */
	MultiMap<String, String> parameters(boolean decode);
}
