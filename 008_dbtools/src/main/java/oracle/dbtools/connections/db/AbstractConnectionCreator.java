package oracle.dbtools.connections.db;

import java.sql.Connection;
import java.sql.Driver;
import java.sql.SQLException;
import java.util.Properties;

/**
 * Opens the JDBC connection of a stored connection's properties: its driver class ("driver",
 * loaded through DatabaseProvider's class loaders), its URL ("customUrl", else "URL"), its user and
 * password, and what a connection type adds to the driver's properties. It is the platform's connection
 * creator too, so that a connection type's creator is registered with the platform's DatabaseProvider.
 */
public abstract class AbstractConnectionCreator extends oracle.jdeveloper.db.adapter.AbstractConnectionCreator {

  /** Whether a stored property is kept encrypted: the password. */
  public boolean shouldEncrypt(String key) {
    return "password".equals(key);
  }

  /** What a connection type adds to the properties handed to the driver; nothing by default. */
  protected void setCustomProperties(Properties properties, Properties jdbcProperties) {
  }

  /** Whether a user may connect without a password. */
  protected boolean allowNullPassword() {
    return false;
  }

  @Override
  public String getConnectionURL(Properties properties) {
    return properties.getProperty("customUrl", properties.getProperty("URL"));
  }

  public Connection getConnection(Properties properties) throws SQLException {
    String url = getConnectionURL(properties);
    String user = properties.getProperty("user");
    String password = properties.getProperty("password");
    if (user != null && !user.trim().isEmpty() && (password == null || password.isEmpty()) && !allowNullPassword()) {
      throw new SQLException("A password is required for user " + user.trim());
    }
    Properties jdbcProperties = new Properties();
    if (user != null && !user.trim().isEmpty()) {
      jdbcProperties.put("user", user.trim());
    }
    if (password != null && !password.isEmpty()) {
      jdbcProperties.put("password", password);
    }
    setCustomProperties(properties, jdbcProperties);
    String driverClass = properties.getProperty("driver");
    Driver driver;
    try {
      driver = (Driver) Class.forName(driverClass, true, DatabaseProvider.getClassLoader(driverClass)).getDeclaredConstructor().newInstance();
    } catch (ReflectiveOperationException | RuntimeException e) {
      throw new SQLException("The driver " + driverClass + " cannot be loaded", e);
    }
    Connection conn = driver.connect(url, jdbcProperties);
    if (conn == null) {
      throw new SQLException("The driver " + driverClass + " does not accept the URL " + url);
    }
    return conn;
  }
}
