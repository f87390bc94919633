package oracle.dbtools.jdbc;

import java.sql.SQLException;
import java.util.Properties;

import javax.net.ssl.SSLContext;

import oracle.jdbc.pool.OracleDataSource;

/**
 * Singleton factory of {@link OracleDataSource} builders.
 */
public class OracleDataSources {

  /**
   * Overrides each setter only to narrow the return type to Builder, so chained calls keep
   * Oracle-specific typing.
   */
  public static class Builder extends DataSourceBuilderBase<OracleDataSource> {
    protected Builder() {
      super();
    }
    /**
     * Configure an OracleDataSource.
     *
     * @param ds Data Source bean to configure
     * @param url JDBC URL
     * @param user JDBC user name
     * @param password JDBC password
     * @param connectionProperties JDBC connection properties
     * @param sslContext SSL Context
     * @param fastConnectionFailover Fast Connection Failover
     * @param onsConfiguration ONS configuration
     * @throws SQLException if a database access error occurs
     */
    @Override
    protected void configure(OracleDataSource ds, String url, String user, String password, Properties connectionProperties,
        SSLContext sslContext, Boolean fastConnectionFailover, String onsConfiguration) throws SQLException {
      // Each setting is applied only when non-null, so unset builder values leave the data source
      // defaults in place.
      if (url != null) {
        ds.setURL(url);
      }
      if (user != null) {
        ds.setUser(user);
      }
      if (password != null) {
        ds.setPassword(password);
      }
      if (sslContext != null) {
        ds.setSSLContext(sslContext);
      }
      if (fastConnectionFailover != null) {
        // Relies on auto-unboxing; the null check above prevents a NullPointerException.
        ds.setFastConnectionFailoverEnabled(fastConnectionFailover);
      }
      if (onsConfiguration != null) {
        ds.setONSConfiguration(onsConfiguration);
      }
      if (connectionProperties != null) {
        // Runs last so the properties, which already hold synchronized user and password, are set
        // after the explicit setters.
        ds.setConnectionProperties(connectionProperties);
      }
    }
    @Override
    public Builder connectionProperties(Properties connectionProperties) {
      // Returns this Builder rather than the base type so fluent chains stay typed as Builder.
      super.connectionProperties(connectionProperties);
      return this;
    }
    @Override
    protected OracleDataSource createDataSource() throws SQLException {
      // A new instance per build, so built data sources never share state.
      return new OracleDataSource();
    }
    @Override
    public Builder fastConnectionFailover(Boolean enabled) {
      super.fastConnectionFailover(enabled);
      return this;
    }
    @Override
    public Builder onsConfiguration(String onsConfig) {
      super.onsConfiguration(onsConfig);
      return this;
    }
    @Override
    public Builder password(String password) {
      super.password(password);
      return this;
    }
    @Override
    public Builder serviceAlias(String serviceAlias) {
      super.serviceAlias(serviceAlias);
      return this;
    }
    @Override
    public Builder sslContext(SSLContext sslContext) {
      super.sslContext(sslContext);
      return this;
    }
    @Override
    public Builder url(String url) {
      super.url(url);
      return this;
    }
    @Override
    public Builder user(String user) {
      super.user(user);
      return this;
    }
  }

  /**
   * Eagerly created; the class holds no state, so one shared instance is enough.
   */
  private static final OracleDataSources INSTANCE = new OracleDataSources();

  /**
   * Accesses the singleton {@link OracleDataSources} instance.
   *
   * @return singleton instance
   */
  public static OracleDataSources instance() {
    return INSTANCE;
  }

  private OracleDataSources() {
  }
  /**
   * Creates a new OracleDataSources Builder.
   *
   * @return a new builder
   * @throws SQLException if a configuration access error occurs
   */
  public Builder builder() throws SQLException {
    // Each call returns a fresh builder, since builders are mutable and must not be shared.
    return new Builder();
  }
}
