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
}
