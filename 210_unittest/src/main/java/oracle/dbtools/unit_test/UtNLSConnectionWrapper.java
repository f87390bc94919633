package oracle.dbtools.unit_test;

import oracle.dbtools.raptor.datatypes.DataTypeConnectionException;
import oracle.dbtools.raptor.datatypes.DataTypeConnectionWrapper;
import oracle.dbtools.raptor.utils.Connections;
import oracle.jdbc.OracleConnection;

/**
 * <p>
 * Connection wrapper that hands out the Unit Test repository connection
 * as an {@code OracleConnection}.
 * </p>
 */
public class UtNLSConnectionWrapper implements DataTypeConnectionWrapper<OracleConnection> {
	
	private final Class<OracleConnection> connectionClass = OracleConnection.class;

    public Class<OracleConnection> getConnectionClass() {
		return connectionClass;
	}

	public OracleConnection getConnection() {
        return peekConnection();
    }

    public OracleConnection peekConnection() {
    	// Every call reads the repository manager's current connection, which runs its ping check
    	// and may prompt or throw if the repository is unreachable.
    	return (OracleConnection) UtAddin.getRepositoryManager().getConnection();
    }

    /**
     * This unlocks the connection previously locked by 
     * {@code lockConnection}.
     */
    public void unlockConnection() throws DataTypeConnectionException {
    	// Unlocks whatever connection the repository manager returns now, which may not be the one
    	// that was locked if the repository connection changed in between.
    	Connections.getInstance().unlock(peekConnection());
    }

    /**
     * Locks the connection for exclusive use.
     */
    public OracleConnection lockConnection() throws DataTypeConnectionException {
    	return lockConnection(false);
    }

    /**
     * Locks the connection; returns null if the lock could not be obtained.
     */
    public OracleConnection lockConnection(boolean multithreaded) throws DataTypeConnectionException {
    	final OracleConnection conn = peekConnection();
    	if (Connections.getInstance().lock(conn)) {
    		return conn;
    	}
    	return null;
    }
}
