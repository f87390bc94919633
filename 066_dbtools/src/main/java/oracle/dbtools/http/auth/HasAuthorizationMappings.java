package oracle.dbtools.http.auth;

import javax.servlet.http.HttpServletRequest;

import oracle.dbtools.plugin.api.security.AuthorizationConstraint;

/**
 * A source of the authorization constraints that protect request locations (e.g. the privileges
 * mapped to route patterns). {@link RequestAuthorization} asks each in turn for a request's
 * default constraint.
 */
public interface HasAuthorizationMappings {
	/**
	 * @return the constraint protecting the request, null when this source maps none to it
	 */
	AuthorizationConstraint authorizationConstraint(HttpServletRequest request);

	/**
	 * @return every mapping of this source, e.g. to list them
	 */
	AuthorizationMappings mappings();
}
