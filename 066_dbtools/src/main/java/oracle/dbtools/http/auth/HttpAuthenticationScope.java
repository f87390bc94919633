/*
 * Decides a request's authentication scope from its _auth_ parameter. checkAuthenticationScope
 * must run first. For _auth_=force it rebuilds the request with IGNORE_SESSIONS stored as an
 * attribute and the Authorization and Cookie headers removed; any other value, or none, leaves the
 * request unchanged. authenticationScope then returns the default scope when that attribute is
 * absent. Otherwise it derives the scope again from the parameter.
 */
package oracle.dbtools.http.auth;

import javax.servlet.http.HttpServletRequest;

import oracle.dbtools.auth.AuthenticationScope;
import oracle.dbtools.http.HttpHeader;
import oracle.dbtools.http.servlet.HttpRequests;
import oracle.dbtools.http.servlet.HttpServletRequestBuilder;

class HttpAuthenticationScope {

    HttpAuthenticationScope(final AuthenticationScope defaultScope) {
        this.defaultScope = defaultScope;
    }

    AuthenticationScope
    authenticationScope(final HttpServletRequest request) {
        final AuthenticationScope authScope = (AuthenticationScope)request.getAttribute(AUTH_SCOPE_ATTR);
        if (authScope == null) {
            return defaultScope;
        }
        final String forceAuth = request.getParameter("_auth_");
        return authenticationScope(forceAuth);
    }

    HttpServletRequest
    checkAuthenticationScope(final HttpRequests requests, HttpServletRequest request) {
        final String forceAuth = request.getParameter(FORCE_AUTH);
        if (forceAuth != null) {
            final AuthenticationScope authenticationScope = authenticationScope(forceAuth);
            if (AuthenticationScope.IGNORE_SESSIONS == authenticationScope) {
                HttpServletRequestBuilder modified = requests.modify(request);
                modified.addAttribute(AUTH_SCOPE_ATTR, authenticationScope);
                // Without these headers, session cookies and sent credentials cannot authenticate
                // the rebuilt request.
                modified.removeHeaders(HttpHeader.AUTHORIZATION, HttpHeader.COOKIE);
                request = modified.build();
            }
        }
        return request;
    }

    private AuthenticationScope
    authenticationScope(final String forceAuth) {
        // Only the exact, case-sensitive string force selects IGNORE_SESSIONS; null, empty or
        // values such as FORCE give ALL.
        if ("force".equals(forceAuth)) {
            return AuthenticationScope.IGNORE_SESSIONS;
        } else {
            return AuthenticationScope.ALL;
        }
    }

    private final AuthenticationScope defaultScope;

    private static final String AUTH_SCOPE_ATTR = AuthenticationScope.class.getName();

    private static final String FORCE_AUTH = "_auth_";
}
