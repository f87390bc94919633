package oracle.dbtools.entrypoint;

import java.io.IOException;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import oracle.dbtools.common.app.ApplicationContext;

/**
 * The servlet that receives the requests of the web application. The request pipeline that routes
 * them to REST modules (066 {@code oracle.dbtools.http.entrypoint.EntryPointServlet}) is not in the
 * build yet, so no resource is mapped: a request is answered 404, or 503 while the application
 * context that {@link WebApplicationEntryPoint} creates is missing.
 */
public class WebApplicationRequestEntryPoint extends HttpServlet {
	private static final long serialVersionUID = 1L;

	@Override
	protected void service(final HttpServletRequest request, final HttpServletResponse response) throws IOException {
		final Object app = getServletContext().getAttribute(ApplicationContext.APPLICATION_CONTEXT);
		if (app == null) {
			response.sendError(HttpServletResponse.SC_SERVICE_UNAVAILABLE);
		} else {
			response.sendError(HttpServletResponse.SC_NOT_FOUND);
		}
	}
}
