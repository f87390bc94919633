/*
 * Serves a request put together from a RequestState, with the original container request wrapped
 * beneath it. The constructor copies the state's attributes into a map of its own and merges query
 * parameters with any form-body parameters, so later reads of these never reach the original.
 * Method, location, headers, cookies, principal, body and servlet config come from the state or
 * its UriRequest. Calls not overridden here fall through to the wrapped original. Attribute
 * changes stay local to this copy, and modify() starts a builder from it to produce a further
 * request.
 */
package oracle.dbtools.http.servlet;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URI;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.security.Principal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.ReadListener;
import javax.servlet.ServletConfig;
import javax.servlet.ServletInputStream;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequestWrapper;

import oracle.dbtools.auth.RoleBasedPrincipal;
import oracle.dbtools.http.entities.EntityHeader;
import oracle.dbtools.http.entities.EntityHeaders;

/**
 * A request built by {@link HttpServletRequestBuilder}: the method, location, headers, cookies,
 * attributes, principal and body of its {@link RequestState}; the rest (addresses, session,
 * dispatchers) comes from the original request it wraps.
 */
class MutatedHttpRequest extends HttpServletRequestWrapper implements ImmutableHttpServletRequest, HasFormBody, HasServletConfig {

	/**
	 * The original becomes the wrapped request, which answers every servlet call this class does
	 * not override, such as addresses and session.
	 */
	MutatedHttpRequest(final RequestState state) {
		super(state.original);
		this.state = state;
		this.uri = state.uri();
		this.headers = state.headers();
		// Attributes are copied, so setAttribute and removeAttribute on this request leave the
		// builder's state untouched.
		for (final String name : state.attributes.build()) {
			attributes.put(name, state.attributes.get(name));
		}
		// Query parameters come first, then form parameters, each in arrival order: for "?a=1" and
		// a form "a=2", getParameter("a") gives "1" and getParameterValues("a") gives ["1", "2"].
		final Map<String, List<String>> parameters = new LinkedHashMap<>();
		for (final Map.Entry<String, String> parameter : uri.getParameters()) {
			parameters.computeIfAbsent(parameter.getKey(), k -> new ArrayList<>()).add(parameter.getValue());
		}
		if (state.formBody != null) {
			for (final Map.Entry<String, String> parameter : state.formBody.parameters().entries()) {
				parameters.computeIfAbsent(parameter.getKey(), k -> new ArrayList<>()).add(parameter.getValue());
			}
		}
		this.parameters = parameters;
	}

	@Override
	public FormBody formBody() {
		return state.formBody;
	}

	@Override
	public Object getAttribute(final String name) {
		return attributes.get(name);
	}

	@Override
	public Enumeration<String> getAttributeNames() {
		// The names are copied first, so attributes set or removed while the enumeration is read
		// do not disturb it.
		return Collections.enumeration(new ArrayList<>(attributes.keySet()));
	}

	@Override
	public String getCharacterEncoding() {
		// The charset is taken from the Content-Type parameters, matched case-insensitively with
		// quotes stripped: "text/plain; Charset=\"utf-8\"" gives utf-8. Without one, the wrapped
		// request's encoding is returned.
		final String type = getContentType();
		if (type != null) {
			for (final String part : type.split(";")) {
				final String p = part.trim();
				if (p.regionMatches(true, 0, "charset=", 0, 8)) {
					return p.substring(8).replace("\"", "");
				}
			}
		}
		return super.getCharacterEncoding();
	}

	@Override
	public int getContentLength() {
		return getIntHeader("Content-Length");
	}

	@Override
	public long getContentLengthLong() {
		final String length = getHeader("Content-Length");
		// A missing header gives -1, the servlet API's value for an unknown length; a value that
		// is not a number makes parseLong throw NumberFormatException.
		return length == null ? -1 : Long.parseLong(length.trim());
	}

	@Override
	public String getContentType() {
		return getHeader("Content-Type");
	}

	@Override
	public String getContextPath() {
		return uri.getContextPath();
	}

	@Override
	public Cookie[] getCookies() {
		// The servlet API expects null rather than an empty array when no cookies were sent.
		return state.cookies.isEmpty() ? null : state.cookies.toArray(new Cookie[0]);
	}

