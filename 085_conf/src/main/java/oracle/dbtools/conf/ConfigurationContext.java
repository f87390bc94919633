package oracle.dbtools.conf;

import java.io.IOException;
import java.net.URI;
import java.nio.file.FileSystem;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.Callable;

import javax.servlet.ServletContext;

import oracle.dbtools.common.UnrecoverableException;
import oracle.dbtools.common.di.FallbackLog;
import oracle.dbtools.common.uri.ContextPath;
import oracle.dbtools.common.uri.ContextPaths;
import oracle.dbtools.common.util.AtomicLoader;
import oracle.dbtools.common.util.Maps;
import oracle.dbtools.common.util.URIs;
import oracle.dbtools.common.version.Version;
import oracle.dbtools.common.wallet.Wallet;
import oracle.dbtools.common.wallet.WalletException;
import oracle.dbtools.conf.fs.LocalConfiguration;
import oracle.dbtools.conf.remote.RemoteConfiguration;
import oracle.dbtools.plugin.api.conf.Configuration;
import oracle.dbtools.plugin.api.logging.Log;

/**
 * A ConfigurationContext contains a {@link Configuration} of global settings,
 * made accessible via the {@link #globalSettings() } method,
 * along with additional context from which the global settings were derived.
 * Specifically, there are three states that a configuration context might be in,
 * with corresponding methods that provides access to the basis for its construction.
 * The configuration context may have:
 * <ul>
 * <li>{@link #folder()} - global settings were "installed" into a local folder, and from which they will be loaded</li>
 * <li>{@link #uri()} - global settings were "configured" by a remote URI</li>
 * <li>NONE - neither a folder nor a URI was supplied; the global settings consist of the overrides only</li>
 * </ul>
 * The current state is reported by {@link #state()} as a {@link ConfigurationState}.
 */
public class ConfigurationContext {

    /**
     * Loader of the global settings, based on available configuration information.
     */
    private AtomicLoader<Configuration> conf;
    /**
     * File system on which configuration was provisioned, or applied.
     */
    private FileSystem fileSystem;
    /**
     * An installed configuration will contain a path to a configuration directory
     * in this folder property.
     */
    private final Path folder;
    /**
     * Optional log message consumer.
     */
    private Log log;
    /**
     * Configuration overrides supplied to the context, such as
     * {@code config.dir}, {@code config.url} or {@code config.wallet}.
     */
    private Map<String, String> overrides;
    /**
     * An configured configuration will contain a remote URI to load the configuration
     * from. This field will be null if the context has an installed configuration or
     * if there is no configuration at all.
     */
    private final URI uri;
    /**
     * The wallet that will be used to decrypt password setting values in the
     * configuration (if applicable; may be vacuous).
     */
    private Wallet wallet;
    /**
     * Name of configuration override property that specifies the configuration
     * directory.
     */
    public static final String CONFIG_DIR_PROP = "config.dir";
    /**
     * Name of configuration override property that specifies that a configuration
     * must be present. If this property is absent then the builder may proceed
     * even if no configuration source has been supplied.
     */
    public static final String CONFIG_REQUIRED = "config.required";
    /**
     * Name of configuration override property that specifies the remote URL under
     * which the configuration will be hosted, for example:
     * <br />
     * <br />
     * <code>https://config.example/conf/devcon/content.properties</code>
     */
    public static final String CONFIG_URL_PROP = "config.url";
    /**
     * Name of configuration override property that specifies the folder from which
     * the configuration settings wallet is read. The wallet contains passwords that
     * should not be accessed in plaintext form.
     */
    public static final String CONFIG_WALLET_PROP = "config.wallet";
    /**
     * System property referencing current working directory of the application
     * or servlet, if available: may be used as a basis for determining absolute
     * paths from relative paths specified in configuration overrides.
     */
    private static final String CWD_PROP = "user.dir";
    /**
     * The URI scheme reserved for local file system references.
     */
    private static final String FILE_URI_SCHEME = "file";
    /**
     * Name of folder relative to the configuration folder that may hold a {@code cwallet.sso} file
     * with secure passwords for the local configuration.
     */
    private static final String DEFAULT_WALLET_LOCATION = "global/wallet/";

