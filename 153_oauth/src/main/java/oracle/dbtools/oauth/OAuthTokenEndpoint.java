package oracle.dbtools.oauth;

import java.io.IOException;
import java.io.StringWriter;
import java.math.BigDecimal;
import java.security.Principal;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;

import javax.inject.Inject;
import javax.security.auth.callback.CallbackHandler;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import oracle.dbtools.auth.AuthenticationResult;
import oracle.dbtools.auth.Authenticators;
import oracle.dbtools.auth.RoleBasedPrincipal;
import oracle.dbtools.auth.RoleBasedPrincipals;
import oracle.dbtools.common.util.FormFields;
import oracle.dbtools.common.util.MissingFormFieldException;
import oracle.dbtools.common.util.Pair;
import oracle.dbtools.common.util.Text;
import oracle.dbtools.http.HttpHeader;
import oracle.dbtools.http.errors.InternalServerException;
import oracle.dbtools.http.errors.ServiceUnavailableException;
import oracle.dbtools.http.servlet.HttpRequests;
import oracle.dbtools.json.JSONBuilder;
import oracle.dbtools.json.JSONFormatter;
import oracle.dbtools.json.JSONOptions;
import oracle.dbtools.plugin.api.di.annotations.Provides;
import oracle.dbtools.plugin.api.http.annotations.Dispatches;
import oracle.dbtools.plugin.api.http.annotations.PathTemplate;
import oracle.dbtools.plugin.api.logging.Log;

// @formatter:off
/**
 * 
 * OAuth 2 Access Token Endpoint
 * See: http://tools.ietf.org/html/rfc6749
 */
//@formatter:on
@Provides
@Dispatches(@PathTemplate(value = "/oauth/token", methods = "POST", requiresPrivilege = OAuthTokenEndpoint.CLIENT_APP_PRIVILEGE))
public class OAuthTokenEndpoint extends HttpServlet {

  static class TokenRequest {
    public List<String> scopes;
    OAuthClient client;
    String code;
    GrantType grantType;
    char[] password;
    String redirectUri;
    String refreshToken;
    String username;
  }

  /**
   * Supported OAuth2 Grant types.
   *
   */
  public static enum GrantType {
    AUTHORIZATION_CODE, CLIENT_CREDENTIALS, PASSWORD, REFRESH_TOKEN
  };

  public static final String CLIENT_APP_PRIVILEGE = "oracle.dbtools.oauth.client.application";
  private static final long serialVersionUID = -7988539076470015219L;
  private final Authenticators authenticators;
  private final Log LOG;
  private final RoleBasedPrincipals principals;
  private final OAuthProvider provider;
  private final HttpRequests requests;

  @Inject
  public OAuthTokenEndpoint(Log log, HttpRequests requests, Authenticators authenticators, RoleBasedPrincipals principals, OAuthProvider provider) {
    LOG = log;
    this.requests = requests;
    this.authenticators = authenticators;
    this.principals = principals;
    this.provider = provider;

  }

  @Override
  protected void doPost(final HttpServletRequest request, final HttpServletResponse response) {
    final String clientIdentifier = request.getRemoteUser();
    try {
      final TokenRequest tokenRequest = new TokenRequest();

      // if we are here then the authentication has been validated by the REST Auth Filter.
      // The client credentials were verified and we are considered a client app

      // get the client information based on the identifier that was passed in
      tokenRequest.client = provider.getClientFromIdentifier(clientIdentifier, request);
      final FormFields formFields = new FormFields(request);
      String s = formFields.getRequiredField("grant_type");
      tokenRequest.grantType = GrantType.valueOf(s.toUpperCase());
      s = (String) formFields.get("code");
      tokenRequest.code = s;
      s = (String) formFields.get("redirect_uri");
      tokenRequest.redirectUri = s;
      s = (String) formFields.get("username");
      tokenRequest.username = s;
      s = (String) formFields.get("password");
      if (s != null) {
        tokenRequest.password = s.toCharArray();
      }
      s = (String) formFields.get("scope");
      if (s != null) {
        tokenRequest.scopes = Arrays.asList(Text.spaceDelimited(s));
      }
      // refresh token is optional for some cases. if it's there use it.
      s = (String) formFields.get("refresh_token");
      tokenRequest.refreshToken = s;

      final String jsonResponse;
      switch (tokenRequest.grantType) {
        case CLIENT_CREDENTIALS:
          jsonResponse = clientCredentials(tokenRequest, request);
          break;
        case AUTHORIZATION_CODE:
          jsonResponse = authorizationCode(tokenRequest);
          break;
        case PASSWORD:
          jsonResponse = resourceOwnerCredentials(tokenRequest, request);
          break;
        case REFRESH_TOKEN:
          jsonResponse = refreshToken(tokenRequest);
          break;
        default:
          throw new ServiceUnavailableException();
      }

      try {
        response.setContentType("application/json");
        response.getWriter().print(jsonResponse);
        response.flushBuffer();
      } catch (final IOException e) {
        throw new InternalServerException(e);
      }

    } catch (final MissingFormFieldException e) {
      throw OAuthException.invalidRequest(e, e.missingField());
    }
  }

