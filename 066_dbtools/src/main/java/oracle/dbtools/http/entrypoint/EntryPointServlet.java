/*
 * Container-facing servlet that starts request handling. It reads the application-scope Services
 * from the ApplicationContext stored as a servlet context attribute and attaches that scope to the
 * request. It then normalizes the response through HttpResponses and passes the request to
 * EntryPoint.
 */
package oracle.dbtools.http.entrypoint;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import oracle.dbtools.common.app.ApplicationContext;
import oracle.dbtools.common.di.Services;
import oracle.dbtools.http.servlet.HttpResponses;
import oracle.dbtools.http.servlet.ServletRequests;

public class EntryPointServlet extends HttpServlet {
	
	private static final long serialVersionUID = 2666438889354289979L;
	
	@Override
	protected void service(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		Services applicationScope = applicationScope();
		ServletRequests requests = applicationScope.acquire(ServletRequests.class);
		// The scope is attached before normalizing, so HttpResponses and EntryPoint can both read
		// it from the request.
		HttpServletRequest withServicesScope = requests.services(request, applicationScope);
		HttpServletResponse normalized = normalize(applicationScope, withServicesScope, response);
		EntryPoint entryPoint = applicationScope.acquire(EntryPoint.class);
		try {
			entryPoint.service(getServletConfig(), withServicesScope, normalized);
		} catch (Throwable e) {
			throw e;
		}
	}
	
	/**
	 * Throws IllegalStateException if the context attribute is missing or holds no services, so
	 * the ApplicationContext must be in place before any request arrives.
	 */
	private Services applicationScope() {
		ApplicationContext app = (ApplicationContext) getServletContext().getAttribute(ApplicationContext.APPLICATION_CONTEXT);
		if (app == null) {
			throw new IllegalStateException();
		}
		Services applicationScope = app.services();
		if (applicationScope == null) {
			throw new IllegalStateException();
		}
		return applicationScope;
	}
	
	private HttpServletResponse normalize(Services applicationScope, HttpServletRequest request, HttpServletResponse response) {
		HttpResponses responses = applicationScope.acquire(HttpResponses.class);
		HttpServletResponse normalized = responses.normalize(request, response);
		return normalized;
	}
}
