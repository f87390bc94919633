/*
 * Reacts to connection lifecycle events for TimesTen support. When a connection opens, it loads
 * the database model for TimesTen connections. It then applies any AUTOCOMMIT value that
 * TimesTenConnectionCreator stored in X10ConnectionProperties. When a connection closes, it drops
 * that connection's entry in SimpleQuery, and the add, remove, rename and modify events are
 * ignored.
 */
package oracle.dbtools.raptor.timesten.connection;

import java.sql.SQLException;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.dbtools.raptor.connections.ConnectionEvent;
import oracle.dbtools.raptor.connections.ConnectionListener;
import oracle.dbtools.raptor.timesten.SimpleQuery;
import oracle.dbtools.raptor.utils.Connections;
import oracle.javatools.db.DBException;

public class TimesTenConnectionListener implements ConnectionListener
{
    private static final Connections theConnections = Connections.getInstance();
    private static Logger theLogger =
        Logger.getLogger(TimesTenConnectionListener.class.getPackage().getName());
    

    public void connectionAdded(ConnectionEvent connEvent)
    {
        // Do nothing.
    }

    public void connectionRemoved(ConnectionEvent connEvent)
    {
        // Do nothing.
    }

    public void connectionRenamed(ConnectionEvent connEvent)
    {
        // Do nothing.
    }

    public void connectionModified(ConnectionEvent connEvent)
    {
        // Do nothing.
    }

    public void connectionOpened(ConnectionEvent connEvent)
    {
    	String connectionName = connEvent.getConnectionName();
        // its database model, which reads the database's configuration (TypeMode, TTGrid) that its menus ask of the connection
        if (theConnections.isTimesTen(connectionName)) {
            try {
                // The returned database is discarded; a failure is only logged, and the autocommit
                // step below still runs.
                theConnections.getDatabase(connectionName);
            } catch (DBException e) {
                theLogger.log(Level.SEVERE, "Couldn't read the database's configuration", e);
            }
        }
        final X10ConnectionProperties theX10ConnectionProperties = X10ConnectionProperties.getTheInstance();
        // Looked up by the connection's display name, so this must match the name the creator used
        // as the key, or nothing is applied.
        final String autocommit = theX10ConnectionProperties.getProperty(Connections.getDisplayName(connectionName), "AUTOCOMMIT");
        if (autocommit != null) {
        	try {
        		// parseBoolean turns autocommit off for any stored value other than a
        		// case-insensitive "true".
        		theConnections.getConnection(connectionName, false).setAutoCommit(Boolean.parseBoolean(autocommit));
        	} catch (DBException e) {
        		theLogger.log(Level.SEVERE, "Couldn't  set autoCommit property to the connection", e);
        	} catch (SQLException e) {
        		theLogger.log(Level.SEVERE, "Couldn't  set autoCommit property to the connection", e);
        	}
        }
    }

    public void connectionClosed(ConnectionEvent connEvent)
    {
        // Runs for every closed connection, without the TimesTen check used when a connection
        // opens.
        SimpleQuery.removeOracleConnection(connEvent.getConnectionName());
    }
}
