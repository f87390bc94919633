/*
 * Looks up every registered Authenticator through the service locator and runs them in turn
 * against the same callback handler until one returns a status other than UNKNOWN. With no
 * services at all it logs a warning and returns a plain Unknown result with no challenge.
 */
package oracle.dbtools.auth;

import javax.inject.Inject;
import javax.security.auth.callback.CallbackHandler;

import oracle.dbtools.common.di.DependencyConstraints;
import oracle.dbtools.common.di.ServiceLocator;
import oracle.dbtools.common.util.NullOrEmpty;
import oracle.dbtools.plugin.api.di.annotations.Provides;
import oracle.dbtools.plugin.api.logging.Log;

/**
 * Get the {@link Authenticator} service providers that are then responsible for
 * running the authentication algorithms.
 * 
 */
@Provides
public class Authenticators {

  @Inject
  Authenticators(Log log, ServiceLocator services) {
    this.log = log;
    this.services = services;
  }

  public AuthenticationResult authenticate(CallbackHandler callbackHandler) {
    final Iterable<Authenticator> authenticators =
        services.acquireAll(Authenticator.class, DependencyConstraints.NO_CONSTRAINTS, true);
    AuthenticationResult result = AuthenticationResult.unknown();

    if (NullOrEmpty.nullOrEmpty(authenticators)) {
      log.warning("No Authenticator services available");
    } else {
      // the first authenticator that recognises the request decides the result
      for (Authenticator authenticator : authenticators) {
        result = authenticator.authenticate(callbackHandler);
        // If every authenticator answers UNKNOWN, the loop finishes holding the last one's result,
        // so that authenticator's challenge is what the caller receives.
        if (!AuthenticationStatus.UNKNOWN.equals(result.status())) {
          break;
        }
      }
    }

    return result;
  }

  private final Log log;
  private final ServiceLocator services;
}
