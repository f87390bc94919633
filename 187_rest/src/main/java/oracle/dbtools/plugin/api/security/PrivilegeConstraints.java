package oracle.dbtools.plugin.api.security;

/**
 * The authorization constraints of privileges.
 */
public interface PrivilegeConstraints {
	/**
	 * @return the constraint a request needing the privilege must meet
	 * @throws IllegalArgumentException when there is no such privilege, or its realm is not known
	 */
	AuthorizationConstraint constraint(String privilegeName);
}
