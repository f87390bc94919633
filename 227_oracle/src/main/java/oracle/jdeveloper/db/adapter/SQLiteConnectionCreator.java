package oracle.jdeveloper.db.adapter;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Collection;
import java.util.Collections;
import java.util.Properties;

/**
 * This class can be used to create a Connection using 
 * the SQLite driver.
 *
 * <p> 
 * <b>Example:</b>
 *
 * <pre id="code">
 * {@code
 * import java.sql.*;
 * import java.util.*;
 *
 * public class CreateSQLiteConnection
 * {
 *     public static void main(String[] args)
 *     {
 *         Connection conn = null;
 *         try {
 *             Properties p = new Properties();
 *             p.setProperty("dataSourceName", "path_to_your_file_name");
 *             SQLiteConnectionCreator cc1 = new SQLiteConnectionCreator();
 *             conn = cc1.getConnection(p);
 *             return;
 *         } catch (Exception e) {
 *             e.printStackTrace();
 *         } finally {
 *             if (conn != null)
 *                 try { conn.close(); } catch (Exception e) {}
 *         }
 *     }
 * }
 * }
 * </pre>
 *
 */
public class SQLiteConnectionCreator extends AbstractConnectionCreator
{

  /** The class name of the SQLite driver. */
  public static final String SQLITE_DRIVER_CLASS = "org.sqlite.JDBC";

  /**
   * The datasource type. Returns "SQLite" when a JDBC connection is used to
   * connect to the SQLite Database.
   */
  public static final String SUBTYPE_SQLITE = "SQLite";

  /**
   * Creates a SQLiteConnectionCreator.
   */
  public SQLiteConnectionCreator()
  {
  }

  /**
   * @inheritDoc
   */
  public Connection getConnection(Properties prop) throws SQLException
  {
    // Delegates without any change to the behaviour.
    return super.getConnection(prop);
  }

  /**
   * @inheritDoc
   */
  public String getDriverClassName(Properties prop) throws SQLException
  {
    String customDriver = super.getDriverClassName(prop);

    if (hasLength(customDriver))
      // user supplied driver in properties -- no other properties required
      return customDriver;

    // user didn't supply custom driver, use default
    return SQLITE_DRIVER_CLASS;
  }

  /**
   * @inheritDoc
   */
  public String getConnectionURL(Properties prop) throws SQLException
  {
    // determine whether user wishes to override the url
    String customURL = super.getConnectionURL(prop);

    // A custom URL bypasses the data source name requirement.
    if (hasLength(customURL))
      // user supplied URL in properties -- no other properties required
      return customURL;

      // user didn't supply custom URL, proceed to determine the URL to use
      // the "dataSourceName" property holds the path of the database file.
    String dataset = prop.getProperty("dataSourceName");
    
    // fall back to the "parameters" key:
    if( dataset == null )
        dataset = prop.getProperty("parameters");  
    
    // An empty value found under either key still fails, reported as a missing "dataSourceName".
    if( !hasLength(dataset) )
        throwMissingPropertyException("dataSourceName");

    // For example, "/tmp/a.db" becomes "jdbc:sqlite:/tmp/a.db".
    return "jdbc:sqlite:"+dataset;
  }

  /**
   * @inheritDoc
   */
  protected void setCustomProperties(Properties user, Properties orig)
  {
    // custom properties only apply when a data source name is given
    if (user.containsKey("dataSourceName"))
      super.setCustomProperties(user, orig);
  }

  /**
   * @inheritDoc
   */
  public Collection<String> listAllowedProperties()
  {
    Collection<String> ret = super.listAllowedProperties();

    // SQLite takes no credentials, so user and password are not offered.
    ret.remove("user");
    ret.remove("password");
    ret.add("dataSourceName");
    
    return ret;
  }
  
  /**
   * @inheritDoc
   */
  public Collection<String> listRequiredProperties()
  {
    return Collections.singleton("dataSourceName");
  }

}
