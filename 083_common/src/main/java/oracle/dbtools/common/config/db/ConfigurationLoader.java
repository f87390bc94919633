package oracle.dbtools.common.config.db;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.NoSuchFileException;
import java.nio.file.Path;

import oracle.dbtools.common.wallet.Wallet;
import oracle.dbtools.conf.ConfigurationMap;
import oracle.dbtools.plugin.api.conf.Configuration;

/**
 * Reads the configuration of a pool: the settings of the defaults file, overridden by those of the
 * pool's own file in the pool folder ({@code <pool><type suffix>.xml}, e.g. {@code apex_pu.xml}).
 * The file is read again on each load, so a changed file gives the changed configuration.
 */
class ConfigurationLoader {

	private final Path defaultConf;
	private final Path poolFolder;

	/**
	 * @param wallet                   the configuration's wallet; its secrets cannot be read in this
	 *                                 build (see {@link Wallet}), so the files' settings are used
	 * @param resourceTemplatesEnabled whether resource templates are enabled; it does not change
	 *                                 how a pool's file is read
	 */
	ConfigurationLoader(final Path defaultConf, final Path poolFolder, final Wallet wallet,
			final boolean resourceTemplatesEnabled) {
		this.defaultConf = defaultConf;
		this.poolFolder = poolFolder;
	}

	/**
	 * @param id the pool
	 * @return its configuration over the defaults
	 * @throws NoSuchFileException when the pool has no file
	 */
	Configuration load(final DataSourceIdentifier id) throws IOException {
		final Path file = poolFolder.resolve(id.poolType().poolName(id.pool()) + ".xml");
		if (!Files.exists(file)) {
			throw new NoSuchFileException(file.toString());
		}
		final ConfigurationMap.Builder conf = ConfigurationMap.builder();
		if (defaultConf != null && Files.exists(defaultConf)) {
			conf.add(ConfigurationMap.read(defaultConf));
		}
		return conf.add(ConfigurationMap.read(file)).build();
	}
}