    private ConfigurationContext(final Log log, final FileSystem fileSystem, final Path folder, final URI uri, final Wallet wallet, final Map<String, String> overrides) {
        this.log = log;
        this.fileSystem = fileSystem;
        this.folder = folder;
        this.uri = uri;
        this.wallet = wallet;
        this.overrides = overrides;
        // The loader is created here but runs only when the global settings are first requested,
        // so building a context does no I/O and a load failure surfaces from globalSettings(), not
        // from the constructor.
        this.conf = new AtomicLoader<>(new Callable<Configuration>() {

            @Override
            public Configuration call() throws IOException {
                // The URI wins over the folder, matching state(), so a context holding both
                // behaves as REMOTE; keep this order and the order in state() the same.
                if (uri != null) {
                    return new RemoteConfiguration(log, uri, wallet, overrides);
                } else if (folder != null) {
                    return new LocalConfiguration(log, folder, wallet, overrides);
                } else {
                    // With neither source, the overrides alone become the settings, so config.dir
                    // and similar entries are visible as ordinary properties.
                    return new ConfigurationMap(overrides);
                }
            }

        });
    }

    /**
     * Return the configuration folder: either the folder supplied when the configuration
     * context was instantiated, or null if the configuration context is backed by a
     * configuration settings {@link #uri() URI} or has no configuration.
     * @return global settings folder path, or null.
     */
    public Path folder() {
        return folder;
    }

    /**
     * Return the global settings, or throw an exception with the first I/O error
     * retrieved when loading the global settings from file.
     * @return The global settings contained in the configuration context
     * @throws IOException Thrown if a problem occurred opening the configuration
     *    file. Exception may be caused by {@link UnrecoverableException}.
     */
    public Configuration globalSettings() throws IOException {
        try {
            return conf.get();
        } catch (UnrecoverableException e) {
            // The loader wraps load failures in UnrecoverableException; an IOException cause is
            // unwrapped so callers see the declared checked type, and any other cause is rethrown
            // still wrapped.
            Throwable cause = e.getCause();
            if (cause instanceof IOException) {
                throw (IOException)cause;
            } else {
                throw e;
            }
        }
    }

    /**
     * Return a configuration context builder that can be used to produce a new
     * configuration context, based on the current configuration context state.
     * @return ConfigurationContext builder.
     */
    public Builder modify() {
        // Order matters: using(folder) clears the builder's URI and using(uri) clears its path, so
        // applying the URI last keeps a REMOTE context remote, and a null URI leaves the folder in
        // place.
        return new Builder()
            .log(log)
            .using(folder)
            .fileSystem(fileSystem)
            .using(uri)
            .wallet(wallet)
            .override(overrides);
    }

    /**
     * Return the state of the configuration context.
     */
    public ConfigurationState state() {
        // Checked in the same precedence as the loader: URI first, then folder, otherwise NONE.
        if (uri != null) {
            return ConfigurationState.REMOTE;
        } else if (folder != null) {
            return ConfigurationState.LOCAL;
        } else {
            return ConfigurationState.NONE;
        }
    }

    /**
     * Return the remote source URI of the configuration context: may be null if
     * the configuration has a local "installed" configuration folder, or is not
     * fully configured.
     * @return Remote URI of configuration context.
     */
    public URI uri() {
        return uri;
    }

    /**
     * Returns the configuration settings wallet (encapsulating secret, possibly
     * encrypted values), if one was configured.
     * @return The configuration settings wallet.
     */
    public Wallet wallet() {
        return wallet;
    }

    /**
     * Return a builder for a configuration context.
     * @return Configuration context builder.
     */
    public static final Builder builder() {
        return new Builder();
    }

    public enum ConfigurationState {
        /**
         * Configuration provided locally.
         */
        LOCAL,
        /**
         * Neither remote nor local configuration.
         */
        NONE,
        /**
         * Configuration provided remotely.
         */
        REMOTE
    }

    /**
     * Builder for {@link ConfigurationContext} instances.
     */
    public static class Builder {
        private Builder() { }

        /**
         * Construct a {@link ConfigurationContext} configuration
         * context from the current builder settings.
         */
        public ConfigurationContext build() {
            // The overrides map is copied, so later changes through this builder are not seen by
            // the built context.
            return new ConfigurationContext(log, fileSystem, path, uri, wallet, new LinkedHashMap<>(overrides));
        }

