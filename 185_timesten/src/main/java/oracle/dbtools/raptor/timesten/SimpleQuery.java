package oracle.dbtools.raptor.timesten;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.dbtools.raptor.timesten.connection.X10ConnectionProperties;
import oracle.dbtools.raptor.utils.Connections;
import oracle.dbtools.raptor.utils.DBObject;

/**
 * Small queries of the TimesTen screens: a synonym's target, and expressions evaluated in the
 * Oracle database a TimesTen connection caches from (reached with the Oracle user, password and
 * net service name the connection was opened with; one connection kept per TimesTen connection).
 */
public final class SimpleQuery {
    private static final Logger LOGGER = Logger.getLogger(SimpleQuery.class.getName());
    /** The keys the connection creator stores the Oracle password, net service name and user under. */
    private static final String ORACLE_PWD_KEY = "sys2", ORACLE_NSN_KEY = "ORANETSERVICENAME", ORACLE_USER_KEY = "user"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
    private static final Map<String, Connection> s_oracleConnections = new HashMap<String, Connection>();

    private SimpleQuery() {
    }

    /** The synonym's owner, name, and its target's owner and name; null when it is not found. */
    public static String[] getSynonymInfo(DBObject dbObject) {
        try (PreparedStatement st = dbObject.getConnection().prepareStatement(
            "SELECT owner, synonym_name, table_owner, table_name FROM sys.all_synonyms WHERE owner = ? AND synonym_name = ?")) { //$NON-NLS-1$
            st.setString(1, dbObject.getSchemaName());
            st.setString(2, dbObject.getObjectName());
            try (ResultSet rs = st.executeQuery()) {
                return rs.next() ? new String[] { rs.getString(1), rs.getString(2), rs.getString(3), rs.getString(4) } : null;
            }
        } catch (SQLException e) {
            LOGGER.log(Level.WARNING, e.getMessage(), e);
            return null;
        }
    }

    /** The value of an expression evaluated in the cached-from Oracle database; null when it cannot be. */
    public static String dualEval(DBObject dbObject, String expression) {
        try {
            Connection conn = getOracleConnection(Connections.getDisplayName(dbObject.getConnectionName()));
            if (conn == null) {
                return null;
            }
            try (Statement st = conn.createStatement(); ResultSet rs = st.executeQuery("SELECT " + expression + " FROM dual")) { //$NON-NLS-1$ //$NON-NLS-2$
                return rs.next() ? rs.getString(1) : null;
            }
        } catch (SQLException e) {
            LOGGER.log(Level.WARNING, e.getMessage(), e);
            return null;
        }
    }

    private static synchronized Connection getOracleConnection(String connName) throws SQLException {
        Connection conn = s_oracleConnections.get(connName);
        if (conn == null || conn.isClosed()) {
            X10ConnectionProperties props = X10ConnectionProperties.getTheInstance();
            String password = props.getProperty(connName, ORACLE_PWD_KEY);
            if (password == null) {
                return null;
            }
            conn = DriverManager.getConnection("jdbc:oracle:thin:@" + props.getProperty(connName, ORACLE_NSN_KEY), //$NON-NLS-1$
                props.getProperty(connName, ORACLE_USER_KEY), password);
            s_oracleConnections.put(connName, conn);
        }
        return conn;
    }

    /** Closes the Oracle connection kept for the named TimesTen connection, if any. */
    public static synchronized void removeOracleConnection(String connName) {
        Connection conn = s_oracleConnections.remove(Connections.getDisplayName(connName));
        if (conn != null) {
            try {
                conn.close();
            } catch (SQLException e) {
                LOGGER.log(Level.FINE, e.getMessage(), e);
            }
        }
    }
}
