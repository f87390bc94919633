package oracle.dbtools.raptor.connections;

import java.util.EventListener;

/**
 * Told when a named connection of the IDE's connection registry is added, removed, renamed,
 * modified, opened or closed.
 */
public interface ConnectionListener extends EventListener {
    void connectionAdded(ConnectionEvent event);

    void connectionRemoved(ConnectionEvent event);

    void connectionRenamed(ConnectionEvent event);

    void connectionModified(ConnectionEvent event);

    void connectionOpened(ConnectionEvent event);

    void connectionClosed(ConnectionEvent event);
}
