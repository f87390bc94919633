package oracle.dbtools.standalone;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.file.Path;
import java.util.Properties;
import java.util.Set;
import java.util.TreeSet;

import oracle.dbtools.common.di.FallbackLog;
import oracle.dbtools.common.util.Files;
import oracle.dbtools.common.util.SortedProperties;
import oracle.dbtools.plugin.api.logging.Log;

/**
 * Access and manage standalone configuration properties.
 */
public final class StandaloneProperties {
    /**
     * Whitelist of the keys that may be persisted. It holds the values of every public static
     * final String field of this class, sorted.
     */
    private final Set<String> legalProperties;

    private static final String _PREFIX = "standalone.";

    public static final String ACCESS_LOG = _PREFIX + "access.log";

    public static final String CONTEXT_PATH = _PREFIX + "context.path";

    /**
     * Path to the root directory that hosts individual resources such as HTML,
     * image files, or any other file returned by a request handler.
     *
     */
    public static final String DOC_ROOT = _PREFIX + "doc.root";

    /**
     * Port number for HTTP connections.
     */
    public static final String PORT = "jetty.port";

    /**
     * Boolean indicating not to prompt on empty scheme type.
     */
    public static final String SCHEME_DO_NOT_PROMPT = _PREFIX + "scheme.do.not.prompt";

    /**
     * Port number for SSL connections.
     */
    public static final String SECURE_PORT = "jetty.secure.port";

    /**
     * Path to PEM-encoded public certificate file.
     */
    public static final String SSL_CERT = "ssl.cert";

    /**
     * SSL certificate hostname.
     */
    public static final String SSL_CERT_HOST = "ssl.host";

    /**
     * Path to private key file.
     */
    public static final String SSL_CERT_KEY = "ssl.cert.key";

    /**
     * Path from which static resources are served.
     */
    public static final String STATIC_CONTEXT_PATH = _PREFIX + "static.context.path";

    /**
     * Boolean indicating not to prompt for static context path.
     */
    public static final String STATIC_DO_NOT_PROMPT = _PREFIX + "static.do.not.prompt";

    /**
     * Physical path of the static resources.
     */
    public static final String STATIC_PATH = _PREFIX + "static.path";

    /**
     * Any new public static final String constant in this class automatically becomes a legal
     * persisted key.
     */
    public static final String STOP_TIMEOUT = _PREFIX + "stop.timeout";

    /**
     * Create a new StandaloneProperties configuration manager.
     */
    private StandaloneProperties(final Log log) {
        // Sort property names, discarding duplicates
        final Set<String> legalProperties = new TreeSet<>();

        // Enumerate all public-static-final String properties and add to valid
        // properties set
        for (final Field field : getClass().getDeclaredFields()) {
            final int mod = field.getModifiers();
            // The private _PREFIX field fails this test, so it is never treated as a key.
            if (Modifier.isPublic(mod) && Modifier.isStatic(mod) && Modifier.isFinal(mod) &&
                    String.class == field.getType()) {
                field.setAccessible(true);

                try {
                    // Static fields are read with a null target.
                    final Object value = field.get(null);

                    if (null != value) {
                        legalProperties.add(value.toString());
                    }
                } catch (IllegalArgumentException | IllegalAccessException e) {
                    // A field that cannot be read is logged at fine level and skipped, so the rest
                    // of the whitelist is still built.
                    log.fine(e);
                }
            }
        }

        // Expose valid properties
        this.legalProperties = legalProperties;
    }

    /**
     * Extract properties from file.
     *
     * @param path
     *            Location of properties file on disk.
     *
     * @return Properties values.
     *
     * @throws IOException
     *             If the properties file could not be read.
     */
    public Properties read(final Path path) throws IOException {
        // Read stored properties
        final Properties props = new SortedProperties();

        // A missing file yields empty properties instead of an error.
        if (Files.exists(path)) {
            try (final InputStream in = Files.inputStream(path)) {
                props.load(in);
            }
        }

        return props;
    }

    /**
     * Persist property strings to file in a controlled fashion.
     *
     * @param props
     *            Properties to write.
     * @param path
     *            Location on disk to write them.
     *
     * @throws IOException
     *             If the properties could not be written.
     */
    public void write(final Properties props, final Path path) throws IOException {
        // The file is rewritten only when its contents differ from the filtered input. A file
        // holding keys outside the whitelist never compares equal, so rewriting it drops those
        // keys.
        final Properties existing = read(path);
        final Properties filtered = filter(props);

        if (!existing.equals(filtered)) {
            try (final OutputStream out = Files.outputStream(path)) {
                // This overload filters again. Filtering already-filtered properties leaves them
                // unchanged.
                write(filtered, out);
            }
        }
    }

    /**
     * Persist property strings to output stream in a controlled fashion.
     *
     * @param props
     *            Properties to write.
     * @param out
     *            Stream on which to write them.
     *
     * @throws IOException
     *             If the properties could not be written.
     */
    void write(final Properties props, final OutputStream out) throws IOException {
        final Properties legal = filter(props);
        // Even with a null comment, Properties.store still writes a timestamp comment line.
        legal.store(out, null);
    }

    /**
     * Filter properties.
     *
     * @param props
     *            Source properties.
     * @return Legal discovered properties.
     */
    Properties filter(final Properties props) {
        // getProperty also consults the source's defaults, so inherited values are copied as
        // explicit entries. Keys with no value are omitted.
        final SortedProperties legal = new SortedProperties();

        for (final String legalProperty : legalProperties) {
            final String value = props.getProperty(legalProperty);

            if (null != value) {
                legal.put(legalProperty, value);
            }
        }

        return legal;
    }

    /**
     * Singleton instance accessor.
     */
    public static StandaloneProperties instance() {
        return _INSTANCE;
    }


    // Singleton instance
    private static final StandaloneProperties _INSTANCE = new StandaloneProperties(FallbackLog.log());
}
