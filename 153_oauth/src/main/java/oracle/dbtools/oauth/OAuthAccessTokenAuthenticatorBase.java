package oracle.dbtools.oauth;

import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;

import oracle.dbtools.auth.AuthenticationResult;
import oracle.dbtools.auth.HeaderCallback;
import oracle.dbtools.auth.SessionAuthenticatorBase;
import oracle.dbtools.auth.challenges.Challenges;
import oracle.dbtools.common.TranslatableMessage;
import oracle.dbtools.plugin.api.i18n.Translatable;
import oracle.dbtools.plugin.api.security.AuthenticationChallenge;

/**
 * An authenticator providing common support for OAuth access tokens.
 *
 */
public abstract class OAuthAccessTokenAuthenticatorBase extends SessionAuthenticatorBase {

  private final AuthenticationChallenge clientPrivilegesChanged;
  private final AuthenticationChallenge invalidToken;
  
  public OAuthAccessTokenAuthenticatorBase(Challenges challenges) {
    // Both challenges are built once per instance and reused for every failed verification.
    invalidToken = challenges.builder(BEARER)
        .error(ERROR_INVALID_TOKEN, ERROR_INVALID_TOKEN_DESCRIPTION)
        .build();
    clientPrivilegesChanged = challenges.builder(BEARER)
        .error(PRIVS_CHANGED, PRIVS_CHANGED_DESC)
        .build();
  }
  
  @Override
  public AuthenticationResult verify(CallbackHandler callbackHandler) {
    final HeaderCallback authorization = new HeaderCallback("Authorization");
    callback(callbackHandler, new Callback[]{authorization});
    String val = authorization.getValue();
    // A header without the Bearer scheme is left to other authenticators by returning unknown
    // instead of a failure.
    if(val != null  && isBearerToken(val)) {
      String token = bearerToken(val);
      if (token != null)
        return verify(token);
    }
    // no bearer token: the result is unknown
    return AuthenticationResult.unknown();
  }
  
  /**
   * The representation of the 'client privileges changed' challenge.
   * @return An authentication challenge for clients whose privileges changed.
   */
  protected AuthenticationChallenge clientPrivilegesChangedChallenge() {
    return clientPrivilegesChanged;
  }
  
  protected AuthenticationChallenge invalidTokenChallenge() {
    return invalidToken;
  }
  
  protected abstract AuthenticationResult verify(String token);
  
  private static String bearerToken(String val) {
    // Skips the scheme name plus one separator character, so "Bearer abc" gives "abc". The prefix
    // test alone also accepts a value of exactly "Bearer", which has no token and gives null.
    if (val.length() <= BEARER.length())
      return null;
    return val.substring(BEARER.length()+1).trim();
  }
  
  private static boolean isBearerToken(String val) {
    // The scheme name is matched case-insensitively, so "bearer" and "BEARER" are also accepted.
    return val.toLowerCase().startsWith(BEARER.toLowerCase());
  }
  
  /**
   * The key for the bearer token scheme. This is the value that must be included
   * in a WWW-Authenticate challenge for an OAuth2 bearer token.
   */
  public static final String BEARER = "Bearer";

  /**
   * The description for the invalid token errors.
   */
  private static final Translatable ERROR_INVALID_TOKEN_DESCRIPTION =
      new TranslatableMessage(OAuthTemplateMessages.class, "BearerTokens.0",
          "The provided token is expired, revoked, malformed, or invalid for other reasons");
  

  /**
   * The error code for a token revoked because the client's privileges changed.
   */
  private static final String PRIVS_CHANGED = "privs_changed";
  
  /**
   * The description for the privileges changed error.
   */
  private static final Translatable PRIVS_CHANGED_DESC =
      new TranslatableMessage(OAuthTemplateMessages.class, "BearerTokens.2",
          "The provided token is revoked because the client requires more privileges.");

  /**
   * The error enumeration for an invalid_token.
   */
  private static final String ERROR_INVALID_TOKEN = "invalid_token";
}
