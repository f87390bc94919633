/*
 * Registers a "cloudconfig" settings namespace whose wallet and proxy options keep a cloud wallet
 * archive and an HTTPS proxy in sync between script runner context properties and the connection
 * context. Setting wallet loads and validates an archive from a location, applies whatever proxy
 * is already stored, and records the archive and its location, while "off" removes both and clears
 * the connection's wallet. Setting proxy pushes the parsed URI to the connection context and
 * rebuilds any stored archive with it. isCloudConfigConfigured reports whether an archive is
 * currently stored.
 */
package oracle.dbtools.raptor.scriptrunner.commands;

import java.io.InputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLConnection;
import java.security.NoSuchAlgorithmException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

import javax.crypto.Cipher;

import oracle.dbtools.common.utils.FileUtils;
import oracle.dbtools.jdbc.wallet.DatabaseToolsProperties;
import oracle.dbtools.jdbc.wallet.OracleWalletArchive;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;
import oracle.dbtools.raptor.newscriptrunner.commands.connect.ConnectionContext;
import oracle.dbtools.raptor.newscriptrunner.commands.connector.CloudConfigProperty;
import oracle.dbtools.raptor.newscriptrunner.commands.connector.ProxyProperty;
import oracle.dbtools.raptor.newscriptrunner.commands.connector.WalletValue;
import oracle.dbtools.raptor.newscriptrunner.restricted.Restricted;
import oracle.dbtools.raptor.newscriptrunner.settings.Namespace;
import oracle.dbtools.raptor.newscriptrunner.settings.SettingPath;
import oracle.dbtools.raptor.newscriptrunner.settings.Settings;
import oracle.dbtools.raptor.newscriptrunner.settings.SettingsContext;
import oracle.dbtools.raptor.newscriptrunner.settings.capabilities.Capability;
import oracle.dbtools.raptor.newscriptrunner.settings.capabilities.SetCapability;
import oracle.dbtools.raptor.newscriptrunner.settings.capabilities.ShowCapability;
import oracle.dbtools.raptor.newscriptrunner.settings.capabilities.StoreCapability;
import oracle.dbtools.raptor.newscriptrunner.util.completer.FileCompleter;
import oracle.dbtools.raptor.newscriptrunner.util.parser.Factory;
import oracle.dbtools.raptor.newscriptrunner.util.parser.Id;
import oracle.dbtools.raptor.newscriptrunner.util.parser.Option;
import oracle.dbtools.raptor.newscriptrunner.util.parser.Type;
import oracle.dbtools.raptor.newscriptrunner.util.service.Environment;
import oracle.dbtools.raptor.newscriptrunner.util.transformer.TransformContext;
import oracle.dbtools.raptor.newscriptrunner.util.transformer.Transformer;

/**
 * Contributes the namespace through configure, which only assembles the option fields built below.
 */
public class CloudConfigNamespace implements Settings.Feature {
    public static final String NAMESPACE = "cloudconfig";
    public static final String WALLET = "wallet";
    public static final String PROXY = "proxy";
    private static final String OFF = "off";
    /**
     * Serves both as the proxy option's default and as the marker for "no proxy", which
     * proxyFromSettingValue turns into a null URI.
     */
    private static final String EMPTY = "";

    /**
     * Lets the wallet handler read the proxy that is currently stored so it can be applied to a
     * freshly loaded archive.
     */
    private static final SettingPath PROXY_PATH = SettingPath.of(NAMESPACE, PROXY);
    private static final ProxyTransformer PROXY_TRANSFORMER = new ProxyTransformer();

	private enum CloudConfigId implements Id { 
		CLOUDCONFIG, WALLET, PROXY
	}

    @Override
    public void configure(Settings.Builder builder) {
		// One type carries both options, so "cloudconfig wallet" and "cloudconfig proxy" share one
		// namespace.
		Type type = Factory.type(CloudConfigId.CLOUDCONFIG)
    			.name(NAMESPACE)
    			.add(WALLET_OPTION)
    			.add(PROXY_OPTION)
    			.build();
		Namespace namespace = Namespace.builder(type)
    			.helpContainerFor(this)
    			.build();
		builder.addNamespace(namespace);
	}

    /**
     * The handlers must stay declared above WALLET_OPTION and PROXY_OPTION, because static fields
     * initialise in textual order and moving them below would hand null handlers to the option
     * builders.
     */
    private static final Capability.Handler<String> WALLET_HANDLER = (settingsContext, settingPath, value) -> {
        ScriptRunnerContext ctx = settingsContext.getScriptRunnerContext();
        // String.valueOf turns a null value into the text "null" rather than failing, and trimming
        // lets " OFF " match the off check case-insensitively.
        String walletLocation = String.valueOf(value).trim();
        if (walletLocation.equalsIgnoreCase(OFF)) {
            ctx.removeProperty("script.runner.walletarchive.zip");
            ctx.removeProperty("script.runner.walletarchive.location");
            clearConnectionWallet(ctx);
            return Boolean.TRUE;
        }
        // Passing the stored proxy means a proxy set before the wallet still ends up in the
        // archive and the connection context.
        return configureWallet(ctx, walletLocation, getConfiguredProxy(settingsContext));
    };

