/*
 * Writes changes to data source configurations through a ConfigurationSerializer update session.
 * start opens a session and wraps it in a DatabasePoolsUpdater, which stores the new defaults at
 * once if their plain-text form differs from the existing defaults. Each pool store then writes
 * only what the updated defaults do not already supply. When the updated defaults set
 * conf.use.wallet, properties ending in ".password" go into a wallet rather than the written file.
 * close must come last: it writes the wallet, when one is used, and then finishes the serializer
 * session.
 */
package oracle.dbtools.common.config.db;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

import javax.inject.Inject;

import oracle.dbtools.common.pools.DataSourceConfigurationUpdates;
import oracle.dbtools.common.pools.DataSourceConfigurations;
import oracle.dbtools.common.util.ConfigFiles;
import oracle.dbtools.common.util.Maps;
import oracle.dbtools.common.util.Passwords;
import oracle.dbtools.common.util.PrimitiveTypes;
import oracle.dbtools.common.wallet.Wallet;
import oracle.dbtools.common.wallet.WalletException;
import oracle.dbtools.conf.ConfigurationMap;
import oracle.dbtools.conf.CredentialConfiguration;
import oracle.dbtools.conf.legacy.LegacyConfiguration;
import oracle.dbtools.conf.rest.ConfigurationSerializer;
import oracle.dbtools.plugin.api.conf.Configuration;
import oracle.dbtools.plugin.api.di.annotations.ApplicationScoped;
import oracle.dbtools.plugin.api.di.annotations.Provides;

/**
 * persist updates to database connections
 *
 */
@Provides
@ApplicationScoped
public class DatabasePoolsConfigurationUpdates implements DataSourceConfigurationUpdates {

	private final DataSourceConfigurations confs;

	private final ConfigurationSerializer serializer;

	@Inject
	DatabasePoolsConfigurationUpdates(DataSourceConfigurations confs, ConfigurationSerializer serializer) {
		this.confs = confs;
		this.serializer = serializer;
	}

	@Override
	public DataSourceConfigurations confs() {
		return confs;
	}

	@Override
	public Updater start(Configuration updatedDefaults) throws IOException {
		return new DatabasePoolsUpdater(confs.defaults(), updatedDefaults, serializer.startUpdate());
	}

	private boolean equals(Configuration expected, Configuration actual) {
		Map<String, String> plainTextExpected = plainText(expected);
		Map<String, String> plainTextActual = plainText(actual);
		return plainTextExpected.equals(plainTextActual);
	}

	/**
	 * guarantee the use of plain text passwords
	 * 
	 * @param input
	 *            configuration
	 * @return plain-text
	 */
	private Map<String, String> plainText(Configuration input) {
		// A key that the CredentialConfiguration marks secret is read with getPassword. Otherwise
		// a key ending in ".password" also uses getPassword, and every other key uses get.
		CredentialConfiguration secrets = input instanceof CredentialConfiguration ? (CredentialConfiguration) input
				: null;
		Maps.Builder<String, String> plainText = Maps.builder();
		for (String key : input.propertyNames()) {
			String value = secrets != null && secrets.isSecret(key) ? secrets.getPassword(key)
					: isPassword(key) ? input.getPassword(key) : input.get(key);
			plainText.add(key, value);
		}
		return plainText.build();
	}

	/**
	 * A missing conf.use.wallet means false; a present value is parsed as a Boolean by
	 * PrimitiveTypes.
	 */
	private boolean useWallet(Configuration defaults) {
		String text = defaults.get("conf.use.wallet");
		if (text != null) {
			return PrimitiveTypes.valueOf(text, Boolean.class);
		}
		return false;
	}

	/**
	 * Only the suffix counts: "db.password" matches, while "db.passwordFile" does not.
	 */
	private static boolean isPassword(String name) {
		return name.endsWith(".password");
	}

	/**
	 * The empty configuration.
	 */
	private static final ConfigurationMap EMPTY = ConfigurationMap.from();

	/**
	 * A helper class for writing changes to a database pool configuration.
	 */
	private class DatabasePoolsUpdater implements Updater {

		private final Configuration updatedDefaults;

		private final ConfigurationSerializer.Updater updater;

		private final boolean useWallet;

		private final Wallet.Builder wallet;

