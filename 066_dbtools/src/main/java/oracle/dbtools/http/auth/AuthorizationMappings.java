package oracle.dbtools.http.auth;

import java.util.LinkedHashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import oracle.dbtools.common.immutables.ImmutableMultiMap;
import oracle.dbtools.common.immutables.Immutables;
import oracle.dbtools.http.routes.MatchedTarget;
import oracle.dbtools.http.routes.RoutePattern;
import oracle.dbtools.http.routes.RoutePatternSet;
import oracle.dbtools.http.routes.RoutePatterns;
import oracle.dbtools.plugin.api.collections.MultiMap;
import oracle.dbtools.plugin.api.security.AuthorizationConstraint;

/**
 * The authorization constraints protecting request locations: each route pattern maps to one
 * constraint; a request gets the constraint of the most specific pattern it matches.
 */
public final class AuthorizationMappings {
	private AuthorizationMappings(final RoutePatternSet<AuthorizationConstraint> routes,
			final Map<RoutePattern, AuthorizationConstraint> mappings) {
		this.routes = routes;
		this.mappings = mappings;
	}

	/**
	 * @return the constraint of the most specific pattern the request's path matches, or null
	 */
	public MatchedTarget<AuthorizationConstraint> authorizationConstraint(final HttpServletRequest request) {
		return routes.choose(request);
	}

	/**
	 * @return each constraint with the patterns mapped to it
	 */
	public MultiMap<AuthorizationConstraint, RoutePattern> constraints() {
		final ImmutableMultiMap.Builder<AuthorizationConstraint, RoutePattern> constraints = Immutables.multiMaps().builder();
		for (final Map.Entry<RoutePattern, AuthorizationConstraint> mapping : mappings.entrySet()) {
			constraints.add(mapping.getValue(), mapping.getKey());
		}
		return constraints.build();
	}

	@Override
	public String toString() {
		return routes.toString();
	}

	private final Map<RoutePattern, AuthorizationConstraint> mappings;
	private final RoutePatternSet<AuthorizationConstraint> routes;

	/**
	 * Builder of mappings (see {@link AuthorizationConstraints#mappingsBuilder()}).
	 */
	public static final class Builder {
		Builder(final RoutePatterns patterns) {
			this.patterns = patterns;
			this.routes = patterns.patternSet(AuthorizationConstraint.class);
			this.added = new LinkedHashMap<>();
		}

		/**
		 * @param pattern a route pattern, e.g. {@code /emp/*}
		 */
		public Builder add(final String pattern, final AuthorizationConstraint constraint) {
			return add(patterns.routePattern(pattern), constraint);
		}

		public Builder add(final RoutePattern pattern, final AuthorizationConstraint constraint) {
			routes.add(pattern, constraint);
			added.put(pattern, constraint);
			return this;
		}

		/**
		 * Adds every mapping of existing.
		 */
		public Builder add(final AuthorizationMappings existing) {
			for (final Map.Entry<AuthorizationConstraint, RoutePattern> entry : existing.constraints().entries()) {
				add(entry.getValue(), entry.getKey());
			}
			return this;
		}

		public AuthorizationMappings build() {
			return new AuthorizationMappings(routes.build(), new LinkedHashMap<>(added));
		}

		private final Map<RoutePattern, AuthorizationConstraint> added;
		private final RoutePatterns patterns;
		private final RoutePatternSet.Builder<AuthorizationConstraint> routes;
	}
}
