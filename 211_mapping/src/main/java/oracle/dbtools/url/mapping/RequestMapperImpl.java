package oracle.dbtools.url.mapping;

import java.io.IOException;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import oracle.dbtools.common.util.NullOrEmpty;
import oracle.dbtools.common.util.URIs;
import oracle.dbtools.http.plsql.PLSQLRequests;
import oracle.dbtools.http.routes.RoutePattern;
import oracle.dbtools.http.routes.RoutePatternMatch;
import oracle.dbtools.http.routes.RoutePatterns;
import oracle.dbtools.http.routes.RoutePatternsProvider;
import oracle.dbtools.http.servlet.ImmutableHttpServletRequest;

/**
 * An HTTP request matcher, and modifier. This implementation supports two
 * distinct matching patterns:
 * <ul>
 * <li>Matches on the request server name (or IP), and port, and path (using
 * route patterns, or PL/SQL), or</li>
 * <li>Matches on a regular expression</li>
 * </ul>
 * The supported modification is:
 * <ul>
 * <li>Modify the request context path</li>
 * </ul>
 * Note: If not otherwise specified, a default match pattern of any route is
 * used.
 */
public class RequestMapperImpl implements RequestMapper {

	@Override
	public int compareTo(final RequestMapper o) {
		int diff = 0;
		if (o instanceof RequestMapperImpl) {
			final RequestMapperImpl other = (RequestMapperImpl) o;
			// Only two RequestMapperImpl instances are ordered; any other implementation compares
			// as equal (0).
			diff = this.compareTo(other);
		}
		return diff;
	}
	/**
	 * Modifies the request context path to include the matched base path,
	 * sets the X-APEX-CONTEXT-PATH response header to the new context path,
	 * and forwards the modified request to the filter chain.
	 */	
	@Override
	public void doFilter(final ServletRequest request, final ServletResponse response, final FilterChain chain)
			throws ServletException, IOException {

		// The context path is extended before the header is set, so the header reports the mapped
		// context path rather than the container's.
		final HttpServletRequest modified = modified(request);
		
		final HttpServletResponse resp = (HttpServletResponse) response;
		resp.setHeader("X-APEX-CONTEXT-PATH", modified.getContextPath());
		
		chain.doFilter(modified, response);
		
		
	}

	@Override
	public boolean equals(final Object obj) {
		if (this == obj) return true;
		if (obj == null) return false;
		if (!(obj instanceof RequestMapperImpl)) return false;
		final RequestMapperImpl other = (RequestMapperImpl) obj;
		if (this.host == null) {
			if (other.host != null) return false;
		} else if (!this.host.equals(other.host)) return false;
		if (this.pathPattern == null) {
			if (other.pathPattern != null) return false;
		} else if (!this.pathPattern.equals(other.pathPattern)) return false;
		if (plsqlGateway != other.plsqlGateway) return false;
		if (this.port != other.port) return false;
		if (this.regex == null) {
			if (other.regex != null) return false;
		} else if (!this.regex.equals(other.regex)) return false;
		return true;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((this.host == null) ? 0 : this.host.hashCode());
		result = prime * result + ((this.pathPattern == null) ? 0 : this.pathPattern.hashCode());
		result = prime * result + (plsqlGateway ? 1231 : 1237);
		result = prime * result + this.port;
		result = prime * result + ((this.regex == null) ? 0 : this.regex.hashCode());
		return result;
	}

	@Override
	public boolean matches(final ServletRequest request) {

		boolean matched = false;
		if (request instanceof HttpServletRequest) {

			final HttpServletRequest req = (HttpServletRequest) request;

			if (this.regex == null) {
				// Without a regex, both the host and the base path must match; a null host accepts
				// any server.
				matched = this.checkHost(req) && this.checkBasePath(req);
			} else {
				matched = this.checkRegex(req);
			}
		}

		// The PL/SQL check runs after either match style, and only when the mapper is flagged for
		// the PL/SQL gateway.
		return matched && this.checkPLSQlGateway(request);
	}

	boolean checkRegex(final HttpServletRequest request) {
		final String requestUrl = request.getRequestURL().toString();
		final Matcher match = this.regex.matcher(requestUrl);
		// matches() requires the whole request URL to match, not just a substring.
		final boolean matched = match.matches();
		return matched;
	}

