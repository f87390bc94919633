/*
 * Supplies the MySQL driver class name and JDBC URL for providers with subtype MYSQL. Each method
 * returns the inherited result when it has length, and otherwise falls back to
 * com.mysql.jdbc.Driver or to a URL built from hostname, an optional port and dataSourceName.
 */
package oracle.jdeveloper.db.adapter;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Collection;
import java.util.HashSet;
import java.util.Properties;

/**
 * The MySQL connection creator.
 */
public class MySQLConnectionCreator extends AbstractConnectionCreator {

  /**
   * Class name of the MySQL driver
   */
  public static final String MYSQL_DRIVER_CLASS = "com.mysql.jdbc.Driver";

  /**
   * The MySQL subtype
   */
  public static final String SUBTYPE_MYSQL = "MYSQL";

  public MySQLConnectionCreator() {
  }
  
  protected boolean allowNullPassword() {
    return true;
  }

  public Connection getConnection(Properties props) throws SQLException {
    return super.getConnection(props);
  }

  public String getDriverClassName(Properties props) throws SQLException {
    String className = super.getDriverClassName(props);
    if (hasLength(className))
      return className;
    return MYSQL_DRIVER_CLASS;
  }

  public String getConnectionURL(Properties pProps) throws SQLException {
    String url = super.getConnectionURL(pProps);
    if (hasLength(url))
      return url;
    // Required
    String host = getPropertyOrThrow(pProps, DatabaseProvider.HOSTNAME_CLASS_REFTYPE);
    // Optional
    String port = pProps.getProperty(DatabaseProvider.PORT_CLASS_REFTYPE);
    // Required
    String db = getPropertyOrThrow(pProps, DatabaseProvider.DSN_CLASS_REFTYPE);
    StringBuilder sb = new StringBuilder("jdbc:mysql://");
    sb.append(host);
    if (port != null)
      sb.append(':').append(port);
    sb.append('/').append(db);
    return sb.toString();
  }

  /**
   * Extends the inherited allowed set with the three properties the built URL uses.
   */
  public Collection<String> listAllowedProperties() {
    Collection<String> str = super.listAllowedProperties();
    str.add(DatabaseProvider.HOSTNAME_CLASS_REFTYPE);
    str.add(DatabaseProvider.PORT_CLASS_REFTYPE);
    str.add(DatabaseProvider.DSN_CLASS_REFTYPE);
    return str;
  }

  /**
   * Matches the two properties getConnectionURL reads through getPropertyOrThrow; a new mutable
   * set is made on each call.
   */
  public Collection<String> listRequiredProperties() {
    Collection<String> str = new HashSet<String>();
    str.add(DatabaseProvider.HOSTNAME_CLASS_REFTYPE);
    str.add(DatabaseProvider.DSN_CLASS_REFTYPE);
    return str;
  }

}
