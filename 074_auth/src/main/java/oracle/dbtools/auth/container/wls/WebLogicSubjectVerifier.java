/*
 * Checks the subject the container already holds, without performing a login. The handler is asked
 * only for the identity domain, and the current subject is then mapped to principals by the base
 * class.
 */
package oracle.dbtools.auth.container.wls;

import javax.security.auth.Subject;
import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;

import oracle.dbtools.auth.AuthenticationResult;
import oracle.dbtools.auth.container.ContainerAuthenticator;
import oracle.dbtools.auth.domain.IdentityDomain;
import oracle.dbtools.auth.domain.IdentityDomainCallback;
import oracle.dbtools.plugin.api.logging.Log;

import weblogic.security.Security;

public class WebLogicSubjectVerifier
  extends WebLogicAuthenticatorBase
  implements ContainerAuthenticator
{
  public WebLogicSubjectVerifier(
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
      Subject subject = getCurrentSubject();
      return authenticate(identityDomain, subject);
    }
    catch (Throwable t) {
      // Any failure, unchecked ones included, is logged at fine and reported as UNKNOWN.
      log.fine(t);
      return AuthenticationResult.unknown();
    }
  }
  
  /**
   * This method is protected and non-final, so a subclass can override where the subject comes
   * from.
   */
  protected Subject getCurrentSubject() {
    return Security.getCurrentSubject();
  }
}
