package oracle.dbtools.signin;

import java.net.URI;
import java.net.URISyntaxException;

import javax.inject.Inject;
import javax.servlet.http.HttpServletRequest;

import oracle.dbtools.common.TranslatableMessage;
import oracle.dbtools.common.util.Identifiers;
import oracle.dbtools.common.util.MultiAssociativeArray;
import oracle.dbtools.http.cookies.crypto.CryptoCookies;
import oracle.dbtools.http.cookies.messages.StatusMessages;
import oracle.dbtools.http.errors.BadRequestException;
import oracle.dbtools.http.errors.Reason;
import oracle.dbtools.plugin.api.di.annotations.Provides;

/**
 * The state of a sign-in: on the form's page, a new CSRF token and the page to return to (the
 * request's {@code r}, else the one kept); on the form's post, the state cookie the page set, whose
 * CSRF token the post's {@code csrf} field must repeat.
 */
@Provides
class SignInFlow
{
    private final CryptoCookies cookies;
    private final StatusMessages messages;
    private final RedirectScope redirectScope;
    private final SignInSessionAuthenticator sessions;

    @Inject
    SignInFlow(CryptoCookies cookies, StatusMessages messages, SignInSessionAuthenticator sessions,
               RedirectScope redirectScope)
    {
        this.cookies = cookies;
        this.messages = messages;
        this.sessions = sessions;
        this.redirectScope = redirectScope;
    }

    SignInState state(HttpServletRequest request)
    {
        MultiAssociativeArray<String, String> kept = cookies.get(request, STATE_COOKIE);
        String userId;
        String redirect;
        String csrf;
        if ("POST".equals(request.getMethod()))
        {
            if (kept == null)
            {
                throw new BadRequestException(reason(SignInMessages.MISSING_STATE_COOKIE));
            }
            csrf = kept.get("c");
            if (csrf == null || !csrf.equals(request.getParameter("csrf")))
            {
                throw new BadRequestException(reason(SignInMessages.INVALID_CSRF_TOKEN));
            }
            userId = request.getParameter("username");
            redirect = kept.get("r");
        }
        else
        {
            userId = kept == null ? null : kept.get("u");
            redirect = validateRedirect(request, request.getParameter("r"));
            if (redirect == null && kept != null)
            {
                redirect = kept.get("r");
            }
            csrf = Identifiers.randomIdentifier();
        }
        return new SignInState(redirectScope, cookies, messages, sessions, request, userId,
                               redirect == null ? "" : redirect, csrf, messages.message(request, MESSAGE_COOKIE));
    }

    /**
     * @return the path to return to, if it is a path within the application (relative to its
     *         context root), else null
     */
    String validateRedirect(HttpServletRequest request, String redirect)
    {
        if (redirect == null || redirect.isEmpty() || redirect.startsWith("/") || redirect.startsWith("\\"))
        {
            return null;
        }
        try
        {
            URI uri = new URI(redirect);
            return uri.getScheme() == null && uri.getAuthority() == null ? redirect : null;
        }
        catch (URISyntaxException e)
        {
            return null;
        }
    }

    private static Reason reason(String key)
    {
        return Reason.reason("sign-in", new TranslatableMessage(SignInMessages.class, key, key));
    }

    private static final String MESSAGE_COOKIE = "__sign_on_msg__";
    private static final String STATE_COOKIE = "__sign_on_status__";
}