	@Override
	public HttpServletRequest modified(final ServletRequest request) {
		// Regex mappers keep the ANY_ROUTE pattern, so this null branch is taken only when a
		// non-null path pattern cannot be present.
		if (null == this.pathPattern) {
			return ((HttpServletRequest) request);
		}
		final HttpServletRequest req = (HttpServletRequest) request;

		final RoutePatternMatch matches = this.pathPattern.matches(req);
		// The glob prefix ends with the trailing separator added by normalize; it is dropped so
		// "/app" + "/hr/" gives the context path "/app/hr".
		final String prefix = matches.parameters().get("$glob_prefix");
		final String newContextPath = req.getContextPath() + prefix.substring(0, prefix.length() - 1);
		// This assumes the container handed in an ImmutableHttpServletRequest; any other request
		// type throws ClassCastException here.
		final HttpServletRequest modified = ((ImmutableHttpServletRequest) req).modify().contextPath(newContextPath).build();
		return modified;
	}
	
	@Override
	public RequestMapperImpl.Builder modify() {
		final Builder b = new Builder(this);
		return b;
	}
	
	public boolean plsqlGateway() {
		return this.plsqlGateway;
	}
	
	@Override
	public String toString() {
		final StringBuilder b = new StringBuilder();
		if (this.host != null) {
			b.append(this.host);
			// NO_PORT means any port, so no port is printed.
			if (this.port != Builder.NO_PORT) {
				b.append(':');
				b.append(this.port);
			}
		}
		if (this.regex == null) {
			b.append(this.pathPattern.toString());
		} else {
			b.append(this.regex.toString());	
		}
		if (plsqlGateway) {
			b.append(":PL/SQL");
		}
		return b.toString();
	}
	
	private boolean checkHost(final HttpServletRequest request) {
		boolean matched = false;
		if (this.host == null) {
			// Implies matched
			matched = true;
		} else {
			final String host = request.getServerName();
			final int port = port(request);
			// Host names are compared without regard to case; a port is compared only when the
			// mapper names one.
			if (this.host.equalsIgnoreCase(host)) {
				if (this.port == Builder.NO_PORT) {
					matched = true;
				} else {
					matched = this.port == port;
				}
			}
		}
		return matched;
	}

	private boolean checkBasePath(final HttpServletRequest request) {
        final RoutePatternMatch match = this.pathPattern.matches(request);
		return match != null;
	}
	
	private boolean checkPLSQlGateway(final ServletRequest request) {
		if (plsqlGateway) {
			// Implies PL/SQL gateway checking required
			// We need to ensure the modified HTTP request is provided to the PL/SQL gateway check
			final ServletRequest modified = modified(request);
			return PLSQLRequests.matches(modified);			
		}
		return true;
			
	}
	
	private int compareHost(final String host1, final String host2) {
		if (host1 == null) {
			if (host2 == null) {
				return 0;
			}
			return 1;
		}
		if (host2 == null) {
			return -1;
		}

		return host1.compareTo(host2);
	}

	private int comparePathPattern(final RoutePattern pathPattern1, final RoutePattern pathPattern2) {
		return pathPattern1.compareTo(pathPattern2);	
	}

	private int comparePLSQLGateway(final boolean plsqlGateway1, final boolean plsqlGateway2) {
		// Prioritize applying PL/SQL gateway first
		if (plsqlGateway1) {
			if (plsqlGateway2) {
				return 0;
			}
			return -1;
		} else if (plsqlGateway2) {
			return 1;
		}
		return 0;
	}
	
	/**
	 * @param port1
	 *            a port on a host
	 * @param port2
	 *            another port on the host
	 * @return a negative number if port1 less than port2, zero if they
	 *         are equal or positive otherwise
	 */
	private int comparePort(final int port1, final int port2) {
		// NO_PORT sorts after every specific port
		if (port1 == Builder.NO_PORT) {
			if (port2 == Builder.NO_PORT) {
				return 0;
			}
			return 1;
		}
		if (port2 == Builder.NO_PORT) {
			return -1;
		}
		// Subtraction cannot overflow, because valid ports lie between 0 and 65535.
		return port1 - port2;
	}
	
	private int compareRegex(final Pattern regex1, final Pattern regex2) {
		if (regex1 == null) {
			if (regex2 == null) {
				return 0;
			}
			return 1;
		}
		if (regex2 == null) {
			return -1;
		}
		return regex1.pattern().compareTo(regex2.pattern());
	}
	