		DatabasePoolsUpdater(Configuration existingDefaults, Configuration updatedDefaults,
				ConfigurationSerializer.Updater updater) throws IOException {
			this.updatedDefaults = updatedDefaults;
			this.updater = updater;
			this.wallet = Wallet.builder();
			useWallet = useWallet(updatedDefaults);
			// Defaults are rewritten only when their plain-text values differ. A null id selects
			// the defaults resource name in store.
			boolean defaultsModified = !DatabasePoolsConfigurationUpdates.this.equals(existingDefaults, updatedDefaults);
			if (defaultsModified) {
				store(null, updatedDefaults);
			}
		}

		@Override
		public void close() throws IOException {
			// The wallet is written once, at close, so it holds the entries from every store made
			// during this session. finish runs afterwards, so the wallet is part of the same
			// update.
			if (useWallet) {
				updater.storeConfigurationResource("global/wallet/cwallet.sso", wallet.build().asInputStream());
			}
			updater.finish();
		}

		@Override
		public Updater remove(DataSourceIdentifier id) throws IOException {
			String name = name(id);
			updater.removeConfigurationResource(name);
			return this;
		}

		@Override
		public Updater store(DataSourceIdentifier id, Configuration conf) throws IOException {
			String name = name(id);
			// Defaults (null id) are stored whole. A pool keeps only what Maps.difference reports
			// against the updated defaults.
			Configuration overidden = id == null ? conf : difference(updatedDefaults, conf);
			Configuration withoutSecrets = stripSecrets(id, overidden);
			// The stream is closed as soon as the resource has been stored.
			try (InputStream content = asInputStream(withoutSecrets)) {
				updater.storeConfigurationResource(name, content);
			}
			return this;
		}

		private InputStream asInputStream(Configuration conf) throws IOException {
			return ConfigFiles.toInputStream(conf);
		}

		private String cipherText(String value) {
			return "@" + Passwords.goingOut(value);
		}

		/**
		 * Get the difference between the configuration.
		 *
		 */
		private Configuration difference(Configuration expected, Configuration actual) {
			Map<String, String> plainTextExpected = plainText(expected);
			Map<String, String> plainTextActual = plainText(actual);
			Map<String, String> plainTextDiff = Maps.difference(plainTextExpected, plainTextActual);
			// The shared empty map is returned when no properties differ.
			if (plainTextDiff.isEmpty()) {
				return EMPTY;
			}
			ConfigurationMap.Builder cipherText = ConfigurationMap.builder();
			for (Map.Entry<String, String> entry : plainTextDiff.entrySet()) {
				String key = entry.getKey();
				String value = entry.getValue();
				if (isPassword(key)) {
					String actualValue = actual.get(key);
					if (isObfuscated(actualValue)) {
						value = cipherText(value);
					}
				}
				cipherText.add(key, value);
			}
			return cipherText.build();
		}

		private boolean isObfuscated(String value) {
			return value != null && value.startsWith("@");
		}

		/**
		 * A null id maps to the defaults resource. Any other id maps to a name built from its pool
		 * type and pool name.
		 */
		private String name(DataSourceIdentifier id) {
			if (id == null) {
				return LegacyConfiguration.name("defaults");
			}
			return LegacyConfiguration.name(id.poolType().poolName(id.pool()));
		}

		private String prefixedAlias(DataSourceIdentifier id, String property) {
			// For example, id text "X" and property "db.password" give the alias "X|db.password".
			// Defaults use the bare property name.
			return id == null ? property : id.toString() + '|' + property;
		}

		private Configuration stripSecrets(DataSourceIdentifier id, Configuration conf) throws IOException {
			// Without a wallet the configuration is returned unchanged, passwords included.
			if (useWallet) {
				ConfigurationMap.Builder stripped = ConfigurationMap.builder().add(conf);
				for (String property : conf.propertyNames()) {
					if (isPassword(property)) {
						String plainText = conf.getPassword(property);
						String prefixedAlias = prefixedAlias(id, property);
						try {
							wallet.set(prefixedAlias, plainText.toCharArray());
						} catch (WalletException e) {
							// The wallet error is wrapped so that store keeps its IOException-only
							// signature.
							throw new IOException(e);
						}
						// The property is removed from the copy only after it is in the wallet,
						// which keeps the password out of the written file.
						stripped.remove(property);
					}
				}
				return stripped.build();
			}
			return conf;
		}

	}

}
