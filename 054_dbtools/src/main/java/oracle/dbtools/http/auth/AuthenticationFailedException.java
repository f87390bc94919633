/*
 * Marks a failed authentication as a CloudProtocolException. It can carry a message, server detail
 * text, an HTTP status line or a cause. isCanceled separates it from
 * AuthenticationCanceledException.
 */
package oracle.dbtools.http.auth;

import oracle.dbtools.http.CloudProtocolException;

import org.apache.http.StatusLine;

/**
 * Signal authentication has failed.
 *
 */
public class AuthenticationFailedException extends CloudProtocolException {

	private static final long serialVersionUID = 1L;

	public AuthenticationFailedException(String message) {
		super(message);
	}

	public AuthenticationFailedException(String message, String additionalDetails) {
		// Without an explicit type, the details are labelled "text".
		this(message, additionalDetails, "text");
	}

	public AuthenticationFailedException(String message, String additionalDetails, String detailsType) {
		super(message, additionalDetails, detailsType);
	}

	public AuthenticationFailedException(StatusLine status) {
		super(status);
	}

	public AuthenticationFailedException(Throwable t) {
		super(t);
	}

	/**
	 * Only the cancelled subclass overrides this to return true.
	 */
	public boolean isCanceled() {
		return false;
	}
}
