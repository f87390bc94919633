/*
 * Specialises the authorization policy to scopes identified by a multi-tenant entity key.
 */
package oracle.dbtools.rt.authorization;

import oracle.dbtools.rt.home.tenants.MultiTenantEntityPK;

public interface ScopeAuthorizationPolicy extends AuthorizationPolicy<MultiTenantEntityPK> { }
