package area.rest;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.servlet.http.HttpServletRequest;

import org.junit.jupiter.api.Test;

import oracle.dbtools.apex.OWA;
import oracle.dbtools.apex.OWAHeaders;

/**
 * The CGI environment the PL/SQL gateway gives the database (065 OWAHeaders): the gateway's own
 * variables come before the request's headers, so a variable is read (first match) as the gateway
 * set it, not as a header of the same name.
 */
class OwaHeadersTest {
	@Test
	void gatewayVariableComesBeforeHeaderOfItsName() {
		final Map<String, String> headers = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
		headers.put("REMOTE_USER", "someone");
		headers.put("Accept", "text/html");
		// a request to /ords/f on port 8080 with those headers and no signed-in user
		final HttpServletRequest request = (HttpServletRequest) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { HttpServletRequest.class }, (p, m, a) -> {
					switch (m.getName()) {
					case "getHeaderNames":
						return Collections.enumeration(headers.keySet());
					case "getHeaders":
						return Collections.enumeration(List.of(headers.get(a[0])));
					case "getHeader":
						return headers.get(a[0]);
					case "getServerPort":
						return 8080;
					case "isSecure":
						return false;
					case "getRequestURI":
						return "/ords/f";
					default:
						return null;
					}
				});
		final OWA.Headers owa = new OWAHeaders("HR", null).getHeaders(request);
		final List<String> names = Arrays.asList(owa.getNames());
		assertEquals("HR", owa.getValues()[names.indexOf("REMOTE_USER")]);
		assertEquals("text/html", owa.getValues()[names.indexOf("HTTP_ACCEPT")]);
	}
}
