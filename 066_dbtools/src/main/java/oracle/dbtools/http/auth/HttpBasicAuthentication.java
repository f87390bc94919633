/*
 * Callback handler that answers from the request's own handlers under the ALL scope, wrapped by
 * basic-authentication handling.
 */
package oracle.dbtools.http.auth;

import javax.servlet.http.HttpServletRequest;

import oracle.dbtools.auth.AuthenticationScope;

class HttpBasicAuthentication extends CallbackHandlers {

    HttpBasicAuthentication(HttpServletRequest request) {
        super(new HttpBasicAuthenticationHandler(new AuthenticationScopeHandler(AuthenticationScope.ALL, handlers(request))));
    }
}