        /**
         * Use an explicit file system to interpret any local paths (optional;
         * default file system if null).
         */
        public Builder fileSystem(final FileSystem fileSystem) {
            this.fileSystem = fileSystem;
            return this;
        }

        /**
         * Use the provided log to publish log messages.
         * @param log Log to publish into.
         */
        public Builder log(final Log log) {
            this.log = log;
            return this;
        }

        /**
         * Override a configuration property. Properties of particular interest
         * to the {@link Builder} class are listed below.
         * <table border="1">
         * <tr><td><b>Property</b></td><td><b>Description</b></td></tr>
         * <tr><td><code>{@link #CONFIG_URL_PROP config.url}</code></td><td><b>Remote Configuration URL.</b> The URL from which the global settings are loaded. Takes precedence over <code>{@value #CONFIG_DIR_PROP}</code>.</td></tr>
         * <tr><td><code>{@link #CONFIG_DIR_PROP config.dir}</code></td><td><b>Configuration Directory.</b> The local configuration folder, resolved against the context path.</td></tr>
         * <tr><td><code>{@link #CONFIG_WALLET_PROP config.wallet}</code></td><td><b>Wallet Folder.</b> The folder from which the wallet is read.</td></tr>
         * <tr><td><code>{@link #CONFIG_REQUIRED config.required}</code></td><td><b>Configuration Required.</b> Whether a configuration source must be supplied.</td></tr>
         * <tr><td><code>{@link #CWD_PROP user.dir}</code></td><td><b>Current Working Directory.</b> Used to resolve relative paths.</td></tr>
         * </table>
         */
        public Builder override(final String name, final String value) {
            // A later value for the same name replaces an earlier one; the LinkedHashMap keeps
            // first-insertion order of names.
            this.overrides.put(name, value);
            return this;
        }

        /**
         * Apply configuration overrides. See {@link #override(String, String)} for
         * discussion of override semantics and interpretation.
         * @param properties Configuration override properties
         */
        public Builder override(final Map<String, String> properties) {
            // Each entry goes through override(name, value), so any behaviour added there applies
            // to bulk overrides too.
            for (Map.Entry<String, String> entry : properties.entrySet()) {
                String name = entry.getKey();
                String value = entry.getValue();
                override(name, value);
            }
            return this;
        }

        /**
         * Stop configuring the named property.
         * @param name Configuration setting name.
         */
        public Builder removeOverride(final String name) {
            this.overrides.remove(name);
            return this;
        }

        /**
         * Configuration details are required to be supplied by an
         * application if this state is true. If this value is false,
         * then it is valid to not specify any configuration details.
         * @param required If true then a configuration must be provided,
         *    otherwise an application can run without configuration.
         */
        public Builder requireConfiguration(final boolean required) {
            // Only the value "true" (any case) counts as required when read back; false removes
            // the entry rather than storing "false".
            if (required) {
                return override(ConfigurationContext.CONFIG_REQUIRED, Boolean.TRUE.toString());
            } else {
                return removeOverride(ConfigurationContext.CONFIG_REQUIRED);
            }
        }

