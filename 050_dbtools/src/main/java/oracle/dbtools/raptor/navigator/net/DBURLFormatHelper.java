package oracle.dbtools.raptor.navigator.net;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.net.URLStreamHandler;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Builds and reads the URLs of database objects. A URL names the connection, the catalog, the
 * schema, the object type and the object name, one path segment each (encoded):
 * {@code sqldev.nav:/CONNECTION/CATALOG/SCHEMA/TYPE/NAME}. A URL that stops after the type names the
 * type's folder; {@link #getURL(URL, String)} adds the object name to it.
 */
public class DBURLFormatHelper {
    private static final String NAV = "sqldev.nav";
    private static final Set<String> PROTOCOLS = new CopyOnWriteArraySet<String>();
    private static final Map<String, DefaultFormatHelper> HELPERS = new ConcurrentHashMap<String, DefaultFormatHelper>();
    private static final int CONNECTION = 0, CATALOG = 1, SCHEMA = 2, TYPE = 3, NAME = 4, CHILD = 5;

    /** Database URLs are not read through a stream: their nodes read the database. */
    private static final URLStreamHandler HANDLER = new URLStreamHandler() {
        protected URLConnection openConnection(URL u) throws IOException {
            throw new IOException("not a stream URL: " + u);
        }
    };

    static {
        PROTOCOLS.add(NAV);
    }

    private DBURLFormatHelper() {
    }

    /** The icon of the object's type (table.png for a TABLE, ...), or null when there is none. */
    public static javax.swing.Icon getIcon(URL url) {
        String type = getBaseType(url);
        try {
            return type == null ? null : oracle.javatools.icons.OracleIcons.getIcon(type.toLowerCase().replace(' ', '_') + ".png");
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** URLs of the helper's protocol are database URLs from now on, read as the helper formats them. */
    public static void registerFormatHelper(String protocol, DefaultFormatHelper helper) {
        HELPERS.put(protocol, helper);
        PROTOCOLS.add(protocol);
    }

    /** The URL of a type folder of a schema in a connection. */
    public static URL getURL(String protocol, String connectionName, String catalog, String schema, String type) {
        PROTOCOLS.add(protocol);
        StringBuilder b = new StringBuilder(protocol).append(":/");
        // a type may come in its URL form (the cart's drop names a package's body PACKAGE+BODY)
        for (String s : new String[] { connectionName, catalog, schema, type == null ? null : decode(type) }) {
            b.append(encode(s)).append('/');
        }
        return toURL(b.toString());
    }

    /** The URL of a connection's node. */
    public static URL getURL(String protocol, String connectionName) {
        PROTOCOLS.add(protocol);
        return toURL(protocol + ":/" + encode(connectionName) + "/");
    }

    /** The URL of the object named {@code name} in the type folder {@code folder}. */
    public static URL getURL(URL folder, String name) {
        if (folder == null) {
            return null;
        }
        String query = folder.getQuery() == null ? "" : "?" + folder.getQuery(); // what the folder's objects share (a network)
        String s = folder.toString().substring(0, folder.toString().length() - query.length());
        return toURL((s.endsWith("/") ? s : s + "/") + encode(name) + query);
    }

    /** The URL of the child named {@code name} of type {@code type} under the object at {@code url}: {@code .../TYPE/NAME}. */
    public static URL getChildURL(URL url, String type, String name) {
        if (url == null) {
            return null;
        }
        String query = url.getQuery() == null ? "" : "?" + url.getQuery();
        String s = url.toString().substring(0, url.toString().length() - query.length());
        return toURL(s + "/" + encode(type) + "/" + encode(name) + query);
    }

    public static boolean isDBURL(URL url) {
        return url != null && PROTOCOLS.contains(url.getProtocol());
    }

    public static String getConnectionName(URL url) {
        return part(url, CONNECTION);
    }

    public static String getCatalog(URL url) {
        return part(url, CATALOG);
    }

    public static String getSchema(URL url) {
        return part(url, SCHEMA);
    }

    public static String getBaseType(URL url) {
        return part(url, TYPE);
    }

    public static String getName(URL url) {
        return part(url, NAME);
    }

    /** The name of a part of the object (a column of a table), one segment past the object's name. */
    public static String getChildName(URL url) {
        return part(url, CHILD);
    }

    private static String part(URL url, int index) {
        if (!isDBURL(url)) {
            return null;
        }
        String[] parts = url.getPath().substring(1).split("/", -1);
        if (index >= parts.length) {
            return null;
        }
        String s = decode(parts[index]);
        return s.isEmpty() ? null : s;
    }

    private static URL toURL(String spec) {
        try {
            return new URL(null, spec, HANDLER);
        } catch (MalformedURLException e) {
            throw new IllegalArgumentException(spec, e);
        }
    }

    private static String encode(String s) {
        try {
            return s == null ? "" : URLEncoder.encode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
