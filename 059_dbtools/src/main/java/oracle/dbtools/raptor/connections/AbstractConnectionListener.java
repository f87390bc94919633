package oracle.dbtools.raptor.connections;

/**
 * A connection listener that ignores every event; subclasses handle those they need.
 */
public abstract class AbstractConnectionListener implements ConnectionListener {
    public void connectionAdded(ConnectionEvent event) {
    }

    public void connectionRemoved(ConnectionEvent event) {
    }

    public void connectionRenamed(ConnectionEvent event) {
    }

    public void connectionModified(ConnectionEvent event) {
    }

    public void connectionOpened(ConnectionEvent event) {
    }

    public void connectionClosed(ConnectionEvent event) {
    }
}
