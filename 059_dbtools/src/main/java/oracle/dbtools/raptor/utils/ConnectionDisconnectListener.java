package oracle.dbtools.raptor.utils;

/**
 * Told when a connection of the registry is to be closed (it may veto) and when it is closed.
 */
public interface ConnectionDisconnectListener {
    void checkDisconnect(ConnectionDetails connection) throws DisconnectVetoException;

    void connectionDisconnected(ConnectionDetails connection);
}
