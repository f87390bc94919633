/*
 * Stand-in for the maker's connection pool library (not served by any registry): a data source that lends connections from a pool, with the settings the project calls.
 */
package oracle.ucp.jdbc;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Properties;

import javax.sql.DataSource;

import oracle.ucp.ConnectionLabelingCallback;

public interface PoolDataSource extends DataSource {

    void setURL(String url) throws SQLException;

    String getURL();

    void setUser(String user) throws SQLException;

    String getUser();

    void setPassword(String password) throws SQLException;

    /** The class that makes the physical connections: a java.sql.Driver or a javax.sql.DataSource. */
    void setConnectionFactoryClassName(String className) throws SQLException;

    String getConnectionFactoryClassName();

    void setConnectionPoolName(String name) throws SQLException;

    String getConnectionPoolName();

    void setConnectionProperties(Properties props) throws SQLException;

    Properties getConnectionProperties();

    void setInitialPoolSize(int size) throws SQLException;

    void setMinPoolSize(int size) throws SQLException;

    void setMaxPoolSize(int size) throws SQLException;

    int getMaxPoolSize();

    void setMaxStatements(int max) throws SQLException;

    void setInactiveConnectionTimeout(int seconds) throws SQLException;

    void setAbandonedConnectionTimeout(int seconds) throws SQLException;

    void setMaxConnectionReuseCount(int count) throws SQLException;

    void setValidateConnectionOnBorrow(boolean validate) throws SQLException;

    void setFastConnectionFailoverEnabled(boolean enabled) throws SQLException;

    void setONSConfiguration(String config) throws SQLException;

    void setSSLContext(javax.net.ssl.SSLContext context) throws SQLException;

    void registerConnectionLabelingCallback(ConnectionLabelingCallback callback) throws SQLException;

    Connection getConnection(Properties labels) throws SQLException;

    Connection getConnection(String user, String password, Properties labels) throws SQLException;

    JDBCConnectionPoolStatistics getStatistics();
}
