package oracle.dbtools.rt.authentication;

import java.security.Principal;

/**
 * A {@code Principal} identifying a user.
 */
interface UserPrincipal extends Principal
{
  // marker.
}
