/*
 * Checked exception that carries a message and the ConnectionDetails it concerns, which the
 * constructor stores and getConnection returns unchanged.
 */
package oracle.dbtools.raptor.utils;

/**
 * A listener's refusal to let a connection close.
 */
public class DisconnectVetoException extends Exception {
    private static final long serialVersionUID = 1L;
    /**
     * May be null, since the constructor stores whatever it is given without checking it.
     */
    private final ConnectionDetails m_connection;

    public DisconnectVetoException(ConnectionDetails connection, String message) {
        super(message);
        m_connection = connection;
    }

    public ConnectionDetails getConnection() {
        return m_connection;
    }
}
