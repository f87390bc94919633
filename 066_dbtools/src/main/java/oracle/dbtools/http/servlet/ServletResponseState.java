package oracle.dbtools.http.servlet;

import javax.servlet.http.HttpServletResponse;

/**
 * A response whose status and headers are held until it is committed, so that they can still be
 * read and rewritten.
 */
public interface ServletResponseState extends HttpServletResponse {
	/**
	 * Adds a listener that may rewrite the headers when they are committed; the last added runs
	 * first.
	 */
	ServletResponseState addListener(ServletResponseListener listener);

	/**
	 * @return whether the request and status call for a response body (not for HEAD, 204, 304)
	 */
	boolean requiresResponseBody();
}
