package oracle.dbtools.common.wallet;

import java.io.IOException;

/**
 * A wallet could not be read.
 */
public class WalletException extends IOException {
	private static final long serialVersionUID = 1L;

	public WalletException(final String message) {
		super(message);
	}

	public WalletException(final String message, final Throwable cause) {
		super(message, cause);
	}

	/** The wallet failure of the given cause (itself when it is one). */
	public static WalletException from(final Exception e) {
		return e instanceof WalletException ? (WalletException) e : new WalletException(e.getMessage(), e);
	}
}
