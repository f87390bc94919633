/*
 * Checks a database configuration by opening one connection, with the URL from DatabaseURLs and
 * the user and password from the configuration, and closing it again. This happens once, in the
 * constructor. Any SQLException is kept as the lasting result, so isValid and error report it
 * later without reconnecting.
 */
package oracle.dbtools.common.config.db;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Properties;

import oracle.dbtools.common.config.AsAssociativeArray;
import oracle.dbtools.common.util.AssociativeArrays;
import oracle.dbtools.common.util.Closeables;
import oracle.dbtools.common.util.Log;
import oracle.dbtools.plugin.api.conf.Configuration;
import oracle.jdbc.pool.OracleDataSource;

class ValidatedConnection {
    private final Configuration conf;
    private final SQLException      error;
    private final DatabaseURLs      urls;
    private static final String CONNECT_TIMEOUT = "oracle.net.CONNECT_TIMEOUT";
    private static final String DEFAULT_CONNECT_TIMEOUT = "1500";

    ValidatedConnection(Configuration conf, DatabaseURLs urls) {
        this.urls = urls;
        this.conf = conf;
        // urls is assigned first because validate reads that field.
        this.error = validate(conf);
    }
    
    Configuration conf() {
        return conf;
    }
    
    SQLException error() {
        return error;
    }
    
    boolean isValid() {
        return error == null;
    }
    
    private SQLException validate(Configuration conf) {
        SQLException error = null;
        OracleDataSource ods = null;
        Connection conn = null;
        try {
            String  url = urls.getURL(conf);

            String  passwd = conf.getPassword("db.password");
            String  username = conf.get("db.username");

            ods = new OracleDataSource();
            ods.setURL(url);
            ods.setUser(username);
            ods.setPassword(passwd);
            // Boolean.parseBoolean makes any value other than a case-insensitive "true" turn fast
            // connection failover off.
            ods.setFastConnectionFailoverEnabled(Boolean.parseBoolean(conf.get("jdbc.enableONS", "false")));
            ods.setONSConfiguration(conf.get("jdbc.ONSConfig", null));
            // Every configuration entry becomes a connection property. The connect timeout gets
            // the 1500 default only when the configuration does not set one.
            Properties properties = AssociativeArrays.asProperties(AsAssociativeArray.asAssociativeArray(conf));
            if (!properties.containsKey(CONNECT_TIMEOUT)) {
            	properties.setProperty(CONNECT_TIMEOUT, DEFAULT_CONNECT_TIMEOUT);
            }
            ods.setConnectionProperties(properties);
            conn = ods.getConnection();
        }
        catch (SQLException e) {
            error = e;
        } finally {
            // Both closes run whether or not the connection succeeded, and both objects may still
            // be null here.
            Closeables.close(conn);
            close(ods);
        }
        return error;
    }
        
    /**
     * Close failures are logged at fine level and swallowed, so they never replace the validation
     * result.
     */
    private static void close(OracleDataSource ods) {
        if (ods != null) {
            try {
                ods.close();
            }
            catch (SQLException e) {
                LOG.fine(e);
            }
        }
    }
	private static final Log          LOG              = Log.get(ValidatedConnection.class);

        
}
