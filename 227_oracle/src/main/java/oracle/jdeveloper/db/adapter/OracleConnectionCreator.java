package oracle.jdeveloper.db.adapter;

import java.sql.SQLException;
import java.util.Collection;
import java.util.HashSet;
import java.util.Properties;

import oracle.jdevimpl.db.resource.DBAdapterBundle;

/**
 * This class can be used to create a Connection using
 * the Oracle JDBC thin or oci8 drivers.
 * <br>
 *
 * The properties to be passed in to getConnection() method depend on the value of the
 * "oraDriverType" property.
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
 * public class CreateOracleConnection
 * {
 *     public static void main(String[] args)
 *     {
 *         Connection conn = null;
 *         try {
 *             Properties p = new Properties();
 *             p.setProperty(AbstractConnectionCreator.PROP_USERNAME, "your_username");
 *             p.setProperty(AbstractConnectionCreator.PROP_PASSWORD, "your_password");
 *             p.setProperty(AbstractConnectionCreator.PROP_ORADRIVERTYPE, "thin");
 *             p.setProperty(AbstractConnectionCreator.PROP_HOSTNAME, "your_hostname");
 *             p.setProperty(AbstractConnectionCreator.PROP_PORT, "1521");
 *             p.setProperty(AbstractConnectionCreator.PROP_SID, "your_sid");
 *
 *             if ("your_username".equals(p.getProperty(AbstractConnectionCreator.PROP_USERNAME)))
 *                 throw new Exception("Please specify your own username/password/hostname etc...");
 *
 *             OracleConnectionCreator cc1 = new OracleConnectionCreator();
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
public class OracleConnectionCreator extends AbstractOracleConnCreator
{
  /** The new class name of the Oracle JDBC thin/oci8 drivers. */
  public static final String ORACLE_DRIVER_CLASS = "oracle.jdbc.OracleDriver";

  /** The old class name of the Oracle JDBC thin/oci8 drivers. */
  public static final String OLD_ORACLE_DRIVER_CLASS = "oracle.jdbc.driver.OracleDriver";

  /**
   * The datasource type. Returns "oraJDBC" when a Oracle JDBC connection is
   * used to connect to the Oracle Database.
   */
  public static final String SUBTYPE_ORA_JDBC = "oraJDBC";

  /**
   * The reftype used for the "oraDriverType" property.
   */
  public static final String ORA_DRIVER_TYPE_CLASS_REFTYPE = "oraDriverType";
  
  /**
   * The the Oracle JDBC thin driver type.
   * If an Oracle JDBC driver is used to make a connection, should the generated
   * connection URL be of type "thin" or "oci8".
   */
  public static final String ORA_DRIVER_THIN = "thin";

  /**
   * The the Oracle JDBC thick driver type.
   * If an Oracle JDBC driver is used to make a connection, should the generated
   * connection URL be of type "thin" or "oci8".
   */
  public static final String ORA_DRIVER_OCI8 = "oci8";

  /**
   * Creates an OracleConnectionCreator.
   */
  public OracleConnectionCreator()
  {
  }

  /**
   * @inheritDoc
   */
  public String getConnectionURL(Properties prop) throws SQLException
  {
    // determine whether user wishes to override the url
    String customURL = super.getConnectionURL(prop);

    // A custom URL wins outright, so hostname, port and driver type need not be set.
    if (hasLength(customURL))
      // user supplied URL in properties -- no other properties required
      return customURL;

    // user didn't supply custom URL, proceed to determine the URL to use
    final String host = getPropertyOrThrow(prop, "hostname");
    final String port = getPropertyOrThrow(prop, "port");

    // Either sid or serviceName is needed; when both are set, sid takes precedence in both URL
    // styles.
    final String sid = prop.getProperty("sid");
    final String serviceName = prop.getProperty("serviceName");

    final String dType = getPropertyOrThrow(prop, ORA_DRIVER_TYPE_CLASS_REFTYPE);

    String url;

    // The driver type must match exactly, "thin" or "oci8"; any other value, including a different
    // case, ends in the exception below.
    if (ORA_DRIVER_THIN.equals(dType))
    {
      // SID form "jdbc:oracle:thin:@host:1521:ORCL"; the service name form adds "//" and a slash,
      // as in "jdbc:oracle:thin:@//host:1521/svc".
      if (sid != null) 
        url = "jdbc:oracle:thin:@"+host+":"+port+":"+sid;
      else if (serviceName != null)
        // service name specified -- assume we're building a Service Name style URL
        url = "jdbc:oracle:thin:@//"+host+":"+port+"/"+serviceName;
      else
        throw new SQLException(DBAdapterBundle.get("ERROR_SID_SERVICE_NAME"));
    }
    else if (ORA_DRIVER_OCI8.equals(dType))
    {
      // Builds a full TNS descriptor, so the oci8 URL needs no tnsnames entry.
      StringBuilder sb = new StringBuilder();

      // sample oci8 URL: "jdbc:oracle:oci8:@(DESCRIPTION=(ADDRESS=(PROTOCOL=tcp)(HOST=host)(PORT=port))(CONNECT_DATA=(SID=sid)))";
      sb.append("jdbc:oracle:oci8:@");
      sb.append("(DESCRIPTION=(ADDRESS=(PROTOCOL=TCP)(HOST=");
      sb.append(host);
      sb.append(")(PORT=");
      sb.append(port);
      sb.append("))(CONNECT_DATA=(");

      if (sid != null)
      {
        sb.append("SID=").append(sid);
      }
      else if (serviceName != null)
      {
        sb.append("SERVICE_NAME=").append(serviceName);
      }
      else
      {
        throw new SQLException(DBAdapterBundle.get("ERROR_SID_SERVICE_NAME"));
      }

      // Closes the SID or SERVICE_NAME pair, CONNECT_DATA and DESCRIPTION; this must stay in step
      // with the opening parentheses.
      sb.append(")))");

      url = sb.toString();
    }
    else
      throw new SQLException("Unrecognized Oracle JDBC driver type: "+dType);

    return url;
  }

  /**
   * @inheritDoc
   */
  public String getDriverClassName(Properties prop) throws SQLException
  {
    String custDriver = super.getDriverClassName(prop);

    // The old driver class name is replaced by the current one even when it is given explicitly.
    if (hasLength(custDriver) && !custDriver.equals(OLD_ORACLE_DRIVER_CLASS))
      // user supplied driver in properties -- no other properties required
      return custDriver;

    // user didn't supply custom driver, use default
    return ORACLE_DRIVER_CLASS;
  }

  /**
   * @inheritDoc
   */
  public Collection<String> listAllowedProperties()
  {
    Collection<String> allowed = super.listAllowedProperties();

    // sid is not added here, so it has to come from the superclass list.
    allowed.add("serviceName");
    
    return allowed;
  }

  /**
   * @inheritDoc
   */
  public Collection<String> listRequiredProperties()
  {
    // sid and serviceName are left out because either one is enough; the choice is checked only
    // while building the URL.
    Collection<String> required = new HashSet<>();

    required.add("hostname");
    required.add("port");
    required.add(ORA_DRIVER_TYPE_CLASS_REFTYPE);
    
    return required;
  }

}
