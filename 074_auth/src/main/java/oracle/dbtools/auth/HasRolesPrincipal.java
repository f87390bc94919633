package oracle.dbtools.auth;

import java.security.Principal;

/**
 * A principal that carries its roles.
 */
public interface HasRolesPrincipal extends Principal {
	Iterable<String> roles();
}