	@Override
	public long getDateHeader(final String name) {
		final EntityHeader header = headers.header(name);
		return header == null ? -1 : header.dateValue();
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
	public ServletInputStream getInputStream() throws IOException {
		return state.formBody == null ? emptyBody() : state.formBody.body();
	}

	/**
	 * A body that is already finished: each read returns -1, and a listener is told at once that
	 * all data was read, with any IOException it throws passed to its onError.
	 */
	private static ServletInputStream emptyBody() {
		return new ServletInputStream() {
			@Override
			public int read() {
				return -1;
			}

			@Override
			public boolean isFinished() {
				return true;
			}

			@Override
			public boolean isReady() {
				return true;
			}

			@Override
			public void setReadListener(final ReadListener listener) {
				try {
					listener.onAllDataRead();
				} catch (final IOException e) {
					listener.onError(e);
				}
			}
		};
	}

	@Override
	public int getIntHeader(final String name) {
		final EntityHeader header = headers.header(name);
		return header == null ? -1 : header.intValue();
	}

	@Override
	public String getMethod() {
		return state.method;
	}

	@Override
	public String getParameter(final String name) {
		final List<String> values = parameters.get(name);
		// Each list in the map received a value when it was created, so get(0) always finds an
		// element.
		return values == null ? null : values.get(0);
	}

	@Override
	public Map<String, String[]> getParameterMap() {
		// Fresh arrays are built on each call and the map is wrapped read-only, so callers cannot
		// change the parameters this request holds.
		final Map<String, String[]> map = new LinkedHashMap<>();
		for (final Map.Entry<String, List<String>> parameter : parameters.entrySet()) {
			map.put(parameter.getKey(), parameter.getValue().toArray(new String[0]));
		}
		return Collections.unmodifiableMap(map);
	}

	@Override
	public Enumeration<String> getParameterNames() {
		return Collections.enumeration(parameters.keySet());
	}

	@Override
	public String[] getParameterValues(final String name) {
		final List<String> values = parameters.get(name);
		return values == null ? null : values.toArray(new String[0]);
	}

	@Override
	public String getPathInfo() {
		return uri.getPathInfo();
	}

	@Override
	public String getQueryString() {
		return uri.getQueryString();
	}

	@Override
	public BufferedReader getReader() throws IOException {
		final String encoding = getCharacterEncoding();
		// UTF-8 is used when no encoding is declared here or on the original; an unknown name
		// makes Charset.forName throw.
		final Charset charset = encoding == null ? StandardCharsets.UTF_8 : Charset.forName(encoding);
		return new BufferedReader(new InputStreamReader(getInputStream(), charset));
	}

	@Override
	public String getRemoteUser() {
		return state.principal == null ? null : state.principal.getName();
	}

	@Override
	public String getRequestURI() {
		return uri.getURI().getRawPath();
	}

	@Override
	public StringBuffer getRequestURL() {
		final String url = uri.getURI().toASCIIString(); // as the client sent it, encoded (a page link kept a non-ASCII segment as typed)
		final int query = url.indexOf('?');
		// Everything from the first '?' onward is cut, so the URL ends at the path, as the servlet
		// API defines it.
		return new StringBuffer(query < 0 ? url : url.substring(0, query));
	}

	@Override
	public String getScheme() {
		return uri.getURI().getScheme();
	}

	@Override
	public String getServerName() {
		return uri.getServerName();
	}

	@Override
	public int getServerPort() {
		final URI location = uri.getURI();
		// A URI without an explicit port reports -1, so the scheme's default is returned instead:
		// 443 for https, 80 for any other scheme.
		if (location.getPort() > 0) {
			return location.getPort();
		}
		return "https".equalsIgnoreCase(location.getScheme()) ? 443 : 80;
	}

	@Override
	public ServletConfig getServletConfig() {
		return state.servletConfig;
	}

	/**
	 * The servlet path is held in the path info (see {@link UriRequest}).
	 */
	@Override
	public String getServletPath() {
		return "";
	}

	@Override
	public Principal getUserPrincipal() {
		return state.principal;
	}

	@Override
	public boolean isSecure() {
		return "https".equalsIgnoreCase(getScheme());
	}

	@Override
	public boolean isUserInRole(final String role) {
		final RoleBasedPrincipal principal = state.principal;
		// Without a principal, the request holds no role at all.
		return principal != null && principal.isUserInRole(role);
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
		// A null value removes the attribute, as the servlet API specifies for setAttribute.
		if (value == null) {
			attributes.remove(name);
		} else {
			attributes.put(name, value);
		}
	}

	@Override
	public String toString() {
		return getMethod() + " " + uri + " " + headers;
	}

	private final Map<String, Object> attributes = new LinkedHashMap<>();
	private final EntityHeaders headers;
	private final Map<String, List<String>> parameters;
	private final RequestState state;
	private final UriRequest uri;
}
