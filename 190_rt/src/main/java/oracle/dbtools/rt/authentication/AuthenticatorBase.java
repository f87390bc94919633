/*
 * Gives authenticators shared helpers for building principal results and for rethrowing checked
 * failures.
 */
package oracle.dbtools.rt.authentication;

import java.security.Principal;
import java.util.Arrays;
import java.util.List;

/**
 * Abstract base class for {@code Authenticator} implementations.
 *
 * @see SessionVerifier
 */
public abstract class AuthenticatorBase implements Authenticator
{
  protected AuthenticatorBase()
  {
  }

  protected final List<Principal> principals(Principal... principals)
  {
    // Returns a fixed-size list view backed by the varargs array, so callers can't add to it.
    return Arrays.asList(principals);
  }

  protected RuntimeException wrap(Exception e)
  {
    return new RuntimeException(e);
  }
}
