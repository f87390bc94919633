/*
 * Navigator element for one NoSQL connection, identified by its URL. Opening and closing go
 * through the NSConnections singleton, keyed by the qualified connection name taken from that URL.
 * The static finders look up, or create, the node registered for a URL. Failures while opening are
 * converted into what BaseConnectionNode expects: an IOException cause is rethrown as is, and
 * anything else is wrapped in ExceptionWrapper.
 */
package oracle.dbtools.raptor.onsd.navigator;

import java.io.IOException;
import java.net.URL;

import javax.swing.Icon;

import oracle.dbtools.raptor.navigator.db.BaseConnectionNode;
import oracle.dbtools.raptor.navigator.net.DBURLFormatHelper;
import oracle.dbtools.raptor.onsd.OnsdBrowserResources;
import oracle.dbtools.raptor.onsd.connection.NSConnection;
import oracle.dbtools.raptor.onsd.connection.NSConnectionException;
import oracle.dbtools.raptor.onsd.connection.NSConnections;
import oracle.dbtools.raptor.utils.ConnectionCanceledException;
import oracle.dbtools.raptor.utils.Connections;

/**
 * Element representing the connection to the nsdb.
 */
public class OnsdConnection extends BaseConnectionNode<NSConnection> {

	public static OnsdConnection findConnectionNode(URL url) {
	        return (OnsdConnection)findConnectionNodeImpl(url);
	}

	public static OnsdConnection findOrCreateConnectionNode(URL url) {
	        return (OnsdConnection)findOrCreateConnectionNodeImpl(url, OnsdConnection.class);
	}
  
    public String getQualifiedConnectionName() {
		return DBURLFormatHelper.getConnectionName(this.getURL());
	}

	
	@Override
	protected NSConnection openConnectionImpl() throws IOException {
		NSConnection connection = null;
        try {
            // A null result is treated as a cancelled connection and reported as a
            // ConnectionCanceledException inside ExceptionWrapper.
            connection = NSConnections.getInstance().getConnection(getQualifiedConnectionName(), true);
            if (connection == null) {
                throw new BaseConnectionNode.ExceptionWrapper(
                        new ConnectionCanceledException());
            }
        } catch (NSConnectionException e) {
            // The cause is unwrapped so that an IOException keeps its own type. Any other cause is
            // wrapped, and so is the NSConnectionException itself when it has no cause.
            Throwable nested = e.getCause();
            if (nested != null) {
                if (nested instanceof IOException) {
                    throw (IOException) nested;
                } else {
                    throw new BaseConnectionNode.ExceptionWrapper(nested);
                }
            } else {
                throw new BaseConnectionNode.ExceptionWrapper(e);
            }
        }
		return connection;
	}
	
	 
	protected boolean closeConnectionImpl() {
        // Returns whatever NSConnections reports for closing the connection under this qualified
        // name.
        return NSConnections.getInstance().closeConnection(getQualifiedConnectionName());
    }

	

	@Override
	public String getShortLabel() {
		return getQualifiedConnectionName();
	}


	  
    /**
     * Return the icon to use when displaying this instance
     * in the Navigator.
     * @return <Icon:Icon>.
     */
    public Icon getIcon() {
	        // The icon follows the connection state, so it changes once the connection opens or
	        // closes.
	        if (isConnectionOpen()) {
	            return OnsdBrowserResources.getIcon("ONSD_OPEN_ICON");
	        } else {
	            return OnsdBrowserResources.getIcon("ONSD_ICON");
	        }
	}
	
    public String getConnectionName() {
        // Both getConnectionName and getStoreName derive their result from the qualified name
        // through Connections.
        return Connections.getConnectionName(getQualifiedConnectionName());
    }
    public String getStoreName()     {
        return Connections.getStoreName(getQualifiedConnectionName());
    }

}
