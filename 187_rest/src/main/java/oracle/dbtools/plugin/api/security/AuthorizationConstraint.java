package oracle.dbtools.plugin.api.security;

import oracle.dbtools.auth.RoleBasedPrincipal;

/**
 * A rule a request's principal must satisfy before a resource is served: a privilege, a realm or a
 * set of roles. When it fails, the request is answered 401 with the constraint's challenges.
 */
public interface AuthorizationConstraint {
	/**
	 * @return the name of the constraint, e.g. the privilege's name
	 */
	String name();

	/**
	 * @param principal the principal of the request, null when no user is authenticated
	 * @return true if the principal may access the resource
	 */
	boolean authorized(RoleBasedPrincipal principal);

	/**
	 * @return the challenges telling a client how to authenticate, none when empty
	 */
	AuthenticationChallenge[] challenges();
}
