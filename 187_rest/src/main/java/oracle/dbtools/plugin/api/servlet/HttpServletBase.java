package oracle.dbtools.plugin.api.servlet;

import javax.servlet.http.HttpServlet;

/**
 * Base of the servlets that plug into the request pipeline: a servlet annotated with
 * {@code @Dispatches} whose {@code doGet}, {@code doPost}, ... methods serve the HTTP methods of its
 * path templates.
 */
public abstract class HttpServletBase extends HttpServlet {
	private static final long serialVersionUID = 1L;
}
