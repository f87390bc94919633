package oracle.dbtools.plugin.api.servlet;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Forwards a request, once its handler returns, to a GET of the response's location (or of the
 * request's own location): the forwarding filter acts on it.
 */
public interface ForwardedRequests {
	/**
	 * Marks the response to be answered by a GET of its location.
	 */
	void get(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException;
}
