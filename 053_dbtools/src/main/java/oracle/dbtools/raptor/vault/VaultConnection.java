package oracle.dbtools.raptor.vault;

import java.sql.Connection;
import java.util.Properties;

/**
 * A connection opened from a vault entry, with the URL and properties it was opened with.
 */
public class VaultConnection {

    private final Connection _conn;
    private final String _jdbcUrl;
    private final Properties _props;

    public VaultConnection(Connection conn, String jdbcUrl, Properties props) {
        _conn = conn;
        _jdbcUrl = jdbcUrl;
        _props = props;
    }

    public Connection getConn() {
        return _conn;
    }

    public String getJdbcUrl() {
        return _jdbcUrl;
    }

    public Properties getProps() {
        return _props;
    }
}
