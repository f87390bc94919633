package oracle.dbtools.raptor.datatypes;

import java.sql.Connection;

import oracle.dbtools.raptor.datatypes.impl.DataTypeConnectionProviderImpl;
import oracle.dbtools.raptor.utils.Connections;

/**
 * A provider whose connections are locked while the data types use them: locking takes the
 * program's lock of the connection (waiting for other users of it), unlocking gives it back.
 */
public abstract class LockableDataTypeConnectionProvider<C extends Connection> extends DataTypeConnectionProviderImpl<C> {

    protected LockableDataTypeConnectionProvider(Class<C> connectionClass) {
        super(connectionClass);
    }

    @Override
    public abstract C getDataTypeConnection();

    @Override
    public C lockDataTypeConnection(boolean prompt) throws DataTypeConnectionException {
        return lock(getValidDataTypeConnection());
    }

    @Override
    public void unlockDataTypeConnection() throws DataTypeConnectionException {
        unlock(peekDataTypeConnection());
    }

    @Override
    public C lockNLSConnection(boolean prompt) throws DataTypeConnectionException {
        return lock(getValidNLSConnection());
    }

    @Override
    public void unlockNLSConnection() throws DataTypeConnectionException {
        unlock(peekNLSConnection());
    }

    private C lock(C conn) {
        if (conn != null && !Connections.getInstance().lock(conn)) {
            throw new DataTypeConnectionException(new IllegalStateException("connection not locked")); //$NON-NLS-1$
        }
        return conn;
    }

    private void unlock(C conn) {
        if (conn != null) {
            Connections.getInstance().unlock(conn);
        }
    }
}
