/*
 * Resolves connection names and JDBC Connection objects for the database layer by looking them up
 * among the open connections that the NamedConnections singleton holds. Every lookup falls back to
 * UNKNOWN_CONNECTION, so none of the Impl methods dereferences null: for an unknown target they
 * return null, false or empty properties, or throw SQLException for a unique connection. A quoted
 * name that is not open is treated as a URL and registered on the spot as an implicit connection.
 */
package oracle.dbtools.plusplus.connections.db;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Properties;

import oracle.dbtools.db.ConnectionDetails;
import oracle.dbtools.db.ConnectionResolverImplementation;

/**
 * Database name connection resolver for named connections and implicit connections. Implicit
 * connections are also connections that are currently open but are not named.
 */
public final class NamedConnectionResolver implements ConnectionResolverImplementation {

  /**
   * Used only to list names; the lookups go through NamedConnections.instance() directly.
   */
  private final NamedConnections conns;

  /**
   * Null object returned by failed lookups. Getters yield null or false, the info is a new empty
   * Properties, and the unique-connection and URL methods throw SQLException.
   */
  static final DatabaseConnection UNKNOWN_CONNECTION =
      new DatabaseConnection() {

        @Override
        public Connection getConnection(boolean force) {
          return null;
        }

        @Override
        public boolean matchConnection(Connection conn) {
          return false;
        }

        @Override
        public String getName() {
          return null;
        }

        @Override
        public String getType() {
          return null;
        }

        @Override
        public boolean isOracle() {
          return false;
        }

        @Override
        public boolean isTimesTen() {
          return false;
        }

        @Override
        public Properties getConnectionInfo() {
          return new Properties();
        }

        @Override
        public Connection getUniqueConnection() throws SQLException {
          throw new SQLException("Unknown connection");
        }

        @Override
        public String getURL() throws SQLException {
          throw new SQLException("Unknown connection");
        }
      };

  NamedConnectionResolver(NamedConnections conns) {
    this.conns = conns;
  }

  @Override
  public Connection getConnectionImpl(String name, boolean force) throws Exception {
    DatabaseConnection db = lookupNamedConnection(name);
    // An unknown name returns null here instead of throwing.
    return db.getConnection(force);
  }

  @Override
  public String getConnectionNameImpl(Connection conn) {
    DatabaseConnection db = lookupNamedConnection(conn);
    return db.getName();
  }

  @Override
  public String[] getConnNamesImpl() {
    // Lists only the stored connection names; open implicit connections are not included.
    return conns.listConnections().toArray(new String[] {});
  }

  @Override
  public Properties getConnectionInfoImpl(String name) {
    DatabaseConnection db = lookupNamedConnection(name);
    return db.getConnectionInfo();
  }

  @Override
  public boolean isOracleImpl(Connection conn) {
    DatabaseConnection db = lookupNamedConnection(conn);
    return db.isOracle();
  }

  @Override
  public boolean isTimesTenImpl(Connection conn) {
    DatabaseConnection db = lookupNamedConnection(conn);
    return db.isTimesTen();
  }

  @Override
  public String getConnectionTypeImpl(Connection conn) {
    DatabaseConnection db = lookupNamedConnection(conn);
    return db.getType();
  }

  @Override
  public String getQualifiedName(String name) {
    // NYI: handle quoted identifiers
    return name;
  }

  @Override
  public Connection getUniqueConnectionImpl(String name) throws Exception {
    DatabaseConnection db = lookupNamedConnection(name);
    return db.getUniqueConnection();
  }

  /**
   * The name is first looked up as-is among open connections. A null name, or an unknown name
   * without a leading quote, yields UNKNOWN_CONNECTION. A quoted unknown name has its quote
   * characters stripped, and the remaining text builds new ConnectionDetails, which are registered
   * as an implicit connection and returned.
   */
  private DatabaseConnection lookupNamedConnection(String name) {
    DatabaseConnection result = NamedConnections.instance().findOpenConnection(name);
    // remove quotes from url if it isn't the name
    if (result == null && name != null && name.startsWith("\"")) {
      String url = strip(name, '"');
      ConnectionDetails cd = new ConnectionDetails(url);
      result = NamedConnections.instance().addImplicitConnection(cd);
    }
    return result != null ? result : UNKNOWN_CONNECTION;
  }

  private DatabaseConnection lookupNamedConnection(Connection conn) {
    // Each open connection's matchConnection decides; the first entry that matches in map
    // iteration order wins.
    DatabaseConnection result = NamedConnections.instance().findOpenConnection(conn);
    return result != null ? result : UNKNOWN_CONNECTION;
  }
}