        /**
         * Use the provided initial properties to configure the installed or
         * remote configuration. The properties are added to the overrides;
         * <code>{@value #CONFIG_WALLET_PROP}</code> selects the wallet,
         * <code>{@value #CONFIG_URL_PROP}</code> selects a remote configuration and,
         * if absent, <code>{@value #CONFIG_DIR_PROP}</code> selects a local
         * configuration folder, resolved against the context path.
         * @param contextPath Base servlet context path
         * @param props Override properties (system properties, container
         *     environment variables, and application's web properties)
         * @exception ConfigurationNotSpecifiedException Thrown if a configuration
         *     source (such as <code>config.url</code>, <code>config.dir</code>,
         *     or the folder property) was not set, and the property
         *     <code>config.required</code> was set to <code>true</code>
         */
        public Builder using(final ContextPath contextPath, final Map<String, String> props) throws ConfigurationNotSpecifiedException {
            // The supplied props are merged into the overrides first, so every lookup below sees
            // both earlier overrides and these props, with props winning on clashes.
            override(props);
            Map<String, String> properties = overrides;
            // Read before any source is chosen, so the requirement applies even when a folder or
            // URI was set earlier on the builder.
            boolean configurationRequired = configurationRequired(properties);
            String cwdText = properties.get(CWD_PROP);
            String walletText = properties.get(CONFIG_WALLET_PROP);
            // A wallet named by config.wallet is loaded before the folder is chosen, so the
            // default-location lookup in using(Path) finds a wallet already set and skips it.
            if (walletText != null) {
                Path walletFolder = absolutePath(cwdText, walletText);
                try {
                    Wallet wallet = Wallet.read(walletFolder);
                    wallet(wallet);
                } catch (IOException e) {
                    // A wallet read failure is logged and the build carries on without that
                    // wallet.
                    log.severe("Error accessing wallet located at: " + walletFolder);
                    log.severe(e);
                }
            }
            String urlText = properties.get(CONFIG_URL_PROP);
            // config.url takes precedence over config.dir; if the URI is a file URI or scheme-less
            // path to an existing directory it still becomes a local folder.
            if (urlText != null) {
                // remote URL supplied..., e.g.,
                // https://config.example/conf/devcon/
                // use it to retrieve remote configuration
                URI uri = URIs.create(urlText);
                return using(uri);
            }
            String pathText = properties.get(CONFIG_DIR_PROP);
            // Without config.dir, any source already set on the builder is kept: first a URI, then
            // a folder, and only with neither is config.required consulted.
            if (pathText == null) {
                if (this.uri == null) {
                    if (this.path == null) {
                        if (configurationRequired) {
                            // e.g., system propert config.required=true
                            throw new ConfigurationNotSpecifiedException(Version.INSTANCE);
                        } else {
                            // Clears the folder and file system, leaving the context in the NONE
                            // state.
                            return using((Path)null);
                        }
                    } else {
                        // local configuration folder
                        Path contextSpecificPath = contextPath.resolve(path);
                        return using(contextSpecificPath);
                    }
                } else {
                    // URL supplied explicitly
                    return using(uri);
                }
            }
            // must be set: e.g., system property config.dir=/mnt/data/sqldev/extensions/tenant2
            Path path = absolutePath(cwdText, pathText);
            Path contextSpecificPath = contextPath.resolve(path);
            return using(contextSpecificPath);
        }
        /**
         * Use the provided folder path as the configuration folder (optional).
         * Paths should be concrete and normalized.
         * @param path Folder that the configuration can be loaded from (or
         * null if configuration either installed or not configured).
         */
        public Builder using(final Path path) {
            // The path is stored even when null, so passing null clears a previously chosen
            // folder.
            this.path = path;
            if (path == null) {
                // Null also resets the file system, so later relative paths fall back to the
                // default file system.
                fileSystem = null;
            } else {
                // Later path parsing uses the folder's own file system, keeping paths consistent
                // with it, and a folder replaces any remote URI.
                fileSystem = path.getFileSystem();
                uri = null;
                // pick up the wallet if it is stored in the default location,
                // if one was not set explicitly before
                if (this.wallet == null) {
                    // For a folder /cfg the wallet file looked for is
                    // /cfg/global/wallet/cwallet.sso, and the wallet is read from
                    // /cfg/global/wallet/.
                    Path walletFolder = path.resolve(DEFAULT_WALLET_LOCATION);
                    Path walletFile = walletFolder.resolve("cwallet.sso");
                    // An absent wallet file is not an error: the context simply has no wallet.
                    if (Files.exists(walletFile)) {
                        try {
                            Wallet wallet = Wallet.read(walletFolder);
                            wallet(wallet);
                        } catch (WalletException e) {
                            log.severe("Error reading wallet: " + walletFolder.toAbsolutePath());
                            log.severe(e);
                        }
                    }
                }
            }
            return this;
        }
        /**
         * Use the initial properties and specified initial servlet configuration to configure the installed or remote configuration.
         * @param servletContext ServletContext into which configuration will be installed
         * @param properties      Override properties (system properties, container environment variables, and application's web properties)
         * @exception ConfigurationNotSpecifiedException Thrown if a configuration source (such as <code>config.url</code>, <code>config.dir</code>, or the folder property) was not set, and the property <code>config.required</code> was set to <code>true</code>
         */
        public Builder using(final ServletContext servletContext, final Properties properties) throws ConfigurationNotSpecifiedException {
            Map<String, String> env = Maps.asMap(properties);
            Map<String, String> ctx = Maps.asMap(servletContext);
            // context-specific arguments override environment variables
            Map<String, String> merged = Maps.merge(ctx, env);
            return using(servletContext.getContextPath(), merged);
        }

