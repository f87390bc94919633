/*
 * Stand-in for the maker's JDBC driver type oracle.jdbc.datasource.OracleDataSource (not served by
 * any registry): a javax.sql.DataSource with the settings the project calls.
 */
package oracle.jdbc.datasource;

import java.sql.SQLException;
import java.util.Properties;

import javax.sql.DataSource;

public interface OracleDataSource extends DataSource {

    void setURL(String url) throws SQLException;

    String getURL() throws SQLException;

    void setUser(String user) throws SQLException;

    String getUser();

    void setPassword(String password) throws SQLException;

    void setConnectionProperties(Properties props) throws SQLException;

    Properties getConnectionProperties() throws SQLException;

    void setConnectionProperty(String name, String value) throws SQLException;

    String getConnectionProperty(String name);
}
