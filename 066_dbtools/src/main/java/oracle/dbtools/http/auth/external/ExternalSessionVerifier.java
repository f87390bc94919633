package oracle.dbtools.http.auth.external;

import javax.servlet.http.HttpServletRequest;

import oracle.dbtools.auth.RoleBasedPrincipal;

/**
 * Finds the user a web server in front of this one has already authenticated.
 */
public interface ExternalSessionVerifier {
	/** @return the user the request carries, or null if it carries none */
	RoleBasedPrincipal externalPrincipal(HttpServletRequest request);
}
