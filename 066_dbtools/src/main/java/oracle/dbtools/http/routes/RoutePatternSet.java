package oracle.dbtools.http.routes;

import java.util.Map;
import java.util.TreeMap;

import javax.servlet.http.HttpServletRequest;

/**
 * Route patterns each mapped to a target. A request goes to the target of the most specific
 * pattern that matches it (the order of {@link RoutePattern#compareTo}).
 */
public final class RoutePatternSet<T> {
	private final Map<RoutePattern, T> routes;

	private RoutePatternSet(Map<RoutePattern, T> routes) {
		this.routes = routes;
	}

	/**
	 * @return the target whose pattern matches the request, or null if none does
	 */
	public MatchedTarget<T> choose(HttpServletRequest request) {
		for (Map.Entry<RoutePattern, T> route : routes.entrySet()) {
			RoutePatternMatch match = route.getKey().matches(request);
			if (match != null) {
				return new MatchedTarget<>(route.getKey(), match, route.getValue());
			}
		}
		return null;
	}

	/**
	 * @return the target whose pattern matches the path, or null if none does
	 */
	public MatchedTarget<T> choose(String path) {
		for (Map.Entry<RoutePattern, T> route : routes.entrySet()) {
			RoutePatternMatch match = route.getKey().matches(path);
			if (match != null) {
				return new MatchedTarget<>(route.getKey(), match, route.getValue());
			}
		}
		return null;
	}

	/**
	 * @return each pattern with its target, most specific first
	 */
	public java.util.Set<Map.Entry<RoutePattern, T>> entrySet() {
		return java.util.Collections.unmodifiableMap(routes).entrySet();
	}

	public Iterable<RoutePattern> patterns() {
		return routes.keySet();
	}

	@Override
	public String toString() {
		return routes.toString();
	}

	public static final class Builder<T> {
		private final Map<RoutePattern, T> routes = new TreeMap<>();

		Builder() {
		}

		/**
		 * @throws DuplicateRoutePatternException if an equivalent pattern is already in the set
		 */
		public Builder<T> add(RoutePattern pattern, T target) {
			T existing = routes.get(pattern);
			if (existing != null) {
				throw new DuplicateRoutePatternException(pattern, existing);
			}
			routes.put(pattern, target);
			return this;
		}

		/**
		 * Adds every route of the set; nothing is added if one of them is a duplicate.
		 *
		 * @throws DuplicateRoutePatternException if an equivalent pattern is already in this set
		 */
		public Builder<T> add(RoutePatternSet<? extends T> set) {
			for (Map.Entry<RoutePattern, ? extends T> route : set.routes.entrySet()) {
				T existing = routes.get(route.getKey());
				if (existing != null) {
					throw new DuplicateRoutePatternException(route.getKey(), existing);
				}
			}
			routes.putAll(set.routes);
			return this;
		}

		public RoutePatternSet<T> build() {
			return new RoutePatternSet<>(new TreeMap<>(routes));
		}
	}
}
