package oracle.dbtools.raptor.datatypes;

import java.sql.Connection;

/**
 * Hands out a connection someone else owns (e.g. a tool's repository connection), taken and given
 * back under that connection's lock.
 */
public interface DataTypeConnectionWrapper<C extends Connection> {
    Class<C> getConnectionClass();

    C getConnection();

    /** The connection as it is now, without opening one. */
    C peekConnection();

    C lockConnection() throws DataTypeConnectionException;

    /** Locks the connection; null when the lock could not be had. */
    C lockConnection(boolean multithreaded) throws DataTypeConnectionException;

    void unlockConnection() throws DataTypeConnectionException;
}
