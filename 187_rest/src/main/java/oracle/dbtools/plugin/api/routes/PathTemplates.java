package oracle.dbtools.plugin.api.routes;

import javax.servlet.http.HttpServletRequest;

/**
 * The path template a request was dispatched to, with the values of its parameters.
 */
public interface PathTemplates {
	/**
	 * @throws IllegalArgumentException when the request was not dispatched to a path template
	 */
	PathTemplateMatch matchedTemplate(HttpServletRequest request);
}
