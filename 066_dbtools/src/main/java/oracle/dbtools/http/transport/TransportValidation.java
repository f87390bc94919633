/*
 * Answers whether incoming requests must be checked for a secure transport, as one
 * application-scoped instance. The injected setting decides unless the override has been set,
 * after which the answer stays false.
 */
package oracle.dbtools.http.transport;

import javax.inject.Inject;
import javax.inject.Named;
import javax.servlet.ServletContext;

import oracle.dbtools.plugin.api.di.annotations.ApplicationScoped;
import oracle.dbtools.plugin.api.di.annotations.Provides;

@Provides
@ApplicationScoped
public class TransportValidation {
  /**
   * Volatile so that a disable() call from any thread is seen by later readers; nothing ever
   * clears it.
   */
  private volatile boolean override;
  private final boolean verifyTransport;
  
  @Inject
  TransportValidation(ServletContext ctx, @Named("security.verifySSL") boolean verifyTransport) {
    // a context attribute set to false switches verification off regardless of configuration
    final Boolean verify = (Boolean)ctx.getAttribute("security.verifySSL");
    if (Boolean.FALSE == verify) {
      disable();
    }
    this.verifyTransport = verifyTransport;
  }

  public boolean verifyTransport() {
    if (override) {
      return false;
    }
    return verifyTransport;
  }

  void disable() {
    override = true;
  }
}
