package oracle.dbtools.db;

import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.SQLException;

/**
 * A JDBC URL given to CONNECT, optionally after a bracketed list of connection properties
 * ("[prop=value]jdbc:..."), and the driver that accepts it.
 */
public class ConnectionDetails {
    private final String m_url;
    private final Driver m_driver;
    private Connection m_conn;

    public ConnectionDetails(String text) {
        String url = text.trim();
        if (url.startsWith("[") && url.indexOf(']') > 0) {
            url = url.substring(url.indexOf(']') + 1).trim();
        }
        m_url = url;
        Driver driver = null;
        try {
            driver = DriverManager.getDriver(url);
        } catch (SQLException e) {
            // no driver takes this URL
        }
        m_driver = driver;
    }

    public String getUrl() {
        return m_url;
    }

    /** The driver that accepts the URL, or null. */
    public Driver getDriver() {
        return m_driver;
    }

    /** The connection opened for the URL, where one was. */
    public Connection getConn() {
        return m_conn;
    }

    public void setConn(Connection conn) {
        m_conn = conn;
    }
}
