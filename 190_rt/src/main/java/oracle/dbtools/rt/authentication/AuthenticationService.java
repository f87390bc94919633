package oracle.dbtools.rt.authentication;

import java.net.URI;
import java.net.URISyntaxException;
import java.security.Principal;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.security.auth.Subject;
import javax.security.auth.callback.CallbackHandler;

import oracle.dbtools.common.service.ServiceLocator;
import oracle.dbtools.common.service.ServiceProperties;
import oracle.dbtools.common.service.model.Service;
import oracle.dbtools.common.util.AnonymousPrincipal;
import oracle.dbtools.common.util.AssociativeArray;
import oracle.dbtools.common.util.AssociativeArrays;
import oracle.dbtools.common.util.Base64;
import oracle.dbtools.common.util.CompoundPrincipal;
import oracle.dbtools.common.util.Iterables;
import oracle.dbtools.common.util.Pair;
import oracle.dbtools.common.util.Text;
import oracle.dbtools.rt.oauth.LogonForm;
import oracle.dbtools.rt.session.ServletSessionPrincipal;
import oracle.dbtools.rt.web.RedirectException;
import oracle.dbtools.rt.web.RequestEntity;
import oracle.dbtools.rt.web.RequestPaths;
import oracle.dbtools.rt.web.Requests;
import oracle.dbtools.rt.web.WebException;

/**
 * The central collaborator that coordinates the various means by which users are authenticated and
 * their sessions managed.
 */
@Service
public class AuthenticationService
{

  /**
   * Invokes the {@code
   * Authenticator} associated with {@code scope}.
   * <p>
   * The {@code CallbackHandler} is passed to the {@code Authenticator} and is used to decouple it
   * from the request processing pipeline. The principals it returns are added to the resulting
   * {@code Subject}.
   * 
   * @param scope the scope of the authentication
   * @param cb the {@code CallbackHandler} to pass to the {@code Authenticator}
   * @return a {@code Subject} containing the authenticated principals
   */
  public Subject authenticate(AuthenticationRealm scope, CallbackHandler cb)
  {
    // Always returns a Subject, possibly with no principals. Callers tell failure apart by
    // checking for an empty or anonymous principal set.
    Subject subject = new Subject();
    RealmAuthenticator authenticator = authenticators.get(scope);
    // A realm with no registered authenticator is treated as a server fault, not as an
    // unauthenticated user.
    if (authenticator == null)
      throw WebException.internalError(new IllegalStateException());
    Iterable<Principal> principals = authenticator.authenticate(cb);
    if (principals != null)
      Iterables.add(subject.getPrincipals(), principals);
    return subject;
  }

  /**
   * Invalidates the session associated with {@code request} re-directing to {@code redirect}.
   * 
   * @param request the {@code RequestEntity} with the session to invalidate
   * @param redirect the url to redirect the user to
   */
  public void logoff(RequestEntity request, String redirect)
  {
    // Never returns normally. The redirect is delivered by throwing.
    Requests.invalidateSession(request);
    throw RedirectException.temporaryRedirect(redirect);
  }

  /**
   * Authenticates the user with the realm {@link AuthenticationRealm#LOGON}. If the authentication
   * is successful then re-directs to the url set in the {@code referrer} parameter of the html form
   * or the {@code Base} path of the request URL.
   * <p>
   * If authentication fails the user is re-directed to a {@link LogonForm}.
   * 
   * @param request the {@code RequestEntity} presenting the logon credentials in the form payload
   */
  public void logon(RequestEntity request)
  {
    // The referrer is read from the same form fields as the credentials, and falls back to the
    // request base.
    String referrer = referrer(request);
    LogonFormHandler cb = new LogonFormHandler(request);
    Subject subject = authenticate(AuthenticationRealm.LOGON, cb);
    // Both outcomes throw, so logon never returns normally.
    if (hasUserPrincipal(subject))
      throw logonSuccessful(subject, referrer);
    throw logonRetry(referrer);
  }

  /**
   * Verifies whether the {@code request} has previously been authenticated with {@code scope} and
   * returns the compound principal, or throws a {@link WebException} (a re-direct to a
   * {@link LogonForm} or, for {@link AuthenticationRealm#RESOURCE_TEMPLATES}, not authorized).
   * <p>
   * The {@link RealmAuthenticator} associated with {@code scope} is invoked with a
   * {@link ServletSessionAndHttpAuthorizationHandler} for the request.
   * 
   * @param scope the scope of the authentication
   * @param request the {@code RequestEntity} to verify
   * @return the compound principal from previous logon
   */
  public CompoundPrincipal verify(AuthenticationRealm scope, RequestEntity request)
  {
    ServletSessionAndHttpAuthorizationHandler cb = new ServletSessionAndHttpAuthorizationHandler(request);
    Subject subject = authenticate(scope, cb);
    CompoundPrincipal principal = CompoundPrincipal.compound(principals(subject));
    // A null compound principal is accepted only when the first principal is the anonymous one,
    // and then null is returned.
    if (principal == null && AnonymousPrincipal.ANONYMOUS != Iterables.first(subject.getPrincipals()))
      throw invalidSession(scope, request);
    return principal;
  }

