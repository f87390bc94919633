/*
 * Injectable factory for response wrappers that share one logger and one content-type registry.
 * normalize wraps a real container response, while response builds a synthetic response for a
 * given request without any container response beneath it.
 */
package oracle.dbtools.http.servlet;

import javax.inject.Inject;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import oracle.dbtools.http.ContentTypes;
import oracle.dbtools.plugin.api.di.annotations.Provides;
import oracle.dbtools.plugin.api.logging.Log;

@Provides
public class HttpResponses {
  private final ContentTypes contentTypes;

  @Inject
  HttpResponses(final Log log,
                final ContentTypes contentTypes) {
    this.log = log;
    this.contentTypes = contentTypes;
  }

  /**
   * Each call builds a new wrapper around an adaptor of the given response; callers write to the
   * returned object, not to the original.
   */
  public HttpServletResponse normalize(final HttpServletRequest request, final HttpServletResponse response) {
    return new NormalizedServletResponse(this.log,
                                         request, 
                                         this.contentTypes,
                                         new HttpServletResponseDelegateAdaptor(response));
  }
  
  public SyntheticHttpResponse response(final HttpServletRequest request) {
    return new SyntheticHttpResponse(this.log,
                                     request, 
                                     this.contentTypes);
  }
  
  private final Log log;
}
