package oracle.dbtools.raptor.startup;

import java.io.File;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * The utilities used by the {@link HomeSupport} implementations.
 *
 */
public final class HomeUtils {
    /**
     * Resources for localization.
     */
    private static final ResourceBundle RESOURCES =
        ResourceBundle.getBundle(
            "oracle.dbtools.raptor.startup.HomeSupportResources");

    /**
     * The name of the default nls jar directory.
     */
    static final String DEFAULT_NLS_DIR = "jlib";

    /**
     * The name of the jdbc jar without logging.
     */
    private static final String[] NONDEBUG_JDBC_LIBRARY = new String[] {
        "ojdbc8.jar",
    };

    /**
     * The name of the jdbc jar with logging.
     */
    private static final String[] DEBUG_JDBC_LIBRARY = new String[] {
        "ojdbc8_g.jar",
        "ojdbc8.jar",
    };

    /**
     * The jdbc library file names, chosen by whether jdbc logging is enabled.
     */
    static final String[] JDBC_LIBRARY =
        Boolean.getBoolean("oracle.dbtools.jdbc.logging") ?
            DEBUG_JDBC_LIBRARY :
            NONDEBUG_JDBC_LIBRARY;

    /**
     * The name of the default jdbc jar directory.
     */
    static final String DEFAULT_JDBC_DIR = "jdbc/lib";

    /**
     * The name of the XDB jar.
     */
    static final String XDB_LIBRARY = "xdb6.jar";

    /**
     * The name of the default XDB jar directory.
     */
    static final String DEFAULT_XDB_DIR = "rdbms/jlib";

    /**
     * The system property key for the Java library path.
     */
    static final String JAVA_LIBRARY_PATH = "java.library.path";

    /**
     * Minimum Version of Oracle that sqldev can run against
     * version, must be kept in sync with MIN_VERSION array
     */
    static final String MIN_VERSION_STRING ="11.2.0.3";

    /**
     * Minimum Version of Oracle that sqldev can run against
     * in array form
     */
    static final int MIN_VERSION[] = new int[] {11, 2, 0, 3};
    
    /**
     * Connection URL for testing the connection.
     */
    static final String TEST_CONNECTION_URL = "jdbc:oracle:oci:@localhost";

    /**
     * Connection User for testing the connection.
     */
    static final String TEST_CONNECTION_USER = "sqldev";

    /**
     * The name of the default local bin directory used on Windows.
     */
    static final String DEFAULT_BIN_DIR = "bin";

    /**
     * The name of the default local lib directory used on Linux.
     */
    static final String DEFAULT_LIB_DIR = "lib";

    /**
     * The name of the standard Windows operating system path.
     */
    static final String WINDOWS_PATH = "PATH";

    /**
     * The name of the standard Linux operating system path.
     */
    static final String LINUX_PATH = "LD_LIBRARY_PATH";

    /**
     * The name of the standard Mac operating system path.
     */
    static final String MAC_PATH = "DYLD_LIBRARY_PATH";

    /**
     * Constructs a path from the specified base and the path.  This method
     * substitutes the path separator character if it does not match the
     * specified path.
     *
     * @param base The base file.
     * @param path The relative path to add.
     *
     * @return Returns the extended path.
     */
    static File getPath(File base, String path) {
        // On other separators, forward slashes in constants such as "jdbc/lib" are rewritten to
        // the native one before joining.
        if (File.separatorChar == '/') {
            return new File(base, path);
        } else {
            return new File(base, path.replace('/', File.separatorChar));
        }
    }

    /**
     * Gets the first existing file as interpreted from the set of paths as
     * relative to the specified base.  If none of the files could be
     * found then the base will be returned.
     * 
     * @param base  the base directory for the search
     * @param paths the set of file paths to search
     * 
     * @return the first existing file in the list of paths else the base
     */
    static File getPath(File base, String[] paths) {
        // Order matters: the first existing regular file wins, so in the logging list
        // "ojdbc8_g.jar" is preferred over "ojdbc8.jar". Directories of a matching name are
        // skipped.
        for (String current : paths) {
            File candidate = new File(base, current);
            if (candidate.exists() && candidate.isFile()) {
                return candidate;
            }
        }

        // Returned both when nothing matches and for an empty array, so callers can tell failure
        // only by comparing the result with base.
        return base;
    }

    /**
     * Checks the database component version (always ancestral) against the
     * minimum version required for the application.
     *
     * @param version The database component version retrieved from the
     *        instrumented connection or in some other manner.
     *
     * @return Returns true if the database component version is
     *         a supported version, false if not.
     *
     * @throws NumberFormatException
     *         Thrown if one of the version fields is not numeric.
     */
    static boolean checkVersion(String[] version)
    throws NumberFormatException {
        // Null is rejected separately, so the declared NumberFormatException only signals a
        // non-numeric field.
        if (version == null) {
            throw new IllegalArgumentException();
        }

        // Stays false for an empty array or a shorter, fully equal prefix such as {"11","2"}, so a
        // version missing fields counts as unsupported.
        boolean matched = false;

        // Fields are compared left to right and the first unequal one decides, so later fields are
        // never parsed. For example, {"12","1"} passes at 12 > 11, and {"11","2","0","2"} fails at
        // 2 < 3. The loop never reads past MIN_VERSION's length, because index 3 always breaks, so
        // {"11","2","0","3","5"} passes without reading "5".
        for (int i = 0; i < version.length; i++) {
            int current = Integer.parseInt(version[i]);
            int minimum = MIN_VERSION[i];

            if (current > minimum) {
                // The component version is newer than the minimum required.
                matched = true;
                break;
            } else if (current < minimum) {
                // The component version is older than the minimum required.
                matched = false;
                break;
            } else if (i == (MIN_VERSION.length - 1)) {
                // The component version matched fully up to the minimum.
                matched = true;
                break;
            }
        }

        return matched;
    } // method checkVersion

    /**
     * Returns the platform library directory (either "bin" on Windows or
     * "lib" on Linux and Unix variants).
     *
     * @return Returns the library directory name.
     */
    static String getPlatformLibraryDirectory() {
        boolean isWindows = false;

        String name = System.getProperty("os.name");
        // A missing "os.name" is treated as non-Windows, giving "lib".
        if ((name != null) && name.toLowerCase().startsWith("windows")) {
            isWindows = true;
        }

        return isWindows ? DEFAULT_BIN_DIR : DEFAULT_LIB_DIR;

    } // method getPlatformLibraryDirectory

    /**
     * Gets the specified resource string out of the resource bundle.  If
     * the resource is not found then the specified key is returned as the
     * default value.
     *
     * @param key The lookup key for the message.
     */
    static String getResourceString(String key) {
        try {
            return RESOURCES.getString(key);
        } catch (MissingResourceException mre) {
            // Falling back to the key keeps a readable, if untranslated, message instead of an
            // exception.
            return key;
        }
    }

    /**
     * Gets the name of the operating environment specific OS path
     * environment variable.
     *
     * @return Returns the operating environment specific name.
     */
    static String getOSPathVariable() {
        String name = System.getProperty("os.name");

        if (name != null) {
            name = name.toLowerCase();
            if (name.startsWith("windows")) {
                return WINDOWS_PATH;
            }
            if (name.startsWith("mac os x")) {
                return MAC_PATH;
            }
        }

        // Any system that is neither Windows nor "mac os x", including a missing "os.name", gets
        // the Linux variable.
        return LINUX_PATH;
    }

}; // class HomeUtils
