package oracle.dbtools.connections.db.ora;

import java.sql.SQLException;
import java.util.Properties;

import oracle.dbtools.connections.db.AbstractConnectionCreator;

/**
 * Opens connections to an Oracle database: the URL is the connection's own (customUrl), else made
 * from its host, port and SID or service name for its driver type (thin or oci8).
 */
public class OracleConnectionCreator extends AbstractConnectionCreator {

  public static OracleConnectionCreator newInstance() {
    return new OracleConnectionCreator();
  }

  public String getConnectionURL(Properties props) throws SQLException {
    String custom = props.getProperty("customUrl");
    if (custom != null && !custom.trim().isEmpty()) {
      return custom;
    }
    String host = required(props, "hostname");
    String port = required(props, "port");
    String type = required(props, "oraDriverType");
    String sid = props.getProperty("sid");
    String service = props.getProperty("serviceName");
    if (sid == null && service == null) {
      throw new SQLException("A SID or a service name is required");
    }
    if ("thin".equals(type)) {
      return sid != null ? "jdbc:oracle:thin:@" + host + ":" + port + ":" + sid
          : "jdbc:oracle:thin:@//" + host + ":" + port + "/" + service;
    }
    if ("oci8".equals(type)) {
      return "jdbc:oracle:oci8:@(DESCRIPTION=(ADDRESS=(PROTOCOL=TCP)(HOST=" + host + ")(PORT=" + port
          + "))(CONNECT_DATA=(" + (sid != null ? "SID=" + sid : "SERVICE_NAME=" + service) + ")))";
    }
    throw new SQLException("Unrecognized Oracle JDBC driver type: " + type);
  }

  private static String required(Properties props, String name) throws SQLException {
    String value = props.getProperty(name);
    if (value == null || value.trim().isEmpty()) {
      throw new SQLException("The connection property " + name + " is required");
    }
    return value;
  }
}