    private static final Capability.Handler<String> PROXY_HANDLER = (settingsContext, settingPath, value) -> {
        ScriptRunnerContext ctx = settingsContext.getScriptRunnerContext();
        // An empty value, which the transformer produces for blank or off input, becomes a null
        // URI meaning no proxy.
        URI proxy = proxyFromSettingValue(value);
        setConnectionProxy(ctx, proxy);
        OracleWalletArchive walletArchive = (OracleWalletArchive) ctx.getProperty("script.runner.walletarchive.zip");
        // Without a loaded archive only the connection context needs the proxy, so the handler
        // reports success here.
        if (walletArchive == null) {
            return Boolean.TRUE;
        }
        // updateWhenNull is true so that turning the proxy off removes the old proxy from the
        // stored archive instead of leaving it in place.
        ctx.putProperty("script.runner.walletarchive.zip", withProxy(walletArchive, proxy, true));
        return Boolean.TRUE;
    };

	// wallet
    private static final Option<String> WALLET_OPTION = Factory.option(CloudConfigId.WALLET)
            .helpId("SET_WALLET")
            .dataType(String.class)
            .completer(new FileCompleter())
            .defaultValue(OFF)
            .restrictionLevel(Restricted.Level.R4)
            .capability(SetCapability.builder()
                    .handler(WALLET_HANDLER)
                    .build())
            .capability(ShowCapability.getDefault())
            .capability(StoreCapability.getDefault())
            .build();

    // proxy
    private static final Option<String> PROXY_OPTION = Factory.option(CloudConfigId.PROXY)
            .dataType(String.class)
            .defaultValue(EMPTY)
            .transformer(PROXY_TRANSFORMER)
            .restrictionLevel(Restricted.Level.R4)
            .capability(SetCapability.builder()
                    .handler(PROXY_HANDLER)
                    .build())
            .capability(ShowCapability.getDefault())
            .capability(StoreCapability.getDefault())
            .build();

    /**
     * True only after a wallet was loaded successfully and not since switched off, because only
     * configureWallet stores this property and the off branch removes it.
     */
    public static boolean isCloudConfigConfigured(ScriptRunnerContext ctx) {
        return ctx.getProperty("script.runner.walletarchive.zip") != null;
    }

    static class ProxyTransformer implements Transformer<String, String> {
        private static final String HTTP_PREFIX = "http://";
        private static final String HTTPS_PREFIX = "https://";

        @Override
        public String transform(String rawValue, TransformContext context, Environment environment) {
            // The off comparison uses the raw value, while the blank check trims first; any of
            // these cases yields EMPTY and therefore no proxy.
            if (rawValue == null || rawValue.trim().isEmpty() || OFF.equalsIgnoreCase(rawValue)) {
                return EMPTY;
            }
            String proxyValue = rawValue.trim();
            if (!proxyValue.startsWith(HTTP_PREFIX) && !proxyValue.startsWith(HTTPS_PREFIX)) {
                proxyValue = HTTPS_PREFIX + proxyValue;
            }
            try {
                // toASCIIString percent-encodes any non-ASCII characters so the stored value is
                // plain ASCII.
                return new URI(proxyValue).toASCIIString();
            } catch (URISyntaxException e) {
                if (context != null) {
                    context.addError(MessageFormat.format(Messages.getString("CLOUD_INVALID_PROXY"), proxyValue));
                }
                // Returns null on a parse failure, recording an error only when a transform
                // context is available.
                return null;
            }
        }
    }

    private static URI getConfiguredProxy(SettingsContext settingsContext) {
        Object proxyValue = settingsContext.getScriptRunnerContext().getService(Settings.class)
                .getSettingValue(PROXY_PATH);
        return proxyFromSettingValue(proxyValue);
    }

    private static URI proxyFromSettingValue(Object value) {
        // Null and whitespace-only values both count as no proxy.
        String proxy = value == null ? EMPTY : String.valueOf(value).trim();
        if (proxy.isEmpty()) {
            return null;
        }
        // URI.create throws IllegalArgumentException on text that is not a valid URI.
        return URI.create(proxy);
    }

