package oracle.dbtools.oauth;

import javax.inject.Inject;

import oracle.dbtools.auth.AuthenticationResult;
import oracle.dbtools.auth.RoleBasedPrincipal;
import oracle.dbtools.auth.challenges.Challenges;
import oracle.dbtools.plugin.api.di.annotations.Provides;

/**
 * Authenticates a request by its OAuth access token ({@code Authorization: Bearer}): the principal of
 * the token's session, which the provider finds; a token it knows no session of is invalid.
 */
@Provides
public class OAuthAccessTokenAuthenticator extends OAuthAccessTokenAuthenticatorBase {
    @Inject
    OAuthAccessTokenAuthenticator(Challenges challenges, OAuthProvider provider) {
        super(challenges);
        this.provider = provider;
    }

    @Override
    protected AuthenticationResult verify(String token) {
        final RoleBasedPrincipal principal = provider.accessGranted(token);
        return principal == null ? AuthenticationResult.invalid(invalidTokenChallenge()) : AuthenticationResult.valid(principal);
    }

    private final OAuthProvider provider;
}
