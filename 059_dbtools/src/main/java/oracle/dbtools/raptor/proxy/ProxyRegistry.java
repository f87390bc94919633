package oracle.dbtools.raptor.proxy;

import oracle.dbtools.raptor.proxy.driver.oracle.RaptorProxyOJDBCConnection;

/**
 * Finds the driver's own object behind the program's proxies ({@link oracle.dbtools.raptor.utils.JDBCProxyUtil}).
 */
public class ProxyRegistry {
    private ProxyRegistry() {
    }

    /** The driver's object a proxy stands for; an object that is no proxy is returned as it is. */
    public static Object unwrap(Object o) {
        Object inner = o;
        while (inner instanceof RaptorProxyOJDBCConnection) {
            inner = ((RaptorProxyOJDBCConnection) inner).getProxiedConnection();
        }
        return inner;
    }
}
