package oracle.dbtools.common.util;

import java.security.Principal;

/**
 * The principal of a user who has not said who they are.
 */
public final class AnonymousPrincipal implements Principal {

  public static final AnonymousPrincipal ANONYMOUS = new AnonymousPrincipal();

  private AnonymousPrincipal() {
  }

  @Override
  public String getName() {
    return "anonymous";
  }

  @Override
  public String toString() {
    return getName();
  }
}
