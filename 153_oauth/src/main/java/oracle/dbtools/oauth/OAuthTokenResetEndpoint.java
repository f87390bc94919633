package oracle.dbtools.oauth;

import java.io.IOException;
import java.util.List;

import javax.inject.Inject;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import oracle.dbtools.auth.Authenticators;
import oracle.dbtools.auth.RoleBasedPrincipals;
import oracle.dbtools.common.util.FormFields;
import oracle.dbtools.common.util.MissingFormFieldException;
import oracle.dbtools.common.util.NullOrEmpty;
import oracle.dbtools.http.errors.InternalServerException;
import oracle.dbtools.plugin.api.di.annotations.Provides;
import oracle.dbtools.plugin.api.http.annotations.Dispatches;
import oracle.dbtools.plugin.api.http.annotations.PathTemplate;
import oracle.dbtools.plugin.api.logging.Log;

// @formatter:off
/**
 *
 * OAuth Token Reset Endpoint
 * See: http://tools.ietf.org/html/rfc6749
 *
 */
//@formatter:on
@Provides
@Dispatches(@PathTemplate(value = "/oauth/reset", methods = "POST", requiresPrivilege = OAuthTokenResetEndpoint.CLIENT_APP_PRIVILEGE))
public class OAuthTokenResetEndpoint extends HttpServlet {

  static class TokenRequest {
    public List<String> scopes;
    OAuthClient client;
    String code;
    OAuthTokenEndpoint.GrantType grantType;
    char[] password;
    String redirectUri;
    String refreshToken;
    String username;
  }

  static public enum RevokePolicy {
    /**
     * Revoke only the token specified.
     */
    TOKEN,
    /**
     * Revoke the specified token and the tokens related to it.
     */
    CASCADE;
  }
  
  static public enum TokenHint {
    ACCESS_TOKEN, REFRESH_TOKEN, UNKNOWN
  }
  
  public static final String CLIENT_APP_PRIVILEGE = "oracle.dbtools.oauth.client.application";
  private static final long serialVersionUID = -6009428653141458449L;

  private final Log LOG;

  private final OAuthProvider provider;

  @Inject
  public OAuthTokenResetEndpoint(Log log, Authenticators authenticators, RoleBasedPrincipals principals, OAuthProvider provider) {
    LOG = log;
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
      final String tokenToInvalidate = formFields.getRequiredField("token");
      final String tokenHint = (String) formFields.get("token_type_hint");

      TokenHint hint = null;
      if (NullOrEmpty.nullOrEmpty(tokenHint)) {
        hint = TokenHint.UNKNOWN;
      } else {
        try {
          hint = TokenHint.valueOf(tokenHint.toUpperCase());
        } catch (final IllegalArgumentException e) {
          hint = TokenHint.UNKNOWN;
        }
      }
      this.invalidateToken(tokenRequest, tokenToInvalidate, hint);
      try {
        // an HTTP 200 response should always be treated as a success for the method caller.
        response.flushBuffer();
      } catch (final IOException e) {
        LOG.warning(e);
        throw new InternalServerException(e);
      }

    } catch (final MissingFormFieldException e) {
      throw OAuthException.invalidRequest(e, e.missingField());
    }

  }

  private void invalidateToken(final TokenRequest tokenRequest, final String tokenToInvalidate, final TokenHint tokenHint) throws OAuthException {
    provider.revokeToken(tokenRequest, tokenToInvalidate, tokenHint, RevokePolicy.TOKEN);
  }
}
