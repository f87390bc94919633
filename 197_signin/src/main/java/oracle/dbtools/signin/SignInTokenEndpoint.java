/*
 * POST endpoint at sign-in/token that exchanges a bearer access token, such as one printed by
 * generate-access-token, for a first-party session. It decodes the token payload and creates a
 * session token for the payload's principal in the identity domain. SignInSessionAuthenticator
 * then applies the session to the response, and a SignInTokenResponse is written. The endpoint
 * works only under the same conditions as the command: the feature setting on and a service-name
 * suffix configured.
 */
package oracle.dbtools.signin;

import java.io.IOException;

import javax.inject.Inject;
import javax.inject.Named;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import oracle.dbtools.auth.AuthenticationResult;
import oracle.dbtools.auth.domain.IdentityDomain;
import oracle.dbtools.auth.sessions.SecurityToken;
import oracle.dbtools.auth.sessions.Sessions;
import oracle.dbtools.http.HttpHeader;
import oracle.dbtools.http.errors.ServiceUnavailableException;
import oracle.dbtools.plugin.api.di.annotations.Optional;
import oracle.dbtools.plugin.api.di.annotations.Provides;
import oracle.dbtools.plugin.api.http.annotations.Dispatches;
import oracle.dbtools.plugin.api.http.annotations.PathTemplate;

@Provides
@Dispatches({
  @PathTemplate(value=SignInTokenEndpoint.SIGN_IN_TOKEN_PATH, methods="POST"),
})
public class SignInTokenEndpoint extends HttpServlet {

    // Receives each newly created session token through sessionCreated so it can be applied to the
    // response.
    private final SignInSessionAuthenticator cookies;

    /**
     * The name of the configured database service suffix.
     */
    private final String dbServiceNameSuffix;

    /**
     * TRUE if the sign in feature is supported; otherwise FALSE.
     */
    private final boolean enabled;

    private final IdentityDomain identityDomain;

    private final AccessTokenPayloads payloads;

    private final Sessions sessions;

    // Relative, with no leading slash, so GenerateAccessToken can resolve it against a schema URL
    // to build login_url.
    static final String SIGN_IN_TOKEN_PATH = "sign-in/token";

    // Lowercase with a trailing space. The header is lowercased before the comparison, so Bearer
    // abc and BEARER abc both match, while a bare Bearer does not.
    private final static String BEARER_PREFIX = "bearer ";

    @Inject
    public SignInTokenEndpoint(AccessTokenPayloads payloads, IdentityDomain identityDomain,
                               Sessions sessions, SignInSessionAuthenticator cookies,
                               @Named("security.generate.token.enabled") boolean generateAccessTokenEnabled,
                               @Optional @Named("db.serviceNameSuffix") String dbServiceNameSuffix) {
        this.payloads = payloads;
        this.identityDomain = identityDomain;
        this.sessions = sessions;
        this.cookies = cookies;
        this.enabled = generateAccessTokenEnabled && dbServiceNameSuffix != null;
        this.dbServiceNameSuffix = dbServiceNameSuffix;
    }


  @Override
  protected void doPost(HttpServletRequest request, HttpServletResponse response) throws IOException {
      if (enabled) {
          String text = request.getHeader(HttpHeader.AUTHORIZATION.text());
          if (text != null && text.toLowerCase().startsWith(BEARER_PREFIX)) {
              // Strips the seven-character prefix and then surrounding whitespace, e.g. Bearer
              // abc gives abc.
              String cipherText = text.substring(BEARER_PREFIX.length()).trim();
              AccessTokenPayload payload = payloads.decode(cipherText);
              AuthenticationResult result = AuthenticationResult.valid(payload.principal);
              SecurityToken firstPartyToken = sessions.create(SecurityToken.Kind.FIRST_PARTY, identityDomain, result);
              // A null session token is treated as an internal error rather than an authentication
              // failure.
              if (firstPartyToken == null) {
                  throw new IllegalStateException();
              }
              try {
                  cookies.sessionCreated(request, response, firstPartyToken);
                  SignInTokenResponse tokenResponse = new SignInTokenResponse(request, response);
                  tokenResponse.write(payload);
              } finally {
                invalidateSession(request);
              }
          } else {
              // A missing or non-bearer Authorization header is answered as a 401 invalid_token
              // JSON error.
              throw new AccessTokenVerificationException();
          }
      } else {
          // The feature is off or no service-name suffix is configured.
          throw new ServiceUnavailableException();
      }
  }

    private void invalidateSession(HttpServletRequest req) {
        // Passing false avoids creating a session just to invalidate it.
        HttpSession session = req.getSession(false);
        if (session != null) {
            session.invalidate();
        }
    }

  private static final long serialVersionUID = 5324561733282262407L;
}
