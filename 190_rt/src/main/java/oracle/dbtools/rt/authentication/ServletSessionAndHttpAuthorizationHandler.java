package oracle.dbtools.rt.authentication;

import javax.security.auth.callback.Callback;

import oracle.dbtools.rt.session.ServletSessionCallback;
import oracle.dbtools.rt.web.RequestEntity;
import oracle.dbtools.rt.web.Requests;

/**
 * {@code CallbackHandler} taking credentials from the HTTP Basic authorization of a request and
 * answering {@link ServletSessionCallback}s from its servlet session.
 */
public class ServletSessionAndHttpAuthorizationHandler extends BaseHandler
{
  /**
   * Constructs an instance of {@code ServletSessionAndHttpAuthorizationHandler} for the specified
   * request.
   * @param request the request to answer callbacks from
   */
  public ServletSessionAndHttpAuthorizationHandler(RequestEntity request)
  {
    // Credentials come from the request's HTTP Basic authorization, or are null when it supplies
    // none.
    super(request, HttpBasicAuthentication.credentials(request));
  }

  @Override
  protected void handle(Callback callback)
  {
    // The base callbacks are answered first. The session lookup only adds support for
    // ServletSessionCallback.
    super.handle(callback);
    if (callback instanceof ServletSessionCallback)
    {
      ServletSessionCallback cb = (ServletSessionCallback)callback;
      Object value = Requests.sessionAttribute(request, cb.getAttributeName());
      // A missing attribute sets null, which SessionVerifier reads as not logged on.
      cb.setAttribute(value);
    }
  }

}
