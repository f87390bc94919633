/*
 * Presents the command line's session as a DataSource, so library code that opens and closes
 * connections works on the session's own connection. Each getConnection call asks the context for
 * its current connection again and wraps it in a dynamic proxy. The proxy ignores the no-argument
 * close and forwards every other call.
 */
package oracle.dbtools.rag.utils;

import java.io.PrintWriter;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.logging.Logger;

import javax.sql.DataSource;

import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;

/**
 * A data source over the command line's current connection: each connection it gives is that
 * connection, whose close leaves it open (it stays the command line's).
 */
public final class ConnectionContextDataSource implements DataSource {
    private final ScriptRunnerContext ctx;

    private ConnectionContextDataSource(ScriptRunnerContext ctx) {
        this.ctx = ctx;
    }

    public static ConnectionContextDataSource of(ScriptRunnerContext ctx) {
        return new ConnectionContextDataSource(ctx);
    }

    @Override
    public Connection getConnection() throws SQLException {
        Connection conn = ctx.getCurrentConnection();
        if (conn == null) {
            throw new SQLException(UtilMessages.get("NOT_CONNECTED"));
        }
        return (Connection) Proxy.newProxyInstance(Connection.class.getClassLoader(), new Class<?>[] { Connection.class },
                (proxy, method, args) -> {
                    // Only close() with no arguments is ignored. Without this, a library closing
                    // its connection after use would end the command line's session.
                    if ("close".equals(method.getName()) && method.getParameterCount() == 0) {
                        return null;
                    }
                    try {
                        // Reflection wraps what the target throws. Rethrowing the cause lets the
                        // caller receive the original SQLException rather than an
                        // UndeclaredThrowableException.
                        return method.invoke(conn, args);
                    } catch (java.lang.reflect.InvocationTargetException e) {
                        throw e.getCause();
                    }
                });
    }

    @Override
    public Connection getConnection(String username, String password) throws SQLException {
        // The credentials are ignored, and the session's connection is returned whatever user is
        // asked for.
        return getConnection();
    }

    @Override
    public PrintWriter getLogWriter() {
        // No log writer or login timeout is kept, and the matching setters discard their values.
        return null;
    }

    @Override
    public void setLogWriter(PrintWriter out) {
    }

    @Override
    public void setLoginTimeout(int seconds) {
    }

    @Override
    public int getLoginTimeout() {
        return 0;
    }

    @Override
    public Logger getParentLogger() throws SQLFeatureNotSupportedException {
        throw new SQLFeatureNotSupportedException();
    }

    @Override
    public <T> T unwrap(Class<T> iface) throws SQLException {
        // The data source never claims to wrap anything, which agrees with isWrapperFor always
        // returning false.
        throw new SQLException("Not a wrapper of " + iface);
    }

    @Override
    public boolean isWrapperFor(Class<?> iface) {
        return false;
    }
}
