/*
 * Handles the POST of the sign-in form. It builds a form-based callback handler from the request
 * and passes it to the injected authenticators. On a valid result it asks the same handler for the
 * identity domain, has the sessions service issue a first-party token for that domain and result,
 * and gives the token to the request's SignInState, which sets up the response. An invalid result
 * goes to SignInState as a failure instead. Once a token is issued, the servlet session is dropped
 * even if handing the token over throws.
 */
package oracle.dbtools.signin;

import java.io.IOException;

import javax.inject.Inject;
import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.callback.UnsupportedCallbackException;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import oracle.dbtools.auth.AuthenticationResult;
import oracle.dbtools.auth.Authenticators;
import oracle.dbtools.auth.domain.IdentityDomain;
import oracle.dbtools.auth.domain.IdentityDomainCallback;
import oracle.dbtools.auth.sessions.SecurityToken;
import oracle.dbtools.auth.sessions.Sessions;
import oracle.dbtools.plugin.api.di.annotations.Provides;
import oracle.dbtools.plugin.api.http.annotations.Dispatches;
import oracle.dbtools.plugin.api.http.annotations.PathTemplate;

/**
 * Accept a sign on form post and authenticate the
 * credentials. If successful this results in session
 * being created for the principal.
 *
 */
@Provides
@Dispatches(@PathTemplate("/sign-in/check"))
public class SignInCheck extends HttpServlet
{
    private final Authenticators authenticators;
    private final SignInFlow flow;
    private final Sessions sessions;
    
    private static final long serialVersionUID = 5272834519251220628L;

    @Inject
    SignInCheck(Authenticators auth, Sessions sessions, SignInFlow flow)
    {
        this.authenticators = auth; 
        this.sessions = sessions;
        this.flow = flow;
    } 

    @Override
    protected void doPost(HttpServletRequest req, HttpServletResponse resp)
        throws ServletException, IOException
    {

        // State is fetched before authentication so that both the success branch and the failure
        // branch can respond through it.
        SignInState state = flow.state(req);
        CallbackHandler handler = new HTMLFormAuthentication(req);
        AuthenticationResult result = authenticators.authenticate(handler);
        
        if (result.isValid())
        {
            // authentication okay, extract the domain from the callback
            IdentityDomainCallback callback = new IdentityDomainCallback();
            try
            {
                // The handler that supplied the credentials is asked again, this time only for the
                // identity domain. An UnsupportedCallbackException is rethrown as an unchecked
                // IllegalStateException.
                handler.handle(new Callback[] { callback });
            }
            catch (UnsupportedCallbackException e)
            {
                // this shouldn't happen
                throw new IllegalStateException(e);
            }
            IdentityDomain identityDomain = callback.getIdentityDomain();
            SecurityToken firstPartyToken = sessions.
                create(SecurityToken.Kind.FIRST_PARTY, identityDomain, result);

            // A valid result must yield a token, so a null token is treated as a broken invariant
            // and aborts the request.
            if (firstPartyToken == null)
            {
                // no session for a valid authentication result
                throw new IllegalStateException();
            }
            try
            {
                state.sessionCreated(resp, firstPartyToken);
            }
            finally
            {
                // explicitly kill the servlet session once
                // the sign-in session has been issued.

                invalidateSession(req);
            }
        }
        else
        {
            state.authenticationFailed(resp);
        }
    }

    /**
     * Terminate the servlet session associated with
     * this request.
     *
     * @param req the request
     */
    private void invalidateSession(HttpServletRequest req)
    {
        // getSession(false) only looks up an existing session, so no new session is created just
        // to be invalidated.
        HttpSession session = req.getSession(false);
        if (session != null)
        {
            session.invalidate();
        }
    }
}
