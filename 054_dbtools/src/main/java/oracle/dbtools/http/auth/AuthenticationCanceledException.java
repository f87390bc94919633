package oracle.dbtools.http.auth;

import oracle.dbtools.raptor.utils.CancelExceptionType;

/**
 * Exception to flag a request to authenticate has been cancelled
 *
 */
public final class AuthenticationCanceledException extends AuthenticationFailedException implements CancelExceptionType {

	private static final long serialVersionUID = 1L;

	/**
	 * Always uses the fixed message "cancelled" and carries no status or details.
	 */
	public AuthenticationCanceledException() {
		super("cancelled");
	}

	/**
	 * @see oracle.dbtools.raptor.utils.CancelExceptionType#isCanceled()
	 */
	@Override
	public boolean isCanceled() {
		return true;
	}

}
