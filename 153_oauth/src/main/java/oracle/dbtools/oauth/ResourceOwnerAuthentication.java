/*
 * Answers the callbacks an authenticator sends, all from one HTTP request. The name and password
 * come from the username and password form parameters, and a header callback gets the header it
 * names. An AuthenticationScope enum callback is always answered ALL. Callbacks of any other kind
 * are left unanswered, without an error.
 */
package oracle.dbtools.oauth;

import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.callback.NameCallback;
import javax.security.auth.callback.PasswordCallback;
import javax.servlet.http.HttpServletRequest;

import oracle.dbtools.auth.AuthenticationScope;
import oracle.dbtools.auth.EnumCallback;
import oracle.dbtools.auth.HeaderCallback;

/**
 * The credentials of a resource owner as a token request's form gives them ({@code username},
 * {@code password}) for the authenticators; the request's headers as it has them.
 */
class ResourceOwnerAuthentication implements CallbackHandler {
    ResourceOwnerAuthentication(HttpServletRequest request) {
        this.request = request;
    }

    /**
     * The unchecked cast to EnumCallback<AuthenticationScope> is guarded by the type() check in
     * the same condition.
     */
    @Override
    @SuppressWarnings("unchecked")
    public void handle(Callback[] callbacks) {
        for (Callback callback : callbacks) {
            if (callback instanceof NameCallback) {
                ((NameCallback) callback).setName(request.getParameter("username"));
            } else if (callback instanceof PasswordCallback) {
                // A missing parameter gives a null password rather than an empty array, so an
                // authenticator can tell an absent password from an empty one.
                final String password = request.getParameter("password");
                ((PasswordCallback) callback).setPassword(password == null ? null : password.toCharArray());
            } else if (callback instanceof HeaderCallback) {
                ((HeaderCallback) callback).setValue(request.getHeader(((HeaderCallback) callback).getName()));
            } else if (callback instanceof EnumCallback && ((EnumCallback<?>) callback).type() == AuthenticationScope.class) {
                ((EnumCallback<AuthenticationScope>) callback).set(AuthenticationScope.ALL);
            }
        }
    }

    private final HttpServletRequest request;
}
