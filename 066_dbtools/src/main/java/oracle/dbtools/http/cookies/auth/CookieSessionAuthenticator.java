/*
 * Turns a request into an authentication result: it asks the callback handler for the servlet
 * request, lets the validator decide whether the request needs checking and which session it
 * belongs to, and returns that session's result. Each failure along the way yields an unknown
 * result rather than an exception.
 */
package oracle.dbtools.http.cookies.auth;

import java.io.IOException;

import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.callback.UnsupportedCallbackException;
import javax.servlet.http.HttpServletRequest;

import oracle.dbtools.auth.AuthenticationResult;
import oracle.dbtools.auth.Authenticator;
import oracle.dbtools.auth.HttpServletRequestCallback;
import oracle.dbtools.auth.sessions.Session;
import oracle.dbtools.auth.sessions.Sessions;
import oracle.dbtools.http.cookies.HttpCookies;
import oracle.dbtools.plugin.api.logging.Log;

/**
 * Authenticates a request by the first-party session token its session cookie carries, as
 * {@link CookieSessionValidator} checks it (a form post must repeat the session's CSRF token).
 */
public abstract class CookieSessionAuthenticator implements Authenticator {
	protected CookieSessionAuthenticator(final Log log, final Sessions sessions, final HttpCookies cookies) {
		this.log = log;
		// The cookie name is fixed here; subclasses read it and the cookie helper back through
		// cookieName() and cookies().
		this.validator = new CookieSessionValidator(COOKIE_NAME, cookies, sessions);
	}

	@Override
	public AuthenticationResult authenticate(final CallbackHandler callbackHandler) {
		final HttpServletRequestCallback request = new HttpServletRequestCallback();
		try {
			callbackHandler.handle(new Callback[] { request });
		} catch (final IOException | UnsupportedCallbackException e) {
			return AuthenticationResult.unknown();
		}
		final HttpServletRequest http = request.getRequest();
		// A handler that did not answer the callback leaves the request null.
		if (http == null || !validator.requiresValidation(http)) {
			return AuthenticationResult.unknown();
		}
		final Session session = validator.validateRequest(http);
		// Null when the validator finds no valid session for the request.
		if (session == null) {
			return AuthenticationResult.unknown();
		}
		log.fine("authenticated by the session cookie " + cookieName());
		return session.result();
	}

	protected HttpCookies cookies() {
		return validator.cookies();
	}

	protected String cookieName() {
		return validator.cookieName();
	}

	private static final String COOKIE_NAME = "__ords_sid__";
	private final Log log;
	private final CookieSessionValidator validator;
}
