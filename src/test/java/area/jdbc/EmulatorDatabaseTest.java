package area.jdbc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Properties;

import org.junit.jupiter.api.Test;

import oracle.dbtools.common.jdbc.ora.emulator.OracleEmulator;
import oracle.jdbc.OracleConnection;

/** The program's own jdbc:emulator database, reached as the program reaches it: by DriverManager. */
class EmulatorDatabaseTest {

    private static Connection connect() throws SQLException {
        return DriverManager.getConnection(OracleEmulator.url());
    }

    @Test
    void createInsertCommitSelect() throws SQLException {
        try (Connection conn = connect()) {
            assertInstanceOf(OracleConnection.class, conn);
            assertTrue(OracleEmulator.isEmulatorConnection(conn));
            conn.setAutoCommit(false);
            try (PreparedStatement ps = conn.prepareStatement("create table emp_t1 (id int, name varchar2(20))")) {
                ps.executeUpdate();
            }
            try (PreparedStatement ps = conn.prepareStatement("insert into emp_t1 values (?, ?)")) {
                ps.setInt(1, 1);
                ps.setString(2, "KING");
                ps.executeUpdate();
                ps.setInt(1, 2);
                ps.setString(2, "SCOTT");
                ps.executeUpdate();
            }
            conn.commit();
        }
        try (Connection conn = connect();
                PreparedStatement ps = conn.prepareStatement("select id, name from emp_t1 order by id");
                ResultSet rs = ps.executeQuery()) {
            assertTrue(rs.next());
            assertEquals("KING", rs.getString(2));
            assertTrue(rs.next());
            assertEquals(2, rs.getInt(1));
            assertFalse(rs.next());
        }
    }

    @Test
    void dualAndCurrentUserAreTranslated() throws SQLException {
        try (Connection conn = connect()) {
            try (PreparedStatement ps = conn.prepareStatement("select * from dual"); ResultSet rs = ps.executeQuery()) {
                assertTrue(rs.next());
                assertEquals("DUMMY", rs.getMetaData().getColumnName(1));
                assertEquals("X", rs.getString(1));
            }
            try (PreparedStatement ps = conn.prepareStatement("select sys_context('USERENV','CURRENT_USER') from dual");
                    ResultSet rs = ps.executeQuery()) {
                assertTrue(rs.next());
                assertEquals("APP", rs.getString(1));
            }
        }
    }

    @Test
    void alterContainerIsHarmless() throws SQLException {
        try (Connection conn = connect();
                PreparedStatement ps = conn.prepareStatement("alter session set container = CDB$ROOT")) {
            ps.execute();
        }
    }

    @Test
    void proxySessionSwitchesSchemaUntilClosed() throws SQLException {
        new OracleEmulator().createSchema("scott_t4");
        try (Connection conn = connect()) {
            OracleConnection oconn = (OracleConnection) conn;
            assertFalse(oconn.isProxySession());
            Properties props = new Properties();
            props.setProperty(OracleConnection.PROXY_USER_NAME, "scott_t4");
            oconn.openProxySession(OracleConnection.PROXYTYPE_USER_NAME, props);
            assertTrue(oconn.isProxySession());
            try (Statement st = conn.createStatement(); ResultSet rs = st.executeQuery("values current schema")) {
                assertTrue(rs.next());
                assertEquals("SCOTT_T4", rs.getString(1));
            }
            oconn.close(OracleConnection.PROXY_SESSION);
            assertFalse(oconn.isProxySession());
            assertFalse(conn.isClosed());
        }
    }

    @Test
    void oracleOnlyCallsThatReturnValuesAreRefused() throws SQLException {
        try (Connection conn = connect()) {
            assertThrows(UnsupportedOperationException.class, () -> ((OracleConnection) conn).getSessionTimeZone());
        }
    }
}
