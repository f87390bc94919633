package oracle.jdeveloper.db.adapter;

import java.sql.SQLException;
import java.util.Collection;
import java.util.Collections;
import java.util.Properties;

/**
 * This class can be used to create a connection using Microsoft's SQL Server driver or
 * the WebLogic SQL Server driver.
 *
 * @see ConnectionCreator
 *
 * <p> 
 * <b>Example:</b>
 *
 * <pre id="code">
 * {@code
 * import java.sql.*;
 * import java.util.*;
 *
 * import oracle.jdeveloper.db.adapter.*;
 *
 * public class CreateSQLServerConnection
 * {
 *     public static void main(String[] args)
 *     {
 *         Connection conn = null;
 *         try {
 *             Properties p = new Properties();
 *             p.setProperty(AbstractConnectionCreator.PROP_USERNAME, "your_username");
 *             p.setProperty(AbstractConnectionCreator.PROP_PASSWORD, "your_password");
 *             p.setProperty(AbstractConnectionCreator.PROP_HOSTNAME, "your_hostname");
 *             p.setProperty(AbstractConnectionCreator.PROP_PORT, "1433");
 *             p.setProperty("dataSourceName", "database_name");
 *
 *             if ("your_username".equals(p.getProperty(AbstractConnectionCreator.PROP_USERNAME)))
 *                 throw new Exception("Please specify your own username/password/hostname etc...");
 *
 *             SQLServerConnectionCreator cc1 = new SQLServerConnectionCreator();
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
public class SQLServerConnectionCreator extends AbstractConnectionCreator
{
  /**
   * The class name of WebLogic SQL Server JDBC driver.
   */
  public static final String SQLSERVER_WEBLOGIC_DRIVER_CLASS = "weblogic.jdbc.sqlserver.SQLServerDriver";

  /**
   * The class name of Microsoft SQL Server JDBC driver.
   */
  public static final String SQLSERVER_DRIVER_CLASS = "com.microsoft.sqlserver.jdbc.SQLServerDriver";

  /**
   * The datasource type. Returns "SQLServer" when a Microsoft SQL Server driver connection is 
   * used to connect to the Microsoft Database.
   */
  public static final String SUBTYPE_SQLSERVER = "SQLServer";
  
  /**
   * The reftype used to represent the instance class.
   */
  public static final String INSTANCE_CLASS_REFTYPE = "instanceName";
  
  /**
   * Creates a SQLServerConnectionCreator.
   */
  public SQLServerConnectionCreator()
  {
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
    return SQLSERVER_DRIVER_CLASS;
  }

  /**
   * @inheritDoc
   */
  public String getConnectionURL(Properties prop) throws SQLException
  {
    // A custom URL is returned as it is, and the WebLogic prefix is never added to it.
    String connectionURL;
    
    // determine whether user wishes to override the url
    String customURL = super.getConnectionURL(prop);

    if (hasLength(customURL))
    {
      // user supplied URL in properties -- no other properties required
      connectionURL = customURL;
    }
    else
    {
  
    // user didn't supply custom URL, proceed to determine the URL to use
    final String host = getPropertyOrThrow(prop, "hostname");
    // Port, database and instance are optional and are appended only when non-empty.
    final String port = prop.getProperty("port");
    final String database = prop.getProperty("dataSourceName");
    final String instance = prop.getProperty(INSTANCE_CLASS_REFTYPE);

    // jdbc:[weblogic:]sqlserver://host\instance:port;databaseName=database
    StringBuilder urlBuilder = new StringBuilder("jdbc:");
    
    // This calls the overridable driver lookup, so a custom "driver" property equal to the
    // WebLogic class switches the URL scheme.
    if (SQLSERVER_WEBLOGIC_DRIVER_CLASS.equals(getDriverClassName(prop)))
      urlBuilder.append("weblogic:");

    urlBuilder.append("sqlserver://").append(host);
    
    if (hasLength(instance))
      urlBuilder.append("\\").append(instance); 
    
    if (hasLength(port))
      urlBuilder.append(":").append(port);
    
    if (hasLength(database))
      urlBuilder.append(";databaseName=").append(database);

    connectionURL = urlBuilder.toString();  
    }
    return connectionURL;
  }
  
  /**
   * @inheritDoc
   */
  public Collection<String> listAllowedProperties()
  {
    Collection<String> allowed = super.listAllowedProperties();
    
    allowed.add("hostname");
    allowed.add("port");
    allowed.add("dataSourceName");
    allowed.add(INSTANCE_CLASS_REFTYPE);
    
    return allowed;
  }

  /**
   * @inheritDoc
   */
  public Collection<String> listRequiredProperties()
  {
    // Only the host name is mandatory; the URL falls back to the driver's own defaults for the
    // rest.
    return Collections.singleton("hostname");
  }
}
