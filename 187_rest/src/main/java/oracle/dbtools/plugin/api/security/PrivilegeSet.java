/*
 * Looks up privileges by name. modify hands out a chaining builder that adds privileges
 * (optionally with a realm), removes or clears them, and builds a set.
 */
package oracle.dbtools.plugin.api.security;

import oracle.dbtools.plugin.api.security.annotations.Privilege;

/**
 * Privileges by name.
 */
public interface PrivilegeSet {
	Privilege privilege(String name);

	Builder modify();

	interface Builder {
		Builder add(Privilege privilege);

		Builder add(String name, Iterable<String> roles);

		Builder add(String name, String... roles);

		Builder addWithRealm(String name, String realm, Iterable<String> roles);

		Builder addWithRealm(String name, String realm, String... roles);

		PrivilegeSet build();

		Builder clear();

		Builder remove(String name);
	}
}
