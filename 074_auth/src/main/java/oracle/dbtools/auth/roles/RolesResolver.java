package oracle.dbtools.auth.roles;

/**
 * Tells whether a user plays a role.
 */
public interface RolesResolver {
	boolean isUserInRole(String role);
}
