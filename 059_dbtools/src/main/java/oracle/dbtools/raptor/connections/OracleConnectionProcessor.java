package oracle.dbtools.raptor.connections;

import java.sql.SQLException;
import java.util.Properties;

/**
 * What a kind of Oracle connection (its {@link OracleConnectionType}) adds when one of its
 * connections is opened: the check of the connection's properties, the JDBC properties it sets,
 * and which of its properties are stored encrypted. This plain processor is that of the kinds
 * that add nothing of their own.
 */
public class OracleConnectionProcessor {
    /** Refuses properties the kind cannot connect with; the plain kinds take any. */
    public void validateProperties(Properties props) throws SQLException {
    }

    /** The JDBC properties the kind adds for the connection; the plain kinds add none. */
    public Properties finalizeProperties(Properties props) {
        return new Properties();
    }

    /** Whether the property is one of the kind's secrets. */
    public boolean shouldEncrypt(String key) {
        return false;
    }
}