  /**
   * Attempts to extract the {@code CompoundPrincipal} from {@code subject}.
   * <p>
   * If the first principal of {@code subject} is not a {@code CompoundPrincipal} then
   * {@code subject.getPrincipals()} are returned.
   * 
   * @param subject the {@code Subject} to extract the compound principal from
   * @return the compound principal if it exists or the set of principals from {@code subject}
   */
  public static Iterable<Principal> principals(Subject subject)
  {
    // Only the first principal is inspected, so the result depends on the iteration order of the
    // set.
    Set<Principal> principals = subject.getPrincipals();
    Principal first = Iterables.first(principals);
    if (first instanceof CompoundPrincipal)
      return (CompoundPrincipal)first;
    return (Set<Principal>)principals;
  }

  /**
   * Obtains all implementers of {@link RealmAuthenticator} and associates them with the scope they
   * are configured for using the {@link Authenticates} annotation on the implementing type.
   * 
   * @param properties the configuration data
   * 
   * @throws Exception if there is a problem acquiring the implementers
   */
  @SuppressWarnings("unchecked")
  protected void activate(ServiceProperties properties) throws Exception
  {
    for (RealmAuthenticator authenticator : ServiceLocator.acquireAll(RealmAuthenticator.class))
    {
      // Types without the annotation are skipped. A second authenticator for the same realm
      // replaces the first.
      Authenticates target = authenticator.getClass().<Authenticates> getAnnotation(Authenticates.class);
      if (target != null)
        authenticators.put(target.value(), authenticator);
    }
  }

  private AssociativeArray<String, Object> session(Subject subject)
  {
    // Every ServletSessionPrincipal becomes a session attribute in insertion order. A repeated
    // attribute name keeps the last value.
    Map<String, Object> session = new LinkedHashMap<String, Object>();
    for (ServletSessionPrincipal p : subject.getPrincipals(ServletSessionPrincipal.class))
      session.put(p.getAttributeName(), p.getValue());
    return AssociativeArrays.fromMap(session);
  }

  private WebException invalidSession(AuthenticationRealm scope, RequestPaths request)
  {
    String referrer = request.path();
    // Resource template requests get a not-authorized response instead of a logon redirect.
    if (AuthenticationRealm.RESOURCE_TEMPLATES.equals(scope))
      return WebException.notAuthorized();
    return LogonForm.redirectToLogonForm(referrer);
  }

  private WebException logonRetry(String referrer)
  {
    // Reached only when the request base is null. Otherwise the user returns to the logon form
    // with the referrer.
    if (referrer == null)
      return WebException.notAuthorized();
    return LogonForm.redirectToLogonForm(referrer);
  }

  private WebException logonSuccessful(Subject subject, String referrer)
  {
    // The session attributes include the SessionState that SessionAuthenticator added, which
    // SessionVerifier later reads.
    return RedirectException.temporaryRedirect(referrer).session(session(subject));
  }

  private String referrer(RequestEntity request)
  {
    List<Pair<String, Object>> fields = Requests.formFields(request);
    String referrer = request.base();
    // The last referrer field that passes the origin check wins. Rejected targets leave the base
    // in place.
    for (Pair<String, Object> field : fields)
      if (HtmlFormAuthentication.REFERRER_FIELD.equals(field.first()))
      {
        // The field holds URL-safe Base64, decoded with the default charset.
        String target = decode((String)field.second());
        if (sameOrigin(request.base(), target))
          referrer = target;
      }
    return referrer;
  }

  private static boolean sameOrigin(String base, String target)
  {
    if (target == null)
      return false;
    try
    {
      URI uri = new URI(target);
      // Relative references such as "/app/home" count as the same origin.
      if (uri.getScheme() == null && uri.getRawAuthority() == null)
        return true;
      if (base == null || uri.getHost() == null)
        return false;
      URI baseUri = new URI(base);
      return uri.getHost().equalsIgnoreCase(baseUri.getHost()) && uri.getPort() == baseUri.getPort();
    }
    catch (URISyntaxException e)
    {
      return false;
    }
  }

  public static boolean hasUserPrincipal(Subject subject)
  {
    boolean hasPrincipal = hasPrincipal(subject);
    if (hasPrincipal)
    {
      // False for a null subject, an empty principal set, or an anonymous first principal.
      Principal p = Iterables.first(subject.getPrincipals());
      hasPrincipal = !(p instanceof AnonymousPrincipal);
    }
    return hasPrincipal;
  }

  private static String decode(String referrer)
  {
    return new String(Base64.safeBase64ToByteArray(referrer), Text.defaultCharset());
  }

  private static boolean hasPrincipal(Subject subject)
  {
    boolean hasPrincipal = subject != null && !subject.getPrincipals().isEmpty();
    return hasPrincipal;
  }

  private final Map<AuthenticationRealm, RealmAuthenticator> authenticators = new HashMap<AuthenticationRealm, RealmAuthenticator>();
}
