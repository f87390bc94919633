package oracle.dbtools.http.servlet;

import java.io.InputStream;
import java.lang.reflect.Proxy;
import java.net.URI;
import java.security.Principal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.servlet.ServletInputStream;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;

import oracle.dbtools.http.entities.Entities;
import oracle.dbtools.http.entities.EntityHeaders;

/**
 * A request made by the program itself (see {@link HttpRequests#request}), not received by the
 * container: a method, a location under a base URI, headers and a body. What only a container
 * holds (session, addresses, dispatchers) is not available. Modified copies are built with
 * {@link #modify()}.
 */
class SyntheticRequest extends HttpServletRequestWrapper implements ImmutableHttpServletRequest {

	SyntheticRequest(final String method, final URI base, final String path, final InputStream body, final String... headerPairs) {
		super(NO_CONTAINER);
		this.method = method;
		this.base = base;
		final String basePath = base.getRawPath() == null ? "" : base.getRawPath();
		this.contextPath = basePath.endsWith("/") ? basePath.substring(0, basePath.length() - 1) : basePath;
		final int query = path.indexOf('?');
		this.pathInfo = query < 0 ? path : path.substring(0, query);
		this.queryString = query < 0 ? null : path.substring(query + 1);
		this.headers = Entities.headers(headerPairs);
		// A body that is already a ServletInputStream is used as is; any other stream is wrapped.
		this.body = ServletInStream.servletStream(body);
	}

	@Override
	public Object getAttribute(final String name) {
		return attributes.get(name);
	}

	@Override
	public Enumeration<String> getAttributeNames() {
		return Collections.enumeration(new ArrayList<>(attributes.keySet()));
	}

	@Override
	public String getContentType() {
		return headers.get("Content-Type");
	}

	@Override
	public String getContextPath() {
		return contextPath;
	}

	@Override
	public Cookie[] getCookies() {
		return null;
	}

	@Override
	public String getHeader(final String name) {
		return headers.get(name);
	}

	@Override
	public Enumeration<String> getHeaderNames() {
		return Collections.enumeration(headers.headerNames());
	}

	@Override
	public Enumeration<String> getHeaders(final String name) {
		return Collections.enumeration(headers.values(name));
	}

	@Override
	public ServletInputStream getInputStream() {
		return body;
	}

	@Override
	public String getMethod() {
		return method;
	}

	/**
	 * @return the first value of the query's parameter, null when there is none
	 */
	@Override
	public String getParameter(final String name) {
		final String[] values = getParameterValues(name);
		return values == null ? null : values[0];
	}

	@Override
	public Map<String, String[]> getParameterMap() {
		final Map<String, String[]> map = new LinkedHashMap<>();
		// UriRequest.builder reads this request's scheme, server, paths and query string, so the
		// query is decoded again on each call. For "a=1&a=2", the array for "a" grows from ["1"]
		// to ["1", "2"] by copying.
		for (final Map.Entry<String, String> parameter : UriRequest.builder(this).build().getParameters()) {
			final String[] values = map.get(parameter.getKey());
			final String[] more = values == null ? new String[1] : java.util.Arrays.copyOf(values, values.length + 1);
			more[more.length - 1] = parameter.getValue();
			map.put(parameter.getKey(), more);
		}
		return Collections.unmodifiableMap(map);
	}

	@Override
	public Enumeration<String> getParameterNames() {
		return Collections.enumeration(getParameterMap().keySet());
	}

	@Override
	public String[] getParameterValues(final String name) {
		// The whole map is rebuilt for each lookup, and a name not in the query gives null.
		return getParameterMap().get(name);
	}

	@Override
	public String getPathInfo() {
		return pathInfo;
	}

	@Override
	public String getQueryString() {
		return queryString;
	}

	@Override
	public String getRemoteUser() {
		return null;
	}

	@Override
	public String getScheme() {
		return base.getScheme();
	}

	@Override
	public String getServerName() {
		return base.getHost();
	}

	@Override
	public int getServerPort() {
		// Without an explicit port in the base URI, the scheme's default is assumed: 443 for
		// https, 80 otherwise.
		if (base.getPort() > 0) {
			return base.getPort();
		}
		return "https".equalsIgnoreCase(base.getScheme()) ? 443 : 80;
	}

	@Override
	public String getServletPath() {
		return "";
	}

	@Override
	public Principal getUserPrincipal() {
		return null;
	}

	@Override
	public boolean isUserInRole(final String role) {
		return false;
	}

	@Override
	public HttpServletRequestBuilder modify() {
		return HttpServletRequestBuilder.builder(this);
	}

	@Override
	public void removeAttribute(final String name) {
		attributes.remove(name);
	}

	@Override
	public void setAttribute(final String name, final Object value) {
		if (value == null) {
			attributes.remove(name);
		} else {
			attributes.put(name, value);
		}
	}

	@Override
	public String toString() {
		return method + " " + base + pathInfo + (queryString == null ? "" : "?" + queryString) + " " + headers;
	}

	/**
	 * Stands where a container's request would be: whatever only the container knows fails.
	 */
	private static final HttpServletRequest NO_CONTAINER = (HttpServletRequest) Proxy.newProxyInstance(
			SyntheticRequest.class.getClassLoader(), new Class<?>[] { HttpServletRequest.class }, (proxy, m, args) -> {
				// Only toString is answered, so that the wrapper can still be printed; every other
				// method, equals and hashCode included, throws.
				if ("toString".equals(m.getName())) {
					return "no container";
				}
				throw new UnsupportedOperationException(m.getName() + ": not available on a synthetic request");
			});

	private final Map<String, Object> attributes = new LinkedHashMap<>();
	private final URI base;
	private final ServletInputStream body;
	private final String contextPath;
	private final EntityHeaders headers;
	private final String method;
	private final String pathInfo;
	private final String queryString;

}
