/*
 * Represents any failed authentication step and can carry a message, extra details, an HTTP status
 * line or a cause, each passed on to the protocol exception base. The cancel subclass overrides
 * isCanceled.
 */
package oracle.dbtools.raptor.cloud.auth;

import org.apache.http.StatusLine;

/** General Authentication failure */
public class AuthenticationFailedException extends CloudProtocolException {
    private static final long serialVersionUID = 1L;

    public AuthenticationFailedException(final String message) {
        super(message);
    }

    public AuthenticationFailedException(String message, String additionalDetails) {
        // The two-argument form sets the details type to "text".
        this(message, additionalDetails, "text");
    }

    public AuthenticationFailedException(String message, String additionalDetailsBody, String detailsType) {
        super(message, additionalDetailsBody, detailsType);
    }

    public AuthenticationFailedException(StatusLine status) {
        super(status);
    }

    public AuthenticationFailedException(Throwable cause) {
        super(cause);
    }

    /**
     * Answers false here; only the cancel subclass overrides this to answer true.
     */
    public boolean isCanceled() {
        return false;
    }

}
