package oracle.jdeveloper.db.adapter;

import java.sql.SQLException;
import java.util.Collection;
import java.util.Properties;

/**
 * This class can be used to create a Connection using
 * the Oracle Lite driver.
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
 *   public static void main(String[] args)
 *   {
 *     Connection conn = null;
 *     try {
 *       Properties p = new Properties();
 *       p.setProperty(AbstractConnectionCreator.PROP_USERNAME, "your_username");
 *       p.setProperty(AbstractConnectionCreator.PROP_PASSWORD, "your_password");
 *       p.setProperty(AbstractConnectionCreator.PROP_DSN, "your_dsn");
 *
 *       if ("your_username".equals(p.getProperty(AbstractConnectionCreator.PROP_USERNAME)))
 *           throw new Exception("Please specify your own username/password/hostname etc...");
 *
 *       OracleLiteConnectionCreator cc1 = new OracleLiteConnectionCreator();
 *       conn = cc1.getConnection(p);
 *       return;
 *     } catch (Exception e) {
 *       e.printStackTrace();
 *     } finally {
 *       if (conn != null)
 *         try { conn.close(); } catch (Exception e) {}
 *     }
 *   }
 * }
 * }
 * </pre>
 *
 */
public class OracleLiteConnectionCreator extends AbstractOracleConnCreator
{

  /** The class name of the Oracle Lite driver. */
  public static final String OLITE_DRIVER_CLASS = "oracle.lite.poljdbc.POLJDBCDriver";

  /**
   * The datasource type. Returns "oraLite" when a Oracle Lite connection is
   * used to connect to the Oracle Database.
   */
  public static final String SUBTYPE_OLITE = "oraLite";

  /**
   * Creates an OracleLiteConnectionCreator.
   */
  public OracleLiteConnectionCreator()
  {
  }

  /**
   * @inheritDoc
   */
  public String getConnectionURL(Properties prop) throws SQLException
  {
    // Unlike the other creators, no custom URL is consulted; a non-empty data source name always
    // wins over host, port and sid.
    final String dsn = prop.getProperty("dataSourceName");

    final String olURL;

    // An empty data source name is treated as absent, so host, port and sid become mandatory.
    if (dsn != null && dsn.length() > 0)
    {
      olURL = "jdbc:polite:" + dsn;
    }
    else
    {
      // without a DSN, build a URL as follows:
      // jdbc:polite4@host:port:sid

      final String host = getPropertyOrThrow(prop, "hostname");
      final String port = getPropertyOrThrow(prop, "port");
      final String sid = getPropertyOrThrow(prop, "sid");

      // For example, host "db", port "1531" and sid "lite" give "jdbc:polite4@db:1531:lite".
      olURL = "jdbc:polite4@"+host+":"+port+":"+sid;
    }

    return olURL;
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
    return OLITE_DRIVER_CLASS;
  }

    /**
     * @inheritDoc
     */
    public Collection<String> listAllowedProperties()
    {
        Collection<String> ret = super.listAllowedProperties();

        // The data source name is optional, so there is no required-properties override here.
        ret.add("dataSourceName");

        return ret;
    }

}
