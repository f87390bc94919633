/*
 * Builds a connection factory from a configuration and records whether it is usable. A valid
 * instance holds the factory and a connection descriptor, while an invalid one holds the error.
 * from() decides which: it rejects conflicting basic-auth settings, and for factory types that
 * require validation it opens and closes one test connection to build the descriptor.
 */
package oracle.dbtools.common.config.db;

import java.sql.Connection;
import java.sql.SQLException;

import oracle.dbtools.common.config.BasicAuthStrategyException;
import oracle.dbtools.common.functions.HasValidity;
import oracle.dbtools.common.functions.Validity;
import oracle.dbtools.common.jdbc.provider.HasConnection;
import oracle.dbtools.common.pools.ConnectionDescriptor;
import oracle.dbtools.common.util.PrimitiveTypes;
import oracle.dbtools.plugin.api.conf.Configuration;

public class ValidatedConnectionFactory implements HasValidity<Connection>, HasConnection {
  private final ConnectionDescriptor descriptor;
  private final Throwable error;

  private final ConnectionFactory factory;
  private final Validity validity;

  private ValidatedConnectionFactory(ConnectionFactory factory, ConnectionDescriptor descriptor) {
    this.validity = Validity.VALID;
    this.factory = factory;
    this.descriptor = descriptor;
    this.error = null;
  }

  /**
   * Invalid instances carry only the error, so descriptor() and getConnection() throw
   * IllegalStateException; callers check validity() first.
   */
  private ValidatedConnectionFactory(Throwable e) {
    this.validity = Validity.INVALID;
    this.factory = null;
    this.descriptor = null;
    this.error = e;
  }

  public ConnectionDescriptor descriptor() {
    if (descriptor == null) {
      throw new IllegalStateException();
    }
    return descriptor;
  }

  @Override
  public Throwable error() {
    return error;
  }

  @Override
  public Connection get() throws SQLException {
    return getConnection();
  }

  @Override
  public Connection getConnection() throws SQLException {
    if (factory == null) {
      throw new IllegalStateException();
    }
    return factory.getConnection();
  }

  @Override
  public Validity validity() {
    return validity;
  }

  public static ValidatedConnectionFactory from(Configuration conf) {
    ConnectionFactoryType connectionFactoryType = ConnectionFactoryType.connectionFactoryType(conf);

    ConnectionFactory factory = ConnectionFactory.from(conf);

    // The factory is created before this check, so ConnectionFactory.from runs even when the
    // settings are rejected.
    if (!validateBasicAuthenticationStrategies(conf)) {
      return new ValidatedConnectionFactory(new BasicAuthStrategyException());
    }
    if (connectionFactoryType.validate()) {
      // try-with-resources closes the probe connection once the descriptor is read; a SQLException
      // from opening or describing becomes an invalid result instead of being thrown.
      try (Connection conn = factory.getConnection()) {
          ConnectionDescriptor descriptor = ConnectionDescriptor.descriptor(conn, conf);
          return new ValidatedConnectionFactory(factory, descriptor);
      }
      catch (SQLException e) {
        return new ValidatedConnectionFactory(e);
      }
    }
    // Types that skip validation count as valid without connecting and get the non-Oracle
    // descriptor.
    return new ValidatedConnectionFactory(factory, ConnectionDescriptor.nonOracle());
  }
  
  private static boolean validateBasicAuthenticationStrategies(Configuration conf) {
    // Only the presence of the key matters, not its value.
    boolean securityRequestAuthenticationFunctionEnabled = (conf.get("security.requestAuthenticationFunction")!=null);
    // jdbc.auth.enabled defaults to false when absent. The result is false only when both are on:
    // a request authentication function plus jdbc.auth.enabled=true gives false, while either
    // alone or neither gives true.
    boolean jdbcAuthEnabled = PrimitiveTypes.valueOf(conf.get("jdbc.auth.enabled", "false"), Boolean.class);
    // we support Basic through JDBC Auth or through custom SecurityRequestAuthenticationFunction but not both
    return (!securityRequestAuthenticationFunctionEnabled || !jdbcAuthEnabled);
  }
}
