package oracle.dbtools.auth.privileges.builtin;

/**
 * The names of the built-in privileges.
 */
public interface BuiltInPrivileges {
	/**
	 * Held by any authenticated user.
	 */
	String AUTHENTICATED = "oracle.dbtools.auth.privileges.builtin.Authenticated";

	/**
	 * To change the configuration.
	 */
	String CONFIGURATIONS = "oracle.dbtools.auth.privileges.builtin.Configurations";

	/**
	 * To work with resource modules and run SQL through the service.
	 */
	String RESOURCE_MODULES = "oracle.dbtools.auth.privileges.builtin.ResourceModules";
}
