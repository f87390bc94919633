package oracle.dbtools.plugin.api.security;

import oracle.dbtools.plugin.api.security.annotations.Privilege;

/**
 * A source of privileges (e.g. the built-in ones, those of a plug-in).
 */
public interface HasPrivileges {
	/**
	 * @return the privilege of that name, or null when this source has none
	 */
	Privilege privilege(String name);
}
