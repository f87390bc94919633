package oracle.dbtools.standalone;

import java.io.IOException;
import java.io.InputStream;
import java.net.BindException;
import java.net.URI;
import java.net.URISyntaxException;
import java.nio.file.Path;
import java.security.cert.CertificateException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Properties;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import javax.servlet.Servlet;
import javax.servlet.ServletContextListener;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import oracle.dbtools.common.UnrecoverableException;
import oracle.dbtools.common.di.FallbackLog;
import oracle.dbtools.common.immutables.Immutables;
import oracle.dbtools.common.uri.ContextPaths;
import oracle.dbtools.common.util.Base64;
import oracle.dbtools.common.util.Closeables;
import oracle.dbtools.common.util.Files;
import oracle.dbtools.common.util.Iterables;
import oracle.dbtools.common.util.Iterators;
import oracle.dbtools.common.util.NullOrEmpty;
import oracle.dbtools.common.util.PrimitiveTypes;
import oracle.dbtools.common.util.Selector;
import oracle.dbtools.common.util.Selectors;
import oracle.dbtools.common.util.Text;
import oracle.dbtools.common.util.Transform;
import oracle.dbtools.common.util.URLEncoding;
import oracle.dbtools.common.wallet.Wallet;
import oracle.dbtools.entrypoint.WebApplicationEntryPoint;
import oracle.dbtools.entrypoint.WebApplicationRequestEntryPoint;
import oracle.dbtools.plugin.api.conf.TimeDuration;
import oracle.dbtools.plugin.api.logging.Log;

import org.eclipse.jetty.alpn.server.ALPNServerConnectionFactory;
import org.eclipse.jetty.http.HttpHeader;
import org.eclipse.jetty.http2.HTTP2Cipher;
import org.eclipse.jetty.http2.server.HTTP2CServerConnectionFactory;
import org.eclipse.jetty.http2.server.HTTP2ServerConnectionFactory;
import org.eclipse.jetty.server.ConnectionFactory;
import org.eclipse.jetty.server.Connector;
import org.eclipse.jetty.server.Handler;
import org.eclipse.jetty.server.HttpConfiguration;
import org.eclipse.jetty.server.HttpConnectionFactory;
import org.eclipse.jetty.server.NCSARequestLog;
import org.eclipse.jetty.server.Request;
import org.eclipse.jetty.server.Response;
import org.eclipse.jetty.server.SecureRequestCustomizer;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.server.SslConnectionFactory;
import org.eclipse.jetty.server.handler.AbstractHandler;
import org.eclipse.jetty.server.handler.ContextHandler;
import org.eclipse.jetty.server.handler.ContextHandlerCollection;
import org.eclipse.jetty.server.handler.HandlerCollection;
import org.eclipse.jetty.server.handler.RequestLogHandler;
import org.eclipse.jetty.server.handler.ResourceHandler;
import org.eclipse.jetty.server.handler.StatisticsHandler;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.util.URIUtil;
import org.eclipse.jetty.util.resource.PathResource;
import org.eclipse.jetty.util.resource.Resource;
import org.eclipse.jetty.util.ssl.SslContextFactory;
import org.eclipse.jetty.xml.XmlConfiguration;
import org.xml.sax.SAXException;

public class StandaloneConfiguration {
    /**
     * Also used as the init parameter name passed to the main servlet context.
     */
    private static final String FORCE_HTTPS = "security.forceHTTPS";

    /**
     * A value of 443 also turns on forced https; see forceHttps().
     */
    private static final String HTTPS_FORWARD_PROPERTY = "network.https.forward.port";

    /** Property defining the initial context listeners loaded in the servlet context. */
    private final List<Class<? extends ServletContextListener>> contextListeners;

    /**
     * Types that may be injected on the {@link StandaloneServer}.
     */
    private final Set<Class<?>> injectableTypes;

    /** A valid jetty home path. */
    private final Path jettyHome;

    /** Log for this type. */
    private final Log log;

    /** Properties that this configuration expands over the server's long-form XML. */
    private final Map<String, String> props;

    /** A set of servlets to bootstrap the server before an SCI is available. */
    private final Map<String, Class<? extends Servlet>> servlets;
    /** A wallet of secrets available to plugins. */
    private final Wallet wallet;

    /** When enabled, requires that the security certificate associated with SSL (https) is valid. */
    public static final String VERIFY_SSL = "security.verifySSL";

    /** The standalone realm. ORDS standalone only has one realm. */
    static final String _SHUTDOWN_REALM = "Standalone";

    /**
     * Includes the trailing space. The scheme match is case-sensitive.
     */
    private static final String BASIC_PREFIX = "Basic ";

    /** Property defining the configuration folder. */
    private static final String CONFIG_DIR_PROP = "config.dir";

    /** Property defining the configuration URL. */
    private static final String CONFIG_URL_PROP = "config.url";

    /** The default context path. */
    private static final String DEFAULT_CONTEXT_PATH = "/ords";

    /** The default protocol. */
    private static final String DEFAULT_PROTOCOL = "http/1.1";

    /** The initial directory to scan in <code>${jetty.base}</code>. */
    private static final String EXTRA_CONFIGURATION = "etc/";

    /** Jetty base property. */
    private static final String JETTY_BASE_PROP = "jetty.base";

    /** The name of the jetty home folder for standalone. */
    private static final String JETTY_HOME = "standalone/";

    /** Jetty home property. */
    private static final String JETTY_HOME_PROP = "jetty.home";

    /** A boolean property that controls whether servlet container configuration is mandatory. */
    private static final String REQUIRE_CONFIGURATION = "config.required";

    /**
     * A private constructor with package access so a builder can be used to create instances of
     * this type.
     *
     * @param log
     *            A valid log.
     * @param jettyHome
     *            The 'jetty home' for this instance.
     * @param contextListeners
     *            Context listeners to register with the context.
     * @param servlets
     *            Servlets to register with the jetty server.
     * @param props
     *            A non-<code>null</code> property list (that may be <code>empty</code>).
     * @param injectableTypes
     *            Types that may be injected. When <code>null</code>, the SCI uses defaults.
     * @param wallet
     *            Secrets vault.
     */
    private StandaloneConfiguration(final Log log, final Path jettyHome,
            final Collection<Class<? extends ServletContextListener>> contextListeners,
            final Map<String, Class<? extends Servlet>> servlets, final Map<String, String> props,
            final Set<Class<?>> injectableTypes, final Wallet wallet) {
        this.log = log;
        // Listeners and servlets are copied, so adding or clearing them on the builder after
        // build() has no effect here.
        this.contextListeners = new ArrayList<>(contextListeners);
        this.servlets = new LinkedHashMap<>(servlets);
        this.jettyHome = jettyHome;
        this.props = props;
        this.injectableTypes = injectableTypes;
        this.wallet = wallet;
    }

    /**
     * Copies the state of this configuration into another builder for further modification.
     *
     * @return A builder that duplicates the state of this configuration.
     */
    public Builder modify() {
        // The clears are needed because a new builder already holds the default servlet and
        // listener. Without them the copied list would add the default listener a second time.
        final Builder builder = new Builder().log(log).clearServletContextListeners().clearServlets()
                .servlets(servlets).servletContextListeners(contextListeners).jettyHome(jettyHome)
                .properties(props).wallet(wallet);

        builder.injectableTypes = injectableTypes == null ? null : new LinkedHashSet<>(injectableTypes);

        return builder;
    }

