package oracle.dbtools.rt.authentication;

import java.security.Principal;

import javax.security.auth.callback.CallbackHandler;

import oracle.dbtools.common.service.ServiceLocator;

/**
 * Abstract base class for {@link Authenticator}s that authenticate a user at logon by delegating
 * to all available {@code Authenticator} services.
 */
public abstract class LogonAuthenticatorBase extends AuthenticatorBase
{
  /**
   * Constructs a {@code LogonAuthenticatorBase}.
   */
  protected LogonAuthenticatorBase()
  {
  }

  /**
   * Invokes each implementer of {@link Authenticator} and executes {@link
   * Authenticator#authenticate(CallbackHandler)} passing in {@code callbackHandler}.
   * <p>
   * Returns the first successful authentication or {@code null}.
   *
   * @param callbackHandler the {@code CallbackHandler} to pass to each {@code Authenticator}
   * @return the principals if successful or {@code null}.
   */
  @Override
  public Iterable<Principal> authenticate(CallbackHandler callbackHandler)
  {
    // Acquisition order decides which authenticator wins. An empty but non-null result counts as
    // success and stops the search.
    for (Authenticator auth : ServiceLocator.<Authenticator> acquireAll(Authenticator.class))
    {
      Iterable<Principal> principals = auth.authenticate(callbackHandler);
      if (principals != null)
        return principals;
    }
    return null;
  }
}
