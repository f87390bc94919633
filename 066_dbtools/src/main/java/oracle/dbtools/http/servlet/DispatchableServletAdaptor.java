/*
 * Wraps an ordinary servlet so the dispatch machinery can route to it. Whether a request matches
 * is decided by the supplied metadata, while lifecycle calls and request handling are forwarded to
 * the wrapped servlet. Error rendering and authorization constraints also go to the delegate when
 * it implements the matching interface; otherwise the base class behaviour applies. The base class
 * receives the shared dependencies, and init hands this wrapper's config down to the delegate.
 */
package oracle.dbtools.http.servlet;

import java.io.IOException;

import javax.servlet.Servlet;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import oracle.dbtools.dispatch.DispatchScore;
import oracle.dbtools.http.dispatch.DispatchMetaData;
import oracle.dbtools.plugin.api.security.AuthorizationConstraint;
import oracle.dbtools.plugin.api.servlet.ErrorResponseHandler;
import oracle.dbtools.plugin.api.servlet.HasDynamicAuthorization;

/**
 * Adapts a regular {@link Servlet} into a {@link DispatchableServlet}.
 * 
 *
 */
public class DispatchableServletAdaptor extends DispatchableServletBase implements DispatchableServlet {
  /**
   * Set once in the constructor: the delegate itself when it implements ErrorResponseHandler,
   * otherwise null, which onError treats as "use the base class handling".
   */
  private ErrorResponseHandler errorHandler;
  private final DispatchMetaData metadata;
  private final Servlet servlet;
  private static final long serialVersionUID = -6943185859227664348L;

  /**
   * Constructs a new instance with the specified parameters.
   * @see DispatchableServletBase#DispatchableServletBase(DispatchableServletDependencies)
   */
  public DispatchableServletAdaptor(final DispatchMetaData metadata, 
                                    final Servlet servlet,
                                    final DispatchableServletDependencies deps) {
    super(deps);
    this.metadata = metadata;
    this.servlet = servlet;
      // Checked only at construction, so the choice of error handler is fixed for the life of the
      // adaptor.
      if(servlet instanceof ErrorResponseHandler) {
          errorHandler = (ErrorResponseHandler)servlet;
      }else {
          errorHandler = null;
      }
      
  }

  @Override
  public DispatchScore canDispatch(final ServletRequest r) {
    // The metadata alone scores the request; the wrapped servlet is not consulted when choosing a
    // dispatch target.
    return metadata.canDispatch(r);
  }

  @Override
  public void destroy() {
    servlet.destroy();
  }
  
  @Override
  public AuthorizationConstraint getConstraint(HttpServletRequest req) throws ServletException, IOException {
    final AuthorizationConstraint constraint;
    
    // Three outcomes. A delegate without dynamic authorization gets the base constraint. A
    // delegate returning the USE_DEFAULT_CONSTRAINTS marker also gets the base constraint. Any
    // other value the delegate returns is passed back unchanged.
    if (servlet instanceof HasDynamicAuthorization) {
      constraint = ((HasDynamicAuthorization)servlet).getConstraint(req);
      
      if (HasDynamicAuthorization.USE_DEFAULT_CONSTRAINTS.equals(constraint)) {
        // The delegate wants the container to use the default constraints.
        return super.getConstraint(req);
      }
    } else {
      // This servlet does not have dynamic constraints. Delegate to the
      // superclass.
      return super.getConstraint(req);
    }
      
      return constraint;
  }
  
  @Override
  public void init() throws ServletException {
    // The delegate is initialised with this wrapper's servlet config, so it sees the init
    // parameters and context configured for the adaptor.
    servlet.init(getServletConfig());
  }
  
  @Override
  public boolean onError(HttpServletRequest req, HttpServletResponse resp, int status, Throwable cause) throws ServletException, IOException {
     if(errorHandler == null) {
         return super.onError(req, resp, status, cause);
     }
      return errorHandler.onError(req, resp, status, cause);
  }
  
  @Override
  public String toString() {
    StringBuilder builder = new StringBuilder();
    builder.append("DispatchableServletAdaptor [metadata=");
    builder.append(metadata);
    builder.append(", servlet=");
    builder.append(servlet);
    builder.append("]");
    return builder.toString();
  }

  /**
   * Declared final, so every request served by this type reaches the wrapped servlet's service
   * method unchanged.
   */
  @Override
  protected final void service(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
    servlet.service(req, resp);
  }
}
