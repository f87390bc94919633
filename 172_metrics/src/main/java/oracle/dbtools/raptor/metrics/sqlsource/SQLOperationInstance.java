/*
 * Runs one SQL operation on a pooled connection of its source instance and lets another thread
 * cancel it. invoke borrows a connection, takes the SQLConnections lock, picks the SQL that fits
 * the connection's identifier from the operation type's query set and executes it with the
 * supplied map. The lock and then the connection are given back in finally blocks. The executing
 * thread is published so that cancel can stop its execution.
 */
package oracle.dbtools.raptor.metrics.sqlsource;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Map;

import oracle.dbtools.db.DBUtil;
import oracle.dbtools.db.DefaultConnectionIdentifier;
import oracle.dbtools.raptor.metrics.engine.DXException;
import oracle.dbtools.raptor.metrics.engine.OperationInstance;
import oracle.dbtools.raptor.metrics.listener.DXOperationCallback;

/**
 * SQL Source Operation Instance implementation
 */
public class SQLOperationInstance extends OperationInstance {
    private final SQLOperationType operationType;
    private final SQLSourceInstance source;
    /**
     * Volatile so that cancel, running on another thread, sees the thread set by invoke; it is
     * null whenever no statement is executing.
     */
    private volatile Thread invokeThread;

    private static final int ORACLE_STATEMENT_CANCELED = 1013;

    SQLOperationInstance(SQLOperationType operationType, SQLSourceInstance source,
            Map<String, String> parameterMap, DXOperationCallback listener) {
        super(operationType, source, parameterMap, listener);
        this.operationType = operationType;
        this.source = source;
    }

    @Override
    public SQLOperationType getRunnableType() {
        return operationType;
    }

    @Override
    public SQLSourceInstance getSource() {
        return source;
    }

    @Override
    protected void invoke(Map<String, Object> map) {
        Connection connection = source.acquireJDBCConnection();
        if (connection == null) {
            throw new DXException("SQLSource connection not available");
        }
        try {
            // If the lock is not obtained, no SQL runs and the method returns normally once the
            // connection is released.
            if (SQLConnections.lock(connection)) {
                try {
                    String sql = getSQL(connection);
                    if ( sql != null ) {
                        DBUtil dbUtil = DBUtil.getInstance(connection);
                        // Errors are read back through getLastException instead of being raised,
                        // so a cancellation can be told apart from a real failure.
                        dbUtil.setRaiseError(false);
                        invokeThread = Thread.currentThread();
                        dbUtil.execute(sql, map);
                        SQLException exception = dbUtil.getLastException();
                        // A failure is thrown unless it carries the statement-canceled code and
                        // the run was canceled; that code without a cancel request still throws.
                        if (exception != null && (exception.getErrorCode() != ORACLE_STATEMENT_CANCELED || !isRunCanceled())) {
                            throw new DXException("SQLJob query error", exception);
                        }
                    }
                } finally {
                    invokeThread = null;
                    SQLConnections.unlock(connection);
                }
            }
        } finally {
            source.releaseJDBCConnection(connection);
        }
    }

    @Override
    protected boolean cancel() {
        boolean canceled = false;
        Thread thread = invokeThread;
        if (thread != null) {
            DBUtil.cancelExecution(thread);
            canceled = true;
        }
        return canceled;
    }

    private String getSQL(Connection connection) {
        return operationType.getQueries().getQuery(DefaultConnectionIdentifier.createIdentifier(connection)).getSql();
    }
}
