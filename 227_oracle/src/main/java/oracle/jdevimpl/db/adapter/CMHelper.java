/*
 * Converts a flat descriptor of connection properties into a DatabaseProvider, which it returns as
 * a Referenceable. The static map s_props renames descriptor keys to provider property names, and
 * createReferenceFromDescriptor applies it key by key. ConnectionType values get their own mapping
 * to subtype names, ConnectionName is dropped, and any other key without a mapping keeps its own
 * name. Once every key is copied, SavePassword is given a default based on whether a password was
 * found.
 */
package oracle.jdevimpl.db.adapter;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import javax.naming.Referenceable;

import oracle.jdeveloper.db.adapter.DatabaseProvider;

/**
 * Converts connection descriptor properties into a <code>DatabaseProvider</code>.
 */
public class CMHelper
{

  private static final String CONNECTION_ID =
    "oracle.adf.rc.connectionId";
  private static final String CONNECTION_NAME = "ConnectionName";
  private static final String DEPLOY_PASSWORD =
    "DeployPassword";
  private static final String URL = "URL";
  private static final String HOSTNAME = "HOSTNAME";
  private static final String SID = "SID";
  private static final String JDBC_PORT = "JDBC_PORT";
  private static final String JDBC_DRIVER = "JdbcDriver";
  private static final String ORACLE_JDBC_TYPE =
    "ORACLE_JDBC_TYPE";
  private static final String PASSWORD = "password";
  private static final String ROLE = "Role";
  private static final String USERNAME = "user";
  private static final String CONNECTION_TYPE =
    "ConnectionType";
  // JDBC connections
  public static final String CONN_ORACLE_JDBC = "JDBC";
  public static final String CONN_ORACLE_LITE =
    "ORACLE_LITE"; // LITE connection
  public static final String CONN_JDBC_ODBC =
    "JDBC_ODBC"; // ODBC JDBC connection
  public static final String CONN_OTHER_JDBC =
    "OTHER_JDBC"; // JDBC connection
  public static final String CONN_MYSQL =
    "MYSQL"; // MYSQL connection
  public static final String CONN_BI_JDBC =
    "BI_JDBC"; // Bi conn.
  public static final String CONN_FTP = "FTP"; // FTP conn.
  public static final String CONN_JNDI = "JNDI"; // JNDI conn.
  private static final String ODBC_DSN =
    "DSN"; // ODBC data source
  // name
  private static final String EXTRA_PARAMS =
    "EXTRA_PARAMS"; // provider params.
  private static final String SERVICE_NAME =
    "ServiceName";
  private static final String ALL_SCHEMAS =
    "AllSchemas";
  // maps descriptor properties to Providers Prop.
  private static final Map<String, String> s_props =
    new HashMap<>();
  static
  {
    s_props.put(CONNECTION_TYPE,
                "subtype");
    s_props.put(HOSTNAME,
                "hostname");
    s_props.put(JDBC_PORT,
                "port");
    s_props.put(SID,
                "sid");
    s_props.put(SERVICE_NAME,
                "serviceName");
    s_props.put(ODBC_DSN,
                "dataSourceName");
    s_props.put(JDBC_DRIVER,
                "driver");
    s_props.put(ROLE,
                "role");
    s_props.put(URL,
                "customUrl");
    s_props.put(EXTRA_PARAMS,
                "parameters");
    s_props.put(ORACLE_JDBC_TYPE,
                "oraDriverType");
  }

  /**
   * All members are static, so there is never a reason to create an instance.
   */
  private CMHelper()
  {
    super();
  }

  /**
   * Only String keys are copied. Afterwards, SavePassword defaults to "true" when a password is
   * present and none was given, and is set to "false" whenever there is no password, overwriting
   * any value supplied.
   */
  public static Referenceable createReferenceFromDescriptor(Properties props)
  {
    DatabaseProvider dp = new DatabaseProvider();
    Set keys = props.keySet();
    Iterator iter = keys.iterator();
    while (iter.hasNext())
    {
      Object key = iter.next();
       if (key instanceof String)
       {
         String propname = null;
         String propval = null;
         if (key.equals(CONNECTION_TYPE))
         {
           propname = "subtype";
           String connType =
           props.getProperty(CONNECTION_TYPE);
           // A JDBC type becomes "thirdParty" only when JdbcDriver is set and does not contain
           // "Oracle". For example, "com.mysql.jdbc.Driver" gives "thirdParty", while
           // "oracle.jdbc.OracleDriver" or a missing driver gives "oraJDBC". Connection types with
           // no mapping are passed through unchanged.
           if (connType.equals(CONN_ORACLE_JDBC))
           {
             String jdbcdriver =
             props.getProperty(JDBC_DRIVER);
             if (jdbcdriver !=
                 null && !jdbcdriver.contains("Oracle"))
               propval =
                 "thirdParty";
             else
               propval =
               "oraJDBC";
           }
           else if (connType.equals(CONN_OTHER_JDBC))
             propval =
             "thirdParty";
           else if (connType.equals(CONN_ORACLE_LITE))
             propval =
             "oraLite";
           else if (connType.equals(CONN_JDBC_ODBC))
             propval =
             "ODBCBridge";
           else if (connType.equals(CONN_MYSQL))
             propval =
             "MYSQL";
           else
             propval = connType;
         }
         else if(key.equals(CONNECTION_NAME)){
            //do nothing
         }
         else
         {
           // Example: JDBC_PORT "1521" becomes port "1521", and URL becomes customUrl.
           propname =
               s_props.containsKey((String)key) ? s_props.get((String)key) :
               (String)key;
           // The old driver class name is replaced with oracle.jdbc.OracleDriver, the same value
           // OracleConnectionCreator falls back to for it.
           if (propname.equals("driver") &&
               props.getProperty((String)key).equals("oracle.jdbc.driver.OracleDriver"))
             propval = "oracle.jdbc.OracleDriver";
           else {
             propval = props.getProperty((String)key);
           }
         }
        // propname is still null only for ConnectionName, so that entry never reaches the
        // provider.
        if(propname != null)
           dp.setProperty(propname, propval);
       }
    }
    // default SavePassword according to whether a password is present
    if(dp.getProperty("password") != null &&
          dp.getProperty("SavePassword") == null)
       dp.setProperty("SavePassword", String.valueOf(true));
    else if(dp.getProperty("password") == null)
       dp.setProperty("SavePassword", String.valueOf(false)); 
    return dp;
 }
}
