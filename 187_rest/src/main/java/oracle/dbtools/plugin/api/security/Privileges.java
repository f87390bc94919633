package oracle.dbtools.plugin.api.security;

import oracle.dbtools.plugin.api.security.annotations.Privilege;

/**
 * The privileges of every source.
 */
public interface Privileges {
	/**
	 * @return the privilege of that name, or null when no source has it
	 */
	Privilege privilege(String name);
}
