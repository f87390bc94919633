package oracle.dbtools.common.config.db;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Set;

import oracle.dbtools.common.di.DependencyConstraints;
import oracle.dbtools.common.di.Services;
import oracle.dbtools.common.jdbc.ConnectionPoolException;
import oracle.dbtools.common.jdbc.auth.JDBCAuthenticationMode;
import oracle.dbtools.common.jdbc.provider.HasConnection;
import oracle.dbtools.common.pools.ConnectionDescriptor;
import oracle.dbtools.common.pools.PoolType;
import oracle.dbtools.common.pools.SchemaType;

/**
 * Creates connections for a data source identifier and can register them with a dependency
 * injection builder.
 */
public interface SchemaConnectionFactory extends HasConnection {

  JDBCAuthenticationMode authenticationMode();

  /**
   * Injects the PoolDataSource and a raw Connection
   * into services given dependency constraints.
   *
   * @param services the services to inject into
   * @param constraints the dependency constraints to inject under
   * @return Connection - the injected raw connection or null
   *
   * @throws ConnectionPoolException
   * @throws SQLException
   */
  Connection inject(Services.Builder services, Set<DependencyConstraints> constraints) throws ConnectionPoolException, SQLException;

  boolean isValid();

  DataSourceIdentifier id();

  ConnectionDescriptor connectionDescriptor() throws SQLException;

  /**
   * Returns a builder seeded from this factory so single attributes such as the schema or pool can
   * be changed.
   */
  Builder modify();

  /**
   * Each setter narrows the return type to Builder so calls can be chained before build().
   */
  public interface Builder extends DataSourceIdentifier.Attributes {
    SchemaConnectionFactory build();

    @Override
    Builder container(String container);

    @Override
    Builder pool(String pool);

    @Override
    Builder poolType(PoolType poolType);

    @Override
    Builder schema(String schema);

    @Override
    Builder schema(String schema, String password);

    @Override
    Builder schemaType(SchemaType schemaType);

    @Override
    Builder service(String service);
  }
}
