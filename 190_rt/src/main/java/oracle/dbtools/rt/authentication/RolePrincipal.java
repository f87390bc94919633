package oracle.dbtools.rt.authentication;

import java.security.Principal;

/**
 * A {@code Principal} representing a role.
 */
interface RolePrincipal extends Principal
{
  // marker.
}
