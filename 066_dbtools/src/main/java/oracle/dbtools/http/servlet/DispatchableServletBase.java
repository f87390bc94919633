package oracle.dbtools.http.servlet;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import oracle.dbtools.dispatch.DispatchScore;
import oracle.dbtools.plugin.api.security.AuthorizationConstraint;
import oracle.dbtools.plugin.api.servlet.ErrorResponseHandler;
import oracle.dbtools.plugin.api.servlet.HasDynamicAuthorization;

/**
 * Base of the {@link DispatchableServlet}s: an {@link HttpServlet} whose {@code doGet},
 * {@code doPost}, ... serve the request the dispatcher chose it for. Unless a subclass says
 * otherwise, a request is protected by the constraint the configured authorization mappings give
 * it, and error responses are left to the status page.
 */
public abstract class DispatchableServletBase extends HttpServlet implements DispatchableServlet, HasDynamicAuthorization, ErrorResponseHandler {
	/**
	 * @param deps the services the dispatched servlets share
	 */
	protected DispatchableServletBase(final DispatchableServletDependencies deps) {
		this.deps = deps;
	}

	/**
	 * @return the constraint the authorization mappings give the request, null when none
	 */
	@Override
	public AuthorizationConstraint getConstraint(final HttpServletRequest req) throws ServletException, IOException {
		return deps.auth().authorizationConstraint(req);
	}

	/**
	 * @return false: the status page renders the error
	 */
	@Override
	public boolean onError(final HttpServletRequest req, final HttpServletResponse resp, final int status, final Throwable cause) throws ServletException, IOException {
		return false;
	}

	/**
	 * Serves the request through {@link HttpServlet#service(ServletRequest, ServletResponse)}; the
	 * score is on the request as {@link DispatchableServlet#DISPATCH_SCORE_ATTRIBUTE}.
	 */
	@Override
	public void service(final DispatchScore score, final ServletRequest req, final ServletResponse resp) throws ServletException, IOException {
		service(req, resp);
	}

	private final transient DispatchableServletDependencies deps;
	private static final long serialVersionUID = 1L;
}