  private AccessTokens assignTokens(OAuthApproval approval, RoleBasedPrincipal principal) {
    // at this point we have a valid approval for the specified request
    // create access and optional refresh token and save to the db.
    final AccessTokens accessTokens = AccessTokens.accessAndRefreshTokens();
    // functioning as an OAuth 2 client
    final BigDecimal sessionId = provider.createUserSession(approval, accessTokens, principal);

    if (LOG.isLoggable(Level.FINE)) {
      LOG.fine("Created OAuth2 user session: " + sessionId + " for approval request with id : " + approval.getId());
    }
    return accessTokens;

  }

  /**
   * Generate an access token for the requested client application.
   * 
   * @param tokenRequest The token request carrying the authorization code.
   * @return A JSON String containing the access token.
   */
  private String authorizationCode(TokenRequest tokenRequest) {
    final Pair<Session, OAuthApproval> sessionAndApproval = provider.sessionAndApprovalByToken(tokenRequest.code, AccessTokens.TokenType.AUTH_CODE);

    if (sessionAndApproval == null) {
      if (LOG.isLoggable(Level.FINE)) {
        LOG.fine("No session found for specified token");
      }
      throw OAuthException.invalidGrant();
    }
    final Session session = sessionAndApproval.first();
    final OAuthApproval approval = sessionAndApproval.second();
    try {
      // If there is no approval then there is no session
      if (approval == null) {
        if (LOG.isLoggable(Level.FINE)) {
          LOG.fine("No session found for specified token");
        }
        throw OAuthException.invalidGrant();
      }
      // the code is exchanged only by the client it was issued to (RFC 6749 4.1.3)
      if (!issuedTo(approval, tokenRequest.client)) {
        throw OAuthException.invalidGrant();
      }
      return generateTokens(approval, principals.fromString(session.getState()), tokenRequest.grantType);
    } finally {
      // the authorization code needs to be revoked after it's used.
      if (session != null && session.getId().compareTo(BigDecimal.ZERO) > 0) {
        provider.deleteUserSession(session.getId());
        if (LOG.isLoggable(Level.FINE)) {
          LOG.fine("Revoked OAuth2 user session: " + session.getId() + " for approval request: " + approval);
        }
      }
    }
  }

  /**
   * Is the approval the user's approval of the client (the client it was made for)?
   */
  private boolean issuedTo(OAuthApproval approval, OAuthClient client) {
    final BigDecimal id = provider.checkForExistingApproval(approval.getUsername(), client).getId();
    return id != null && id.compareTo(approval.getId()) == 0;
  }

  private String clientCredentials(TokenRequest tokenRequest, HttpServletRequest request) {
    final OAuthClient client = tokenRequest.client;
    if (!client.authFlow.equals(OAuthProviderImpl.AuthFlow.CLIENT_CRED)) {
      throw OAuthException.invalidGrant();
    }

    final Principal principal = request.getUserPrincipal();
    if (principal instanceof oracle.dbtools.auth.RoleBasedPrincipal == false) {
      throw new IllegalStateException("Authenticated Principal: " + principal + " is not a RoleBasePrincipal");
    }
    // we need to be sure that this client is authenticated based on the client id and secret created during registration.
    final RoleBasedPrincipal clientRoles = (RoleBasedPrincipal) principal;

    // verify the client roles are authorized for every scope the client requires.
    verifyClientAccess(clientRoles, client.scopes);

    // check to see if the client credentials have already been approved.
    OAuthApproval approval = provider.checkForExistingApproval(client.clientId, client);

    if (approval.status == null) {
      // create the approval record.
      approval = provider.createApproval(null, client.clientId, client, OAuthProviderImpl.Status.APPROVED);
    }
    if (approval.getStatus() != OAuthProviderImpl.Status.APPROVED) {
      throw OAuthException.accessDenied();
    }
    return generateTokens(approval, clientRoles, tokenRequest.grantType);
  }

  /**
   * Do the client credentials have access to the client?
   * 
   * @param principal Client roles.
   * @param scopes Scope of the client.
   */
  private void verifyClientAccess(RoleBasedPrincipal principal, Set<Scope> scopes) {

    final boolean authorized = authorizeScopes(principal, scopes);
    if (!authorized) {
      throw OAuthException.invalidScope();
    }
  }

  /**
   * Is the scope authorized for the specified principal?
   * 
   * @param principal The principal to authorize by checking against allowed role(s) or privilege(s).
   * @param scope The scope to check against the passed in user.
   */

  private boolean authorizeScope(RoleBasedPrincipal principal, Scope scope) {

    final boolean authorized = scope.authorized(principal);
    return authorized;
  }

  /**
   * Are the scopes authorized for the specified principal?
   * 
   * @param principal The principal to authorize by checking against allowed role(s) or privilege(s).
   * @param scopes The scope to check against the passed in principal.
   */

