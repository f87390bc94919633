package oracle.dbtools.plusplus.connections.db;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Properties;

/**
 * A connection the store knows by name: an open implicit one ({@link ImplicitConnection}) or the
 * resolver's unknown one.
 */
interface DatabaseConnection {

    Connection getConnection(boolean force);

    boolean matchConnection(Connection conn);

    String getName();

    /** "Oracle", "Generic", ... */
    String getType();

    default boolean isOracle() {
        return "Oracle".equals(getType());
    }

    default boolean isTimesTen() {
        return "TimesTen".equals(getType());
    }

    Properties getConnectionInfo();

    Connection getUniqueConnection() throws SQLException;

    String getURL() throws SQLException;
}
