package oracle.dbtools.auth.sessions;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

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
	public Sessions() {
	}

	public SecurityToken create(final SecurityToken.Kind kind, final IdentityDomain domain,
			final AuthenticationResult result) {
		if (result == null || !result.isValid()) {
			return null;
		}
		final Token token = new Token(kind, Identifiers.randomIdentifier() + Identifiers.randomIdentifier(),
				System.currentTimeMillis(), LIFETIME);
		SESSIONS.put(token.text, new SessionImpl(token, domain, result, Identifiers.randomIdentifier()));
		return token;
	}

	/** @return the session of the token's text, or null if there is none or it has expired */
	public Session validate(final SecurityToken.Kind kind, final String token) {
		final SessionImpl session = token == null ? null : SESSIONS.get(token);
		if (session == null || session.token.kind != kind) {
			return null;
		}
		if (System.currentTimeMillis() > session.token.created + session.token.duration * 1000) {
			SESSIONS.remove(token);
			return null;
		}
		return session;
	}

	private static final class Token implements SecurityToken {
		Token(final Kind kind, final String text, final long created, final long duration) {
			this.kind = kind;
			this.text = text;
			this.created = created;
			this.duration = duration;
		}

		@Override
		public Kind kind() {
			return kind;
		}

		@Override
		public long created() {
			return created;
		}

		@Override
		public long duration() {
			return duration;
		}

		@Override
		public String toString() {
			return text;
		}

		private final Kind kind;
		private final String text;
		private final long created;
		private final long duration;
	}

	private static final class SessionImpl implements Session {
		SessionImpl(final Token token, final IdentityDomain domain, final AuthenticationResult result, final String csrf) {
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

		private final Token token;
		private final IdentityDomain domain;
		private final AuthenticationResult result;
		private final String csrf;
	}

	private static final long LIFETIME = 3600L;
	private static final Map<String, SessionImpl> SESSIONS = new ConcurrentHashMap<>();
}