    /**
     * Starts a new standalone server.
     *
     * @return A valid standalone server.
     * @throws StandaloneException
     *             If the server cannot be started.
     * @throws IOException
     *             If the server could not be configured, or the configuration could not be read.
     */
    public StandaloneServer start() throws StandaloneException, IOException {
        // Load the jetty configuration
        final XmlConfiguration configuration = configuration(SERVER_CONF);

        // Apply settings defined via Java API & system properties
        final Map<String, String> props = configuration.getProperties();

        // Builder properties are copied over the values defined by jetty.xml, then system
        // properties are copied over both, so a -D setting wins. For example, jetty.port=8080 from
        // the builder and -Djetty.port=9090 leaves the server on 9090.
        for (Object key : this.props.keySet()) {
            final String name = key.toString();
            final String value = this.props.get(name);

            props.put(name, value);
        }

        for ( final Enumeration<?> systemProperties = System.getProperties().propertyNames(); systemProperties.hasMoreElements(); ) {
            final String name = (String) systemProperties.nextElement();

            props.put(name, System.getProperty(name));
        }

        // Setup the server from the configuration settings
        final Server server = server(configuration);
        // Setup extra configuration (is scanned and read second to last to allow for overwriting
        // configuration param)
        setupExtraConfiguration(configuration, server);

        final Integer httpPort = httpPort(configuration);
        // A missing, zero or negative port disables that listener.
        final boolean httpEnabled = httpPort != null && httpPort > 0;

        final Integer httpsPort = httpsPort(configuration);
        final boolean httpsEnabled = httpsPort != null && httpsPort > 0;

        final ShutdownHandler shutdownHandler = setupGracefulShutdown(configuration, server);

        // Certificates are only read or generated with a jetty home, because their files live
        // there.
        final PEMCertificate certificate = hasJettyHome()
                ? certificate(configuration, resource(jettyHome))
                : null;

        // Setup contexts
        final ContextHandlerCollection contexts = contexts(configuration);

        // Setup server connectors for http and https
        final URI serverUri = setupServerConnector(configuration, server, certificate);

        // The http-to-https forward context is added only when both listeners are on, and before
        // the main endpoint context.
        if (httpEnabled && httpsEnabled) {
            final boolean forceHttps = forceHttps(configuration);

            setupForwardHttpEndpoint(forceHttps, contexts);
        }

        // Setup ORDS endpoints
        final String contextPath = setupHttpEndpoint(configuration);

        // document root
        setupDocRoot(configuration);

        // Setup static contexts
        setupStaticResources(configuration);

        log.fine(contexts.dump());

        // Place the shutdown handler above the context handlers, as it is of a lower priority than
        // the http/s endpoints
        final JettyDefaultHandler defaultHandler = setupDefaultHandler(configuration);
        // jetty.xml must declare a HandlerCollection with the id "Handlers".
        final HandlerCollection handlers = (HandlerCollection) configuration.getIdMap()
                .get("Handlers");

        // These are added after the handlers already in the collection, so the shutdown and
        // default handlers come last.
        handlers.addHandler(shutdownHandler);
        handlers.addHandler(defaultHandler);

        // The access log path is resolved against jetty home, so it is only set up when one
        // exists.
        if (hasJettyHome()) {
            final String accessLog = props.get("standalone.access.log");

            if (accessLog != null) {
                handlers.addHandler(setupAccessLog(accessLog, contexts, server));
            }
        }

        // Wrap the existing handler so that request statistics are recorded.
        final StatisticsHandler statisticsHandler = new StatisticsHandler();
        final Handler existing = server.getHandler();

        // Wraps whatever handler jetty.xml installed on the server. This must happen before
        // start().
        statisticsHandler.setHandler(existing);
        server.setHandler(statisticsHandler);

        // Start the server and return an abstraction that represents the server lifecycle status.
        Runtime.getRuntime().addShutdownHook(new StandaloneShutdown(log, server));

        try {
            // serverUri is null when neither port is enabled. The resolve call then throws, and
            // the general catch below reports it as a StandaloneException.
            final URI base = serverUri.resolve(contextPath);

            server.start();

            final StandaloneServer standaloneServer = new StandaloneServer(log, base, server);

            // The shutdown handler only learns of the StandaloneServer once start() returns. A
            // shutdown request arriving earlier stops the jetty server directly.
            shutdownHandler.server(standaloneServer);

            return standaloneServer;
        } catch (final BindException e) {
            // Stopping first releases any connector that did bind before the failure.
            stop(server);

            // When https is enabled its port is blamed first. If that port is not reported as in
            // use, the http port is reported instead, when one is set.
            int portInUse = httpsEnabled ? httpsPort : httpPort;

            if (!Sockets.isPortInUse(portInUse)) {
                if (httpPort != null) {
                    portInUse = httpPort;
                }
            }

            throw new PortInUseException(portInUse, e);
        } catch (final Exception e) {
            throw couldNotStartServer(e);
        }
    }

    /**
     * Checks whether to force users to go to https, regardless of the incoming request.
     *
     * @param configuration
     *            A valid configuration with properties that have been derived from jetty.xml and
     *            system properties.
     *
     * @return <code>true</code> if https forwarding is needed.
     */
    private boolean forceHttps(final XmlConfiguration configuration) {
        final Boolean forceHttps
                = PrimitiveTypes.valueOf(configuration.getProperties().get(FORCE_HTTPS), Boolean.class);

        // Only an explicit true returns here. False or an absent value falls through, so a forward
        // port of 443 still forces https even when forceHTTPS is false. For example,
        // network.https.forward.port=443 gives true and 8443 gives false.
        if (forceHttps != null && Boolean.FALSE != forceHttps) {
            return forceHttps;
        }

        final Integer httpsForwardPort = PrimitiveTypes.valueOf(
                configuration.getProperties().get(HTTPS_FORWARD_PROPERTY), Integer.class);

        return httpsForwardPort != null && 443 == httpsForwardPort;
    }

    /**
     * Adds a connector to the server.
     *
     * @param server
     *            A valid server.
     * @param connectorName
     *            A connector name.
     * @param port
     *            A port that the connector will listen on.
     * @param factories
     *            A non- <code>null</code> array of connection factories.
     *
     * @return A valid host name or the {@code localhost} default.
     */
    private String addConnector(final Server server, final String connectorName, final int port,
            final ConnectionFactory... factories) {
        final ServerConnector connector = new ServerConnector(server, factories);
        // A new connector carries no host, so this yields "localhost". The value only feeds the
        // server URI reported by start().
        final String host = connector.getHost() != null ? connector.getHost() : "localhost";

        connector.setPort(port);
        // 30000 ms: idle connections are closed after 30 seconds.
        connector.setIdleTimeout(30000L);
        // -1 leaves socket linger off.
        connector.setSoLingerTime(-1);

        // Only the secure connector is named. Contexts with the virtual host "@Secured" match only
        // a connector of that name, so the name must stay equal to SECURE_CONNECTOR_NAME.
        if (connectorName != null) {
            connector.setName(connectorName);
        }

        server.addConnector(connector);

        return host;
    }

    /**
     * Attempts to determine whether ALPN is supported.
     *
     * @return <code>true</code> if http/2 is supported.
     */
    private boolean alpnAvailable() {
        // Constructing the factory throws IllegalStateException when no ALPN implementation can be
        // found. Any other failure is not caught here.
        try {
            new ALPNServerConnectionFactory();

            return true;
        } catch (final IllegalStateException e) {
            return false;
        }
    }

    /**
     * Builds a certificate from the configuration, if available and needed.
     *
     * @param configuration
     *            A valid configuration.
     * @param jettyHome
     *            A pointer to the jetty home.
     *
     * @return A certificate.
     *
     * @throws IOException
     *             If the certificate could not be loaded or needed but not provided.
     */
    private PEMCertificate certificate(final XmlConfiguration configuration, final Resource jettyHome)
            throws IOException {
        // Order of preference: the PEM pair named by ssl.cert and ssl.cert.key, then a stored
        // self-signed certificate that still validates, then a new self-signed one. A generated
        // certificate is written under jetty home so later starts reuse it. hostName is null when
        // ssl.host is unset.
        final Integer httpsPort = httpsPort(configuration);
        final boolean httpsEnabled = httpsPort != null && httpsPort > 0;

        if (httpsEnabled) {
            final String hostName = PrimitiveTypes.valueOf(
                    configuration.getProperties().get("ssl.host"), String.class);
            // Relative file names are resolved against jetty home. This method is only reached
            // when jetty home is set.
            final Resource tlsCertificate = resource(configuration, "ssl.cert");
            final Resource tlsCertificateKey = resource(configuration, "ssl.cert.key");
            final boolean providedCertificateAvailable
                    = PEMCertificate.exists(tlsCertificate, tlsCertificateKey);

            if (providedCertificateAvailable) {
                final PEMCertificate provided
                        = PEMCertificate.read(tlsCertificate, tlsCertificateKey);

                return provided;
            }

            final boolean selfSignedCertificateAvailable
                    = PEMCertificate.exists(jettyHome, SELF_SIGNED_NAME);

            if (selfSignedCertificateAvailable) {
                final PEMCertificate existing = PEMCertificate.read(jettyHome, SELF_SIGNED_NAME);

                try {
                    existing.checkValidity();

                    return existing;
                } catch (final CertificateException e) {
                    // A stored self-signed certificate that fails validation is replaced in place,
                    // valid for another 365 days.
                    final PEMCertificate regenerated = PEMCertificate.selfSigned(hostName,
                            Duration.ofDays(365));

                    regenerated.write(jettyHome, SELF_SIGNED_NAME);

                    return regenerated;
                }
            }

            final PEMCertificate generated = PEMCertificate.selfSigned(hostName,
                    SELF_SIGNED_CERT_DURATION);

            generated.write(jettyHome, SELF_SIGNED_NAME);

            return generated;
        }

        return null;
    }

