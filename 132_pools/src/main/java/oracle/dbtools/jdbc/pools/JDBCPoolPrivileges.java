package oracle.dbtools.jdbc.pools;

import oracle.dbtools.http.auth.HasAuthorizationMappings;
import oracle.dbtools.plugin.api.security.HasPrivileges;
import oracle.dbtools.rest.resource.modules.xml.ModulePrivileges;

/**
 * The privileges served with a pool: the constraints of its request patterns, the privilege of
 * each of its modules, and the privileges by name (for the constraint a module's privilege names).
 */
public interface JDBCPoolPrivileges extends HasAuthorizationMappings, ModulePrivileges, HasPrivileges {
}
