/*
 * Looks for a valid cookie-backed session on each request and, when that session has a CSRF token,
 * passes a copy of the request carrying the token as the "__csrf_token__" attribute down the
 * chain. Sessions is acquired from the request-scoped services, and a new CookieSessionValidator
 * is built for each request around it. The chain is always continued, whether a session was found
 * or not.
 */
package oracle.dbtools.http.cookies.auth;

import java.io.IOException;

import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import oracle.dbtools.auth.sessions.Session;
import oracle.dbtools.auth.sessions.Sessions;
import oracle.dbtools.common.di.MissingDependencyException;
import oracle.dbtools.common.di.Services;
import oracle.dbtools.http.cookies.HttpCookies;
import oracle.dbtools.http.filters.HttpFilter;
import oracle.dbtools.http.servlet.HttpRequests;

public abstract class CookieSessionCSRFFilter extends HttpFilter {
    private final String               cookieName;
    private final HttpCookies          cookies;
    private final HttpRequests        requests;

    protected CookieSessionCSRFFilter(HttpCookies cookies,
                                      String cookieName,
                                      HttpRequests requests) {
        this.requests   = requests;
        this.cookies    = cookies;
        this.cookieName = cookieName;
    }

    @Override
    protected void doFilter(HttpServletRequest    request,
                            HttpServletResponse  response,
                            FilterChain             chain) throws IOException, ServletException {
        Services            requestScope  = requestScope(request);
        try {
            Sessions                sessions  = requestScope.acquire(Sessions.class);
            // The validator is built per request because the Sessions instance comes from the
            // request scope.
            CookieSessionValidator validator = new CookieSessionValidator(cookieName, cookies, sessions);
            // The result is null when the Origin differs from the request's own origin, the cookie
            // is absent, the token does not resolve to a session, or a form POST's csrf-token
            // parameter does not match.
            Session                  session = validator.validateRequest(request);

            // expose the session's CSRF token to downstream handlers as a request attribute
            if (session != null && session.csrfToken() != null) {
                HttpServletRequest withCSRFTokenAttribute = requests.modify(request)
                    .addAttribute("__csrf_token__", session.csrfToken())
                    .build();
                chain.doFilter(withCSRFTokenAttribute, response);
            } else {
                chain.doFilter(request, response);
            }
        } catch (MissingDependencyException e) {
            chain.doFilter(request, response);
        }
    }
}
