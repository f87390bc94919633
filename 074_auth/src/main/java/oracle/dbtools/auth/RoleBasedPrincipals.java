package oracle.dbtools.auth;

import java.security.Principal;

/**
 * Makes {@link RoleBasedPrincipal}s with the role mappings and identity domain it was made for.
 */
public interface RoleBasedPrincipals {
	RoleBasedPrincipal.Builder builder(Principal existing);

	RoleBasedPrincipal.Builder builder(String name);

	/**
	 * @return the principal an authentication gave: its first principal, in the roles named by the
	 *         others
	 */
	RoleBasedPrincipal principal(AuthenticationResult result);

	/** @return the principal as text, its name then its roles, one a line, as {@link #fromString(String)} reads it */
	String toString(RoleBasedPrincipal principal);

	/** @return the principal {@link #toString(RoleBasedPrincipal)} wrote */
	RoleBasedPrincipal fromString(String text);
}