    /**
     * Invokes jetty's configuration support. Having this explicitly called allows for a faster
     * mechanism to access contexts, etc., directly, instead of traversing the mapping of beans via
     * the server returned via configuration execution.
     *
     * @param resourcePath
     *            A resource path to a valid XML file applying Jetty configuration logic.
     *
     * @return A valid jetty configuration instance.
     *
     * @throws IOException
     *             If the server configuration could not be found, or read properly.
     */
    private XmlConfiguration configuration(final String resourcePath) throws IOException {
        InputStream in = null;

        try {
            in = getClass().getResourceAsStream(resourcePath);

            // SERVER_CONF has no leading slash, so it is looked up beside this class in its
            // package. Parse errors are rethrown as IOException, and the stream is closed
            // whichever way this exits.
            final XmlConfiguration configuration = new XmlConfiguration(in);

            return configuration;
        } catch (final SAXException e) {
            throw new IOException(e);
        } finally {
            Closeables.close(in);
        }
    }

    /**
     * Locates the context handler collection from the jetty configuration.
     *
     * @param configuration
     *            A valid configuration.
     *
     * @return A context handler.
     */
    private ContextHandlerCollection contexts(final XmlConfiguration configuration) {
        // Relies on jetty.xml declaring a ContextHandlerCollection with the id "Contexts". Without
        // it this returns null.
        return (ContextHandlerCollection) configuration.getIdMap().get("Contexts");
    }

    /**
     * Creates a StandaloneException representing a server which could not be started.
     *
     * @param e
     *            An exception that caused this situation.
     *
     * @return A non-<code>null</code> stand alone exception.
     */
    private StandaloneException couldNotStartServer(final Exception e) {
        return new StandaloneException("ERR_COULD_NOT_START", e, e.getMessage());
    }

    /**
     * Checks for a jetty home configuration.
     *
     * @return <code>true</code> if jetty home is available.
     */
    private boolean hasJettyHome() {
        return jettyHome != null;
    }

    /**
     * Builds a server configuration object.
     *
     * @param configuration
     *            A valid jetty configuration.
     *
     * @return A server configuration instance.
     */
    private HttpConfiguration httpConfiguration(final XmlConfiguration configuration) {
        final HttpConfiguration httpConfiguration = new HttpConfiguration();

        // standalone will not show what server is running in jetty, it will not return the version
        // of server.
        httpConfiguration.setSendServerVersion(false);
        // stops jetty sending the version of java running.
        httpConfiguration.setSendXPoweredBy(false);

        final Integer httpsPort = httpsPort(configuration);

        // ForwardHandler reads the secure scheme and port back from this configuration to build
        // its redirect.
        if (httpsPort != null && httpsPort > -1) {
            httpConfiguration.setSecureScheme("https");
            httpConfiguration.setSecurePort(httpsPort);
        }

        return httpConfiguration;
    }

    /**
     * Returns the http port property.
     *
     * @param configuration
     *            A valid configuration.
     *
     * @return A port or <code>null</code> if none is supplied.
     */
    private Integer httpPort(final XmlConfiguration configuration) {
        return PrimitiveTypes.valueOf(configuration.getProperties().get("jetty.port"), Integer.class);
    }

    /**
     * Returns the https port property.
     *
     * @param configuration
     *            A valid configuration.
     *
     * @return A port or <code>null</code> if none is supplied.
     */
    private Integer httpsPort(final XmlConfiguration configuration) {
        return PrimitiveTypes.valueOf(configuration.getProperties().get("jetty.secure.port"), Integer.class);
    }

    /**
     * Boolean-check for a secure port to trigger https construction.
     * 
     * @param conf
     *            A valid configuration.
     * 
     * @return <code>true</code> when a secure port is available
     */
    private boolean isHttpsEnabled(XmlConfiguration conf) {
        final Integer httpsPort = httpsPort(conf);
        final boolean isSSLEnabled = httpsPort != null && httpsPort > 0;
        return isSSLEnabled;
    }

    /**
     * Finds a value from {@link XmlConfiguration} and returns the result as a {@link Resource}.
     *
     * @param config
     *            A valid configuration.
     * @param property
     *            A property to look for.
     *
     * @return A resource or <code>null</code> if the property was not found.
     */
    private Resource resource(final XmlConfiguration config, final String property) {
        final String text = config.getProperties().get(property);

        if (NullOrEmpty.nullOrEmpty(text)) {
            return null;
        }

        // Requires jettyHome. The only caller is certificate(), which start() calls only with a
        // jetty home. An absolute value replaces jetty home entirely, as Path.resolve does. An
        // empty or missing value gives null.
        final Path file = jettyHome.resolve(text);

        return resource(file);
    }

    /**
     * Configures the server. The server is returned in stopped mode.
     *
     * @param configuration
     *            A valid jetty configuration object.
     *
     * @return A created server.
     *
     * @throws StandaloneException
     *             If the server cannot start.
     */
    private Server server(final XmlConfiguration configuration) throws StandaloneException {
        try {
            // configure() builds the Server from jetty.xml and fills the id map that contexts()
            // and start() read later. The server is not started yet.
            return (Server) configuration.configure();
        } catch (final Exception e) {
            throw couldNotStartServer(e);
        }
    }

    /**
     * Sets up the access log.
     *
     * @param accessLog
     *            Access log location. An access log will be stored as a child of this configured
     *            path.
     * @param contexts
     *            A valid set of contexts.
     * @param server
     *            A valid server.
     *
     * @return A non-enabled access log if the specified logging location could not be found or
     *         written to.
     */
    private RequestLogHandler setupAccessLog(String accessLog,
            final ContextHandlerCollection contexts, final Server server) {
        RequestLogHandler requestLogHandler = null;

        try {
            // A value without the yyyy_mm_dd date token is taken as a folder, and the default
            // daily file name is appended to it. NCSARequestLog replaces the token with the
            // current date and rolls to a new file each day.
            if (!accessLog.contains("yyyy_mm_dd")) {
                accessLog = accessLog + '/' + "ords_yyyy_mm_dd.log";
            }

            // The parent folder is created under jetty home before the log is opened. An
            // IOException here leaves requestLogHandler null.
            final Path accessFile = jettyHome.resolve(accessLog);

            Files.mkdirs(accessFile.getParent());

            final NCSARequestLog requestLog = new NCSARequestLog(accessFile.toString());

            // On rollover, files older than 90 days are deleted. Entries are appended and
            // timestamped in GMT.
            requestLog.setRetainDays(90);
            requestLog.setAppend(true);
            requestLog.setExtended(false);
            requestLog.setLogTimeZone("GMT");

            requestLogHandler = new RequestLogHandler();

            requestLogHandler.setRequestLog(requestLog);
        } catch (final IOException e) {
            log.severe("Could not write to access log specified:" + accessLog + ":"
                    + e.getMessage());
        }

        // On failure a handler with no request log is returned, so the collection still gets a
        // non-null entry and start-up continues.
        if (requestLogHandler == null) {
            log.severe("Could not write to access log specified:" + accessLog);
            requestLogHandler = new RequestLogHandler();
        }

        return requestLogHandler;
    }

    /**
     * Constructs a catch-all default handler.
     *
     * @param conf
     *            A valid configuration with properties that have been derived from jetty.xml and
     *            system properties.
     *
     * @return A non-<code>null</code> handler.
     */
    private JettyDefaultHandler setupDefaultHandler(final XmlConfiguration conf) {
        final Map<String, String> props = conf.getProperties();
        final String contextPath = props.get("standalone.context.path");
        final String staticResourcesPath = props.get("standalone.static.path");
        final String staticContextPath = props.get("standalone.static.context.path");
        // The static context path is passed only when a static folder is also set.
        // setupStaticResources needs the same pair before it adds its context.
        final JettyDefaultHandler defaultHandler = new JettyDefaultHandler(contextPath,
                staticResourcesPath == null ? null : staticContextPath);

        return defaultHandler;
    }

