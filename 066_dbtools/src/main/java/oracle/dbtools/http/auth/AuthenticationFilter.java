/*
 * Authenticates each request in the filter chain and forwards it whether or not authentication
 * succeeds, leaving rejection to the later authorization step. doFilter takes the Authenticators
 * from the request's service scope and passes them, with the request, to authenticate, which
 * supplies a callback handler built over the request. On success the forwarded request carries the
 * resolved role-based principal. On failure it may carry the authenticator's challenge under
 * CHALLENGE_ATTR, which RequestAuthorizationProvider reads when it throws UnauthorizedException.
 */
package oracle.dbtools.http.auth;

import java.io.IOException;

import javax.inject.Inject;
import javax.security.auth.callback.CallbackHandler;
import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import oracle.dbtools.auth.AuthenticationResult;
import oracle.dbtools.auth.Authenticators;
import oracle.dbtools.auth.RoleBasedPrincipal;
import oracle.dbtools.auth.RoleBasedPrincipals;
import oracle.dbtools.auth.challenges.Challenges;
import oracle.dbtools.common.di.Services;
import oracle.dbtools.http.filters.HttpFilter;
import oracle.dbtools.http.servlet.HttpRequests;
import oracle.dbtools.plugin.api.di.annotations.Priority;
import oracle.dbtools.plugin.api.di.annotations.Provides;
import oracle.dbtools.plugin.api.logging.Log;
import oracle.dbtools.plugin.api.security.AuthenticationChallenge;

@Provides
@Priority(ring = 2, value = Integer.MAX_VALUE)
public class AuthenticationFilter extends HttpFilter implements Filter {

    @Inject
    public AuthenticationFilter(Log log, RoleBasedPrincipals principals, HttpRequests requests) {
        this.log = log;
        this.principals = principals;
        this.requests = requests;
    }

    @Override
    protected void
    doFilter(HttpServletRequest request, HttpServletResponse response, FilterChain chain) throws IOException, ServletException {

        // Authenticators are looked up in each request's own service scope at call time, not
        // injected once into the filter.
        Services requestScope = requestScope(request);
        Authenticators authenticators = authenticators(requestScope);
        authenticate(authenticators, request, response, chain);
    }

    private void
    authenticate(Authenticators authenticators, HttpServletRequest request, HttpServletResponse response, FilterChain chain) throws IOException, ServletException {

        // HttpBasicAuthentication answers the authenticators' callbacks from this request's
        // headers and data.
        CallbackHandler handler = new HttpBasicAuthentication(request);
        AuthenticationResult result = authenticators.authenticate(handler);
        if (result.isValid()) {
            RoleBasedPrincipal principal = principals.principal(result);
            // Only the rebuilt request carries the principal, so only the filters and servlets
            // after this point see it.
            HttpServletRequest authenticated = requests.modify(request).principal(principal).build();
            log.fine("authenticated request as: " + authenticated);
            chain.doFilter(authenticated, response);
        } else {
            log.fine("did not authenticate request");
            // the authenticator's challenge (e.g. of an invalid bearer token) goes with a 401 of this request
            final AuthenticationChallenge challenge = result.challenge();
            // A failed request still goes down the chain so public resources stay reachable. The
            // attribute is added only for a real challenge: null or NO_CHALLENGE forwards the
            // request unchanged.
            chain.doFilter(challenge == null || challenge == Challenges.NO_CHALLENGE ? request
                    : requests.modify(request).addAttribute(CHALLENGE_ATTR, challenge).build(), response);
        }
    }

    private Authenticators
    authenticators(Services scope) {

        return scope.acquire(Authenticators.class);
    }

    /** The request attribute holding the challenge of a failed authentication. */
    static final String CHALLENGE_ATTR = AuthenticationChallenge.class.getName();

    private final Log log;

    private final RoleBasedPrincipals principals;

    private final HttpRequests requests;
}
