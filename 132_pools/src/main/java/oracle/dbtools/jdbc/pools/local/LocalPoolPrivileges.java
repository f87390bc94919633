package oracle.dbtools.jdbc.pools.local;

import java.nio.file.Path;

import javax.servlet.http.HttpServletRequest;

import oracle.dbtools.http.auth.AuthorizationMappings;
import oracle.dbtools.jdbc.pools.JDBCPoolPrivileges;
import oracle.dbtools.plugin.api.logging.Log;
import oracle.dbtools.plugin.api.security.AuthorizationConstraint;
import oracle.dbtools.plugin.api.security.annotations.Privilege;
import oracle.dbtools.rest.resource.privileges.json.JSONPrivilegeSet;

/**
 * The privileges of a local pool: each {@code *.json} file of its folder defines one (its name,
 * title, description, roles, and the modules and request patterns it protects).
 */
class LocalPoolPrivileges implements JDBCPoolPrivileges {
	LocalPoolPrivileges(final Log log, final JSONPrivilegeSet.Dependencies deps, final Path poolFolder) {
		final JSONPrivilegeSet.Builder privileges = new JSONPrivilegeSet.Builder(deps);
		LocalPoolFiles.read(log, poolFolder, ".json", privileges::add);
		this.privileges = privileges.build();
	}

	@Override
	public AuthorizationConstraint authorizationConstraint(final HttpServletRequest request) {
		return privileges.authorizationConstraint(request);
	}

	@Override
	public AuthorizationMappings mappings() {
		return privileges.mappings();
	}

	@Override
	public String modulePrivilege(final String moduleName) {
		return privileges.modulePrivilege(moduleName);
	}

	@Override
	public Privilege privilege(final String name) {
		return privileges.privilege(name);
	}

	private final JSONPrivilegeSet privileges;
}
