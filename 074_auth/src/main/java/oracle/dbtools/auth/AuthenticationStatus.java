package oracle.dbtools.auth;

/**
 * The outcome of an authentication.
 */
public enum AuthenticationStatus {
	/** The credentials were good. */
	VALID,
	/** The credentials were bad. */
	INVALID,
	/** The authenticator knows nothing of the credentials: another may. */
	UNKNOWN,
	/** Nobody need be authenticated. */
	PUBLIC,
	/** The party may not authenticate now (e.g. too many failed attempts). */
	NOT_AUTHORIZED
}
