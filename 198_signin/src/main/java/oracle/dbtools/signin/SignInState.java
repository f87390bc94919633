/*
 * Holds one request's sign-in context: the user ID, redirect target, CSRF value and status message
 * given to it, plus the shared cookie, message, redirect and session helpers. The servlets call it
 * for their response side effects. signInForm stores the state cookie when the form is shown,
 * sessionCreated and authenticationFailed end a POST with a redirect, and terminateSession clears
 * the session cookie on sign-out.
 */
package oracle.dbtools.signin;

import java.io.IOException;
import java.net.URLEncoder;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import oracle.dbtools.auth.sessions.SecurityToken;
import oracle.dbtools.common.util.MultiAssociativeArrays;
import oracle.dbtools.http.cookies.crypto.CryptoCookies;
import oracle.dbtools.http.cookies.messages.StatusMessage;
import oracle.dbtools.http.cookies.messages.StatusMessages;

/**
 * A context object capturing sign-on state.
 *
 */
class SignInState
{
    private final transient CryptoCookies cookies;
    private final String csrf;
    private final StatusMessage message;
    private final transient StatusMessages messages;
    private final String redirect;
    private final RedirectScope redirectScope;
    private final HttpServletRequest request;
    private final transient SignInSessionAuthenticator sessions;
    private final String userId;

    SignInState( /* servlet context argument */
                 RedirectScope redirectScope,
                 CryptoCookies cookies,
                 StatusMessages messages,
                 SignInSessionAuthenticator sessions,
                 /* request argument */
                 HttpServletRequest request,
                 /* local parameters */
                 String userId,
                 String redirect,
                 String csrf, StatusMessage message)
    {
        this.redirectScope = redirectScope;
        this.request = request;
        this.cookies = cookies;
        this.messages = messages;
        this.sessions = sessions;
        this.userId = userId;
        this.redirect = redirect;
        this.csrf = csrf;
        this.message = message;
    }

    /**
     * Stores the sign-in state cookie for the sign in form.
     *
     * @param response the response
     */
    public void signInForm(HttpServletResponse response)
    {
        // The state cookie keeps u only when a user ID is known, and always keeps c and r, which
        // are the CSRF value and the redirect target.
        MultiAssociativeArrays.Builder<String, String> state =
            MultiAssociativeArrays.builder();

        if (userId != null)
        {
            state.add("u", userId);
        }
        state.add("c", csrf);
        state.add("r", redirect);

        cookies.add(response, "__sign_on_status__", state.build());
    }

    void authenticationFailed(HttpServletResponse response) throws IOException
    {
        final StatusMessage msg =
            messages.message(StatusMessage.StatusType.ERROR,
                             SignInMessages.class, SignInMessages.INVALID_CREDENTIALS, new String[0]);
        msg.add(response, "__sign_on_msg__");

        // A failure goes back to the form with the original target in r, sent as a 302. The target
        // is URL-encoded in UTF-8 and its slashes are then restored, so /app/home?x=1 becomes
        // /app/home%3Fx%3D1.
        redirect(response, HttpServletResponse.SC_FOUND,
                 "sign-in/?r=" + URLEncoder.encode(redirect, "UTF-8").replace("%2F", "/"));
    }

    String csrf()
    {
        return csrf;
    }

    StatusMessage message()
    {
        return message;
    }

    String redirect()
    {
        return redirect;
    }

    void sessionCreated(HttpServletResponse response, SecurityToken firstPartyToken) throws IOException
    {
        // The failure message cookie is cleared and the session cookie added before the redirect
        // is issued, so both changes travel with that response. The redirect uses 303 so the
        // browser follows it with a GET.
        messages.clear(request, response, "__sign_on_msg__");

        sessions.sessionCreated(request, response, firstPartyToken); // <= will create session cookie

        redirect(response, HttpServletResponse.SC_SEE_OTHER, redirect);
    }

    void terminateSession(HttpServletRequest request,
                          HttpServletResponse response) throws IOException
    {
        sessions.sessionTerminated(request, response);
    }

    String userId()
    {
        return userId;
    }

    private void redirect(HttpServletResponse response, int statusCode, String path) throws IOException
    {
        redirectScope.redirect(request, response, statusCode, path);
    }

}
