/*
 * Verifies an earlier logon by asking the callback handler for a servlet session attribute. When
 * that attribute holds a SessionState, the session's principal is returned as the single result,
 * and otherwise the result is null, meaning not authenticated. The static session method reads the
 * same attribute straight from a request, bypassing any handler.
 */
package oracle.dbtools.rt.authentication;

import java.io.IOException;
import java.security.Principal;

import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.callback.UnsupportedCallbackException;

import oracle.dbtools.common.service.model.Service;
import oracle.dbtools.rt.session.ServletSessionCallback;
import oracle.dbtools.rt.session.SessionState;
import oracle.dbtools.rt.web.RequestEntity;
import oracle.dbtools.rt.web.Requests;

/**
 * {@link Authenticator} that verifies the servlet session holds a {@link SessionState} from a
 * previous logon.
 * <p>
 * A successful completion of this {@code Authenticator} yields the session's compound principal.
 */
@Service @Authenticates(AuthenticationRealm.SESSION)
public class SessionVerifier extends AuthenticatorBase implements RealmAuthenticator
{
  @Override
  public Iterable<Principal> authenticate(CallbackHandler callbackHandler)
  {
    ServletSessionCallback c = new ServletSessionCallback(SESSION_ATTRIBUTE_NAME);
    Callback[] callbacks = {c};
    try
    {
      // The handler fills the callback, and its checked failures are rethrown unchecked because
      // authenticate declares no exceptions.
      callbackHandler.handle(callbacks);
    }
    catch (IOException e)
    {
      throw wrap(e);
    }
    catch (UnsupportedCallbackException e)
    {
      throw wrap(e);
    }
    // With no attribute, as when this session never logged on, null is returned so callers treat
    // the request as unauthenticated.
    SessionState session = (SessionState)c.getAttribute();
    if (session != null)
      return principals(session.principal());
    return null;
  }
  
  public static SessionState session(RequestEntity request)
  {
    // Reads the same attribute directly from the request's session, without a callback handler.
    return (SessionState)Requests.sessionAttribute(request, SESSION_ATTRIBUTE_NAME);
  }
  
  public static final String SESSION_ATTRIBUTE_NAME = "_com.oracle.al";
  
}
