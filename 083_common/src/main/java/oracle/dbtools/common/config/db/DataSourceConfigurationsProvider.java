/*
 * Supplies data source configurations from a configuration folder, which holds defaults.xml at its
 * root and one XML file per pool under its conf/ subfolder. The constructor resolves these paths
 * and reads the defaults once. With no folder injected, the loader is null, so conf() returns null
 * and dataSourceIdentifiers() returns an empty set. Pool identifiers are derived from file names
 * through PoolType. retrieveConfiguration packs the defaults and pool files into a zip, and
 * Updater writes or deletes files by zip-style names, confined to the folder, and records which
 * pools changed.
 */
package oracle.dbtools.common.config.db;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.AccessDeniedException;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.NoSuchFileException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import javax.inject.Inject;
import javax.inject.Named;

import oracle.dbtools.common.pools.DataSourceConfigurations;
import oracle.dbtools.common.pools.PoolType;
import oracle.dbtools.common.wallet.Wallet;
import oracle.dbtools.common.util.ZipBuilder;
import oracle.dbtools.conf.ConfigurationMap;
import oracle.dbtools.plugin.api.conf.Configuration;
import oracle.dbtools.plugin.api.di.annotations.ApplicationScoped;
import oracle.dbtools.plugin.api.di.annotations.Optional;
import oracle.dbtools.plugin.api.di.annotations.Provides;
import oracle.dbtools.plugin.api.io.IOStreams;
import oracle.dbtools.plugin.api.logging.Log;

@Provides( { DataSourceConfigurationsProvider.class, DataSourceConfigurations.class, DataSourceEnumerator.class })
@ApplicationScoped
public class DataSourceConfigurationsProvider implements DataSourceConfigurations, DataSourceEnumerator {

    @Inject
    DataSourceConfigurationsProvider(Log log, IOStreams streams, @Named("conf.use.wallet") boolean useWallet, @Optional Wallet wallet,
            @Optional @Named("conf-folder") Path confs, @Named("resource.templates.enabled") boolean resourceTemplatesEnabled) {
        // The folder is made absolute so that checkWithinConfigurationFolder compares absolute
        // paths with absolute paths.
        Path confFolder = confs == null ? null : confs.toAbsolutePath();
        this.log = log;
        this.streams = streams;
        this.poolFolder = confFolder == null ? null : poolFolder(confFolder);
        this.defaultConf = defaultConf(confFolder);
        // The defaults are read once here and held in a final field, so files later written by
        // Updater do not change what defaults() returns on this instance.
        this.defaults = defaults(this.defaultConf);
        // The wallet is handed to the loader only when conf.use.wallet is true, even if a wallet
        // was injected.
        this.loader = confFolder == null ? null : new ConfigurationLoader(this.defaultConf, this.poolFolder, useWallet ? wallet : null,
                resourceTemplatesEnabled);
        this.confFolder = confFolder;
    }

    @Override
    public Configuration conf(DataSourceIdentifier id) {
        if (loader == null) {
            return null;
        }
        try {
            // A null identifier returns the defaults cached at construction, not a fresh read.
            if (id == null) {
                return defaults();
            }
            return loader.load(id);
        } catch (IOException e) {
            // A missing pool file is logged only at finer, and other I/O failures at warning. Both
            // cases return null.
            if (e instanceof NoSuchFileException) {
                log.finer(e);
            } else {
                log.warning(e);
            }
            return null;
        }
    }

    @Override
    public Iterable<DataSourceIdentifier> dataSourceIdentifiers() {
        if (loader == null) {
            return Collections.emptySet();
        }
        Set<DataSourceIdentifier> ids = new LinkedHashSet<>();

        if (poolFolder == null || !Files.exists(poolFolder)) {
            return ids;
        }
        // Only top-level *.xml files in conf/ are listed. The LinkedHashSet keeps directory order
        // and merges file names that map to the same identifier.
        try (DirectoryStream<Path> poolFiles = Files.newDirectoryStream(poolFolder, "*.xml")) {
            for (Path poolFile : poolFiles) {
                String name = poolFile.getFileName().toString();
                PoolType poolType = PoolType.poolType(name);
                String basePoolName = PoolType.basePoolName(name);
                DataSourceIdentifier id = DataSourceIdentifier.builder(basePoolName).poolType(poolType).build();
                ids.add(id);
            }
        } catch (IOException e) {
            log.warning(e);
        }
        return ids;
    }

    @Override
    public Configuration defaults() {
        return defaults;
    }

    // Requires a configuration folder, because poolFolder is dereferenced directly. Its parent is
    // the configuration folder itself.
    void retrieveConfiguration(ZipBuilder zip) throws IOException {
        Path confFolder = poolFolder.getParent();
        if (Files.exists(defaultConf)) {
            add(zip,DEFAULTS_FILE_NAME,defaultConf);
        }
        try (DirectoryStream<Path> poolFiles = Files.newDirectoryStream(poolFolder, "*.xml")) {
            for (Path poolFile : poolFiles) {
                String name = confFolder.relativize(poolFile).toString().replace(confFolder.getFileSystem().getSeparator(), "/");
                add(zip,name,poolFile);
            }
        }
    }

