/*
 * Describes one local pool stored as a folder. The folder name, lower-cased, becomes the pool name
 * of a LOCAL identifier, and the folder counts as a pool only when it contains a regular pool.xml
 * file. conf() obtains its configuration from an AtomicLoader wrapping ConfigurationLoader. That
 * loader reads pool.xml, layers it over the global settings, and pairs the result with the wallet
 * read from the same folder. The optional LocalResourceModules decides the pool filter.
 */
package oracle.dbtools.jdbc.pools.local;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.Callable;

import oracle.dbtools.common.config.db.DataSourceIdentifier;
import oracle.dbtools.common.pools.PoolType;
import oracle.dbtools.common.util.AtomicLoader;
import oracle.dbtools.common.wallet.Wallet;
import oracle.dbtools.conf.ConfigurationMap;
import oracle.dbtools.conf.wallets.Wallets;
import oracle.dbtools.jdbc.pools.JDBCPoolFilter;
import oracle.dbtools.jdbc.pools.JDBCPoolLocator;
import oracle.dbtools.plugin.api.conf.Configuration;

public class LocalPoolLocator
        implements
            JDBCPoolLocator
{
    @Override
    public Configuration conf()
    {
        return conf.get();
    }

    public DataSourceIdentifier id() {
        // Example: a folder named "Sales" gives pool name "sales", whatever its configuration
        // holds.
        String poolName = poolFolder.getFileName().toString().toLowerCase();
        DataSourceIdentifier poolIdentifier = new DataSourceIdentifier.Builder()
                .poolType(PoolType.LOCAL)
                .pool(poolName)
                .build();
        return poolIdentifier;
    }

    public boolean isPoolFolder()
    {
        // Only the file's existence as a regular file is checked; its content is not read here.
        Path ucpConfigurationFile = poolFolder.resolve(POOL_CONF_FILE);
        return Files.isRegularFile(ucpConfigurationFile);
    }

    @Override
    public JDBCPoolFilter poolFilter()
    {
        // Without local modules the pool is not filtered. Otherwise the filter is built for this
        // specific folder.
        return localModules == null
                ? JDBCPoolFilter.NONE
                : localModules.filter(poolFolder);
    }

    private static ConfigurationMap merge(Configuration globalSettings, ConfigurationMap conf) {
        // The cleared builder gets the global settings first and the pool's own entries after
        // them, so for a key present in both, the pool.xml entry is added last.
        ConfigurationMap merged = conf.modify().clear().add(globalSettings).add(conf).build();
        return merged;
    }

    private static final class ConfigurationLoader
            implements Callable<Configuration>
    {
        private ConfigurationLoader(
                Wallets wallets,
                Path poolFolder,
                Configuration globalSettings)
        {
            this.wallets = wallets;
            this.poolFolder = poolFolder;
            this.globalSettings = globalSettings;
        }

        @Override
        public Configuration call() throws IOException
        {
            Path ucpConfigurationFile = poolFolder.resolve(POOL_CONF_FILE);
            // An IOException from reading pool.xml or the wallet propagates out of call().
            ConfigurationMap conf = ConfigurationMap.read(ucpConfigurationFile);
            ConfigurationMap merged = merge(globalSettings, conf);
            Wallet wallet = wallets.read(poolFolder);
            return new LocalPoolConfiguration(merged, wallet);
        }

        private final Configuration globalSettings;
        private final Path poolFolder;
        private final Wallets wallets;
    }

    LocalPoolLocator(
            Configuration globalSettings,
            Wallets wallets,
            LocalResourceModules localModules,
            Path poolFolder)
    {
        this.globalSettings = globalSettings;
        this.wallets = wallets;
        this.localModules = localModules;
        this.poolFolder = poolFolder;

        // The loader is built once here and given to the AtomicLoader that conf() reads from.
        loader = new ConfigurationLoader(wallets, poolFolder, globalSettings);
        conf = new AtomicLoader<Configuration>(loader);
    }

    private final AtomicLoader<Configuration>          conf;
    private final Configuration                        globalSettings;
    private final ConfigurationLoader                  loader;
    private final transient LocalResourceModules       localModules;
    private final Path                                 poolFolder;
    private final transient Wallets                    wallets;

    private static final String POOL_CONF_FILE = "pool.xml";
}
