package oracle.dbtools.oauth;

import java.util.Objects;

import oracle.dbtools.common.config.GlobalConfiguration;
import oracle.dbtools.common.util.Identifiers;
import oracle.dbtools.common.util.PrimitiveTypes;

/**
 * Structure an access or refresh token pair, including expiry information.
 */
public class AccessTokens {

  /**
   * The value of the access token.
   */
  private final String  accessToken;

  /**
   * The value of the refresh token. May be {@code null} if
   * no refresh token is being sent to the user.
   */
  private final String  refreshToken;
  
  /**
   * The authorization code value. May be {@code null} if response type
   * is not authorization_code.
   */
  private final String  authCodeToken;

  /**
   * The duration of the access token, in seconds.
   */
  private final long    accessDuration;

  /**
   * The duration of the refresh token, in seconds. May be {@code 0}
   * if no refresh token is being sent to the user.
   */
  private final long    refreshDuration;
  
  /**
   * Both the first-party token and its duration are set only by the accessAndRefreshTokens and
   * authorizationCode factories; from accessTokenOnly they keep the builder's defaults.
   */
  private final String  firstPartyToken;
  private final long    firstPartyDuration;
  
  /**
   * Set only by the authorizationCode factory, where it is the token lifetime divided by
   * AUTH_CODE_DIVISOR; the other factories leave it at the builder default.
   */
  private final long    authCodeDuration;

  /**
   * The token start time.
   */
  private final long    startTime;
  
  //an authorization code lasts a twelfth of the access token lifetime
  private static final long AUTH_CODE_DIVISOR = 12;
  /**
   * The default length for non-refresh tokens: 1 hour.
   */
  public static final long  DEFAULT_TOKEN_DURATION    = 60 * 60;
  
  /**
   * Not read anywhere in this class; the refresh lifetime comes only from the
   * SECURITY_OAUTH_REFRESH_LIFETIME property.
   */
  public static final long  REFRESH_TOKEN_MULTIPLIER  = 24;

  /**
   * A property identifying a default duration for the generation of
   * ordinary tokens (which tend to be no-refresh tokens). Value is
   * in seconds.
   */
  public static final String  SECURITY_OAUTH_TOKEN_LIFETIME   = "security.oauth.tokenLifetime";

  /**
   * The default length for refresh tokens: -1. A value of -1
   * identifies that refresh tokens should not be issued at all.
   * Setting a refresh test with a property using the property
   * {@link #SECURITY_OAUTH_REFRESH_LIFETIME} identifies the
   * length of time for such a refresh token. If the value of
   * that property is greater than 0, the assumption is made
   * that refresh tokens should be supported. 
   */
  private static final long   DEFAULT_REFRESH_DURATION  = -1;
  
  /**
   * The property for identifying the TTL of refresh tokens, in seconds.
   * Setting this value to greater than 0 identifies that the
   * pipeline should generate refresh tokens.
   */
  public static final String  SECURITY_OAUTH_REFRESH_LIFETIME = "security.oauth.refreshLifetime";

  /**
   * Constructor; copy the builder's data.
   * @param builder An {@link AccessTokenBuilder} for this object.
   */
  public AccessTokens(AccessTokenBuilder builder) {
    this.accessToken      = builder.accessToken;
    this.refreshToken     = builder.refreshToken;
    this.startTime        = builder.startTime;
    this.accessDuration   = builder.accessDuration;
    this.refreshDuration  = builder.refreshDuration;
    this.firstPartyToken  = builder.firstPartyToken;
    this.firstPartyDuration = builder.firstPartyDuration;
    this.authCodeToken    = builder.authCodeToken;
    this.authCodeDuration = builder.authCodeDuration;
  }
  
  /**
   * Get the expiry duration of the access token.
   * @return The {@code accessExpiry} (in seconds).
   */
  public long accessDuration() {
    return this.accessDuration;
  }

