package oracle.dbtools.oauth;

/**
 * Builder of {@link AccessTokens}: the tokens given and their lifetimes (seconds), all starting
 * when the builder is made (seconds since the epoch).
 */
public class AccessTokenBuilder {

  public static AccessTokenBuilder getInstance() {
    return new AccessTokenBuilder();
  }

  private AccessTokenBuilder() {
    // in seconds, the unit of the lifetimes the expiries add to it
    startTime = System.currentTimeMillis() / 1000;
  }

  public AccessTokenBuilder accessDuration(long accessDuration) {
    this.accessDuration = accessDuration;
    return this;
  }

  public AccessTokenBuilder accessToken(String accessToken) {
    this.accessToken = accessToken;
    return this;
  }

  public AccessTokenBuilder authCodeDuration(long authCodeDuration) {
    this.authCodeDuration = authCodeDuration;
    return this;
  }

  public AccessTokenBuilder authCodeToken(String authCodeToken) {
    this.authCodeToken = authCodeToken;
    return this;
  }

  public AccessTokens build() {
    return new AccessTokens(this);
  }

  public AccessTokenBuilder firstPartyDuration(long firstPartyDuration) {
    this.firstPartyDuration = firstPartyDuration;
    return this;
  }

  public AccessTokenBuilder firstPartyToken(String firstPartyToken) {
    this.firstPartyToken = firstPartyToken;
    return this;
  }

  public AccessTokenBuilder refreshDuration(long refreshDuration) {
    this.refreshDuration = refreshDuration;
    return this;
  }

  public AccessTokenBuilder refreshToken(String refreshToken) {
    this.refreshToken = refreshToken;
    return this;
  }

  long accessDuration;
  String accessToken;
  long authCodeDuration;
  String authCodeToken;
  long firstPartyDuration;
  String firstPartyToken;
  long refreshDuration;
  String refreshToken;
  final long startTime;
}
