/*
 * Declares what the OAuth flows ask of their store, with no behaviour of its own. Pending
 * approvals and user sessions travel as BigDecimal ids: createPendingApproval and
 * checkForExistingPendingApproval yield the kind of id that getClientFromPending and
 * updatePendingApproval take, and createUserSession yields the kind that deleteUserSession takes.
 */
package oracle.dbtools.oauth;

import java.math.BigDecimal;

import javax.servlet.http.HttpServletRequest;

import oracle.dbtools.auth.RoleBasedPrincipal;
import oracle.dbtools.common.util.Pair;

/**
 * The store of OAuth clients, approvals and sessions the endpoints and the access token
 * authenticator ask at each step.
 */
public interface OAuthProvider {
    /** @return the principal of the session the bearer token gives access to, or null */
    RoleBasedPrincipal accessGranted(String bearerToken);

    OAuthApproval checkForExistingApproval(String user, OAuthClient client);

    BigDecimal checkForExistingPendingApproval(String state, String user);

    OAuthApproval createApproval(String state, String user, OAuthClient client, OAuthProviderImpl.Status status);

    BigDecimal createPendingApproval(String state, String user, BigDecimal approvalId);

    BigDecimal createUserSession(OAuthApproval approval, AccessTokens accessTokens, RoleBasedPrincipal principal);

    void deleteUserSession(BigDecimal sessionId);

    OAuthClient getClientFromIdentifier(String clientIdentifier, HttpServletRequest request);

    OAuthClient getClientFromPending(BigDecimal pendingId, String remoteUser);

    /**
     * The hint and the revoke policy are the reset endpoint's own types, passed with the request
     * the token came in.
     */
    void revokeToken(OAuthTokenResetEndpoint.TokenRequest tokenRequest, String tokenToInvalidate, OAuthTokenResetEndpoint.TokenHint tokenHint,
            OAuthTokenResetEndpoint.RevokePolicy revokePolicy);

    /**
     * Answers with both a session and an approval for one token and its type, so a caller gets
     * them from a single lookup.
     */
    Pair<Session, OAuthApproval> sessionAndApprovalByToken(String token, AccessTokens.TokenType type);

    void setBearerTokenAndRedirect(HttpServletRequest request, OAuthApproval approval, OAuthClient client, RoleBasedPrincipal principal);

    /**
     * Takes the status to set and the status the pending approval is expected to have as two
     * separate values.
     */
    OAuthApproval updatePendingApproval(OAuthClient client, BigDecimal pendingId, String user, OAuthProviderImpl.Status newStatus,
            OAuthProviderImpl.Status expectedStatus);

    OAuthClient verifyAndGetClient(String responseType, String clientId);
}
