package oracle.dbtools.unit_test;

import java.sql.SQLException;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.dbtools.raptor.datatypes.DataTypeConnectionException;
import oracle.dbtools.raptor.datatypes.impl.DataTypeConnectionMutableReferenceImpl;
import oracle.dbtools.raptor.utils.ConnectionCanceledException;
import oracle.dbtools.unit_test.utils.UtUtils;
import oracle.javatools.db.DBException;
import oracle.jdbc.OracleConnection;
import oracle.jdeveloper.db.ConnectionException;

/**
 * <p>This is a {@code DataTypeConnectionMutableReferenceImpl} specialization
 * for the Unit Test PL/SQL data types.</p>
 * 
 * <p>The connection is opened on demand from the data connection resolved
 * for the qualified connection name.</p>
 */
public class UtDataTypeConnectionReference extends DataTypeConnectionMutableReferenceImpl<OracleConnection>
{
    protected String dbQualName;

    /**
     * The name of the property {@code ConnectionQualName} in which bound property
     * listeners will be notified of changes.
     */
    public static final String DB_QUAL_NAME = "dbQualName";
    
    public UtDataTypeConnectionReference() {
        super(OracleConnection.class);
    }

    /**
     * {@inheritDoc}
     */
    public OracleConnection getConnection() {
        // A cached connection is returned as is; no validity check happens here, see
        // getValidConnection.
        OracleConnection result = peekConnection();
      
        if (result == null) {
            // The stored qualified name is mapped to a data connection name; a null result skips
            // the open and leaves the reference empty.
            String connQualifiedName = UtUtils.getDataConnection(peekConnectionQualName());

            try {
                if (connQualifiedName != null) {
                    result = (OracleConnection) UtUtils.openDataConnection(connQualifiedName);
                }
            } catch (final RuntimeException e) {
            	Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, e.getLocalizedMessage(), e);
            	
                if (e instanceof DataTypeConnectionException) {
                    throw e;
                }
            } catch (final DBException e) {
                // A user cancel is surfaced as DataTypeConnectionException instead of being
                // logged, so callers can tell cancel apart from failure.
                if (e.getCause() instanceof ConnectionCanceledException) {
                    throw new DataTypeConnectionException(e.getCause());
                }

                Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, e.getLocalizedMessage(), e);
            } catch (final ConnectionException e) {
                if (e.getCause() instanceof ConnectionCanceledException) {
                    throw new DataTypeConnectionException(e.getCause());
                }

                Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, e.getLocalizedMessage(), e);
            } finally {
	            // Runs on success, failure and rethrow alike: a failed open clears the qualified
	            // name, a successful one records the resolved name before caching the connection,
	            // because setting the name clears the cache.
	            if (result == null) {
	                setConnectionQualName(null);
	            } else {
	                setConnectionQualName(connQualifiedName);
	                setConnection(result);
	            }
            }
        }

        return result;
    }

    /**
     * {@inheritDoc}
     */
    public OracleConnection getValidConnection() {
        OracleConnection result =  peekConnection();
        boolean validConnection = true;

        try {
            // A missing or closed connection, or one whose state cannot be read, is dropped and
            // reopened through getConnection.
            if (result == null || result.isClosed()) {
                validConnection = false;
            }
        } catch (final SQLException sqle) {
            validConnection = false;

            Logger.getLogger(this.getClass().getName()).log(Level.WARNING, sqle.getLocalizedMessage(), sqle);
        }

        if (!validConnection) {
            setConnection(null);
            result = getConnection();
        }

        return result;
    }

    /**
     * {@inheritDoc}
     */
    public String getConnectionQualName() {
        return peekConnectionQualName();
    }

    /**
     * {@inheritDoc}
     */
    public String peekConnectionQualName() {
        return dbQualName;
    }

    /**
     * {@inheritDoc}
     */
    public void setConnectionQualName(String newDBQualName) {
        // Only a real change fires the property event and drops the cached connection; setting the
        // same name, including null over null, keeps both.
        if (!areEqual(newDBQualName, dbQualName)) {
            String oldDBQualName = dbQualName;
            dbQualName = newDBQualName;
            firePropertyChange(DB_QUAL_NAME, oldDBQualName, dbQualName);

            // Clean our connection cache.
            setConnection(null);
        }
    }

    /** 
     * Compares two objects for equality. Returns a true if the objects are equal.
     * Note: If both objects are null true is returned
     *
     * @param obj1 The first object
     * @param obj2 The second object
     * @return true if the objects are equal
     */
    private boolean areEqual(final Object obj1, final Object obj2) {
        // Null equals only null; otherwise equals() of the first argument decides.
        if (null == obj1) {
            if (null == obj2) {
                return true;
            }
        } else {
            return obj1.equals(obj2);
        }

        return false;
    }
}