    /**
     * setupDocRoot sets up the document root. All the static resources will be redirected to the
     * document root handler.
     * 
     * @param conf
     *            A valid configuration with properties that have been derived from jetty.xml and
     *            system properties.
     */
    private void setupDocRoot(final XmlConfiguration conf) {
        if (hasJettyHome()) {
            final ContextHandlerCollection contexts = contexts(conf);
            final Map<String, String> props = conf.getProperties();
            final boolean isSSLEnabled = isHttpsEnabled(conf);

            final String docRootPath = props.get("standalone.doc.root");

            // Relative paths are resolved against jetty home. A missing folder is logged at info
            // and an unreadable one at warning. In both cases no context is added and start-up
            // continues.
            if (docRootPath != null) {
                final Path docRootFile = jettyHome.resolve(docRootPath);

                if (Files.exists(docRootFile)) {
                    if (java.nio.file.Files.isReadable(docRootFile)) {
                        // create the document root resource
                        final ResourceHandler docRoot = new HTMLResourceHandler();

                        docRoot.setDirectoriesListed(false);
                        docRoot.setWelcomeFiles(new String[] { "index.html", "index.htm" });
                        docRoot.setResourceBase(docRootFile.toUri().toASCIIString());
                        docRoot.setMimeTypes(MimeTypes.jettyMimeTypes());
                        docRoot.setEtags(true);

                        // create the document root context
                        final ContextHandler docRootContext = new ContextHandler();

                        // Mounted at "/", the same path as the http-to-https forward context.
                        docRootContext.setContextPath("/");
                        docRootContext.setHandler(docRoot);

                        // With https on, the doc root is bound to the connector named "Secured",
                        // so plain http requests to "/" reach the forward context instead.
                        if (isSSLEnabled) {
                            docRootContext.setVirtualHosts(new String[] { "@Secured" });
                        }

                        contexts.addHandler(docRootContext);

                        log.info("The document root is serving static resources located in: "
                                + docRootPath);
                    } else {
                        log.warning(
                                "Disabling document root because the specified folder is not readable: "
                                        + docRootPath);
                    }
                } else {
                    log.info(
                            "Disabling document root because the specified folder does not exist: "
                                    + docRootPath);
                }
            }
        }
    }

    /**
     * Scans for configuration in <code>${jetty.base}/etc/</code> and applies each XML file found
     * on top of the root configuration.
     *
     * @param configuration
     *            The root configuration to get base configuration settings from.
     * @param server
     *            A valid server.
     *
     * @throws IOException
     *             If the configuration folder could not be read.
     * @see #JETTY_BASE_PROP
     */
    private void setupExtraConfiguration(final XmlConfiguration configuration, final Server server)
            throws IOException {
        if (hasJettyHome()) {
            // Looks in etc/ under jetty home. A missing folder is only logged at fine.
            final Resource extraConf = resource(jettyHome.resolve(EXTRA_CONFIGURATION));

            if (extraConf.exists() && extraConf.isDirectory()) {
                // last is never reassigned, so every file is seeded with the root configuration's
                // ids and properties.
                XmlConfiguration last = configuration;

                // Files are applied in the order the directory listing returns them. Only names
                // ending in ".xml" are read.
                for (final Resource child : new ResourceChildren(extraConf, XML_FILES)) {
                    try (final InputStream in = child.getInputStream()) {
                        // Setup the id map and properties
                        final XmlConfiguration config = new XmlConfiguration(in);

                        // Copying the id map lets each file refer by id to the beans built by
                        // jetty.xml, such as the server. Copying the properties lets it use the
                        // merged builder and system properties.
                        config.getIdMap().putAll(last.getIdMap());
                        config.getProperties().putAll(last.getProperties());

                        // Apply the configuration
                        config.configure();

                        log.fine("Read: " + child.getName());
                    } catch (final Throwable t) {
                        // Any failure in a file, including an Error, is logged and the file
                        // skipped. The other files and start-up continue.
                        log.warning("Ignoring: " + child.getName()
                                + " because an error occurred during configuration:\n "
                                + t.getMessage());

                        log.fine(t);
                    }
                }
            } else {
                log.fine("No extra configuration detected in: " + extraConf);
            }
        }
    }

    /**
     * Configures a context handler to forward from http to https.
     *
     * @param forceHttps
     *            Indicates if HTTPS is forced to server.
     * @param contexts
     *            A valid context handler collection.
     */
    private void setupForwardHttpEndpoint(final boolean forceHttps,
            final ContextHandlerCollection contexts) {
        // No virtual host is set, so this context at "/" catches requests from the plain http
        // connector. Secure requests pass through ForwardHandler unhandled to the other contexts.
        final ContextHandler redirectHandler = new ContextHandler();

        redirectHandler.setContextPath("/");
        redirectHandler.setHandler(new ForwardHandler(forceHttps));

        contexts.addHandler(redirectHandler);
    }

    /**
     * Applies settings to ensure a graceful shutdown.
     *
     * @param configuration
     *            A valid configuration.
     * @param server
     *            A valid server.
     *
     * @return A valid shutdown handler.
     */
    private ShutdownHandler setupGracefulShutdown(final XmlConfiguration configuration,
            final Server server) {
        // Defaults to 10 seconds when standalone.stop.timeout is unset. The value bounds how long
        // server.stop() waits.
        final TimeDuration stopTimeout = TimeDuration.parse(
                configuration.getProperties().getOrDefault("standalone.stop.timeout", "10s"));

        server.setStopTimeout(stopTimeout.convertTo(TimeUnit.MILLISECONDS));

        // The credentials file sits beside the jetty home folder. For example, /cfg/standalone/
        // gives /cfg/standalone/../credentials, which is /cfg/credentials. Without jetty home,
        // only the container role check can authorize a shutdown.
        final Path credentials = hasJettyHome() ? jettyHome.resolve("../credentials") : null;
        final ShutdownHandler shutdownHandler = new ShutdownHandler(log, credentials);

        return shutdownHandler;
    }

    /**
     * Configures the core ORDS servlet endpoint.
     *
     * @param conf
     *            A valid configuration with properties that have been derived from jetty.xml and
     *            system properties.
     *
     * @return A non-<code>null</code> endpoint location.
     */
    private String setupHttpEndpoint(final XmlConfiguration conf) {
        final ContextHandlerCollection contexts = contexts(conf);
        final boolean isSSLEnabled = isHttpsEnabled(conf);
        final boolean forceHttps = forceHttps(conf);
        final Map<String, String> props = conf.getProperties();
        // Must be present. The builder sets a default, and a null here fails at the return below.
        final String contextPath = props.get("standalone.context.path");
        final ServletContextHandler context = new ServletContextHandler(
                ServletContextHandler.SESSIONS);

        // Without https the VERIFY_SSL attribute is set to false. With https the context is bound
        // to the "@Secured" connector, and the force-https flag is passed as an init parameter.
        if (!isSSLEnabled) {
            context.setAttribute(VERIFY_SSL, false);
        } else {
            if (forceHttps) {
                context.setInitParameter(FORCE_HTTPS, Boolean.TRUE.toString());
            }

            context.setVirtualHosts(new String[] { "@Secured" });
        }

        // config.url takes precedence. config.dir is passed only when no URL is given.
        final String configUrl = props.get(CONFIG_URL_PROP);

        if (configUrl == null) {
            final String configDir = props.get(CONFIG_DIR_PROP);

            if (configDir != null) {
                context.setInitParameter(CONFIG_DIR_PROP, configDir);
            }
        } else {
            context.setInitParameter(CONFIG_URL_PROP, configUrl);
        }

        final Wallet wallet = this.wallet;

        if (wallet != null) {
            context.setAttribute("config.wallet", wallet);
        }

        final Iterable<Class<?>> injectableTypes = this.injectableTypes;

        // Only set when injectable types were configured. A null set leaves the defaults in place.
        if (injectableTypes != null) {
            context.setAttribute("application.context.injectable.services", injectableTypes);
        }

        // setup EventListeners
        for (final Class<? extends ServletContextListener> type : contextListeners) {
            // Listeners are created here with their no-arg constructors, in list order. A failure
            // throws UnrecoverableException out of start().
            final ServletContextListener listener
                    = instantiate(type, ServletContextListener.class);

            context.addEventListener(listener);
        }

        for (final Map.Entry<String, Class<? extends Servlet>> servlet : servlets.entrySet()) {
            // Servlets are registered in map insertion order, with the pattern as the key.
            context.addServlet(servlet.getValue(), servlet.getKey());
        }

        context.setContextPath(contextPath);
        // The context uses the calling thread's context class loader to load its servlets and
        // listeners.
        context.setClassLoader(Thread.currentThread().getContextClassLoader());

        contexts.addHandler(context);

        // Appends a trailing slash so the base URI built in start() ends in a slash and paths
        // resolved against it later stay below the context. For example, "/api" becomes "/api/"; a
        // root path stays "/".
        return contextPath.equals("/") ? "/" : contextPath + "/";
    }

