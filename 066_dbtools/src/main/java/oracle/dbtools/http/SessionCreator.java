package oracle.dbtools.http;

import oracle.dbtools.jdbc.util.JDBCClient;

/**
 * Makes sessions whose requests go through one client.
 */
public class SessionCreator {
	private SessionCreator(final JDBCClient client) {
		this.client = client;
	}

	public static SessionCreator createSessionCreator(final JDBCClient client) {
		return new SessionCreator(client);
	}

	/**
	 * @throws SessionException when the session's root is no http or https address
	 */
	public Session createSession(final SessionInfo info) throws SessionException {
		final String scheme = info.getRoot().getScheme();
		if (!"http".equalsIgnoreCase(scheme) && !"https".equalsIgnoreCase(scheme)) {
			throw new SessionException("Not an http or https address: " + info.getRoot());
		}
		return new Session(info, client);
	}

	private final JDBCClient client;
}
