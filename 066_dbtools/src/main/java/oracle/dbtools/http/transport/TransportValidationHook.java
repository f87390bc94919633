/*
 * Rejects a request that arrives over an insecure connection when its matched endpoint's metadata
 * requires a secure transport policy. Before dispatch, the hook asks TransportValidation whether
 * checking is on, then reads the request's dispatch score, and otherwise returns the request
 * unchanged.
 */
package oracle.dbtools.http.transport;

import java.io.IOException;

import javax.inject.Inject;
import javax.servlet.Servlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import oracle.dbtools.dispatch.DispatchScore;
import oracle.dbtools.http.dispatch.MetaDataScore;
import oracle.dbtools.http.dispatch.hooks.DispatchHook;
import oracle.dbtools.http.dispatch.hooks.DispatchHookBase;
import oracle.dbtools.http.errors.ServletResponseException;
import oracle.dbtools.plugin.api.di.annotations.Priority;
import oracle.dbtools.plugin.api.di.annotations.Provides;
import oracle.dbtools.plugin.api.security.annotations.TransportPolicy;

@Provides
@Priority(2147483641)
public class TransportValidationHook extends DispatchHookBase implements DispatchHook {
  private final TransportValidation validation;
  
  @Inject
  TransportValidationHook(final TransportValidation validation) {
    this.validation = validation;
  }

  @Override
  public HttpServletRequest before(Servlet servlet,
                                   HttpServletRequest request,
                                   HttpServletResponse response) throws ServletResponseException,
                                                                        IOException {
    if (validation.verifyTransport()) {
      DispatchScore score = score(request);
      // Only metadata scores carry a transport policy, so any other score type lets the request
      // through.
      if (score instanceof MetaDataScore) {
        TransportPolicy policy = ((MetaDataScore)score).common().transport();
        if (TransportPolicy.SECURE == policy) {
          // isSecure() gives the servlet container's view of the connection, for example true for
          // HTTPS.
          if (!request.isSecure()) {
            throw new InsecureTransportException();
          }
        }
      }
    }

    return request;
  }
}
