package oracle.dbtools.rt.authentication;

import java.security.Principal;

import javax.security.auth.callback.CallbackHandler;

/**
 * A strategy for creating the {@code Principal} set representing the user of the system.
 */
public abstract interface Authenticator
{

  /**
   * Authenticates the user of the system and returns the corresponding {@code Principal} instances
   * to represent them to the system.
   * <p>
   * The {@code CallbackHandler} is passed to the implementation and is used to decouple it from the
   * request processing pipeline.
   * 
   * @param callbackHandler the {@code CallbackHandler} to pass to the {@code Authenticator}
   * @return the authenticated principals, or {@code null}
   */
  public abstract Iterable<Principal> authenticate(CallbackHandler callbackHandler);
}