    /**
     * Adds the http and https connectors to the server and logs the ports they listen on.
     *
     * @param configuration
     *            A valid configuration.
     * @param server
     *            A non-<code>null</code> server.
     * @param certificate
     *            A certificate. This may be <code>null</code> when https is not enabled.
     *
     * @return URI that a client can access the server on. This may be either http or https.
     */
    private URI setupServerConnector(final XmlConfiguration configuration, final Server server,
            final PEMCertificate certificate) {
        URI serverURI = null;
        final Map<String, String> properties = configuration.getProperties();
        final Integer httpsPort = PrimitiveTypes.valueOf(properties.get("jetty.secure.port"), Integer.class);
        final Integer httpPort = httpPort(configuration);
        final HttpConfiguration config = httpConfiguration(configuration);
        final SslContextFactory sslContextFactory = setupSslContextFactory(certificate);
        final boolean httpEnabled = httpPort != null && httpPort > 0;
        final boolean httpsEnabled = httpsPort != null && httpsPort > 0;
        final boolean alpnEnabled = httpsEnabled && alpnAvailable();
        final HttpConnectionFactory http1
                = httpEnabled ? new HttpConnectionFactory(config) : null;
        // The cleartext connector carries both HTTP/1.1 and h2c, so clients can use either on the
        // same port.
        final HTTP2CServerConnectionFactory h2c
                = httpEnabled ? new HTTP2CServerConnectionFactory(config) : null;
        final ALPNServerConnectionFactory alpn
                = alpnEnabled ? new ALPNServerConnectionFactory() : null;
        final HTTP2ServerConnectionFactory h2
                = alpnEnabled ? new HTTP2ServerConnectionFactory(config) : null;

        if (httpsEnabled) {
            // The HttpConfiguration is shared by both connectors. SecureRequestCustomizer only
            // acts on requests arriving over TLS.
            config.addCustomizer(new SecureRequestCustomizer());
        }

        // Every request on either connector without a Host header is rejected with 400.
        config.addCustomizer(new HostVerifier(log));

        if (alpnEnabled) {
            // With ALPN, cipher suites that HTTP/2 accepts are sorted first and the server's order
            // is enforced, so negotiation lands on a suite HTTP/2 accepts.
            sslContextFactory.setCipherComparator(HTTP2Cipher.COMPARATOR);
            sslContextFactory.setUseCipherSuitesOrder(true);
        }

        // The SSL factory names the next protocol in the chain: ALPN when available, otherwise
        // plain http/1.1.
        final SslConnectionFactory ssl = alpnEnabled
                ? new SslConnectionFactory(sslContextFactory, alpn.getProtocol())
                : httpsEnabled ? new SslConnectionFactory(sslContextFactory, DEFAULT_PROTOCOL)
                        : null;

        try {
            if (httpEnabled) {
                final String host = addConnector(server, null, httpPort, http1, h2c);

                serverURI = new URI("http", null, host, httpPort, null, null, null);

                log.info("HTTP and HTTP/2 cleartext listening on port: " + httpPort);
            }

            if (httpsEnabled) {
                String host = "localhost";

                // httpConnectionFactory is needed by h2
                final HttpConnectionFactory http = httpEnabled ? http1
                        : new HttpConnectionFactory(config);

                if (alpnEnabled) {
                    // Factory order matters: TLS first, then ALPN to pick the protocol, then h2,
                    // then HTTP/1.1.
                    host = addConnector(server, SECURE_CONNECTOR_NAME, httpsPort, ssl, alpn, h2,
                            http);

                    log.info("HTTPS and HTTPS/2 listening on port: " + httpsPort);
                } else {
                    host = addConnector(server, SECURE_CONNECTOR_NAME, httpsPort, ssl, http);

                    log.info("HTTPS listening on port: " + httpsPort);
                }

                // When both ports are enabled this overwrites the http URI, so the base URI
                // reported by start() uses https.
                serverURI = new URI("https", null, host, httpsPort, null, null, null);
            }

            return serverURI;
        } catch (final URISyntaxException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Constructs a context factory from a certificate.
     *
     * @param certificate
     *            A valid certificate.
     *
     * @return A context factory, or <code>null</code> when no certificate is given.
     */
    private SslContextFactory setupSslContextFactory(final PEMCertificate certificate) {
        // No certificate means no TLS factory.
        if (certificate == null) {
            return null;
        } else {
            final SslContextFactory sslContextFactory = new SslContextFactory();

            certificate.configure(sslContextFactory);

            // exclude weak ciphers
            sslContextFactory.setExcludeCipherSuites("SSL_RSA_WITH_DES_CBC_SHA",
                    "SSL_DHE_RSA_WITH_DES_CBC_SHA", "SSL_DHE_DSS_WITH_DES_CBC_SHA",
                    "SSL_RSA_EXPORT_WITH_RC4_40_MD5", "SSL_RSA_EXPORT_WITH_DES40_CBC_SHA",
                    "SSL_DHE_RSA_EXPORT_WITH_DES40_CBC_SHA", "SSL_DHE_RSA_WITH_3DES_EDE_CBC_SHA",
                    "SSL_DHE_DSS_WITH_3DES_EDE_CBC_SHA", "TLS_DHE_RSA_WITH_AES_256_CBC_SHA256",
                    "TLS_DHE_DSS_WITH_AES_256_CBC_SHA256", "TLS_DHE_RSA_WITH_AES_256_CBC_SHA",
                    "TLS_DHE_DSS_WITH_AES_256_CBC_SHA", "TLS_DHE_RSA_WITH_AES_128_CBC_SHA256",
                    "TLS_DHE_DSS_WITH_AES_128_CBC_SHA256", "TLS_DHE_RSA_WITH_AES_128_CBC_SHA",
                    "TLS_DHE_DSS_WITH_AES_128_CBC_SHA");

            // exclude obsolete protocols
            sslContextFactory.setExcludeProtocols("SSLv3", "SSLv2Hello", "SSLv2", "SSL");

            // disable renegotiation
            sslContextFactory.setRenegotiationAllowed(false);

            return sslContextFactory;
        }
    }

    /**
     * Sets up an area to server static resources. If this folder is missing, no endpoint will be
     * set up and no errors or warnings generated.
     *
     * @param conf
     *            A valid configuration with properties that have been derived from jetty.xml and
     *            system properties.
     *
     */
    private void setupStaticResources(final XmlConfiguration conf) {
        final ContextHandlerCollection contexts = contexts(conf);
        final boolean isSSLEnabled = isHttpsEnabled(conf);
        final Map<String, String> props = conf.getProperties();
        final String staticResourcesPath = props.get("standalone.static.path");
        final String staticContextPath = props.get("standalone.static.context.path");

        if (staticContextPath != null && staticResourcesPath != null) {
            final String resourceBase = Files.file(staticResourcesPath).toURI().toASCIIString();

            // Create the servlet
            final ResourceHandler staticFiles = new StaticResourcesHandler(resourceBase);

            // Create the static context
            final ContextHandler staticFilesContext = new ContextHandler();

            staticFilesContext.setContextPath(staticContextPath);

            if (isSSLEnabled) {
                staticFilesContext.setVirtualHosts(new String[] { "@Secured" });
            }

            staticFilesContext.setHandler(staticFiles);

            contexts.addHandler(staticFilesContext);
        }
    }

    /**
     * Stops a server.
     *
     * @param server
     *            A server (may be <code>null<code>).
     */
    private void stop(final Server server) {
        // Accepts null and only logs a failure, so the BindException handling in start() still
        // reports the port.
        if (server != null) {
            try {
                server.stop();
            } catch (final Throwable t) {
                log.warning(t);
            }
        }
    }

    /**
     * Builds a new builder.
     *
     * @return A non-<code>null</code> builder with immutable property entries for required settings
     *         such as default context paths.
     */
    public static Builder builder() {
        return new Builder();
    }

    /**
     * Creates an instance of a type from its default, no-arg constructor.
     *
     * @param type
     *            A valid type.
     * @param service
     *            A service for which {@code type} is an instance of.
     *
     * @return A valid, non-<code>null</code> instance.
     *
     * @throws UnrecoverableException
     *             When a type could not be made.
     *
     */
    private static <T> T instantiate(final Class<? extends T> type, final Class<T> service) {
        try {
            // The instance is cast to service. Any failure, including a missing no-arg constructor
            // or an Error, becomes UnrecoverableException.
            return service.cast(type.getDeclaredConstructor().newInstance());
        } catch (final Throwable e) {
            throw UnrecoverableException.unrecoverable(e);
        }
    }

    /**
     * Gets the jetty home path derived from a configuration folder.
     *
     * @param conf
     *            A valid configuration folder. When <code>null</code>, this indicates there is no
     *            jetty home.
     *
     * @return A jetty home path. <code>null</code> when no configuration is given.
     */
    private static Path jettyHome(final Path conf) {
        if (conf == null) {
            return null;
        }

        // Jetty home is the standalone/ folder inside the configuration folder. For example,
        // /cfg/conf gives /cfg/conf/standalone.
        return conf.resolve(JETTY_HOME);
    }

    /**
     * Wraps a path as a jetty resource.
     *
     * @param path
     *            A path.
     *
     * @return A resource for the path.
     */
    private static final Resource resource(final Path path) {
        return new PathResource(path);
    }

    /**
     * Checks for properties and decides if any of them can be derived by the specified
     * configuration path.
     *
     * @param conf
     *            A valid configuration folder. A properties file is normally a peer of this folder,
     *            if available.
     * @param props
     *            A properties file.
     *
     * @return A non-<code>null</code> set of properties.
     */
    private static Map<String, String> withConfFolderDerivedSettings(final Path conf,
            final Properties props) {
        final Map<?, ?> asUnTypedMap = props;
        // The unchecked cast assumes every key and value in props is a String. The TreeMap copy
        // sorts the keys.
        final Map<String, String> asStringMap = (Map<String, String>) asUnTypedMap;
        final Map<String, String> modified = new TreeMap<>(asStringMap);

        // An explicit config.dir wins. Otherwise the real path of conf's parent is used, and a
        // parent that does not exist is skipped.
        if (conf != null && !modified.containsKey(CONFIG_DIR_PROP)) {
            try {
                final String configDir = conf.getParent().toRealPath().toString();

                modified.put(CONFIG_DIR_PROP, configDir);
            } catch (final IOException e) {
                // ignore if it doesn't exist
            }
        }

        try {
            final Path jettyHome = jettyHome(conf);

            if (jettyHome != null) {
                // toRealPath requires jetty home to exist, so a missing folder ends in
                // IllegalStateException. jetty.home and jetty.base both default to this path, with
                // links resolved, unless already given.
                final String jettyHomePath = jettyHome.toRealPath().toString();

                if (!modified.containsKey(JETTY_HOME_PROP)) {
                    modified.put(JETTY_HOME_PROP, jettyHomePath);
                }

                if (!modified.containsKey(JETTY_BASE_PROP)) {
                    modified.put(JETTY_BASE_PROP, jettyHomePath);
                }
            }

            return modified;
        } catch (final IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The default listener list copied into each new builder.
     */
    private static final List<Class<? extends ServletContextListener>> SC_LISTENER
            = Immutables.lists().list(WebApplicationEntryPoint.class);

    /** The identifier for the secure connector. */
    private static final String SECURE_CONNECTOR_NAME = "Secured";

    /**
     * The period the self-signed certificate is valid for.
     */
    private static final Duration SELF_SIGNED_CERT_DURATION = Duration.ofDays(365);

    /** Name for the self-signed certificate for jetty home configuration. */
    private static final String SELF_SIGNED_NAME = "self-signed";

    /** Server configuration for instantiations of this type. */
    private static final String SERVER_CONF = "jetty.xml";

    /** The default servlet configuration. */
    private static final Map<String, Class<? extends Servlet>> SERVLETS
            = Immutables.maps().<String, Class<? extends Servlet>>builder()
                    .add("/*", WebApplicationRequestEntryPoint.class).build();

    /** The role that can issue the shutdown command. */
    private static final String SHUTDOWN_ROLE = "Listener Administrator";

    /** Virtual host name for the secure connector. */
    private static final String VIRTUAL_HOST_NAME = "Secured";

    /** Selector to access XML files */
    private static final IsXMLFile XML_FILES = new IsXMLFile();

    /**
     * A builder for instances of the enclosing type.
     *
     * @see StandaloneConfiguration
     */
    public static class Builder {
        /** A valid list of context listeners. */
        private final List<Class<? extends ServletContextListener>> contextListeners;

        /**
         * Private injectable types. <code>null</code> if the module is responsible for these types.
         */
        private Set<Class<?>> injectableTypes;

        /** The jetty home path. */
        private Path jettyHome;

        /** The log service. */
        private Log log;

        /** A valid set of properties. */
        private final Map<String, String> properties;

        /** A valid list of servlets. */
        private final Map<String, Class<? extends Servlet>> servlets;

        /** The domain's secrets. */
        private Wallet wallet;

        /**
         * Creates a new builder with minimal default set of properties.
         */
        Builder() {
            // Properties are kept sorted by name. The default servlet and listener are seeded here
            // and removed only by the clear methods.
            this.properties = new TreeMap<>();
            this.log = FallbackLog.log();
            this.servlets = new LinkedHashMap<>(SERVLETS);
            this.contextListeners = new ArrayList<>(SC_LISTENER);

            // Every builder starts with the default context path and with config.required absent,
            // which means not required.
            this.contextPath(DEFAULT_CONTEXT_PATH);
            this.requireConfiguration(false);
        }

        /**
         * Builds a new server configuration.
         *
         * @return A non-<code>null</code> server configuration instance.
         */
        public StandaloneConfiguration build() {
            return new StandaloneConfiguration(log, jettyHome, contextListeners, servlets,
                    properties, injectableTypes, wallet);
        }

        /**
         * Sets the configuration context path.
         *
         * @param contextPath
         *            A new context path.
         *
         * @return A reference to this instance.
         */
        public Builder contextPath(final String contextPath) {
            final String normalized = ContextPaths.instance().contextPath(contextPath).toString();

            return property("standalone.context.path", normalized);
        }

        /**
         * Sets the listening port.
         *
         * @param httpPort
         *            A port. A zero value disables the http listener.
         *
         * @return A reference to this instance.
         */
        public Builder httpPort(final int httpPort) {
            // Zero or a negative value removes jetty.port, which start() reads as http disabled.
            if (httpPort <= 0) {
                return removeProperty("jetty.port");
            }

            return property("jetty.port", Integer.toString(httpPort));
        }

        /**
         * Defines the types that may be injected on services requesting the DI injector.
         *
         * @param types
         *            A list of types that may be requested.
         *
         * @return A reference to this instance.
         */
        public Builder injectableTypes(final Class<?>... types) {
            return injectableTypes(Iterables.iterable(types));
        }

        /**
         * Defines the types that may be injected on services requesting the DI injector.
         *
         * @param types
         *            A list of types that may be requested.
         *
         * @return A reference to this instance.
         */
        public Builder injectableTypes(final Iterable<Class<?>> types) {
            // Replaces any earlier set instead of adding to it. Order is kept and duplicates are
            // dropped. Even an empty set replaces the null that leaves the defaults in use.
            injectableTypes = new LinkedHashSet<>();

            for (final Class<?> type : types) {
                injectableTypes.add(type);
            }

            return this;
        }

        /**
         * Changes the jetty home location.
         *
         * @param jettyHome
         *            A non-<code>null</code> path pointing to a jetty home directory.
         *
         * @return A reference to this instance.
         */
        public Builder jettyHome(final Path jettyHome) {
            this.jettyHome = jettyHome;

            return this;
        }

        /**
         * Changes the log used by the constructed server or any utility that uses the constructed
         * view.
         *
         * @param log
         *            A valid log.
         *
         * @return A reference to this instance.
         */
        public Builder log(final Log log) {
            this.log = log;

            return this;
        }

        /**
         * Adds or replaces the supplied properties.
         *
         * @param properties
         *            A non-<code>null</code> set of properties.
         *
         * @return A reference to this instance.
         */
        public Builder properties(final Map<String, String> properties) {
            for (final Map.Entry<String, String> entry : properties.entrySet()) {
                final String name = entry.getKey();
                final String value = entry.getValue();

                property(name, value);
            }

            return this;
        }

        /**
         * Changes the value of a property before server instantiation.
         *
         * @param name
         *            A name.
         * @param value
         *            A value or <code>null</code> if the property is to be removed.
         *
         * @return A reference to this instance.
         */
        public Builder property(final String name, final String value) {
            // A null value removes the entry, so properties() given null values removes those
            // names too.
            if (value == null) {
                properties.remove(name);
            } else {
                properties.put(name, value);
            }

            return this;
        }

        /**
         * Removes a property of a property has been defined.
         *
         * @param name
         *            A property name.
         *
         * @return A reference to this instance.
         */
        public Builder removeProperty(final String name) {
            properties.remove(name);

            return this;
        }

        /**
         * Sets the flag that indicates whether configuration instructions must be available. When
         * configuration is required, startup can error if configuration instructions are not
         * available. If not required, a default servlet container instance will be constructed
         * without instructions that hook in the web application model.
         *
         * @param requireConfiguration
         *            <code>true</code> if configuration instructions must be available.
         *
         * @return A reference to this instance.
         */
        public Builder requireConfiguration(final boolean requireConfiguration) {
            if (requireConfiguration) {
                property(REQUIRE_CONFIGURATION, Boolean.TRUE.toString());
            } else {
                removeProperty(REQUIRE_CONFIGURATION);
            }

            return this;
        }

        /**
         * Uses the supplied configuration location and properties file to derive the jetty home
         * location and initialize the custom home location property. Note that other properties are
         * also set when the conf folder is available or missing from the given path.
         *
         * @param conf
         *            A valid configuration directory path. A valid path that identifies a valid
         *            properties file is recommended. When <code>null</code>, the properties are
         *            still modified to reflect no jetty home.
         * @param props
         *            A set of properties.
         *
         * @return A reference to this instance.
         */
        public Builder using(final Path conf, final Properties props) {
            // Derived settings are merged over the existing properties. jettyHome becomes null
            // when conf is null, discarding any jetty home set before.
            final Map<String, String> properties = StandaloneConfiguration.withConfFolderDerivedSettings(conf, props);
            final Path jettyHome = StandaloneConfiguration.jettyHome(conf);

            return jettyHome(jettyHome).properties(properties);
        }

        /**
         * Replaces the wallet used by the ORDS instance guarded by the constructed server.
         *
         * @param wallet
         *            A valid wallet.
         *
         * @return A reference to this instance.
         */
        public Builder wallet(final Wallet wallet) {
            this.wallet = wallet;

            return this;
        }

        /**
         * Clears the list of context listeners.
         *
         * @return A reference to this instance.
         */
        Builder clearServletContextListeners() {
            contextListeners.clear();

            return this;
        }

        /**
         * Clears the list of servlets.
         *
         * @return A reference to this instance.
         */
        Builder clearServlets() {
            servlets.clear();

            return this;
        }

        /**
         * Adds a servlet to the list of servlets to apply.
         *
         * @param pattern
         *            A pattern to which the servlet will bind. The servlet will receive requests on
         *            this URI and any sub-URI to this location.
         * @param servletType
         *            A servlet. This will be instantiated by the container when requests are
         *            received.
         *
         * @return A reference to this instance.
         */
        Builder servlet(final String pattern, final Class<? extends Servlet> servletType) {
            Objects.requireNonNull(pattern);
            Objects.requireNonNull(servletType);

            // Replaces any servlet already mapped to the same pattern.
            servlets.put(pattern, servletType);

            return this;
        }

        /**
         * Adds a servlet context listeners.
         *
         * @param servletContextListenerType
         *            A valid type.
         *
         * @return A reference to this instance.
         */
        Builder servletContextListener(
                final Class<? extends ServletContextListener> servletContextListenerType) {
            Objects.requireNonNull(servletContextListenerType);

            contextListeners.add(servletContextListenerType);

            return this;
        }

        /**
         * Adds servlet context listeners.
         *
         * @param listeners
         *            A non-<code>null</code> list of listeners to declare when the servlet context
         *            is created.
         *
         * @return A reference to this instance.
         */
        Builder servletContextListeners(
                final Iterable<Class<? extends ServletContextListener>> listeners) {
            // Appends to the current list. Duplicates are kept, and each entry is instantiated
            // separately.
            Iterables.add(contextListeners, listeners);

            return this;
        }

        /**
         * Adds servlets. This is used to provide a specific servlet in the main servlet context.
         *
         * @param servlets
         *            A mapping of servlets. The key represents the servlet path and the value
         *            identifies the servlet type used to service the request.
         *
         * @return A reference to this instance.
         */
        Builder servlets(final Map<String, Class<? extends Servlet>> servlets) {
            this.servlets.putAll(servlets);

            return this;
        }
    }
    /** Forwards http:// requests to https://. */
    private static class ForwardHandler extends AbstractHandler {
        /** Indicates if HTTPS is forced to server. */
        private final boolean forceHttps;

        /**
         * Creates a handler that forwards from http:// to https://.
         * 
         * @param forceHttps
         *            forces users to use https.
         */
        public ForwardHandler(final boolean forceHttps) {
            this.forceHttps = forceHttps;
        }

        @Override
        public void handle(final String target, final Request baseRequest,
                final HttpServletRequest request, final HttpServletResponse response)
                throws IOException, ServletException {
            final HttpConfiguration httpConfig = baseRequest.getHttpChannel().getHttpConfiguration();

            // Check if the request is secured, it is then exit the redirection.
            if (baseRequest.isSecure()) {
                // Secure requests are left unhandled, so the following contexts at "/" can serve
                // them.
                return;
            }

            final String method = request.getMethod();
            final boolean httpsEnabled = httpConfig.getSecurePort() > 0;
            // Only GET, HEAD and OPTIONS are redirected. Any other method, or any request when no
            // secure port is configured, is answered with 403.
            final boolean isForwardCandidate = "GET".equalsIgnoreCase(method)
                    || "HEAD".equalsIgnoreCase(method) || "OPTIONS".equalsIgnoreCase(method);

            if (httpsEnabled && isForwardCandidate) {
                final String scheme = httpConfig.getSecureScheme();
                int port = httpConfig.getSecurePort();

                if (forceHttps) {
                    port = 443;
                }

                final StringBuilder url = new StringBuilder();

                URIUtil.appendSchemeHostPort(url, scheme, baseRequest.getServerName(), port);

                // Uri will begin with a forward slash(/)
                if (baseRequest.getRequestURI() != null) {
                    url.append(baseRequest.getRequestURI());
                }

                // Check for the query string
                if (baseRequest.getQueryString() != null) {
                    url.append("?");
                    url.append(baseRequest.getQueryString());
                }

                response.setContentLength(0);
                response.sendRedirect(url.toString());
            } else {
                response.sendError(403, "!Secure");
            }

            // Both branches mark the request handled, so no later handler writes to the response.
            baseRequest.setHandled(true);
        }
    }
    /** Requires a valid 'Host' header. */
    private static class HostVerifier implements HttpConfiguration.Customizer {
        /** The log. */
        private final Log log;

        /**
         * Creates a host verifier.
         *
         * @param log
         *            A valid log service.
         */
        HostVerifier(final Log log) {
            this.log = log;
        }

        @Override
        public void customize(final Connector connector, final HttpConfiguration channelConfig,
                final Request request) {
            // Runs for every request before any handler. A request without a Host header gets 400
            // with an empty body and is marked handled, so no handler sees it.
            final String hostHeader = request.getHeader(HttpHeader.HOST.asString());

            if (hostHeader != null) {
                return;
            }

            final Response response = request.getHttpChannel().getResponse();

            try {
                response.setContentLength(0);
                response.sendError(HttpServletResponse.SC_BAD_REQUEST, "Host header missing");
            } catch (final IOException e) {
                log.severe(e);
            }

            request.setHandled(true);
        }
    }
    /** Used to filter for XML files. */
    private static final class IsXMLFile implements Selector<Resource> {
        @Override
        public Boolean apply(final Resource resource) {
            final String name = resource.getName();

            // The match is case-sensitive, so a file ending in ".XML" is skipped.
            if (name != null && name.endsWith(".xml")) {
                return Boolean.TRUE;
            } else {
                return Boolean.FALSE;
            }
        }
    }
    /** An iterable view of the children under a parent. */
    private static class ResourceChildren implements Iterable<Resource> {
        /** A valid selector. */
        private final Selector<Resource> filter;

        /** A parent resource. */
        private final Resource parent;

        /**
         * Creates a list of children under a parent.
         *
         * @param parent
         *            A {@link Resource} that is a folder. This is not a file.
         * @param filter
         *            A filter. <code>null</code> means <i>accept all</i>.
         */
        ResourceChildren(final Resource parent, final Selector<Resource> filter) {
            Objects.requireNonNull(parent);

            // Rejects a non-folder early. setupExtraConfiguration only builds this after checking
            // isDirectory().
            if (!parent.isDirectory()) {
                throw new IllegalArgumentException();
            }

            this.parent = parent;
            this.filter = filter == null ? Selectors.all() : filter;
        }

        @Override
        public Iterator<Resource> iterator() {
            // The folder is listed each time iterator() is called, so each loop sees its current
            // contents.
            final String[] children = parent.list();
            final Iterator<String> items = Iterators.iterator(children);

            try {
                return Iterators.select(Iterators.transform(items, transform), filter);
            } catch (final IllegalStateException e) {
                throw e;
            }
        }

        /** Transformer used to convert a String (name) into a Resource. */
        private final AsResource transform = new AsResource();

        /** Converts a (child) path into resource. */
        private final class AsResource implements Transform<String, Resource> {
            @Override
            public Resource apply(final String childPath) {
                try {
                    // Transform cannot throw checked exceptions, so an IOException surfaces as
                    // IllegalStateException during iteration. In setupExtraConfiguration that
                    // happens outside the per-file catch and escapes start() unchecked.
                    return parent.addPath(childPath);
                } catch (final IOException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
    }
    /** Attempts to gracefully shutdown a server. Note that this will apply to 'all' servers. */
    private static final class ShutdownHandler extends AbstractHandler {
        /**
         * Points to an (optional) file that contains the credentials information for authorizing a
         * check for roles.
         */
        private final Path credentials;

        /** Used for log messages. */
        private final Log log;

        /** The started server to close on shutdown, once available. */
        private final AtomicReference<StandaloneServer> server;

        /** The challenge sent when a shutdown request is not authorized. */
        private static final String SHUTDOWN_CHALLENGE = "Basic realm=\"" + _SHUTDOWN_REALM + "\"";

        /**
         * Constructs a new instance.
         *
         * @param log
         *            A valid log.
         * @param credentials
         *            Points to an (optional) file that contains the credentials information for
         *            authorizing a check for roles.
         */
        ShutdownHandler(final Log log, final Path credentials) {
            this.log = log;
            this.server = new AtomicReference<>();
            this.credentials = credentials;
        }

        @Override
        public void handle(final String target, final Request baseRequest,
                final HttpServletRequest request, final HttpServletResponse response)
                throws IOException, ServletException {
            final String path = request.getPathInfo();
            final String shutdown = request.getParameter("shutdown");
            // Only a POST to the root path with shutdown=true is acted on. Every other request
            // passes through unhandled.
            final boolean root = path == null || path.isEmpty() || "/".equals(path);

            if (root && "POST".equalsIgnoreCase(request.getMethod())
                    && Boolean.parseBoolean(shutdown)) {
                try {
                    final boolean authorized = checkAuthorization(request, response);

                    if (authorized) {
                        shutdown(response);
                    } else {
                        unauthorized(response);
                    }
                } finally {
                    // Marked handled whether or not authorization succeeds, and even if the check
                    // throws.
                    baseRequest.setHandled(true);
                }
            }
        }

        /**
         * @param server
         *            A communication channel to the server.
         *
         * @return A reference to this instance.
         */
        ShutdownHandler server(final StandaloneServer server) {
            // Only the first server is kept; later calls are ignored.
            this.server.compareAndSet(null, server);

            return this;
        }

        /**
         * Decides if a request for shutdown is indeed authorized.
         *
         * @param request
         *            A request.
         * @param response
         *            A response.
         *
         * @return <code>true</code> if the request has been authorized.
         */
        private boolean checkAuthorization(final HttpServletRequest request,
                final HttpServletResponse response) {
            // A container-authenticated user in the role is enough. The credentials file is
            // consulted only otherwise, and only when it exists.
            if (request.isUserInRole(SHUTDOWN_ROLE)) {
                return true;
            }

            final Path credentials = this.credentials;

            if (credentials != null && Files.exists(credentials)) {
                final String value = request.getHeader(HttpHeader.AUTHORIZATION.asString());

                if (value != null && value.startsWith(BASIC_PREFIX)) {
                    // The header is "Basic " plus the base64 of "name:password". The colon must be
                    // present and not last, so an empty password is refused: "admin:" fails, while
                    // "admin:pw" splits into admin and pw. An empty name is not refused here.
                    final String encoded = value.substring(BASIC_PREFIX.length()).trim();
                    final String decoded = Text.toString(Base64.base64ToByteArray(encoded));
                    final int colon = decoded.indexOf(':');

                    if (colon != -1 && colon != decoded.length() - 1) {
                        final String username = decoded.substring(0, colon);
                        final char[] password = decoded.substring(colon + 1).toCharArray();
                        final Realm realm = ModifyUser.realm(credentials);
                        final User user = realm.user(username);

                        // The user must exist, the password must match, and the user must hold the
                        // shutdown role.
                        if (user != null && user.validate(password) && user.isInRole(SHUTDOWN_ROLE)) {
                            return true;
                        }
                    }
                }
            }

            return false;
        }

        /**
         * Issues the shutdown request using the channel provided by the server (if available). If
         * not available, this will directly stop the server.
         *
         * @param response
         *            A response.
         *
         * @throws IOException
         *             If the response could not be written to.
         */
        private void shutdown(final HttpServletResponse response) throws IOException {
            // The 204 is flushed before stopping, so the caller gets its answer before the
            // connectors close.
            response.setStatus(HttpServletResponse.SC_NO_CONTENT);
            response.flushBuffer();

            final StandaloneServer server = this.server.get();

            if (server == null) {
                // there could be a lag between the moment the Server is given to the filter and
                // the moment we receive a request for shutdown compared to the server startup,
                // so we will set the status correctly, but we will not have the StandaloneServer.
                try {
                    // getServer() is the jetty server this handler is attached to.
                    getServer().stop();
                } catch (final Exception e) {
                    log.fine(e);
                }
            } else {
                server.close();
            }
        }

        /**
         * Issues an unauthorized shutdown status.
         *
         * @param response
         *            A response.
         */
        private void unauthorized(final HttpServletResponse response) {
            // The challenge names the "Standalone" realm, so clients can retry with Basic
            // credentials.
            response.setHeader(HttpHeader.WWW_AUTHENTICATE.asString(), SHUTDOWN_CHALLENGE);
            response.setStatus(HttpServletResponse.SC_UNAUTHORIZED);
        }
    }
    /** Shuts down the server. */
    private static final class StandaloneShutdown extends Thread {
        /** A valid log for logging errors. */
        private final Log log;

        /** A valid server. */
        private final Server server;

        /**
         * Creates a shutdown handler.
         *
         * @param log
         *            A valid log. This service will log exceptions.
         * @param server
         *            The server that will be shut down.
         */
        private StandaloneShutdown(final Log log, final Server server) {
            this.log = log;
            this.server = server;
        }

        @Override
        public void run() {
            try {
                // Runs from the JVM shutdown hook. Failures are logged because nothing can catch
                // them there.
                server.stop();
            } catch (final Throwable t) {
                log.severe(t);
            }
        }
    }
}
