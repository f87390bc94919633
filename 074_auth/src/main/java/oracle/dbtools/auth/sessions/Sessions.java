/*
 * Keeps sessions in one static map keyed by token text, shared by every instance in the process.
 * create() issues a token of the requested kind for a valid authentication result and records it
 * with the domain and a fresh CSRF token. validate() finds the session again from the text a
 * client sends back. Expiry is checked lazily: create() sweeps out expired entries, and validate()
 * drops the one it finds expired.
 */
package oracle.dbtools.auth.sessions;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.inject.Inject;

import oracle.dbtools.auth.AuthenticationResult;
import oracle.dbtools.auth.domain.IdentityDomain;
import oracle.dbtools.common.util.Identifiers;
import oracle.dbtools.plugin.api.di.annotations.Provides;

/**
 * The sessions of the server's process: a token is a random identifier issued for a valid
 * authentication result, and stands for it until its lifetime ends.
 */
@Provides
public class Sessions {
	@Inject
	public Sessions(final SecurityTokens tokens) {
		this.tokens = tokens;
	}

	public SecurityToken create(final SecurityToken.Kind kind, final IdentityDomain domain,
			final AuthenticationResult result) {
		// A missing or invalid result gets no token and no session, so callers must handle a null
		// return.
		if (result == null || !result.isValid()) {
			return null;
		}
		final SecurityToken token = tokens.tokens().token(kind);
		final long now = System.currentTimeMillis();
		// created is in milliseconds and duration in seconds, hence the factor of 1000. For
		// example, a token created at 10000 with duration 60 expires once now passes 70000.
		SESSIONS.values().removeIf(s -> now > s.token.created() + s.token.duration() * 1000);
		// A token whose text is already a key replaces the session stored under it.
		SESSIONS.put(token.toString(), new SessionImpl(token, domain, result, Identifiers.randomIdentifier()));
		return token;
	}

	/** @return the session of the token's text, or null if there is none or it has expired */
	public Session validate(final SecurityToken.Kind kind, final String token) {
		final SessionImpl session = token == null ? null : SESSIONS.get(token);
		// A token of another kind is refused but left in the map.
		if (session == null || session.token.kind() != kind) {
			return null;
		}
		if (System.currentTimeMillis() > session.token.created() + session.token.duration() * 1000) {
			SESSIONS.remove(token);
			return null;
		}
		return session;
	}

	private static final class SessionImpl implements Session {
		SessionImpl(final SecurityToken token, final IdentityDomain domain, final AuthenticationResult result, final String csrf) {
			this.token = token;
			this.domain = domain;
			this.result = result;
			this.csrf = csrf;
		}

		@Override
		public SecurityToken token() {
			return token;
		}

		@Override
		public IdentityDomain identityDomain() {
			return domain;
		}

		@Override
		public AuthenticationResult result() {
			return result;
		}

		@Override
		public String csrfToken() {
			return csrf;
		}

		private final SecurityToken token;
		private final IdentityDomain domain;
		private final AuthenticationResult result;
		private final String csrf;
	}

	private final SecurityTokens tokens;
	private static final Map<String, SessionImpl> SESSIONS = new ConcurrentHashMap<>();
}
