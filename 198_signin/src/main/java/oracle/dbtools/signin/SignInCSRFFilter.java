package oracle.dbtools.signin;

import javax.inject.Inject;
import javax.servlet.Filter;

import oracle.dbtools.http.cookies.HttpCookies;
import oracle.dbtools.http.cookies.auth.CookieSessionCSRFFilter;
import oracle.dbtools.http.servlet.HttpRequests;
import oracle.dbtools.plugin.api.di.annotations.Priority;
import oracle.dbtools.plugin.api.di.annotations.Provides;

/**
 * Gives the handlers of a request made in a sign-in session the session's CSRF token (the request
 * attribute {@code CrossSiteRequestForgery.CSRF_TOKEN_ATTRIBUTE}), e.g. for the forms they answer.
 */
@Provides(Filter.class)
@Priority(ring = 2)
class SignInCSRFFilter extends CookieSessionCSRFFilter {
    @Inject
    SignInCSRFFilter(HttpCookies cookies, HttpRequests requests) {
        super(cookies, "__ords_sid__", requests);
    }
}
