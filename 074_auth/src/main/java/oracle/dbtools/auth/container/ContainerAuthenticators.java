/*
 * Authenticates a user name and password against whichever application servers' security systems
 * are present at runtime. At construction, each candidate authenticator is checked against the
 * classes and methods it needs, and the ones that are available are created reflectively with the
 * log and kept in a list. authenticate() first confirms that the callback handler can supply both
 * a name and a password, then asks each kept authenticator in order until one returns a status
 * other than UNKNOWN. The class is application scoped, so the list is built once for the single
 * instance.
 */
package oracle.dbtools.auth.container;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;
import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.callback.NameCallback;
import javax.security.auth.callback.PasswordCallback;

import oracle.dbtools.auth.AuthenticationResult;
import oracle.dbtools.auth.AuthenticationStatus;
import oracle.dbtools.auth.Authenticator;
import oracle.dbtools.common.reflect.Requirements;
import oracle.dbtools.common.util.Iterables;
import oracle.dbtools.plugin.api.di.annotations.ApplicationScoped;
import oracle.dbtools.plugin.api.di.annotations.Provides;
import oracle.dbtools.plugin.api.logging.Log;

@Provides
@ApplicationScoped
public class ContainerAuthenticators
  implements Authenticator 
{
  private final Log log;
  
  @Inject
  public ContainerAuthenticators(final Log log) {
    this.log = log;
    // A candidate whose requirements are unmet is skipped without logging. One whose creation
    // throws is logged as a warning and skipped, so a missing or broken integration does not stop
    // the rest from loading.
    for (Requirements requirements: Z_ALL_AUTHENTICATORS) {
      if (requirements.available()) {
        try {
          final ContainerAuthenticator authenticator =
            requirements.instantiate(log);
          authenticators.add(authenticator);
          log.finest(
            "Authenticator: "+authenticator.getClass()+" is enabled"
          );
        }
        catch (Throwable t) {
          log.warning(t);
        }
      }
    }
  }
  
  @Override
  public AuthenticationResult authenticate(
    final CallbackHandler callbackHandler) 
  {
    // Starting from unknown means an empty list or missing credentials yields UNKNOWN; if every
    // authenticator answers UNKNOWN, the last answer is returned.
    AuthenticationResult result = 
      AuthenticationResult.unknown();
    boolean hasCredentials = hasCredentials(callbackHandler);
    if (hasCredentials) {
      for (ContainerAuthenticator authenticator: authenticators) {
        result = 
          authenticator.authenticate(callbackHandler);
        // Any status other than UNKNOWN stops the search, so the order of Z_ALL_AUTHENTICATORS
        // decides which integration gets the first say.
        if (!AuthenticationStatus.UNKNOWN.equals(
          result.status())) {
          log.finest(
            authenticator+" generated authentication result: "+result);
          break;
        }
      }
    }
    return result;
  }
   
  /**
   * Probes the handler with a name callback and a password callback, and both must come back
   * non-null. A handler that throws, including one that rejects either callback type, counts as
   * having no credentials.
   */
  private boolean hasCredentials(final CallbackHandler handler) {
    NameCallback n = new NameCallback("username");
    PasswordCallback p = new PasswordCallback("password", false);
    Callback[] callbacks = new Callback[] { n, p };
    try {
      handler.handle(callbacks);
      String userName = n.getName();
      if (userName == null) {
        return false;
      }
      char[] credentials = p.getPassword();
      if (credentials == null) {
        return false;
      }
      return true;
    }
    catch (Throwable t) {
      log.finest(t);
      return false;
    }
  }
  
  private final List<ContainerAuthenticator> authenticators = 
    new ArrayList<ContainerAuthenticator>();
  
  private static final Requirements CATALINA_REQUIREMENTS =
    Requirements.forClass(
      "oracle.dbtools.auth.container.catalina."+
      "CatalinaAuthenticator"
    )
    .dependencies(Log.class)
    .clazz("org.apache.catalina.Group")
    .clazz("org.apache.catalina.Role")
    .clazz("org.apache.catalina.User")
    .clazz("javax.servlet.http.HttpServletRequest")
    .method(
      "login", 
      "java.lang.String", 
      "java.lang.String"
    )
    .build();

  private static final Requirements GF_REQUIREMENTS =
    Requirements.forClass(
      "oracle.dbtools.auth.container.gf."+
      "GlassFishAuthenticator"
    )
    .dependencies(Log.class)
    .clazz("org.glassfish.security.common.PrincipalImpl")
    .clazz("javax.security.jacc.PolicyContext")
    .clazz("javax.security.jacc.PolicyContextException")
    .clazz("javax.servlet.http.HttpServletRequest")
    .method(
      "login", 
      "java.lang.String", 
      "java.lang.String"
    )
    .build();
  
  private static final Requirements JPS_REQUIREMENTS =
    Requirements.forClass(
      "oracle.dbtools.auth.container.jps."+
      "JPSAuthenticator"
    )
    .dependencies(Log.class)
    .clazz("oracle.security.jps.JpsException")
    .clazz("oracle.security.jps.internal.api."+
           "jaas.module.JpsLoginModuleFactory")
    .clazz("oracle.security.jps.internal.api."+
           "jaas.module.JpsLoginModuleType")
    .clazz("weblogic.security.principal.WLSUserImpl")
    .build();
  
  private static final Requirements WLS_REQUIREMENTS =
    Requirements.forClass(
      "oracle.dbtools.auth.container.wls."+
      "WebLogicAuthenticator"
    )
    .dependencies(Log.class)
    .clazz("weblogic.security.services.Authentication")
    .method(
        "login", 
        "javax.security.auth.callback.CallbackHandler"
    )
    .clazz("weblogic.security.spi.WLSGroup")
    .clazz("weblogic.security.spi.WLSUser")
    .build();
  
   /**
    * Order matters because the first non-UNKNOWN result wins: the JPS entry is tried first and the
    * Catalina entry last.
    */
   private static final Iterable<Requirements> Z_ALL_AUTHENTICATORS = 
     Iterables.iterable(
       JPS_REQUIREMENTS,
       WLS_REQUIREMENTS, 
       GF_REQUIREMENTS,
       CATALINA_REQUIREMENTS
     );
}
