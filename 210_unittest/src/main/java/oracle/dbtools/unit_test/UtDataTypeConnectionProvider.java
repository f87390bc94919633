/*
 * Supplies Oracle JDBC connections for data-type handling by caching one data connection keyed by
 * a qualified name and taking NLS connections from the unit-test repository manager.
 * getDataTypeConnection returns the cached connection, or opens one through UtUtils for the stored
 * qualified name and then records both. getValidDataTypeConnection first checks whether the cached
 * connection is closed. Changing the qualified name fires a property change and drops the cached
 * connection, so the next get reopens it. A cancelled connection surfaces as
 * DataTypeConnectionException, while other open failures are logged and yield null.
 */
package oracle.dbtools.unit_test;

import java.sql.SQLException;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.dbtools.raptor.datatypes.DataTypeConnectionException;
import oracle.dbtools.raptor.datatypes.LockableDataTypeConnectionProvider;
import oracle.dbtools.raptor.utils.ConnectionCanceledException;
import oracle.dbtools.unit_test.utils.UtUtils;
import oracle.javatools.db.DBException;
import oracle.jdbc.OracleConnection;
import oracle.jdeveloper.db.ConnectionException;

public class UtDataTypeConnectionProvider extends LockableDataTypeConnectionProvider<OracleConnection> {
    /**
     * Qualified name of the current data connection; it is null when none is chosen or the last
     * open failed.
     */
    protected String dbQualName;
    
    public UtDataTypeConnectionProvider() {
        super(OracleConnection.class);
    }
    
    @Override
    public OracleConnection getDataTypeConnection() {
        OracleConnection conn = peekDataTypeConnection();
        if (conn == null) {
            String qualName = UtUtils.getDataConnection(peekDataTypeConnectionQualName());
            // Non-cancel DBException and ConnectionException, and any RuntimeException other than
            // DataTypeConnectionException, are only logged, so the caller gets null rather than an
            // exception.
            try {
                if (qualName != null) {
                    conn = (OracleConnection) UtUtils.openDataConnection(qualName);
                }
            } catch (RuntimeException rte) {
                Logger.getLogger(getClass().getName()).log(Level.SEVERE, rte.getLocalizedMessage(), rte);
                if (rte instanceof DataTypeConnectionException) {
                    throw rte;
                }
            } catch (DBException dbe) {
                if (dbe.getCause() instanceof ConnectionCanceledException) {
                    throw new DataTypeConnectionException(dbe.getCause());
                }
                Logger.getLogger(getClass().getName()).log(Level.SEVERE, dbe.getLocalizedMessage(), dbe);
            } catch (ConnectionException ce) {
                if (ce.getCause() instanceof ConnectionCanceledException) {
                    throw new DataTypeConnectionException(ce.getCause());
                }
                Logger.getLogger(getClass().getName()).log(Level.SEVERE, ce.getLocalizedMessage(), ce);
            } finally {
                // The name must be set before the connection, because changing the name clears the
                // cached connection and the reverse order would discard conn. On failure, clearing
                // the name also clears the connection.
                if (conn == null) {
                    setDataTypeConnectionQualName(null); //make sure we are somewhat sane.
                } else {
                    setDataTypeConnectionQualName(qualName);
                    setDataTypeConnection(conn);
                }
            }
        }
        return conn;
    }
    
    @Override
    public OracleConnection getValidDataTypeConnection() {
        OracleConnection conn = peekDataTypeConnection();
        boolean valid = false;

        try {
            // A null or closed cached connection counts as invalid, and an isClosed error is
            // treated the same way.
            valid = conn != null && !conn.isClosed();
        } catch (SQLException e) {
            valid = false;
            //force re-get a connection
            Logger.getLogger(getClass().getName()).log(Level.WARNING, e.getLocalizedMessage(), e);
        }
        if (!valid) {
            // Clearing the cache first makes getDataTypeConnection reopen instead of returning the
            // stale connection.
            setDataTypeConnection(null);
            conn = getDataTypeConnection();
        }
        return conn;
    }

    public String getDataTypeConnectionQualName() {
        return peekDataTypeConnectionQualName();
    }

    public String peekDataTypeConnectionQualName() {
        return dbQualName;
    }

    public void setDataTypeConnectionQualName(String name) {
        // Only a real change fires the event and resets the connection, so setting the same name
        // again keeps an open connection.
        if (!areEqual(name, dbQualName)) {
            String oldDbQualName = dbQualName;
            dbQualName = name;
            firePropertyChange(DB_QUAL_NAME, oldDbQualName, dbQualName);
            // reset the connection so that it reopens appropriately on get
            setDataTypeConnection(null);
        }
    }
    
    /**
     * Null-safe equality: two nulls are equal, and null never equals a non-null value.
     */
    private boolean areEqual(Object o, Object p) {
        if (null == o) {
            if (null == p)
                return true;
            return false;
        }
        return o.equals(p);
    }

    @Override
    public OracleConnection getNLSConnection() {
        return peekNLSConnection();
    }

    @Override
    public OracleConnection peekNLSConnection() {
        // Not cached or validated here; each call asks the repository manager again.
        return (OracleConnection) UtAddin.getRepositoryManager().getConnection();
    }

    @Override
    public OracleConnection getValidNLSConnection() {
        return getNLSConnection();
    }

    // property names
    public static final String DB_QUAL_NAME = "dbQualName";
}
