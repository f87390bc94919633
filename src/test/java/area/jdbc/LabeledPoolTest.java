package area.jdbc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Set;

import org.junit.jupiter.api.Test;

import oracle.dbtools.common.concurrent.RetryStrategy;
import oracle.dbtools.common.jdbc.ora.emulator.OracleEmulator;
import oracle.dbtools.common.ucp.Connections;
import oracle.jdbc.OracleConnection;
import oracle.ucp.jdbc.PoolDataSource;
import oracle.ucp.jdbc.PoolDataSourceFactory;

/**
 * A pool over the jdbc:emulator connection factory, whose connections are set up by their labels
 * (Connections' labeling callback): a schema label opens a proxy session for that schema, closing
 * the connection through Connections ends it, and a blacklisted schema is refused.
 */
class LabeledPoolTest {

    private static String currentSchema(Connection conn) throws SQLException {
        try (Statement st = conn.createStatement(); ResultSet rs = st.executeQuery("values current schema")) {
            rs.next();
            return rs.getString(1);
        }
    }

    @Test
    void schemaLabelProxiesUntilTheConnectionIsClosed() throws Exception {
        new OracleEmulator().createSchema("hr_t5");
        Connections connections = Connections.getInstance();
        PoolDataSource pds = PoolDataSourceFactory.getPoolDataSource();
        pds.setConnectionFactoryClassName(OracleEmulator.class.getName());
        pds.setURL(OracleEmulator.url());
        pds.setConnectionPoolName("labeled_t5");
        pds.setMaxPoolSize(1);
        pds.registerConnectionLabelingCallback(
                connections.callback(new RetryStrategy.Builder().retryCount(0).build(), Set.of("SYS")));

        Connection conn = pds.getConnection(connections.label(null, "hr_t5"));
        assertEquals("HR_T5", currentSchema(conn));
        connections.close(conn);

        try (Connection again = pds.getConnection()) {
            assertFalse(((OracleConnection) again).isProxySession());
        }
        assertThrows(SQLException.class, () -> pds.getConnection(connections.label(null, "sys")));
    }
}
