package oracle.dbtools.common.wallet;

import java.net.URI;
import java.nio.file.Path;

/**
 * The secrets of a configuration, kept in a wallet file ({@code cwallet.sso}) beside it. The
 * wallet file format belongs to the database vendor's security library, which this build does not
 * have, so a wallet cannot be read here: reading one fails and the configuration goes on without it.
 */
public final class Wallet {
	private Wallet() {
	}

	/**
	 * @return the user name and password, joined by ':', kept for the server of uri, or null
	 */
	public char[] getBasicCredentials(final URI uri) throws WalletException {
		return null;
	}

	public static Wallet read(final Path folder) throws WalletException {
		throw new WalletException("Cannot read the wallet in: " + folder + ": the wallet format is not supported");
	}
}
