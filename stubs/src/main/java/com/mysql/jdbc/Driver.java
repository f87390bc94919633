/* Stand-in for the MySQL JDBC driver (the maker's, not to be had here): it takes the driver's URLs,
   jdbc:mysql://host[:port][/database][?...], and hands each connection on to H2, a served database engine,
   in its MySQL mode (back-quoted names, SHOW DATABASES, SHOW TABLES FROM db, SHOW COLUMNS FROM db.table).
   Each host and port is one server of this process (an in-memory H2 database, kept while the process
   runs), whose databases are H2's schemas; the URL's database is the connection's current one (refused
   where there is none); the metadata lists the databases as catalogs, as MySQL's driver does. The first
   connection to a server makes its user with its password; later ones must give them. The connections
   report the product name "MySQL" (what the migration workbench tells a MySQL source by) and the driver's
   name; all else is H2's. */
package com.mysql.jdbc;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.Statement;
import java.util.Properties;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Driver implements java.sql.Driver {
  private static final Pattern URL = Pattern.compile("jdbc:mysql://([^:/?]*)(?::(\\d+))?(?:/([^?]*))?(?:\\?.*)?");

  static {
    try {
      DriverManager.registerDriver(new Driver());
    } catch (SQLException e) {
      throw new ExceptionInInitializerError(e);
    }
  }

  public boolean acceptsURL(String url) {
    return url != null && URL.matcher(url).matches();
  }

  public Connection connect(String url, Properties info) throws SQLException {
    Matcher u = url == null ? null : URL.matcher(url);
    if (u == null || !u.matches()) {
      return null;
    }
    String server = (u.group(1).isEmpty() ? "localhost" : u.group(1)) + "_" + (u.group(2) == null ? "3306" : u.group(2));
    Properties h2 = new Properties();
    h2.setProperty("user", info == null || info.getProperty("user") == null ? "" : info.getProperty("user"));
    h2.setProperty("password", info == null || info.getProperty("password") == null ? "" : info.getProperty("password"));
    Connection conn = new org.h2.Driver().connect("jdbc:h2:mem:mysql_" + server.replaceAll("\\W", "_")
        + ";MODE=MySQL;DATABASE_TO_LOWER=TRUE;DB_CLOSE_DELAY=-1", h2);
    if (u.group(3) != null && !u.group(3).isEmpty()) {
      try (Statement s = conn.createStatement()) {
        s.execute("SET SCHEMA `" + u.group(3).replace("`", "``") + "`");
      } catch (SQLException e) {
        conn.close();
        throw new SQLException("Unknown database '" + u.group(3) + "'", "42000", 1049, e);
      }
    }
    return (Connection) Proxy.newProxyInstance(Driver.class.getClassLoader(), new Class<?>[] { Connection.class },
        (proxy, m, args) -> m.getName().equals("getMetaData") ? metaData(conn.getMetaData(), (Connection) proxy) : call(conn, m, args));
  }

  private static DatabaseMetaData metaData(DatabaseMetaData md, Connection conn) {
    return (DatabaseMetaData) Proxy.newProxyInstance(Driver.class.getClassLoader(), new Class<?>[] { DatabaseMetaData.class },
        (proxy, m, args) -> {
          switch (m.getName()) {
          case "getDatabaseProductName":
            return "MySQL";
          case "getDriverName":
            return "MySQL Connector/J (stand-in)";
          case "getIdentifierQuoteString":
            return "`";
          case "getCatalogs": // MySQL's databases are its driver's catalogs, and it has no schemas
            return md.getConnection().createStatement().executeQuery("SELECT SCHEMA_NAME AS TABLE_CAT FROM INFORMATION_SCHEMA.SCHEMATA ORDER BY 1");
          case "getSchemas":
            return args == null ? md.getConnection().createStatement().executeQuery(
                "SELECT SCHEMA_NAME AS TABLE_SCHEM, CATALOG_NAME AS TABLE_CATALOG FROM INFORMATION_SCHEMA.SCHEMATA WHERE 1 = 0") : call(md, m, args);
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
