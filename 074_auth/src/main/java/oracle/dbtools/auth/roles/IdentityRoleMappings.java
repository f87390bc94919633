package oracle.dbtools.auth.roles;

import java.util.Collection;
import java.util.LinkedHashSet;

/**
 * The {@link RoleMappings} that maps each role to itself alone.
 */
public class IdentityRoleMappings implements RoleMappings {
	@Override
	public Collection<String> mapRoles(Iterable<String> existingRoles) {
		final Collection<String> roles = new LinkedHashSet<>();
		for (String role : existingRoles) {
			roles.add(role);
		}
		return roles;
	}
}
