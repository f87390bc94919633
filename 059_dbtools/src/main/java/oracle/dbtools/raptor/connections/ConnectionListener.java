package oracle.dbtools.raptor.connections;

/**
 * Hears of the changes of the IDE's named connections ({@link oracle.dbtools.raptor.utils.Connections}).
 */
public interface ConnectionListener {
    void connectionAdded(ConnectionEvent event);

    void connectionRemoved(ConnectionEvent event);

    void connectionRenamed(ConnectionEvent event);

    void connectionModified(ConnectionEvent event);

    void connectionOpened(ConnectionEvent event);

    void connectionClosed(ConnectionEvent event);
}
