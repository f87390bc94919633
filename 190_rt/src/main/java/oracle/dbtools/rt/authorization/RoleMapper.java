/*
 * Contract for a pluggable source that reports whether a principal holds a named role.
 */
package oracle.dbtools.rt.authorization;

import java.security.Principal;

public interface RoleMapper {
	RoleMembership isPrincipalInRole(Principal principal, String role);
}
