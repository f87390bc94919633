/*
 * Base for schema connection factories that publishes a fresh connection, its descriptor and the
 * factory itself into a dependency-injection builder. Subclasses supply the configuration, the
 * pool data source and, through the inherited interfaces, the connection and descriptor; inject
 * ties these together and closes the connection whenever a failure occurs.
 */
package oracle.dbtools.common.config.db;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Set;

import oracle.dbtools.common.di.DependencyConstraints;
import oracle.dbtools.common.di.Services;
import oracle.dbtools.common.jdbc.ConnectionPoolException;
import oracle.dbtools.common.jdbc.auth.JDBCAuthenticationMode;
import oracle.dbtools.common.pools.ConnectionDescriptor;
import oracle.dbtools.common.util.Closeables;
import oracle.dbtools.plugin.api.conf.Configuration;
import oracle.dbtools.plugin.api.logging.Log;
import oracle.ucp.jdbc.PoolDataSource;

public abstract class SchemaConnectionFactoryBase implements SchemaConnectionFactory {

  protected final Log log;

  private final DataSourceIdentifier id;

  protected SchemaConnectionFactoryBase(Log log, DataSourceIdentifier id) {
    this.log = log;
    this.id = id;
  }

  @Override
  public JDBCAuthenticationMode authenticationMode() {
    // A factory identified with a container never uses JDBC authentication; otherwise the mode
    // follows the subclass configuration.
    if (id().container() != null) {
      return JDBCAuthenticationMode.DISABLED;
    }
    return JDBCAuthenticationMode.authenticationMode(conf());
  }

  @Override
  public final DataSourceIdentifier id() {
    return id;
  }

  @Override
  public Connection inject(Services.Builder services, Set<DependencyConstraints> constraints) throws ConnectionPoolException, SQLException, IllegalStateException {
    Connection conn = null;
    try {
      conn = getConnection();
      // Each constraint gets the same connection, descriptor and factory; with an empty set the
      // connection is still opened and returned, just never registered.
      for (DependencyConstraints constraint : constraints) {
        services.set(Connection.class, conn, constraint);
        services.set(ConnectionDescriptor.class, connectionDescriptor(), constraint);
        services.set(SchemaConnectionFactory.class, this, constraint);
      }
      PoolDataSource ds = dataSource();
      if (ds != null) {
        // The pool data source is registered without a constraint, and only when NO_CONSTRAINTS is
        // among the given constraints.
        if (constraints.contains(DependencyConstraints.NO_CONSTRAINTS)) {
          services.set(PoolDataSource.class, ds);
        }
      }
      return conn;
    }
    catch (ConnectionPoolException e) {
      Closeables.close(conn);

      switch (e.error()) {
        // A missing configuration is not treated as an error: the connection is closed and null
        // returned, so nothing is injected.
        case CONFIGURATION_DOES_NOT_EXIST:
          // Done (cannot DI undefined connections)
          return null;
        default:
          break;
      }
      log.warning(e);
      throw e;
    }
    catch (SQLException e) {
      Closeables.close(conn);
      throw e;
    }
    catch (Throwable t) {
      Closeables.close(conn);
      throw new IllegalStateException(t);
    }
  }

  @Override
  public String toString() {
    return id.toString();
  }

  /**
   * @return the configuration backing this factory
   */
  protected abstract Configuration conf();

  protected abstract PoolDataSource dataSource() throws SQLException;
}
