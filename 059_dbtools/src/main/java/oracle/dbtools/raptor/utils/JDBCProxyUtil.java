package oracle.dbtools.raptor.utils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.util.Properties;

import oracle.dbtools.raptor.proxy.driver.oracle.RaptorProxyOJDBCConnection;
import oracle.jdbc.OracleConnection;

/**
 * Wraps a driver's connection in a proxy that hands every call on to it (a driver connection
 * becomes a {@link RaptorProxyOJDBCConnection}), and unwraps such a proxy again where the
 * driver's own connection is needed.
 */
public class JDBCProxyUtil {
    private final ClassLoader m_loader;

    private JDBCProxyUtil(ClassLoader loader) {
        m_loader = loader;
    }

    public static JDBCProxyUtil getInstance(ClassLoader loader) {
        return new JDBCProxyUtil(loader);
    }

    /** The proxy of a driver's connection; null for any other connection, which stays as it is. */
    public Connection jdbcProxyFor(final Connection conn, Properties props) {
        if (!(conn instanceof OracleConnection) || conn instanceof RaptorProxyOJDBCConnection) {
            return null;
        }
        return (Connection) Proxy.newProxyInstance(m_loader, new Class<?>[] { RaptorProxyOJDBCConnection.class },
                (proxy, method, args) -> {
                    if (method.getName().equals("getProxiedConnection") && method.getParameterCount() == 0) {
                        return conn;
                    }
                    try {
                        return method.invoke(conn, args);
                    } catch (InvocationTargetException e) {
                        throw e.getCause();
                    }
                });
    }

    /** The driver's connection under a proxy; anything else as it is. */
    public Object unwrap(Object conn) {
        return conn instanceof RaptorProxyOJDBCConnection ? ((RaptorProxyOJDBCConnection) conn).getProxiedConnection() : conn;
    }
}
