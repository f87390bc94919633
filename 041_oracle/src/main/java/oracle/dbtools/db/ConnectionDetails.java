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

    /** The same URL, without the other's connection. */
    public ConnectionDetails(ConnectionDetails other) {
        this(other.getUrl());
    }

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

    /** The name of a connection opened without a stored name: its URL in double quotes. */
    public String getIdentifier() {
        return "\"" + m_url + "\"";
    }

    /** The URL's kind: the text before its '@' (e.g. jdbc:oracle:thin:), else its scheme with the colon. */
    public String getType() {
        int at = m_url.indexOf('@');
        int colon = m_url.indexOf(':');
        return at > 0 ? m_url.substring(0, at) : colon > 0 ? m_url.substring(0, colon + 1) : null;
    }

    /** The connection to the URL, opened on first use or when forced; null when it can't be opened. */
    public synchronized Connection getConn(boolean force) {
        if (m_conn == null || force) {
            try {
                m_conn = DriverManager.getConnection(m_url);
            } catch (SQLException e) {
                m_conn = null;
            }
        }
        return m_conn;
    }
}
