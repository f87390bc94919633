package oracle.dbtools.jdbc.pools;

import oracle.dbtools.http.auth.HasAuthorizationMappings;
import oracle.dbtools.rest.resource.modules.xml.ModulePrivileges;

/**
 * The privileges served with a pool: the constraints of its request patterns, and the privilege of
 * each of its modules.
 */
public interface JDBCPoolPrivileges extends HasAuthorizationMappings, ModulePrivileges {
}