        /**
         * Use the provided properties to configure the installed or remote configuration.
         * @param contextPath See {@link #using(ContextPath, Map)}.
         * @param properties See {@link #using(ContextPath, Map)}.
         * @exception ConfigurationNotSpecifiedException Thrown if a configuration source (such as <code>config.url</code>, <code>config.dir</code>, or the folder property) was not set, and the property <code>config.required</code> was set to <code>true</code>
         */
        public Builder using(final String contextPath, final Map<String, String> properties) throws ConfigurationNotSpecifiedException {
            ContextPath ctxPath = ContextPaths.instance().contextPath(contextPath);
            return using(ctxPath, properties);
        }

        public Builder using(final String contextPath, final Properties properties) throws ConfigurationNotSpecifiedException {
            Map<String, String> env = Maps.asMap(properties);
            return using(contextPath, env);
        }

        /**
         * Use the provided remote URI as the configuration source (optional).
         * @param uri URI that the configuration can be loaded from (or null if
         * configuration is local in nature).
         */
        public Builder using(final URI uri) {
            if (uri != null) {
                // is this URI actually just a file path?
                Path localFolder = isLocalFolder(uri);
                if (localFolder != null) {
                    // then use as a local configuration folder
                    return using(localFolder);
                } else {
                    // not a local file path
                    this.uri = uri;
                    // A remote URI replaces any folder set earlier; a null URI changes nothing.
                    this.path = null;
                }
            }
            return this;
        }
        /**
         * Use the specified wallet to decrypt password properties. If no
         * wallet was set when a configuration folder is supplied, a wallet
         * in the <code>global/wallet/</code> folder beneath it is picked up.
         * A null wallet instance can be used to "unset" a previous wallet instance.
         * @param wallet Wallet instance that will be used: may be null.
         */
        public Builder wallet(final Wallet wallet) {
            // Setting the wallet before using(Path) stops the default-location lookup, since that
            // runs only when no wallet is set.
            this.wallet = wallet;
            return this;
        }
        private Path absolutePath(final String cwdText, final String pathText) {
            if (cwdText == null) {
                // absolute path, or relative to JVM working directory
                Path path = path(pathText);
                try {
                    // make absolute, and resolve real path
                    Path absolutePath = path.toAbsolutePath().normalize().toRealPath();
                    return absolutePath;
                } catch (IOException e) {
                    return path;
                }
            } else {
                // relative to current working directory
                Path cwd = path(cwdText);
                // With user.dir set the result is only normalized, not made real, so it may not
                // exist; an absolute pathText ignores cwd under Path.resolve.
                Path path = cwd.resolve(pathText).normalize();
                return path;
            }
        }

        private boolean configurationRequired(final Map<String, String> properties) {
            String text = properties.get(CONFIG_REQUIRED);
            // Boolean.valueOf gives true only for "true" ignoring case; any other text, or a
            // missing entry, means not required.
            return text == null ? false : Boolean.valueOf(text).booleanValue();
        }
        private Path isLocalFolder(final URI uri) {
            String scheme = uri.getScheme();
            String pathText = uri.getPath();
            // either it is a file URI, or a URI without a scheme
            if (FILE_URI_SCHEME.equalsIgnoreCase(scheme)
                || (scheme == null && pathText != null)) {
                Path path = path(pathText);
                boolean isFolder = Files.isDirectory(path);
                if (isFolder) {
                    return path;
                }
            }
            return null;
        }

        private Path path(final String pathText) {
            // Uses the file system chosen by an earlier using(Path) or fileSystem(), else the
            // default one.
            Path path = fileSystem == null ? Paths.get(pathText) : fileSystem.getPath(pathText);
            return path;
        }
        private FileSystem fileSystem = null;
        private Log log = FallbackLog.log();
        private final Map<String, String> overrides = new LinkedHashMap<>();
        private Path path;
        private URI uri;
        private Wallet wallet;
    }
}
