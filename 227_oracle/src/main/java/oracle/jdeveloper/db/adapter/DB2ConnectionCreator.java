/*
 * Supplies DB2 connections: the driver class is the stored "driver" value, falling back to the IBM
 * DB2 driver when empty. A stored customUrl wins; otherwise the URL is built from hostname,
 * optional port and dataSourceName. The URL switches to the WebLogic form when the resolved driver
 * is the WebLogic DB2 driver.
 */
package oracle.jdeveloper.db.adapter;

import java.sql.SQLException;
import java.util.Collection;
import java.util.HashSet;
import java.util.Properties;

/**
 * DB2ConnectionCreator is the ConnectionCreator for DB2 JDBC
 * providers.
 *
 */
public class DB2ConnectionCreator
    extends AbstractConnectionCreator {

  public static final String SUBTYPE_DB2 = "DB2";
  public static final String DB2_DRIVER_CLASS = "com.ibm.db2.jcc.DB2Driver";
  public static final String DB2_WEBLOGIC_DRIVER_CLASS = "weblogic.jdbc.db2.DB2Driver";
  
  @Override
  public String getDriverClassName(Properties props) throws SQLException {
    String driverClass = super.getDriverClassName(props);
    if( !hasLength(driverClass) ) {
      return DB2_DRIVER_CLASS;
    }
      return driverClass;
  }
  
  @Override
  public String getConnectionURL( Properties props ) 
    throws SQLException
  {
    String url = super.getConnectionURL(props);
    if( hasLength(url) ) {
      return url;
    }
    // getPropertyOrThrow trims the value and throws SQLException when hostname or dataSourceName
    // is null or empty; port is optional and used untrimmed.
    String host = getPropertyOrThrow(props, "hostname");
    String port = props.getProperty("port");
    String dataSourceName = getPropertyOrThrow(props, "dataSourceName");
    
    boolean isWebLogic = DB2_WEBLOGIC_DRIVER_CLASS.equals(getDriverClassName(props));
    StringBuilder buff = new StringBuilder("jdbc:");
    if( isWebLogic ) {
      buff.append("weblogic:");
    }
    buff.append("db2://").append(host);
    if( hasLength(port) ) {
      buff.append(":").append(port);
    }
    if (isWebLogic) {
      buff.append(";DatabaseName=").append(dataSourceName);
    }
    else {
      buff.append("/").append(dataSourceName);
    }
    return buff.toString();
  }
  
  @Override
  public Collection<String> listAllowedProperties() {
    Collection<String> props = super.listAllowedProperties();
    props.add("hostname");
    props.add("port");
    props.add("dataSourceName");
    return props;
  }
  
  @Override
  public Collection<String> listRequiredProperties() {
    Collection<String> props = new HashSet<String>();
    props.add("hostname");
    props.add("dataSourceName");
    return props;
  }

    
}
