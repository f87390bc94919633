/*
 * Extends the cookie session authenticator with the sign-in flow's two hooks: writing a cookie
 * that carries a newly issued first-party token, and clearing a session cookie on sign-out. It is
 * registered both as an Authenticator and under its own type, which is the type SignInState holds.
 */
package oracle.dbtools.signin;

import javax.inject.Inject;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import oracle.dbtools.auth.Authenticator;
import oracle.dbtools.auth.sessions.SecurityToken;
import oracle.dbtools.auth.sessions.Sessions;
import oracle.dbtools.http.cookies.HttpCookies;
import oracle.dbtools.http.cookies.HttpResponseCookie;
import oracle.dbtools.http.cookies.auth.CookieSessionAuthenticator;
import oracle.dbtools.plugin.api.di.annotations.Provides;
import oracle.dbtools.plugin.api.logging.Log;

/**
 * An implementation of the <tt>Authenticator</tt>
 * service which peforms the 1st party sign in based on
 * the presence of a cookie.
 */
@Provides({ Authenticator.class, SignInSessionAuthenticator.class })
class SignInSessionAuthenticator
    extends CookieSessionAuthenticator implements Authenticator
{
    static final String COOKIE_NAME = "__signin_sid__";

    @Inject 
    SignInSessionAuthenticator(Log log, Sessions sessions, HttpCookies cookies)
    {
        super(log, sessions, cookies);
    }

    void sessionCreated(HttpServletRequest request,
                        HttpServletResponse response, SecurityToken firstPartyToken) 
    {
        // The cookie value is the token's string form. The cookie is built for this request under
        // the name returned by the base class's cookieName().
        HttpResponseCookie cookie = cookies().cookie(cookieName()).forRequest(request).
                value(firstPartyToken.toString()).build();
        cookie.add(response);
    }

    void sessionTerminated(HttpServletRequest request, HttpServletResponse response)
    {
        cookies().clear(request, response, "__ords_sid__");
    }
}
