package oracle.dbtools.conf.wallets;

import java.nio.file.Files;
import java.nio.file.Path;

import oracle.dbtools.common.wallet.Wallet;
import oracle.dbtools.common.wallet.WalletException;
import oracle.dbtools.plugin.api.di.annotations.Provides;

/**
 * Reads the wallet kept beside a configuration ({@code cwallet.sso} in its folder).
 */
@Provides
public class Wallets {
	/**
	 * @return the wallet of the folder, or null when the folder holds none
	 * @throws WalletException when the wallet cannot be read (see {@link Wallet})
	 */
	public Wallet read(final Path folder) throws WalletException {
		if (!Files.exists(folder.resolve(WALLET_FILE))) {
			return null;
		}
		return Wallet.read(folder);
	}

	private static final String WALLET_FILE = "cwallet.sso";
}
