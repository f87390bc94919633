package oracle.dbtools.rest.resource.modules.xml;

/**
 * The privileges protecting resource modules.
 */
public interface ModulePrivileges {
	/**
	 * @return the name of the privilege a module requires, or null when none protects it
	 */
	String modulePrivilege(String moduleName);
}
