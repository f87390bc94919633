/*
 * Looks a privilege up by name across the injected sources in their iteration order and returns
 * the first non-null answer. An earlier source therefore hides a privilege of the same name in a
 * later one.
 */
package oracle.dbtools.auth.privileges;

import javax.inject.Inject;

import oracle.dbtools.plugin.api.di.annotations.Provides;
import oracle.dbtools.plugin.api.security.HasPrivileges;
import oracle.dbtools.plugin.api.security.Privileges;
import oracle.dbtools.plugin.api.security.annotations.Privilege;

/**
 * The privileges of every {@link HasPrivileges} source, the first source having a name giving it.
 */
@Provides(Privileges.class)
public class PrivilegesProvider implements Privileges {
	@Inject
	PrivilegesProvider(final Iterable<HasPrivileges> sources) {
		this.sources = sources;
	}

	@Override
	public Privilege privilege(final String name) {
		for (final HasPrivileges source : sources) {
			final Privilege privilege = source.privilege(name);
			if (privilege != null) {
				return privilege;
			}
		}
		// Reached when no source knows the name, or when there are no sources at all.
		return null;
	}

	private final Iterable<HasPrivileges> sources;
}
