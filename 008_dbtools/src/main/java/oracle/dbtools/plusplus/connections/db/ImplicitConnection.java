/*
 * Wraps the ConnectionDetails of a connection opened ad hoc rather than loaded from storage, and
 * exposes it through DatabaseConnection under the identifier of those details. The type map turns
 * the details' type string into a vendor label, and any other type falls back to a generic label.
 */
package oracle.dbtools.plusplus.connections.db;

import java.sql.Connection;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import oracle.dbtools.db.ConnectionDetails;

final class ImplicitConnection implements DatabaseConnection {

  /**
   * Lookups use exact string keys, which is why both the colon and no-colon forms of the orest
   * prefix are listed.
   */
  private static final Map<String, String> typeMap;
  // Implicit connection (i.e. ad hoc connection created by ddb/sqlcl)
  private final String name;
  private final ConnectionDetails details;

  static {
    typeMap = new HashMap<>();
    typeMap.put("jdbc:oracle:thin:", "Oracle");
    typeMap.put("jdbc:oracle:oci:", "Oracle");
    typeMap.put("jdbc:oracle:oci8:", "Oracle");
    typeMap.put("jdbc:oracle:orest:", "Oracle");
    typeMap.put("jdbc:oracle:orest", "Oracle");
    typeMap.put("http:", "Oracle");
    typeMap.put("https:", "Oracle");
  }

  ImplicitConnection(ConnectionDetails details) {
    name = details.getIdentifier();
    this.details = details;
  }

  @Override
  public Connection getConnection(boolean force) {
    return details.getConn(force);
  }

  @Override
  public boolean matchConnection(Connection conn) {
    // Compares by reference with the connection the details return for force false, so only that
    // same object matches.
    return conn == details.getConn(false);
  }

  @Override
  public String getName() {
    return name;
  }

  @Override
  public String getType() {
    // A null type, or one missing from the map, is reported as "Generic".
    String type = details.getType();
    String connType = type != null ? typeMap.get(type) : null;
    return connType != null ? connType : "Generic"; // NOI18N
  }

  @Override
  public Properties getConnectionInfo() {
    return new Properties();
  }

  @Override
  public Connection getUniqueConnection() {
    // Connects through a copy made with the ConnectionDetails copy constructor, with force true,
    // rather than through the held details.
    ConnectionDetails clone = new ConnectionDetails(details);
    return clone.getConn(true);
  }

  @Override
  public String getURL() {
    return details.getUrl();
  }

}
