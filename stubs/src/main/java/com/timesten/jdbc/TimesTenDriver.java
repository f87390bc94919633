/* Stand-in for the in-memory database's JDBC driver (the maker's, not to be had here): it takes the
   driver's URLs (jdbc:timesten:direct:..., jdbc:timesten:client:...) and hands each connection on to
   the program's own emulator database (jdbc:emulator). Its connections report the product name
   "TimesTen" (what the IDE tells the in-memory database's connections by); all else is the
   emulator's. */
package com.timesten.jdbc;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.Properties;
import java.util.logging.Logger;

public class TimesTenDriver implements Driver {
  static {
    try {
      DriverManager.registerDriver(new TimesTenDriver());
    } catch (SQLException e) {
      throw new ExceptionInInitializerError(e);
    }
  }

  /** The URLs of this driver's kind of connection. */
  protected String prefix() {
    return "jdbc:timesten:";
  }

  public boolean acceptsURL(String url) {
    return url != null && url.startsWith(prefix());
  }

  public Connection connect(String url, Properties info) throws SQLException {
    if (!acceptsURL(url)) {
      return null;
    }
    Connection conn = DriverManager.getConnection("jdbc:emulator", info == null ? new Properties() : info);
    return (Connection) Proxy.newProxyInstance(TimesTenDriver.class.getClassLoader(), new Class<?>[] { Connection.class },
        (proxy, m, args) -> {
          if (m.getName().equals("getMetaData")) {
            return metaData(conn.getMetaData(), (Connection) proxy);
          }
          return call(conn, m, args);
        });
  }

  private static DatabaseMetaData metaData(DatabaseMetaData md, Connection conn) {
    return (DatabaseMetaData) Proxy.newProxyInstance(TimesTenDriver.class.getClassLoader(), new Class<?>[] { DatabaseMetaData.class },
        (proxy, m, args) -> {
          switch (m.getName()) {
          case "getDatabaseProductName":
            return "TimesTen";
          case "getDriverName":
            return "TimesTen JDBC driver (stand-in)";
          case "getConnection":
            return conn;
          default:
            return call(md, m, args);
          }
        });
  }

  private static Object call(Object target, java.lang.reflect.Method m, Object[] args) throws Throwable {
    try {
      return m.invoke(target, args);
    } catch (InvocationTargetException e) {
      throw e.getCause();
    }
  }

  public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) {
    return new DriverPropertyInfo[0];
  }

  public int getMajorVersion() {
    return 1;
  }

  public int getMinorVersion() {
    return 0;
  }

  public boolean jdbcCompliant() {
    return false;
  }

  public Logger getParentLogger() throws SQLFeatureNotSupportedException {
    throw new SQLFeatureNotSupportedException();
  }
}