	/**
	 * Regex mappers sort before host/path mappers but after the catch-all node, which acts as the
	 * last-resort fallback. Host mappers sort before hostless ones, and a specific port before any
	 * port.
	 */
	private int compareTo(final RequestMapperImpl other) {
		int diff = 0;
		if (this.hasRegex(this)) {
			if (this.hasRegex(other)) {
				diff = compareRegex(this.regex, other.regex);
			} else if (isNode(other)) {
				// Apply RequestMappers with a specific regex match first
				diff = -1;
			} else {
				diff = 1;				
			}			
		} else if (this.hasRegex(other)) {
			if (isNode(this)) {
				diff = 1;
			} else {
				diff = -1;// apply other first.
			}
		} else {
			diff = compareHost(this.host, other.host);
			if (diff == 0
					&& this.host != null) {
				diff = comparePort(this.port, other.port);
			}
			if (diff == 0) {
				diff = comparePathPattern(this.pathPattern,
						other.pathPattern);
			}
		}
		// Compare regardless as we need to sort
		if (diff == 0) {
			diff = comparePLSQLGateway(this.plsqlGateway,
					other.plsqlGateway);
		}
		return diff;
	}
	
	private boolean hasRegex(final RequestMapperImpl o) {
		return o.regex != null;
	}
	
	private boolean isNode(final RequestMapperImpl o) {
		return o.regex == null
				&& o.host == null
				&& ANY_ROUTE.equals(o.pathPattern);
	}

	private static int port(final ServletRequest request) {
		int serverPort = request.getServerPort();
		// -1 means the request carries no explicit port, so the scheme's default is used; any
		// scheme other than http or https is rejected.
		if (serverPort == -1) {
			// port is not addressable, using a default
			if ("http".equals(request.getScheme())) {
				serverPort = 80;
			} else if ("https".equals(request.getScheme())) {
				serverPort = 443;
			} else {
				throw new IllegalArgumentException();
			}
		}
		return serverPort;
	}
	
	/**
	 * Creates a route which matches the base path for the mapping.
	 * 
	 * @param basePath
	 *            the base path
	 * @return a pattern matching the base path, or all paths below the base
	 *         path
	 */
	private static RoutePattern basePathPattern(final String basePath) {
		final String normalized = normalize(basePath);
		final StringBuilder b = new StringBuilder(normalized.length() + GLOB_WILDCARD.length());
		b.append(normalized);
		b.append(GLOB_WILDCARD);
		return _ROUTES.routePattern(b.toString());
	}

	/**
	 * Normalizes a base path to include a leading, and (to simplify route
	 * pattern matching) a trailing path separator.
	 * 
	 * @param basePath
	 *            an unnormalized base path
	 * @return a leading, and trailing normalized path, or the empty string if a
	 *         null or empty path is passed in
	 */
	protected static String normalize(final String basePath) {
		// An empty base path yields the pattern "*", the same as ANY_ROUTE.
		if (NullOrEmpty.nullOrEmpty(basePath)) {
			return "";
		}
		final StringBuilder normalized = new StringBuilder(
				basePath.length() + PATH_SEPARATOR.length() + PATH_SEPARATOR.length());
		if (!basePath.startsWith(PATH_SEPARATOR)) {
			normalized.append(PATH_SEPARATOR);
		}
		normalized.append(basePath);
		if (!basePath.endsWith(PATH_SEPARATOR)) {
			normalized.append(PATH_SEPARATOR);
		}
		return normalized.toString();
	}
	
