package oracle.dbtools.common.jdbc.ora.emulator;

import java.io.Closeable;
import java.io.IOException;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverPropertyInfo;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.dbtools.common.util.Closeables;
import oracle.dbtools.common.util.Reflections;
import oracle.dbtools.common.util.SortedProperties;

/**
 * JDBC driver for "jdbc:emulator" that serves an embedded in-memory Derby database. Its
 * connections are proxied so they also implement OracleConnection.
 */
public class OracleEmulator implements java.sql.Driver,
        java.io.Closeable {

    /**
     * If Derby cannot be loaded, target stays null. acceptsURL then rejects the main URL, and the
     * methods that call checkAvailable throw IllegalStateException.
     */
    public OracleEmulator() {
        Driver target = null;
        try {
            target = Reflections.<Driver> newInstance(Reflections.clazz(JAVA_DB_DRIVER));
        } catch (final Throwable t) {
            LOG.log(Level.FINEST, "Failed to load OracleEmulator driver, this is not an issue, only used for testing", t);
        }
        this.target = target;
    }

    @Override
    public boolean acceptsURL(String url) throws SQLException {
        // The shutdown URL is accepted even when Derby is absent.
        return (null != target && URL.equals(url)) || // if oracle emulator exists and is connection string url. or shutdown string
                SHUTDOWN_URL.equals(url);
    }

    @Override
    public void close() throws IOException {
        if (null != target) {
            try {
            	//drop the in-memory Derby database named by the URL jdbc:derby:memory:orcl
                target.connect(JAVA_DB_URL + DROP_DB, new Properties());
                // Clearing the flag makes the next connect create the database again. Derby
                // reports a successful drop with a SQLException, which is only logged at FINEST.
                created = false;
            } catch (SQLException e) {
                created = false;
                LOG.log(Level.FINEST, e.getMessage(), e);
            }
        }
    }

    public Connection connect(String user) throws SQLException {
        return connect(url(), new SortedProperties("user", user));
    }
    
    @Override
    public Connection connect(String url, Properties info) throws SQLException {
        // Availability is checked before the URL, so an unavailable emulator throws even for URLs
        // it would not accept.
        checkAvailable();
        Connection conn = null;
        // Unaccepted URLs return null, as the Driver contract requires. For accepted URLs, the url
        // and info are ignored: every connection reaches the same Derby database without a user.
        if (acceptsURL(url)) {
        	//targetUrl value is  "jdbc:derby:memory:orcl";
            String targetUrl = JAVA_DB_URL;
            if (!created) {
            	//db will be created if not found with the creation of any connection.
            	targetUrl += CREATE_DB;
            	//targetUrl value is "jdbc:derby:memory:orcl;create=true";
            	conn = target.connect(targetUrl, new Properties());
                created = true;
            } else {
            	//2nd time the user comes to get a connection and db has already been created.
                conn = target.connect(targetUrl, new Properties());
            }
            String user = info == null ? null : info.getProperty("user");
            if (user != null && OracleEmulatorConnection.ownSchema(conn, user)) {
                // a user made by CREATE USER is JavaDB's user too, as the maker's session is its user's (USER, its roles)
                conn.close();
                conn = target.connect(JAVA_DB_URL, new SortedProperties("user", user.trim().toUpperCase(java.util.Locale.ROOT)));
            }
            conn = adapt(conn, info);
        }
        return conn;
    }

    /** Create the user schema
     * 
     * @param name
     * @throws SQLException
     */
    public void createSchema(String name) throws SQLException {
        Connection conn = null;
        PreparedStatement ps = null;
        try {
            //connect() method will create db on the first time and return a connection for later use.
            conn = connect(url(), new SortedProperties("user", name));
            // quoted identifier, embedded quotes doubled
            ps = conn.prepareStatement("CREATE SCHEMA \"" + name.toUpperCase(java.util.Locale.ROOT).replace("\"", "\"\"") + "\"");
            ps.executeUpdate();
            
        } finally {
            Closeables.close(ps, conn);
        }
    }

    @Override
    public int getMajorVersion() {
        checkAvailable();
        return target.getMajorVersion();
    }

    @Override
    public int getMinorVersion() {
        checkAvailable();
        return target.getMinorVersion();
    }
    
    @Override
    public Logger getParentLogger() throws SQLFeatureNotSupportedException {
        checkAvailable();
        return target.getParentLogger();
    }
    
    @Override
    public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) throws SQLException {
        checkAvailable();
        // Property info is always requested for the Derby URL, whatever URL the caller passed.
        return target.getPropertyInfo(JAVA_DB_URL, info);
    }

    @Override
    public boolean jdbcCompliant() {
        checkAvailable();
        return target.jdbcCompliant();
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("OracleEmulator [created=");
        builder.append(created);
        builder.append("]");
        return builder.toString();
    }


    private Connection adapt(final Connection conn, Properties info) throws SQLException {
        if (conn == null) {
            return null;
        }
        return OracleEmulatorConnection.connection(conn, info);
    }
    
    private void checkAvailable() {
        if (target == null) {
            throw new IllegalStateException("OracleEmulator is not available");
        }
    }

    /** 
     * Check if you are using a emulator connection. 
     *  
     * @param conn 
     * @return true if it is a emulator connection 
     */  
    public static boolean isEmulatorConnection(Connection conn) {
    	// Any SQLException while reading metadata counts as "not an emulator connection".
    	try {
    		if (conn == null) {
    			return false;
    		}
	    	if (conn.getMetaData() == null) {
	    		return false;
	    	}
	    	final String url = conn.getMetaData().getURL();
	    	// A match on either URL counts, so raw Derby in-memory connections are also reported
	    	// as emulator connections.
	    	return url.contains(URL) || url.contains(JAVA_DB_URL);
    	} catch (SQLException e) {
    		return false;
    	}
    }
    
    private boolean created = false;
    
    private final Driver target;
    
    private static final String CREATE_DB = ";create=true";

    private static final String DROP_DB = ";drop=true";

    private static final String JAVA_DB_DRIVER = "org.apache.derby.jdbc.EmbeddedDriver";

    private static final String JAVA_DB_URL = "jdbc:derby:memory:orcl";
    
    private static final Logger LOG = Logger.getLogger(OracleEmulator.class.getName());

    private static final String SHUTDOWN_URL = "jdbc:emulator" + ";shutdown=true";
    
    private static final String URL = "jdbc:emulator";

    // A JDBC driver registers itself when its class loads (DriverManager loads it from
    // META-INF/services/java.sql.Driver), so that "jdbc:emulator" URLs find it.
    static {
        try {
            java.sql.DriverManager.registerDriver(new OracleEmulator());
        } catch (SQLException e) {
            LOG.log(Level.FINEST, e.getMessage(), e);
        }
    }
    
    /** The database's name: the name of JavaDB's database in memory. */
    static String name() {
        return JAVA_DB_URL.substring(JAVA_DB_URL.lastIndexOf(':') + 1);
    }

    public static String url() {
        return URL;
    }
    
}