    private static boolean configureWallet(ScriptRunnerContext ctx, String walletLocation, URI httpsProxy) {
        // The check runs before any file access, so nothing is read or stored when strong AES keys
        // are not allowed.
        if (!isJceAvailable() ) {
            ctx.write("***** JCE NOT INSTALLED **** \n");
            ctx.write("***** CAN NOT CONNECT TO PDB Service without it **** \n");
            ctx.write("  Current Java: "+System.getProperty("java.home")+"\n");
            ctx.write(" Follow instructions on  http://www.oracle.com/technetwork/java/javase/downloads/jce8-download-2133166.html\n");
            return false;
        }
        // Exceptions from obtaining the connection are raised outside the try below and therefore
        // are not turned into the CLOUD_INVALID message.
        URLConnection walletConnection = FileUtils.getFile(ctx, walletLocation);
        try (InputStream contents = walletConnection.getInputStream()) {
            List<String> errors = new ArrayList<>();
            // Errors come back through the callback rather than as exceptions, so both a null
            // result and any collected error abort loading, and each error is printed.
            WalletValue walletValue = WalletValue.create(ctx, walletLocation, contents, errors::add);

            if (walletValue == null || !errors.isEmpty()) {
                errors.forEach(error -> ctx.write(error + "\n"));
                return false;
            }
            OracleWalletArchive walletArchive = walletValue.getArchive();
                  // The two-argument overload leaves the archive's own proxy untouched when no
                  // proxy is configured.
                  walletArchive=withProxy(walletArchive, httpsProxy);
            // Only a configurable archive is recorded; the two context properties and the
            // connection context are updated together so they describe the same wallet.
            if (walletArchive.isConfigurable()) {
                ctx.putProperty("script.runner.walletarchive.zip", walletArchive);
                ctx.putProperty("script.runner.walletarchive.location", walletLocation);
                setConnectionWallet(ctx, walletValue, httpsProxy);
                return true;
            } else {
                ctx.write(MessageFormat.format(Messages.getString("CLOUD_ARCHIVE_INVALID"), walletLocation) + "\n");
            }
        } catch (Exception e) {
            // Any exception from reading or validating the stream is reported as an invalid wallet
            // at that location, and nothing is stored.
            ctx.write(MessageFormat.format(Messages.getString("CLOUD_INVALID"), walletLocation) + "\n");
        }
        return false;
    }

    /**
     * Only the wallet is cleared; the proxy held in the connection context stays as it was.
     */
    private static void clearConnectionWallet(ScriptRunnerContext ctx) {
        ConnectionContext connectionContext = ctx.getService(ConnectionContext.class);
        if (connectionContext != null) {
            connectionContext.getContextPropertyValues().setValueOf(CloudConfigProperty.CLOUDCONFIG, null);
        }
    }

    /**
     * Sets the wallet and proxy together, so a null proxy also clears any proxy previously set on
     * the connection.
     */
    private static void setConnectionWallet(ScriptRunnerContext ctx, WalletValue walletValue, URI httpsProxy) {
        ConnectionContext connectionContext = ctx.getService(ConnectionContext.class);
        if (connectionContext != null) {
            connectionContext.getContextPropertyValues().setValueOf(CloudConfigProperty.CLOUDCONFIG, walletValue);
            connectionContext.getContextPropertyValues().setValueOf(ProxyProperty.PROXY, httpsProxy);
        }
    }

    private static void setConnectionProxy(ScriptRunnerContext ctx, URI httpsProxy) {
        ConnectionContext connectionContext = ctx.getService(ConnectionContext.class);
        if (connectionContext != null) {
            connectionContext.getContextPropertyValues().setValueOf(ProxyProperty.PROXY, httpsProxy);
        }
    }

    /**
     * With a non-null proxy the archive is rebuilt; with null it is returned unchanged.
     */
    private static OracleWalletArchive withProxy(OracleWalletArchive walletArchive, URI httpsProxy) {
        return withProxy(walletArchive, httpsProxy, httpsProxy != null);
    }

    /**
     * The archive is never changed in place: a new one is built from modified copies of its
     * properties, so callers must store the returned object.
     */
    private static OracleWalletArchive withProxy(OracleWalletArchive walletArchive, URI httpsProxy, boolean updateWhenNull) {
        if (httpsProxy == null && !updateWhenNull) {
            return walletArchive;
        }
        DatabaseToolsProperties databaseToolsProperties = walletArchive.getDatabaseToolsProperties();
        DatabaseToolsProperties.Builder propertiesBuilder = databaseToolsProperties.modify();
        propertiesBuilder.httpsProxy(httpsProxy);
        DatabaseToolsProperties updatedProperties = propertiesBuilder.build();
        OracleWalletArchive.Builder archiveBuilder = walletArchive.modify();
        archiveBuilder.databaseToolsProperties(updatedProperties);
        return archiveBuilder.build();
    }

    private static boolean isJceAvailable() {
        // Stays 0 when AES is unknown, which the check below treats as unavailable.
        int maxKeySize = 0;
        try {
            maxKeySize = Cipher.getMaxAllowedKeyLength("AES");
        } catch (NoSuchAlgorithmException e) {
        }
        // Assume 128 if we could not detect or if 128.
        if (maxKeySize > 128) {
            // A limit of 128 bits returns false while 256 or an unlimited limit returns true, so
            // only policies allowing keys stronger than 128-bit AES pass.
            return true;
        } else {
            return false;
        }
    }
}
