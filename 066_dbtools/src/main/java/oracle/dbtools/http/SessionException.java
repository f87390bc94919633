package oracle.dbtools.http;

/**
 * A session with a web service could not be made, or a request in it could not be sent.
 */
public class SessionException extends Exception {
	private static final long serialVersionUID = 1L;

	public SessionException(final String message) {
		super(message);
	}

	public SessionException(final String message, final Throwable cause) {
		super(message, cause);
	}
}
