package oracle.dbtools.plugin.api.servlet;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;

import oracle.dbtools.plugin.api.security.AuthorizationConstraint;

/**
 * Base of the servlets that plug into the request pipeline: a servlet annotated with
 * {@code @Dispatches} whose {@code doGet}, {@code doPost}, ... methods serve the HTTP methods of its
 * path templates. A subclass may choose the authorization constraint of each request by overriding
 * {@link #getConstraint(HttpServletRequest)}; by default the configured mappings decide.
 */
public abstract class HttpServletBase extends HttpServlet implements HasDynamicAuthorization {
	private static final long serialVersionUID = 1L;

	@Override
	public AuthorizationConstraint getConstraint(final HttpServletRequest request)
			throws ServletException, IOException {
		return USE_DEFAULT_CONSTRAINTS;
	}
}
