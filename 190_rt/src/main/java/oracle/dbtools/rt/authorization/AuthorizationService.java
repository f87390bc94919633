/*
 * Exposes as a service an authorization check of a compound principal against a numeric scope id.
 */
package oracle.dbtools.rt.authorization;

import oracle.dbtools.common.service.model.Service;
import oracle.dbtools.common.util.CompoundPrincipal;

@Service
public class AuthorizationService {
	public boolean isAuthorized(CompoundPrincipal requestPrincipal, long scopeId) {
		return false;
	}
}