  private boolean authorizeScopes(RoleBasedPrincipal principal, Collection<Scope> scopes) {

    boolean authorized = true;
    // do they have the appropriate scopes?
    for (Scope scope : scopes) {
      authorized = authorizeScope(principal, scope);
      if (!authorized) {
        break;
      }
    }
    return authorized;
  }

  private String generateTokenResponse(Object... parameters) {
    JSONBuilder json = JSONBuilder.o(JSONOptions.DEFAULT_JSON_OPTIONS);
    for (int i = 0; i < parameters.length; ++i) {
      String name = (String) parameters[i];
      final Object value = parameters[++i];
      if (value != null) {
        json.p(name, value);
      }
    }
    StringWriter text = new StringWriter();
    JSONBuilder.render(new JSONFormatter(text), json.options(), json.build());
    return text.toString();
  }

  private String generateTokens(OAuthApproval approval, RoleBasedPrincipal principal, GrantType grantType) {
    AccessTokens accessTokens = assignTokens(approval, principal);
    final String bearerToken = accessTokens.accessToken();
    final String refreshToken = accessTokens.hasRefreshToken() ? accessTokens.refreshToken() : null;

    final Object[] parameters;

    if (grantType.equals(GrantType.CLIENT_CREDENTIALS)) {
      // make convenient json response
      parameters = new Object[] {
          "access_token", bearerToken,
          "token_type", "bearer",
          "expires_in", accessTokens.accessDuration()
      };
    } else {
      parameters = new Object[] {
          "access_token", bearerToken,
          "token_type", "bearer",
          "expires_in", accessTokens.accessDuration(),
          "refresh_token", refreshToken
      };
    }
    final String jsonResponse = generateTokenResponse(parameters);
    return jsonResponse;
  }

  private RoleBasedPrincipal getPrincipal(HttpServletRequest request) {
    final HttpServletRequest noCredentials = requests.modify(request).removeHeaders(HttpHeader.COOKIE, HttpHeader.AUTHORIZATION).build();

    // we need to be sure the resource owner is authenticated
    final CallbackHandler handler = new ResourceOwnerAuthentication(noCredentials);
    final AuthenticationResult result = authenticators.authenticate(handler);
    if (result.isValid()) {
      final RoleBasedPrincipal principal = principals.principal(result);
      return principal;
    }
    // user name or password wasn't correct or the account might be locked
    throw OAuthException.invalidRequest("username, password");

  }

  private String refreshToken(TokenRequest tokenRequest) {
    final Pair<Session, OAuthApproval> sessionAndApproval = provider.sessionAndApprovalByToken(tokenRequest.refreshToken, AccessTokens.TokenType.REFRESH);

    if (sessionAndApproval == null) {
      if (LOG.isLoggable(Level.FINE)) {
        LOG.fine("No session found for specified token");
      }
      throw OAuthException.invalidGrant();
    }

    final Session session = sessionAndApproval.first();
    final OAuthApproval approval = sessionAndApproval.second();
    try {

      // If there is no approval then there is no session
      if (approval == null) {
        if (LOG.isLoggable(Level.FINE)) {
          LOG.fine("No session found for specified token");
        }
        throw OAuthException.invalidGrant();
      }
      // the refresh token is exchanged only by the client it was issued to (RFC 6749 6)
      if (!issuedTo(approval, tokenRequest.client)) {
        throw OAuthException.invalidGrant();
      }
      return generateTokens(approval, principals.fromString(session.getState()), tokenRequest.grantType);
    } finally {
      // the previous refresh token needs to be revoked after it's used.
      if (session != null && session.getId().compareTo(BigDecimal.ZERO) > 0) {
        provider.deleteUserSession(session.getId());
        if (LOG.isLoggable(Level.FINE)) {
          LOG.fine("Revoked OAuth2 user session: " + session.getId() + " for approval request: " + approval);
        }
      }
    }
  }

  private String resourceOwnerCredentials(TokenRequest tokenRequest, HttpServletRequest request) {
    // Resource Owner Password Credentials.
    // Can be used when the user (resource Owner)
    // can trust the Client with their Password (i.e. it's the same
    // app and doesn't really make sense to redirect elsewhere.

    final OAuthClient client = tokenRequest.client;
    final RoleBasedPrincipal principal = getPrincipal(request);
    // check to see if the user has resource access.
    boolean authorized = authorizeScopes(principal, client.scopes);
    if (authorized) {
      OAuthApproval approval = provider.checkForExistingApproval(tokenRequest.username, client);
      if (approval.getStatus() == null) {
        approval = provider.createApproval(null, tokenRequest.username, client, OAuthProviderImpl.Status.APPROVED);
      }
      if (approval.getStatus() == OAuthProviderImpl.Status.APPROVED) {
        return generateTokens(approval, principal, tokenRequest.grantType);
      }
      throw OAuthException.accessDenied();
    } else {
      if (LOG.isLoggable(Level.FINE)) {
        LOG.fine("Principal is not authorized to access the scopes the client requires");
      }
      throw OAuthException.accessDenied();
    }

  }
}
