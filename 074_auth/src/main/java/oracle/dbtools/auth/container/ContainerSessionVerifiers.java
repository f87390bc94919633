/*
 * Verifies an already established container session rather than checking submitted credentials.
 * Like ContainerAuthenticators, it builds at construction the list of verifiers whose required
 * classes and methods are present, logging and skipping any that fail to instantiate. verify(),
 * the hook overridden from SessionAuthenticatorBase, asks each verifier in order and stops at the
 * first result whose status is not UNKNOWN.
 */
package oracle.dbtools.auth.container;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;
import javax.security.auth.callback.CallbackHandler;

import oracle.dbtools.auth.AuthenticationResult;
import oracle.dbtools.auth.AuthenticationStatus;
import oracle.dbtools.auth.Authenticator;
import oracle.dbtools.auth.SessionAuthenticatorBase;
import oracle.dbtools.common.reflect.Requirements;
import oracle.dbtools.common.util.Iterables;
import oracle.dbtools.plugin.api.di.annotations.Provides;
import oracle.dbtools.plugin.api.logging.Log;

@Provides
public class ContainerSessionVerifiers extends SessionAuthenticatorBase implements Authenticator{

  private final Log log;

  @Inject
  public ContainerSessionVerifiers(final Log log) {
    this.log = log;
    for (Requirements requirements: Z_ALL_AUTHENTICATORS) {
      if (requirements.available()) {
        try {
          final ContainerAuthenticator authenticator =
            requirements.instantiate(log);
          authenticators.add(authenticator);
          log.finest(
            "Session Verifier: "+authenticator.getClass()+" is enabled"
            );
        }
        catch (Throwable t) {
          log.warning(t);
        }
      }
    }
  }

  /**
   * Unlike ContainerAuthenticators, this makes no name and password probe first, because the
   * verifier reads the subject the container already holds instead of submitted credentials. With
   * no verifiers loaded, the result is UNKNOWN.
   */
  @Override
  protected AuthenticationResult verify(
    final CallbackHandler callbackHandler) 
  {
    AuthenticationResult result = 
      AuthenticationResult.unknown();
    for (ContainerAuthenticator authenticator: authenticators) {
      result = 
        authenticator.authenticate(callbackHandler);
      if (!AuthenticationStatus.UNKNOWN.equals(
        result.status())) {
        log.finest(
          authenticator+" generated authentication result: "+result);
        break;
      }
    }
    return result;
  }
  
  private final List<ContainerAuthenticator> authenticators = 
  new ArrayList<ContainerAuthenticator>();

  private static final Requirements WLS_SUBJECT_REQUIREMENTS =
  Requirements.forClass(
    "oracle.dbtools.auth.container.wls."+
    "WebLogicSubjectVerifier"
  )
  .dependencies(Log.class)
  .clazz("weblogic.security.Security")
  .method(
      "getCurrentSubject"
  )
  .clazz("weblogic.security.spi.WLSGroup")
  .clazz("weblogic.security.spi.WLSUser")
  .build();
  
   /**
    * Only one verifier is listed, so where its classes are absent the list is empty and every call
    * yields UNKNOWN.
    */
   private static final Iterable<Requirements> Z_ALL_AUTHENTICATORS = 
     Iterables.iterable(
       WLS_SUBJECT_REQUIREMENTS
     );

}
