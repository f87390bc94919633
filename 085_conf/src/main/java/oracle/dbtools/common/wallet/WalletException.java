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
}
