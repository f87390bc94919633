/*
 * Wraps a servlet response so that Location header values and redirect targets pass through the
 * request's UriRequest.resolveLocation before reaching the wrapped response, while other headers
 * pass unchanged. The request is kept from construction, so each resolution uses the request that
 * produced this response.
 */
package oracle.dbtools.rt.web;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpServletResponseWrapper;

import oracle.dbtools.http.servlet.UriRequest;

class AbsoluteLocationHeader extends HttpServletResponseWrapper {
	
	protected AbsoluteLocationHeader(HttpServletRequest request, HttpServletResponse response) {
		super(response);
		this.request = request;
	}
	
	@Override
	public void addHeader(String name, String value) {
		value = resolve(name, value);
		super.addHeader(name, value);
	}
	
	@Override
	public void sendRedirect(String location) throws IOException {
		// Unlike the header methods, a redirect location is always resolved, since no header name
		// is involved.
		location = resolve(location);
		super.sendRedirect(location);
	}
	
	@Override
	public void setHeader(String name, String value) {
		value = resolve(name, value);
		super.setHeader(name, value);
	}
	
	@Override
	public String toString() {
		return getResponse().toString();
	}
	
	private final String resolve(String location) {
		UriRequest uri = UriRequest.uriRequest(request);
		String resolved = uri.resolveLocation(location);
		return resolved;
	}
	
	/**
	 * Only a header name that HttpHeader.LOCATION matches has its value rewritten; any other value
	 * is returned exactly as given.
	 */
	private String resolve(String name, String value) {
		if (HttpHeader.LOCATION.matches(name)) {
			value = resolve(value);
		}
		return value;
	}
	
	public static HttpServletResponse apply(HttpServletRequest request, HttpServletResponse response) {
		return new AbsoluteLocationHeader(request, response);
	}
	
	private final HttpServletRequest request;
}
