package oracle.dbtools.rt.authentication;

import java.security.Principal;
import java.util.ArrayList;

import javax.security.auth.callback.CallbackHandler;

import oracle.dbtools.common.service.model.Service;
import oracle.dbtools.common.util.CompoundPrincipal;
import oracle.dbtools.common.util.Iterables;
import oracle.dbtools.common.util.NullOrEmpty;
import oracle.dbtools.rt.session.ServletSessionPrincipal;
import oracle.dbtools.rt.session.SessionState;

/**
 * Authenticates a user using a postback of the parameters of the HTML logon form handled by
 * {@link AuthenticationService#logon(oracle.dbtools.rt.web.RequestEntity)}.
 * <p>
 * If the result of invoking {@link Authenticator#authenticate(CallbackHandler)} is successful a corresponding
 * {@link ServletSessionPrincipal} instance is created and added to the returned principals.
 */
@Service @Authenticates(AuthenticationRealm.LOGON)
public class SessionAuthenticator extends LogonAuthenticatorBase implements RealmAuthenticator
{
  @Override
  public Iterable<Principal> authenticate(CallbackHandler callbackHandler)
  {
    Iterable<Principal> principals = super.authenticate(callbackHandler);
    // Null or empty results pass through unchanged as failure.
    if (!NullOrEmpty.nullOrEmpty(principals))
      return session(principals);
    return principals;
  }

  private Iterable<Principal> session(Iterable<Principal> principals)
  {
    CompoundPrincipal principal = CompoundPrincipal.compound(principals);
    // Principals that do not form a compound principal are reported as failure.
    if (principal == null)
      return null;
    SessionState session = new SessionState(principal);
    ArrayList<Principal> all = new ArrayList<Principal>();
    Iterables.add(all, principals);
    // AuthenticationService turns this principal into the session attribute that SessionVerifier
    // reads on later requests.
    all.add(new ServletSessionPrincipal(SessionVerifier.SESSION_ATTRIBUTE_NAME, session));
    return all;
  }
}
