/* Stand-in for the in-memory database's JDBC driver (the maker's, not to be had here): it takes the
   driver's URLs (jdbc:timesten:direct:..., jdbc:timesten:client:...) and hands each connection on to
   the program's own emulator database (jdbc:emulator). Its connections report the product name
   "TimesTen" (what the IDE tells the in-memory database's connections by), and its built-in
   procedure ttConfiguration('name') answers the database's attribute from the URL's attributes
   (name=value;...; TypeMode 0, the Oracle type mode, when not given); its system table
   SYS.SEQUENCES (NAME, OWNER) is read from the emulator's dictionary; all else is the emulator's. */
package com.timesten.jdbc;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.Statement;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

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
    Map<String, String> attributes = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
    attributes.put("TypeMode", "0");
    for (String a : url.substring(url.indexOf(':', prefix().length()) + 1).split(";")) {
      int eq = a.indexOf('=');
      if (eq > 0) {
        attributes.put(a.substring(0, eq).trim(), a.substring(eq + 1).trim());
      }
    }
    return (Connection) Proxy.newProxyInstance(TimesTenDriver.class.getClassLoader(), new Class<?>[] { Connection.class },
        (proxy, m, args) -> {
          if (m.getName().equals("getMetaData")) {
            return metaData(conn.getMetaData(), (Connection) proxy);
          }
          Matcher config = m.getName().equals("prepareCall") ? CONFIGURATION.matcher((String) args[0]) : null;
          if (config != null && config.matches()) {
            return configuration(conn, config.group(1), attributes.get(config.group(1)));
          }
          if (m.getName().startsWith("prepare")) {
            args[0] = dictionary((String) args[0]);
          }
          Object r = call(conn, m, args);
          return r instanceof Statement && m.getName().equals("createStatement") ? statement((Statement) r) : r;
        });
  }

  private static final Pattern SEQUENCES = Pattern.compile("(?i)\\bSYS\\.SEQUENCES\\b");

  /** The statement with the database's system tables read from the emulator's dictionary. */
  private static String dictionary(String sql) {
    return SEQUENCES.matcher(sql).replaceAll("(SELECT S.SEQUENCENAME AS NAME, C.SCHEMANAME AS OWNER FROM SYS.SYSSEQUENCES S"
        + " JOIN SYS.SYSSCHEMAS C ON S.SCHEMAID = C.SCHEMAID) SEQUENCES");
  }

  private static Statement statement(Statement st) {
    return (Statement) Proxy.newProxyInstance(TimesTenDriver.class.getClassLoader(), new Class<?>[] { Statement.class },
        (proxy, m, args) -> {
          if (args != null && args.length > 0 && args[0] instanceof String) {
            args[0] = dictionary((String) args[0]);
          }
          return call(st, m, args);
        });
  }

  private static final Pattern CONFIGURATION = Pattern.compile("(?i)\\s*\\{?\\s*call\\s+ttconfiguration\\s*\\(\\s*'(\\w+)'\\s*\\)\\s*\\}?\\s*");

  /** The call of ttConfiguration: its query answers the attribute's name and value (no row when not set). */
  private static CallableStatement configuration(Connection conn, String name, String value) throws SQLException {
    PreparedStatement ps = conn.prepareStatement("SELECT CAST(? AS VARCHAR(128)), CAST(? AS VARCHAR(128)) FROM SYSIBM.SYSDUMMY1"
        + (value == null ? " WHERE 1 = 0" : ""));
    ps.setString(1, name);
    ps.setString(2, value);
    return (CallableStatement) Proxy.newProxyInstance(TimesTenDriver.class.getClassLoader(), new Class<?>[] { CallableStatement.class },
        (proxy, m, args) -> call(ps, m, args));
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
