/*
 * Handles a request by first asking the callback handler for the requested authentication scope
 * through an EnumCallback, and only when that scope is ALL does it hand over to the subclass's
 * verify. authenticate is final, so subclasses can change only the verification step. Handler I/O
 * and unsupported-callback failures are rethrown through wrap.
 */
package oracle.dbtools.auth;

import java.io.IOException;

import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.callback.UnsupportedCallbackException;

/**
 * Template class for {@link SessionAuthenticator} services
 * 
 */
public abstract class SessionAuthenticatorBase extends AuthenticatorBase implements SessionAuthenticator {
  @Override
  public final AuthenticationResult authenticate(CallbackHandler callbackHandler) {
    final EnumCallback<AuthenticationScope> authScope = new EnumCallback<AuthenticationScope>(AuthenticationScope.class);

    Callback[] callbacks = new Callback[] { authScope };
    try {
      callbackHandler.handle(callbacks);
      
      final AuthenticationScope scope = authScope.get();
      
      // A scope that is null or anything other than ALL skips verification and yields an Unknown
      // result, so another authenticator can be tried.
      if (AuthenticationScope.ALL ==  scope) {
        AuthenticationResult authenticated = verify(callbackHandler);
        return authenticated;
      }
    } catch (IOException e) {
      throw wrap(e);
    } catch (UnsupportedCallbackException e) {
      throw wrap(e);
    }

    return AuthenticationResult.unknown();
  }

  /**
   * Verify the user's supplied credentials
   * @param callbackHandler
   * 
   * @return the result of the verification process
   */
  protected abstract AuthenticationResult verify(CallbackHandler callbackHandler);
  
}
