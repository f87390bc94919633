package oracle.dbtools.http.routes;

import java.util.Arrays;

import javax.servlet.http.HttpServletRequest;

import oracle.dbtools.common.immutables.ImmutableMultiMap;
import oracle.dbtools.common.immutables.Immutables;
import oracle.dbtools.common.util.URLEncoding;
import oracle.dbtools.plugin.api.collections.MultiMap;

/**
 * Orders, compares and matches route patterns by their canonical expansion: a text in which each
 * kind of token sorts so that more specific patterns come first.
 */
abstract class RoutePatternBase implements RoutePattern {
	RoutePatternBase(char[] canonicalExpansion) {
		this.canonicalExpansion = canonicalExpansion;
	}

	@Override
	public final int compareTo(RoutePattern o) {
		char[] lhs = canonicalExpansion;
		char[] rhs = null;
		if (o instanceof RoutePatternBase) {
			rhs = ((RoutePatternBase) o).canonicalExpansion;
		} else {
			rhs = o.toString().toCharArray();
		}
		return compare(lhs, rhs);
	}

	@Override
	public final boolean equals(Object o) {
		if (o instanceof RoutePatternBase) {
			return 0 == compareTo((RoutePattern) o);
		}
		return false;
	}

	@Override
	public final int hashCode() {
		return Arrays.hashCode(canonicalExpansion);
	}

	/**
	 * Matches the request's path within its context: its path info, else its servlet path.
	 */
	@Override
	public RoutePatternMatch matches(HttpServletRequest request) {
		String path = request.getPathInfo();
		if (path == null) {
			path = request.getServletPath();
		}
		return matches(path == null ? "/" : path, queryParameters(request.getQueryString()));
	}

	/**
	 * Matches a path, which may carry a query string after a '?'.
	 */
	@Override
	public RoutePatternMatch matches(String path) {
		int query = path.indexOf('?');
		String rawPath = query == -1 ? path : path.substring(0, query);
		if (!rawPath.startsWith("/")) {
			rawPath = "/" + rawPath;
		}
		return matches(rawPath, queryParameters(query == -1 ? null : path.substring(query + 1)));
	}

	/**
	 * @param rawPath the path, starting with '/', still URL encoded
	 * @return the match, or null if the path does not match
	 */
	protected abstract RoutePatternMatch matches(String rawPath, MultiMap<String, String> queryParameters);

	private static MultiMap<String, String> queryParameters(String query) {
		ImmutableMultiMap.Builder<String, String> parameters = Immutables.multiMaps().builder();
		if (query != null && !query.isEmpty()) {
			for (String pair : query.split("&")) {
				if (!pair.isEmpty()) {
					int eq = pair.indexOf('=');
					String name = eq == -1 ? pair : pair.substring(0, eq);
					String value = eq == -1 ? "" : pair.substring(eq + 1);
					parameters.add(URLEncoding.decode(name), URLEncoding.decode(value));
				}
			}
		}
		return parameters.build();
	}

	/**
	 * Compares char by char with the sides swapped, so that a higher character sorts first; when
	 * one is a prefix of the other, the longer sorts first.
	 */
	private int compare(char[] lhs, char[] rhs) {
		int len = Math.min(lhs.length, rhs.length);
		for (int i = 0; i < len; i++) {
			if (lhs[i] != rhs[i]) {
				return rhs[i] - lhs[i];
			}
		}
		return rhs.length - lhs.length;
	}

	private final char[] canonicalExpansion;
}
