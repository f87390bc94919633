/*
 * Asks every registered RoleMapper in turn; the first MEMBER or NOT_MEMBER answer decides,
 * NOT_KNOWN passes to the next mapper, and false results when none decides or none is registered.
 */
package oracle.dbtools.rt.authorization;

import java.security.Principal;

import oracle.dbtools.common.service.ServiceLocator;
import oracle.dbtools.common.service.model.Service;

@Service
public class RoleMappers {
	public boolean isPrincipalInRole(Principal principal, String role) {
		for (RoleMapper mapper : ServiceLocator.acquireAll(RoleMapper.class)) {
			RoleMembership membership = mapper.isPrincipalInRole(principal, role);
			switch (membership) {
			case MEMBER:
				return true;
			case NOT_MEMBER:
				return false;
			case NOT_KNOWN:
			}
		}
		return false;
	}
}
