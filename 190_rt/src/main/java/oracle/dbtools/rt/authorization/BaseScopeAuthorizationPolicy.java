/*
 * Narrows the public authorize to compound principals: any other principal type yields
 * PRINCIPAL_UNKNOWN without reaching the subclass, and the final modifier keeps subclasses from
 * skipping this check.
 */
package oracle.dbtools.rt.authorization;

import java.security.Principal;

import oracle.dbtools.common.util.CompoundPrincipal;
import oracle.dbtools.rt.home.tenants.MultiTenantEntityPK;

public abstract class BaseScopeAuthorizationPolicy implements ScopeAuthorizationPolicy {
	@Override
	public final Access authorize(Principal principal, MultiTenantEntityPK scopeId) {
		if (principal instanceof CompoundPrincipal) {
			return authorize((CompoundPrincipal) principal, scopeId);
		}
		return Access.PRINCIPAL_UNKNOWN;
	}

	protected abstract Access authorize(CompoundPrincipal principal, MultiTenantEntityPK scopeId);
}
