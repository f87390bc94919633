package oracle.dbtools.jdbc.pools.local;

import oracle.dbtools.common.wallet.Wallet;
import oracle.dbtools.conf.ConfigurationMap;
import oracle.dbtools.plugin.api.conf.Configuration;

/**
 * The settings of a local pool (its {@code pool.xml} over the global settings), with the wallet of
 * its folder, if any.
 */
class LocalPoolConfiguration implements Configuration {
	LocalPoolConfiguration(final ConfigurationMap settings, final Wallet wallet) {
		this.settings = settings;
		this.wallet = wallet;
	}

	@Override
	public String get(final String name) {
		return settings.get(name);
	}

	@Override
	public String getPassword(final String name) {
		return settings.getPassword(name);
	}

	@Override
	public Iterable<String> propertyNames() {
		return settings.propertyNames();
	}

	Wallet wallet() {
		return wallet;
	}

	@Override
	public String toString() {
		return settings.toString();
	}

	private final ConfigurationMap settings;
	private final Wallet wallet;
}
