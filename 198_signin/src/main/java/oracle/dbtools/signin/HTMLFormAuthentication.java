/*
 * Fills JAAS callbacks from a single HTTP request. The name comes from the username parameter, the
 * password from the password parameter, and each header callback gets the header it names; an
 * AuthenticationScope enum callback is set to ALL. Any other callback is left unchanged.
 */
package oracle.dbtools.signin;

import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.callback.NameCallback;
import javax.security.auth.callback.PasswordCallback;
import javax.servlet.http.HttpServletRequest;

import oracle.dbtools.auth.AuthenticationScope;
import oracle.dbtools.auth.EnumCallback;
import oracle.dbtools.auth.HeaderCallback;

/**
 * The credentials of the sign-in form's post: the fields {@code username} and {@code password};
 * the request's headers are handed on as they are asked for.
 */
class HTMLFormAuthentication implements CallbackHandler
{
    private final HttpServletRequest request;

    HTMLFormAuthentication(HttpServletRequest request)
    {
        this.request = request;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void handle(Callback[] callbacks)
    {
        // Callbacks are filled in the order given. A callback of an unhandled type is skipped, and
        // no exception is thrown for it.
        for (Callback callback : callbacks)
        {
            if (callback instanceof NameCallback)
            {
                ((NameCallback)callback).setName(request.getParameter("username"));
            }
            else if (callback instanceof PasswordCallback)
            {
                // A missing password parameter leaves the callback's password unset rather than
                // setting an empty array; a missing username is passed on as null.
                String password = request.getParameter("password");
                if (password != null)
                {
                    ((PasswordCallback)callback).setPassword(password.toCharArray());
                }
            }
            else if (callback instanceof HeaderCallback)
            {
                HeaderCallback header = (HeaderCallback)callback;
                // A header the request lacks is set as null.
                header.setValue(request.getHeader(header.getName()));
            }
            else if (callback instanceof EnumCallback
                     && ((EnumCallback<?>)callback).type() == AuthenticationScope.class)
            {
                ((EnumCallback<AuthenticationScope>)callback).set(AuthenticationScope.ALL);
            }
            // an identity domain callback keeps its default: none
        }
    }
}