  /**
   * Get the timestamp of when the access token will expire.
   * @return The expiry timestamp for the access token.
   */
  public long accessExpiry() {
    // Absolute expiry is startTime plus a duration in seconds, so it only makes sense if the
    // builder's startTime uses the same unit.
    return this.startTime + this.accessDuration;
  }
  
  /**
   * Same arithmetic as accessExpiry, using the first-party duration instead.
   */
  public long firstPartyExpiry() {
    return this.startTime + this.firstPartyDuration;
  }
  
  /**
   * Get the value of the access token.
   * @return The access token.
   */
  public String accessToken() {
    return this.accessToken;
  }
  
  public String firstPartyToken() {
    return this.firstPartyToken;
  }
  
  public long firstPartyDuration() {
    return this.firstPartyDuration;
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj)
      return true;
    if (obj == null)
      return false;
    if (getClass() != obj.getClass())
      return false;
    AccessTokens other = (AccessTokens) obj;
    if (this.accessDuration != other.accessDuration)
      return false;
    if (this.accessToken == null) {
      if (other.accessToken != null)
        return false;
    } else if (!this.accessToken.equals(other.accessToken))
      return false;
    if (this.refreshDuration != other.refreshDuration)
      return false;
    if (this.refreshToken == null) {
      if (other.refreshToken != null)
        return false;
    } else if (!this.refreshToken.equals(other.refreshToken))
      return false;
    // The first-party fields take part in equality but not in hashCode; that still keeps the
    // contract, because objects equal here have equal hashCode inputs.
    if (!Objects.equals(this.firstPartyToken(), other.firstPartyToken()))
      return false;
    if (this.firstPartyDuration() != other.firstPartyDuration())
      return false;
    return true;
  }

  @Override
  public int hashCode() {
    final int prime = 31;
    int result = 1;
    // Folds the high 32 bits of the long into the low ones, the same way Long.hashCode does.
    result = prime * result + (int) (this.accessDuration ^ (this.accessDuration >>> 32));
    result = prime * result + ((this.accessToken == null) ? 0 : this.accessToken.hashCode());
    result = prime * result + (int) (this.refreshDuration ^ (this.refreshDuration >>> 32));
    result = prime * result + ((this.refreshToken == null) ? 0 : this.refreshToken.hashCode());
    return result;
  }

  /**
   * Get the timestamp of when the refresh token will expire.
   * @return The expiry timestamp for the refresh token.
   */
  public long refreshExpiry() {
    return this.startTime + this.refreshDuration;
  }
  
  /**
   * The value of the refresh token, or {@code null} if no refresh
   * token is being requested.
   * @return The refresh token or {@code null}.
   */
  public String refreshToken() {
    return this.refreshToken;
  }
  
  public String authCodeToken() {
    return this.authCodeToken;
  }
  
  public long authCodeDuration() {
    return this.authCodeDuration;
  }

  @Override
  public String toString() {
    StringBuilder builder = new StringBuilder();
    builder.append("AccessTokens [accessToken=");
    builder.append(this.accessToken);
    builder.append(", refreshToken=");
    builder.append(this.refreshToken);
    builder.append(", accessExpiry=");
    // The labels say expiry, but these two values are durations, not timestamps.
    builder.append(this.accessDuration);
    builder.append(", refreshExpiry=");
    builder.append(this.refreshDuration);
    builder.append("]");
    return builder.toString();
  }

  /**
   * Controls whether a pipeline should issue a refresh token to the caller.
   * Returns {@code true} if the refresh token duration is greater than 0.
   * @return {@code true} only if a refresh token should be issued with
   * this set of tokens.
   */
  boolean hasRefreshToken() {
    return (this.refreshDuration > 0);
  }
  
  /**
   * true if this is just an authorization code response
   * @return {@code true} if there is no access token but a valid authorization code.
   */
  boolean isAuthorizationCode() {
    // Only the authorizationCode factory produces this state: it sets no access duration but gives
    // a positive code duration and a code value.
    return this.accessDuration == 0L && this.authCodeDuration > 0L && this.authCodeToken != null;
  }
  
  boolean isIndirectToken() {
    // True for accessTokenOnly results, where the refresh duration keeps the builder default; a
    // configured refresh lifetime of -1 does not count.
    return this.accessDuration > 0 && this.refreshDuration == 0;
  }

  /**
   * Get the raw refresh duration. Zero indicates that a refresh
   * token must not be issued.
   * @return The duration of the refresh token, in seconds. 
   */
  long refreshDuration() {
    return this.refreshDuration;
  }

  /**
   * Create tokens for an access token response. The refresh token duration
   * is taken from the {@link #SECURITY_OAUTH_REFRESH_LIFETIME} property; only
   * if it is greater than 0 does {@link #hasRefreshToken()} return {@code true}
   * on the returned instance.
   * 
   * @return An {@linkplain AccessTokens} instance for the current
   * pipeline's configuration.
   */
  public static AccessTokens accessAndRefreshTokens() {
    // The first-party token reuses this access duration rather than having its own property.
    long accessDuration = _tokenDuration();
    long refreshDuration = _refreshDuration();
    String accessToken = Identifiers.randomIdentifier();
    // A refresh token value is always generated here, even when the configured lifetime is -1;
    // callers must check hasRefreshToken before issuing it.
    String refreshToken = Identifiers.randomIdentifier();
    String firstParty = Identifiers.randomIdentifier();
    AccessTokenBuilder ab = AccessTokenBuilder.getInstance()
        .accessDuration(accessDuration)
        .accessToken(accessToken)
        .refreshToken(refreshToken)
        .refreshDuration(refreshDuration)
        .firstPartyToken(firstParty)
        .firstPartyDuration(accessDuration);
    
    return ab.build();
  }
  
  /**
   * Create an access token without a refresh token.
   */
  public static AccessTokens accessTokenOnly() {
    long accessDuration = _tokenDuration();
    String accessToken = Identifiers.randomIdentifier();
    return AccessTokenBuilder.getInstance()
        .accessDuration(accessDuration)
        .accessToken(accessToken)
        .build();
  }
  
  public static AccessTokens authorizationCode() {
    long authDuration = _codeDuration();
    String authToken =  Identifiers.randomIdentifier();
    return AccessTokenBuilder.getInstance()
        .authCodeToken(authToken)
        .authCodeDuration(authDuration)
        .firstPartyToken(Identifiers.randomIdentifier())
        .firstPartyDuration(_tokenDuration())
        .build();
  }
  
  private static long _codeDuration() {
    long duration = _tokenDuration();
    // Integer division: the default 3600 seconds gives 300; any lifetime under 12 seconds gives 0,
    // and then isAuthorizationCode is false.
    duration = duration/AUTH_CODE_DIVISOR;
    return duration;
  }

  /**
   * Get the refresh token lifetime (in seconds) or the
   * constant {@link #DEFAULT_REFRESH_DURATION}, identifying
   * that the pipeline should not issue refresh tokens unless
   * their duration can be found in the pipeline's configuration
   * properties.
   * @return The duration of a refresh token (in seconds).
   */
  private static long _refreshDuration() {
    // The default is passed as a string because the configuration stores text; PrimitiveTypes
    // converts the result to a Long.
    return PrimitiveTypes.valueOf(
        GlobalConfiguration.globalConfiguration().get(SECURITY_OAUTH_REFRESH_LIFETIME, 
            Long.toString(DEFAULT_REFRESH_DURATION)), Long.class);    
  }
  
  /**
   * Gets the value to use for the access token expiry.
   * @return The value to use for the access token expiry.
   */
  private static long _tokenDuration() {
    // With the property unset this returns DEFAULT_TOKEN_DURATION, 3600 seconds.
    return PrimitiveTypes.valueOf(
        GlobalConfiguration.globalConfiguration().get(SECURITY_OAUTH_TOKEN_LIFETIME, 
            Long.toString(DEFAULT_TOKEN_DURATION)), Long.class);    
  }

  enum TokenType {
    AUTH_CODE, FIRST_PARTY, THIRD_PARTY, REFRESH;
  }
  
}
