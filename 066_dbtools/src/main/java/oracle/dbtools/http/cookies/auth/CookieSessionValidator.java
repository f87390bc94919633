/*
 * Resolves a first-party session from a named cookie, but only for requests whose Origin header is
 * absent or equal to the request's own origin. requiresValidation and validateRequest share the
 * same origin-then-cookie gate. validateRequest then asks Sessions to validate the cookie value as
 * a FIRST_PARTY token, and for form-data POSTs it also requires the csrf-token parameter to match
 * the session's token. A failed step yields null rather than an exception.
 */
package oracle.dbtools.http.cookies.auth;

import javax.servlet.http.HttpServletRequest;

import oracle.dbtools.auth.sessions.SecurityToken;
import oracle.dbtools.auth.sessions.Session;
import oracle.dbtools.auth.sessions.Sessions;
import oracle.dbtools.common.TranslatableMessage;
import oracle.dbtools.http.ContentType;
import oracle.dbtools.http.ContentTypes;
import oracle.dbtools.http.HttpMessages;
import oracle.dbtools.http.HttpMethod;
import oracle.dbtools.http.cookies.HttpCookie;
import oracle.dbtools.http.cookies.HttpCookies;
import oracle.dbtools.http.errors.BadRequestException;
import oracle.dbtools.http.errors.Reason;
import oracle.dbtools.http.servlet.UriRequest;

class CookieSessionValidator {

    private final String                 cookieName;
    private final HttpCookies            cookies;
    private final Sessions               sessions;

    public CookieSessionValidator(String                 cookieName,
                                  HttpCookies             cookies,
                                  Sessions               sessions) {
        this.cookieName = cookieName;
        this.cookies    = cookies;
        this.sessions   = sessions;
    }

    String cookieName() {
        return cookieName;
    }

    HttpCookies cookies() {
        return cookies;
    }

    /**
     * Returns true only when the origin check passes and the named cookie exists; the cookie's
     * token is not checked here.
     */
    boolean requiresValidation(HttpServletRequest request) {
        boolean checkCookie = checkOrigin(request);
        if (checkCookie) {
            HttpCookie cookie = cookies.cookie(request, cookieName);
            if(cookie != null) {
                return true;
            }
        }

        return false;
    }

    Session validateRequest(HttpServletRequest request) throws BadRequestException {
        boolean checkCookie = checkOrigin(request);
        if (checkCookie) {
            HttpCookie cookie = cookies.cookie(request, cookieName);
            if(cookie != null) {
                String accessToken = cookie.value();
                Session session = sessions.validate(SecurityToken.Kind.FIRST_PARTY, accessToken);
                if (session != null) {
                    if (!validateCSRFToken(session.csrfToken(),request)) {
                        return null;
                    }
                    return session;
                }
            }
        }

        return null;
    }

    /**
     * A missing Origin header passes. Only a present header that differs by exact string
     * comparison fails, so a difference in letter case alone also fails.
     */
    private boolean checkOrigin(HttpServletRequest req) {
        String origin = req.getHeader("Origin");
        String requestOrigin = requestOrigin(req);
        if (origin != null && !requestOrigin.equals(origin)) {
            return false;
        }
        return true;
    }

    private boolean isFormData(HttpServletRequest request) {
        ContentType requestContentType = requestContentType(request);

        return requestContentType != null && requestContentType.matches(ContentTypes.FORM_DATA); // its parameters (charset) aside
    }

    private ContentType requestContentType(HttpServletRequest request) {
        return ContentType.contentType(request.getContentType());
    }

    private String requestOrigin(HttpServletRequest req) {
        String     requestOrigin = UriRequest.uriRequest(req).getOrigin();
        return requestOrigin;
    }


    /**
     * Any request that is not a POST, or is a POST without form content, passes whatever
     * parameters it carries.
     */
    private boolean validateCSRFToken(String expectedCSRFToken, HttpServletRequest request) {

        // only form POSTs must carry the CSRF token as a request parameter
        if (HttpMethod.POST.equals(request.getMethod()) && isFormData(request)) {
            String actualCSRFToken = request.getParameter("csrf-token");
            // A missing parameter is null and so fails against the session's token.
            return expectedCSRFToken.equals(actualCSRFToken);
        }

        return true;
    }

    private static final Reason INVALID_CSRF_TOKEN = Reason.reason("csrf-token",
        new TranslatableMessage(HttpMessages.class,
            "CSRFTokenError",
            "",
            new Object[]{"csrf-token"}));
}
