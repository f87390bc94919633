package oracle.dbtools.auth.roles;

import java.util.Collection;

/**
 * Maps the roles a user has to all the roles it plays.
 */
public interface RoleMappings {
	/**
	 * @return the roles given and the roles they map to
	 */
	Collection<String> mapRoles(Iterable<String> existingRoles);
}
