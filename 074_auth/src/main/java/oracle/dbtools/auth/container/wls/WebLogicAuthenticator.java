/*
 * Logs a user in through the container's authentication service, passing it the same callback
 * handler that supplies the credentials, then maps the resulting subject to this module's
 * principals. The handler is first asked for the identity domain, which the base class uses to
 * check and strip the user name prefix and to filter roles.
 */
package oracle.dbtools.auth.container.wls;

import java.io.IOException;

import javax.security.auth.Subject;
import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.callback.UnsupportedCallbackException;
import javax.security.auth.login.LoginException;

import oracle.dbtools.auth.AuthenticationResult;
import oracle.dbtools.auth.container.ContainerAuthenticator;
import oracle.dbtools.auth.domain.IdentityDomain;
import oracle.dbtools.auth.domain.IdentityDomainCallback;
import oracle.dbtools.plugin.api.logging.Log;

import weblogic.security.services.Authentication;

public class WebLogicAuthenticator
  extends WebLogicAuthenticatorBase
  implements ContainerAuthenticator
{
  public WebLogicAuthenticator(
      final Log log) 
  {
    super(log);
  }
  
  @Override
  public AuthenticationResult authenticate(
    final CallbackHandler callbackHandler) 
  {
    try {
      IdentityDomainCallback i =
        new IdentityDomainCallback();
      Callback [] callbacks = new Callback[] { i };
      callbackHandler.handle(callbacks);
      IdentityDomain identityDomain = 
        i.getIdentityDomain();
      Subject subject = Authentication.login(callbackHandler);
      return authenticate(identityDomain, subject);
    }
    catch (
      LoginException |
      UnsupportedCallbackException |
      IOException e) 
    {
      // A failed login, or a handler that cannot answer, yields UNKNOWN instead of a decided
      // result, so the next authenticator in ContainerAuthenticators still gets a turn.
      log.finest(e);
      return AuthenticationResult.unknown();
    }
  }
}
