/*
 * Signals that the user dismissed the credentials dialog; isCanceled answers true, so callers can
 * tell a cancel from a real failure.
 */
package oracle.dbtools.raptor.cloud.auth;

/**
 * Authentication was canceled
 */
public final class AuthenticationCanceledException extends AuthenticationFailedException {
    private static final long serialVersionUID = 1L;

    public AuthenticationCanceledException() {
        super("cancelled");
    }

    @Override
    public boolean isCanceled() {
        return true;
    }
}
