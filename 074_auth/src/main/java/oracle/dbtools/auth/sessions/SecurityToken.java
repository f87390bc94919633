package oracle.dbtools.auth.sessions;

/**
 * A token issued for an authenticated party; its text (its {@link #toString()}) is what is handed
 * to the client, e.g. as the value of a session cookie.
 */
public interface SecurityToken {
	enum Kind {
		FIRST_PARTY, THIRD_PARTY, REFRESH
	}

	Kind kind();

	/** @return when the token was made, in milliseconds */
	long created();

	/** @return how long the token lasts, in seconds */
	long duration();
}
