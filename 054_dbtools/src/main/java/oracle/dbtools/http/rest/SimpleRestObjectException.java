/*
 * A CloudProtocolException for simple REST object calls, with the same message, details, status
 * and cause forms.
 */
package oracle.dbtools.http.rest;

import oracle.dbtools.http.CloudProtocolException;

import org.apache.http.StatusLine;

public class SimpleRestObjectException extends CloudProtocolException {

	/**
	 * Calls the protected no-argument super, so the message, status and details all stay null.
	 */
	public SimpleRestObjectException() {

	}

	public SimpleRestObjectException(String message) {
		super(message);
	}

	public SimpleRestObjectException(Throwable cause) {
		super(cause);
	}

	public SimpleRestObjectException(String message, String additionalDetails, String detailsType) {
		super(message, additionalDetails, detailsType);
	}

	public SimpleRestObjectException(StatusLine status) {
		super(status);
	}

}
