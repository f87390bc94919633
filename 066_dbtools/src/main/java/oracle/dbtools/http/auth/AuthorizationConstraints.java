/*
 * Injected provider that hands out mapping builders, each holding the injected route patterns so
 * that patterns given as strings can be parsed.
 */
package oracle.dbtools.http.auth;

import javax.inject.Inject;

import oracle.dbtools.http.routes.RoutePatterns;
import oracle.dbtools.plugin.api.di.annotations.Provides;

/**
 * Makes {@link AuthorizationMappings}.
 */
@Provides
public class AuthorizationConstraints {
	@Inject
	AuthorizationConstraints(final RoutePatterns patterns) {
		this.patterns = patterns;
	}

	public AuthorizationMappings.Builder mappingsBuilder() {
		return new AuthorizationMappings.Builder(patterns);
	}

	private final RoutePatterns patterns;
}
