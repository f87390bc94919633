/*
 * Wraps one JDBC connection as a transaction. Callers fetch the live connection or prepared calls
 * through it, flag writes with modified() and may demand rollbackOnly(). close() then commits or
 * rolls back before closing the connection on every path. The timeout and row limit are stored for
 * callers to read.
 */
package oracle.dbtools.common.jdbc;

import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

import oracle.dbtools.common.util.Closeables;
import oracle.dbtools.common.util.NullOrEmpty;

final class JDBCTransactionImpl implements JDBCTransaction {

    JDBCTransactionImpl(Connection conn, int statementTimeout, int maxRows, JDBCMetricsPrincipal metrics) {
        this.conn = conn;
        this.statementTimeout = statementTimeout;
        // Negative row limits are clamped to zero, e.g. -5 becomes 0.
        this.maxRows = maxRows < 0 ? 0 : maxRows;
        JDBCMetricsPrincipal.set(this.conn, metrics);
    }

    @Override
    public void close() throws IOException {

        try {
            try {
                // Nothing is committed or rolled back unless a write was flagged and the
                // connection still reports valid, so a read-only transaction just closes.
                if (JDBCConnections.isValid(conn) && modified) {
                    if (rollbackOnly) {
                        conn.rollback();
                    } else {
                        conn.commit();
                    }
                }
            } finally {
                // Runs even when commit or rollback throws, so the connection is released on every
                // path; closed then stays false and the SQLException surfaces as an IOException.
                Closeables.close(conn);
            }
            closed = true;
        } catch (SQLException e) {
            throw new IOException(e);
        }

    }

    @Override
    public void rollbackOnly() {
        rollbackOnly = true;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("JDBCTransactionImpl [conn=");
        builder.append(conn);
        builder.append(", modified=");
        builder.append(modified);
        builder.append(", rollbackOnly=");
        builder.append(rollbackOnly);
        builder.append(", closed=");
        builder.append(closed);
        builder.append("]");
        return builder.toString();
    }

    /**
     * Fails fast with a wrapped IOException when the connection is null or already closed, instead
     * of handing back an unusable connection.
     */
    Connection connection() {
        try {
            if (conn == null || conn.isClosed()) {
                throw JDBCException.wrap(new IOException("connection is closed"));
            }
        } catch (SQLException e) {
            throw JDBCException.wrap(e);
        }
        return conn;
    }

    int maxRows() {
        return maxRows;
    }

    void modified() {
        modified = true;
    }

    // without generated columns a callable statement is prepared
    PreparedStatement prepareCall(String sql, String... generatedColumns) throws SQLException {
        Connection conn = connection();
        PreparedStatement stmt = null;

        if (NullOrEmpty.nullOrEmpty(generatedColumns)) {
            stmt = conn.prepareCall(sql);
        } else {
            stmt = conn.prepareStatement(sql, generatedColumns);
        }
        // A negative timeout leaves the driver's setting untouched; zero is passed through, which
        // JDBC treats as no limit.
        if (statementTimeout >= 0) {
            stmt.setQueryTimeout(statementTimeout);
        }
        return stmt;
    }

    int statementTimeout() {
        return statementTimeout;
    }

    private boolean closed = false;
    private final Connection conn;
    private final int maxRows;
    private boolean modified = false;

    private boolean rollbackOnly;

    private final int statementTimeout;
}
