package oracle.dbtools.http.cookies.auth;

import java.io.IOException;

import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.callback.UnsupportedCallbackException;

import oracle.dbtools.auth.AuthenticationResult;
import oracle.dbtools.auth.Authenticator;
import oracle.dbtools.auth.HeaderCallback;
import oracle.dbtools.auth.sessions.SecurityToken;
import oracle.dbtools.auth.sessions.Session;
import oracle.dbtools.auth.sessions.Sessions;
import oracle.dbtools.http.cookies.HttpCookies;
import oracle.dbtools.plugin.api.logging.Log;

/**
 * Authenticates a request by the first-party session token its session cookie carries.
 */
public abstract class CookieSessionAuthenticator implements Authenticator {
	protected CookieSessionAuthenticator(final Log log, final Sessions sessions, final HttpCookies cookies) {
		this.log = log;
		this.sessions = sessions;
		this.cookies = cookies;
	}

	@Override
	public AuthenticationResult authenticate(final CallbackHandler callbackHandler) {
		final HeaderCallback header = new HeaderCallback("Cookie");
		try {
			callbackHandler.handle(new Callback[] { header });
		} catch (final IOException | UnsupportedCallbackException e) {
			return AuthenticationResult.unknown();
		}
		final String token = token(header.getValue());
		final Session session = sessions.validate(SecurityToken.Kind.FIRST_PARTY, token);
		if (session == null) {
			return AuthenticationResult.unknown();
		}
		log.fine("authenticated by the session cookie " + cookieName());
		return session.result();
	}

	protected HttpCookies cookies() {
		return cookies;
	}

	protected String cookieName() {
		return COOKIE_NAME;
	}

	private String token(final String header) {
		if (header != null) {
			for (final String pair : header.split(";")) {
				final int eq = pair.indexOf('=');
				if (eq > 0 && pair.substring(0, eq).trim().equals(cookieName())) {
					return pair.substring(eq + 1).trim();
				}
			}
		}
		return null;
	}

	private static final String COOKIE_NAME = "__ords_sid__";
	private final HttpCookies cookies;
	private final Log log;
	private final Sessions sessions;
}
