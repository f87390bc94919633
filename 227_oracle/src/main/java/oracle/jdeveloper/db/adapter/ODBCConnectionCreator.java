package oracle.jdeveloper.db.adapter;

import java.sql.SQLException;
import java.util.Collection;
import java.util.Collections;
import java.util.Properties;

/**
 * This class can be used to create a Connection using 
 * the JDBC-ODBC bridge driver.
 * 
 * <p>
 * The "dataSourceName" property names the ODBC data source to connect to.
 *
 * @see ConnectionCreator
 */
@Deprecated
public class ODBCConnectionCreator extends AbstractConnectionCreator
{
  /**
   * The class name of the JDBC-ODBC Bridge Driver.
   */
  public static final String ODBC_DRIVER_CLASS = "sun.jdbc.odbc.JdbcOdbcDriver";

  /**
   * The datasource type used when a JDBC-ODBC bridge connection is used.
   */
  public static final String SUBTYPE_ODBC_BRIDGE = "ODBCBridge";

  /**
   * Creates an ODBCConnectionCreator.
   */
  public ODBCConnectionCreator()
  {
  }

  /**
   * @inheritDoc
   */
  public String getConnectionURL(Properties prop) throws SQLException
  {
    // determine whether user wishes to override the url
    String customURL = super.getConnectionURL(prop);

    // An empty custom URL counts as absent, so a blank override falls through to the ODBC form.
    if (hasLength(customURL))
      // user supplied URL in properties -- no other properties required
      return customURL;
    
    // user didn't supply custom URL, proceed to determine the URL to use
    final String dsName = prop.getProperty("dataSourceName");

    // A missing data source name is not rejected here and yields "jdbc:odbc:null"; the name is
    // only enforced through listRequiredProperties.
    return "jdbc:odbc:"+dsName;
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
    return ODBC_DRIVER_CLASS;
  }

  /**
   * ODBC data sources may carry their own credentials, so a connection without a password is
   * allowed.
   */
  protected boolean allowNullPassword()
  {
    return true;
  }
  
  /**
   * @inheritDoc
   */
  public Collection<String> listAllowedProperties()
  {
    // Adds to the collection returned by the superclass, so that collection must be modifiable.
    Collection<String> allowed = super.listAllowedProperties();
    
    allowed.add("dataSourceName");
    
    return allowed;
  }

  /**
   * @inheritDoc
   */
  public Collection<String> listRequiredProperties()
  {
    // The result is immutable; callers must copy it before adding entries.
    return Collections.singleton("dataSourceName");
  }
}