    Updater startUpdate() {
        return new Updater();
    }

    private void add(ZipBuilder zip, String zipPath, Path diskPath) throws IOException {
        try (InputStream content = Files.newInputStream(diskPath)) {
            zip.addEntry(zipPath, content);
        }
    }

    // Normalizing removes ".." segments before the prefix test. For example, a name
    // "conf/../../x.xml" under folder F resolves to F/conf/../../x.xml, which normalizes to a path
    // outside F and is refused with AccessDeniedException.
    private void checkWithinConfigurationFolder(Path path) throws AccessDeniedException {
        Path absolutePath = path.toAbsolutePath().normalize();
        if (!absolutePath.startsWith(confFolder.normalize())) {
            throw new AccessDeniedException(path.toString());
        }
    }

    // Any read failure is logged at fine and gives the empty configuration, so construction does
    // not fail on a broken defaults file.
    private Configuration defaults(Path path) {
        try {
            return read(path);
        } catch (IOException e) {
            log.fine(e);
            return EMPTY;
        }
    }

    // The path is checked before any directory is created, and an existing file is overwritten.
    private void store(Path path, InputStream content) throws IOException {
        checkWithinConfigurationFolder(path);
        oracle.dbtools.common.util.Files.mkdirs(path.getParent());
        try (OutputStream out = Files.newOutputStream(path)) {
            streams.copy(content, out);
        }
    }

    static Path defaultConf(Path confFolder) {
        return confFolder == null ? null : confFolder.resolve(DEFAULTS_FILE_NAME);
    }

    static Path poolFolder(Path confFolder) {
        return confFolder == null ? null : confFolder.resolve("conf/");
    }

    /**
     * This loads the configuration at the given path, unless it does not exist, in which case it returns the empty configuration
     */
    private static Configuration read(Path path) throws IOException {
        Configuration conf = EMPTY;
        if (path != null && Files.exists(path)) {
            conf = ConfigurationMap.read(path);
        }
        return conf;
    }

    // Collects the changes from one update. finish() returns null once defaults.xml or the global
    // wallet has been stored, meaning every configuration is affected. Otherwise it returns the
    // identifiers of the pools stored or removed, in call order, possibly repeated.
    class Updater {

        List<DataSourceIdentifier> finish() {
            if (defaultsUpdated) {
                return null;
            }
            return updatedPools;
        }

        boolean removeConfigurationResource(String name) throws IOException {
            // Files.delete throws if the file is missing, and the pool is recorded only after a
            // successful delete.
            if (name.startsWith("conf/") && name.endsWith(".xml")) {
                Path path = defaultConf.getParent().resolve(name);
                checkWithinConfigurationFolder(path);
                Files.delete(path);
                DataSourceIdentifier id = id(path);
                updatedPools.add(id);
                return true;
            }
            return false;
        }

        boolean storeConfigurationResource(String name, InputStream content) throws IOException {
            // The defaults and wallet names are matched ignoring case, while the "conf/" prefix
            // and ".xml" suffix are matched exactly.
            if (DEFAULTS_FILE_NAME.equalsIgnoreCase(name)) {
                store(defaultConf, content);
                defaultsUpdated = true;
                return true;
            } else if (name.startsWith("conf/") && name.endsWith(".xml")) {
                Path path = defaultConf.getParent().resolve(name);
                store(path, content);
                DataSourceIdentifier id = id(path);
                updatedPools.add(id);
                return true;
            }
            else if(GLOBAL_WALLET_FILE_NAME.equalsIgnoreCase(name)) {
                // global wallet changed, so changes needs to be applied everywhere.
                Path path = defaultConf.getParent().resolve(name);
                store(path, content);
                defaultsUpdated = true;
                return true;
            } else {
                return false;
            }
        }

        private DataSourceIdentifier id(Path path) {
            String text = path.getFileName().toString();
            String basePoolName = PoolType.basePoolName(text);
            PoolType poolType = PoolType.poolType(text);
            DataSourceIdentifier id = DataSourceIdentifier.builder(basePoolName).poolType(poolType).build();
            return id;
        }

        private boolean defaultsUpdated = false;

        private final List<DataSourceIdentifier> updatedPools = new ArrayList<>();
        
        private static final String GLOBAL_WALLET_FILE_NAME = "global/wallet/cwallet.sso";

    }

    private final Path confFolder;
    private final Path defaultConf;
    private final Configuration defaults;
    private final ConfigurationLoader loader;
    private final Log log;
    private final Path poolFolder;
    private final IOStreams streams;
    private static final String DEFAULTS_FILE_NAME = "defaults.xml";

    // Shared empty configuration returned when the defaults file is absent or unreadable.
    private static final ConfigurationMap EMPTY = ConfigurationMap.from(new String[0]);

}
