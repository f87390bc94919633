package oracle.dbtools.raptor.proxy.driver.oracle;

import java.sql.Connection;

import oracle.jdbc.OracleConnection;

/** A driver connection wrapped by {@link oracle.dbtools.raptor.utils.JDBCProxyUtil}; every call goes to it. */
public interface RaptorProxyOJDBCConnection extends OracleConnection {
    /** The driver's connection this one wraps. */
    Connection getProxiedConnection();
}
