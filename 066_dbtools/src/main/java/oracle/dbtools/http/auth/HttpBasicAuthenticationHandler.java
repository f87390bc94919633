/*
 * Chain link that answers name and password callbacks from the request's HTTP Basic Authorization
 * header, which it gets by asking its parent with a HeaderCallback. Any other callback goes on to
 * the parent. The header is read and decoded afresh for each of the two callbacks.
 */
package oracle.dbtools.http.auth;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.callback.NameCallback;
import javax.security.auth.callback.PasswordCallback;

import oracle.dbtools.auth.HeaderCallback;

/**
 * Answers the user name and password of a request's HTTP Basic credentials
 * ({@code Authorization: Basic base64(name:password)}); without them both stay unanswered (null).
 */
class HttpBasicAuthenticationHandler extends CallbackHandlerBase {
	HttpBasicAuthenticationHandler(final CallbackHandler parent) {
		super(parent);
	}

	@Override
	protected boolean handle(final Callback callback) {
		// Returns true even when no credentials were found, so the name stays null and the parent
		// is not asked for one.
		if (callback instanceof NameCallback) {
			final String[] credentials = credentials();
			if (credentials != null) {
				((NameCallback) callback).setName(credentials[0]);
			}
			return true;
		} else if (callback instanceof PasswordCallback) {
			final String[] credentials = credentials();
			if (credentials != null) {
				((PasswordCallback) callback).setPassword(credentials[1].toCharArray());
			}
			return true;
		}
		return false;
	}

	/**
	 * Returns null when the parent cannot answer the header, the header is absent, it does not
	 * start with the Basic prefix (compared ignoring case), the rest is not Base64, or the decoded
	 * text has no colon.
	 */
	private String[] credentials() {
		final HeaderCallback authorization = new HeaderCallback("Authorization");
		if (!callback(authorization) || authorization.getValue() == null
				|| !authorization.getValue().regionMatches(true, 0, BASIC, 0, BASIC.length())) {
			return null;
		}
		try {
			final String text = new String(Base64.getDecoder().decode(authorization.getValue().substring(BASIC.length()).trim()),
					StandardCharsets.UTF_8);
			// Splits at the first colon only, so a decoded "user:pa:ss" gives the name "user" and
			// the password "pa:ss".
			final int colon = text.indexOf(':');
			return colon == -1 ? null : new String[] { text.substring(0, colon), text.substring(colon + 1) };
		} catch (final IllegalArgumentException notBase64) {
			return null;
		}
	}

	private static final String BASIC = "Basic ";
}