	/**
	 * HTTP request and response mapping builder.
	 */
	public static class Builder
			implements RequestMapper.Builder {
		
		/**
		 * Initializes a builder capable of building a new mapping from its default
		 * state, ie no host, any pattern that is not PL/SQL. 
		 */
		public Builder() {
		}
		
		/**
		 * Initializes a builder capable of building a new mapping based on the provided mapping. 
		 * 
		 * @param existing
		 *            an existing mapping, must not be <code>null</code>
		 */
		public Builder(final RequestMapperImpl existing) {
			// A regex and host/path are exclusive, so only one side of the existing mapper is
			// copied.
			if (existing.regex == null) {
				this.host(existing.host, existing.port);
				this.pathPattern = existing.pathPattern;
			} else {
				this.regex(existing.regex.pattern());
			}
			if (existing.plsqlGateway) {
				this.plsqlGateway();
			}
		}
		
		/**
		 * Sets the path pattern glob after the base path of the request.
		 * 
		 * @param basePath
		 *            a leading, and trailing path
		 * @return the builder for further configuration
		 */
		@Override
		public RequestMapperImpl.Builder basePath(final String basePath) {
			this.pathPattern = RequestMapperImpl.basePathPattern(basePath);
			return this;
		}

		/**
		 * Builds a new mapping from the current configuration of the builder.
		 * 
		 * @return a new mapping
		 */
		@Override
		public RequestMapper build() {
			if (this.regex == null) {
				return new RequestMapperImpl(this.host, this.port, this.pathPattern, this.plsqlGateway);
			}
			return new RequestMapperImpl(this.regex, this.plsqlGateway);
		}
		
		/**
		 * Composes a new base path from an initial request and a desired base path for the request.
		 *  
		 * @param request
		 *            an initial request
		 * @param basePath
		 *            a desired base path
		 * @return the builder for further configuration
		 */
		@Override
		public RequestMapperImpl.Builder compose(final ServletRequest request, final String basePath) {
			// Composing onto a regex mapper turns it into a host mapper bound to this request's
			// server name and port, because host() clears the regex.
			if (regex != null) {
				final String host = request.getServerName();
				final int port = RequestMapperImpl.port(request);
				this.host(host, port);
			}
			this.pathPattern = compose(this.pathPattern, basePath);
			return this;
		}
		
		private RoutePattern compose(final RoutePattern pathPattern, final String basePath) {
			// The catch-all has no prefix to extend, so the base path simply replaces it.
			if (ANY_ROUTE.equals(pathPattern)) {
				return RequestMapperImpl.basePathPattern(basePath);
			}
		final String existing = pathPattern.toString();
			final String normalized = RequestMapperImpl.normalize(basePath);
			if (normalized.isEmpty()) {
				return pathPattern;
			}
			// This relies on the existing pattern containing the glob, as every pattern built by
			// basePathPattern does; otherwise indexOf returns -1 and substring fails.
			final int glob = existing.indexOf(GLOB_WILDCARD);
			final String prefix = existing.substring(0, glob);
			// The leading separator is dropped so the path resolves relative to the prefix; "/a/"
			// plus "/b/" gives "/a/b/".
			final String path = normalized.substring(1);
			final String resolved = URIs.resolve(URIs.create(prefix), path).toString();
			return RequestMapperImpl.basePathPattern(resolved);
		}
		
		@Override
		public RequestMapperImpl.Builder host(final String host) {
			return this.host(host, NO_PORT);
		}

		@Override
		public RequestMapperImpl.Builder host(final String host, final int port) {
			this.host = host;
			this.port = port;
			this.regex = null;
			return this;
		}
		
		@Override
		public RequestMapperImpl.Builder node() {
			return this.host(null);
		}
		
		@Override
		public RequestMapperImpl.Builder plsqlGateway() {
			this.plsqlGateway = true;
			return this;
		}
		
		@Override
		public RequestMapperImpl.Builder regex(final String regex) {
			this.regex = Pattern.compile(regex);
			this.host = null;
			this.port = NO_PORT;
			this.pathPattern = ANY_ROUTE;
			return this;
		}			
		
		private String host = null;
		private RoutePattern pathPattern = ANY_ROUTE;
		private boolean plsqlGateway = false;
		private int port = NO_PORT;
		private Pattern regex = null;

		/**
		 * -1 matches the servlet API's value for an unknown port and means any port.
		 */
		private static final int NO_PORT = -1;
	}
	
	protected RequestMapperImpl(final RoutePattern pathPattern) {
		this(null, Builder.NO_PORT, pathPattern, false);
	}
	
	private RequestMapperImpl(final Pattern regex, final boolean plsqlGateway) {
		this.host = null;
		this.port = Builder.NO_PORT;
		this.pathPattern = ANY_ROUTE;
		this.regex = regex;
		this.plsqlGateway = plsqlGateway;
	}

	private RequestMapperImpl(final String host, final int port, final RoutePattern pathPattern, final boolean plsqlGateway) {
		// Host mappers need a path pattern, because matches() and toString() use it without a null
		// check.
		Objects.requireNonNull(pathPattern);
		this.host = host;
		this.port = port;
		this.pathPattern = pathPattern;
		this.plsqlGateway = plsqlGateway;
		this.regex = null;
	}
	
	
	private final String host;
	private final RoutePattern pathPattern;
	private final boolean plsqlGateway;
	private final int port;
	private final Pattern regex;
	
	private static final RoutePatterns _ROUTES = new RoutePatternsProvider();
	
	/**
	 * Any path, with or without context. 
	 */
	protected static final RoutePattern ANY_ROUTE = _ROUTES.routePattern("*");
	
	private static final String GLOB_WILDCARD = "*";
	private static final String PATH_SEPARATOR = "/";
}
