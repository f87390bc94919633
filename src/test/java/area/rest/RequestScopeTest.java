package area.rest;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.net.URI;

import javax.servlet.http.HttpServletRequest;

import org.junit.jupiter.api.Test;

import oracle.dbtools.common.di.DependencyConstraints;
import oracle.dbtools.common.di.Services;
import oracle.dbtools.http.servlet.HttpRequests;
import oracle.dbtools.http.servlet.ServletRequests;

/**
 * The first step of the request pipeline (as 066 EntryPointServlet takes it): the scope of services
 * is attached to a built copy of the request, which keeps the request's location, headers and
 * parameters; a copy given another scope answers with that one, and the request copied from is
 * left as it was.
 */
class RequestScopeTest {
	@Test
	void attachesScopeToCopyOfRequest() {
		final Services application = Services.builder().build("application");
		final Services request = application.extend().build("request");
		final ServletRequests requests = new ServletRequests(new HttpRequests());
		final HttpServletRequest original = new HttpRequests().request("GET", URI.create("http://localhost:8080/ords"),
				"/hr/emp?a=1", "", "Accept", "text/html");

		final HttpServletRequest withApplication = requests.services(original, application);
		final HttpServletRequest withRequest = requests.services(withApplication, request);

		assertSame(application, requests.services(withApplication));
		assertSame(request, requests.services(withRequest));
		assertThrows(IllegalStateException.class, () -> requests.services(original));
		assertEquals("text/html", withRequest.getHeader("accept"));
		assertEquals("/ords", withRequest.getContextPath());
		assertEquals("/hr/emp", withRequest.getPathInfo());
		assertEquals("1", withRequest.getParameter("a"));
		assertEquals("http://localhost:8080/ords/hr/emp", withRequest.getRequestURL().toString());
	}

	@Test
	void boxedValuesServeTheirPrimitiveTypes() {
		final Services scope = Services.builder().add(int.class, 8080, DependencyConstraints.NO_CONSTRAINTS)
				.set(long.class, 30L).build("settings");

		assertEquals(8080, scope.acquire(int.class));
		assertEquals(30L, scope.acquire(long.class));
	}
}
