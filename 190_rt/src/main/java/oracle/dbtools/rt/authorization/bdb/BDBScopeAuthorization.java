/*
 * Authorizes by treating a scope's name as a role: the scope is fetched by its entity key, and
 * RoleMappers decides whether the principal holds a role of that name.
 */
package oracle.dbtools.rt.authorization.bdb;

import oracle.dbtools.common.service.model.Reference;
import oracle.dbtools.common.service.model.Service;
import oracle.dbtools.common.util.CompoundPrincipal;
import oracle.dbtools.rt.authorization.BaseScopeAuthorizationPolicy;
import oracle.dbtools.rt.authorization.RoleMappers;
import oracle.dbtools.rt.authorization.ScopeAuthorizationPolicy;
import oracle.dbtools.rt.home.tenants.MultiTenantEntityPK;
import oracle.dbtools.rt.oauth.bdb.BDBScopesProvider;
import oracle.dbtools.rt.oauth.scope.Scope;

@Service(provides = ScopeAuthorizationPolicy.class)
public class BDBScopeAuthorization extends BaseScopeAuthorizationPolicy {
	@Reference
	private BDBScopesProvider scopes;
	
	@Reference
	private RoleMappers roles;

	@Override
	protected Access authorize(CompoundPrincipal principal, MultiTenantEntityPK scopeId) {
		Access access = Access.PRINCIPAL_UNKNOWN;
		
		Scope scope = scopes.entity(null, principal, scopeId);
		// An unknown scope gives PRINCIPAL_UNKNOWN; a known scope gives READ_WRITE when the role
		// is held and NONE otherwise.
		if(scope != null) {
			String scopeName = scope.name();
			if( roles.isPrincipalInRole(principal, scopeName)){
				access = Access.READ_WRITE;
			} else {
				access = Access.NONE;
			}
		}
		
		return access;
	}
}
