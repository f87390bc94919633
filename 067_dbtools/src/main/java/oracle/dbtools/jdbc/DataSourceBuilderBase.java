package oracle.dbtools.jdbc;

import java.sql.SQLException;
import java.util.Properties;

import javax.net.ssl.SSLContext;
import javax.sql.DataSource;

/**
 * Holds settings until build or configure; every setter returns this, and later calls to the same
 * setter overwrite earlier values.
 */
public abstract class DataSourceBuilderBase<T extends DataSource> implements DataSourceBuilder<T> {

  /**
   * Properties instance.
   */
  private final Properties connectionProperties;

  /**
   * Database password.
   */
  private String password;

  /**
   * SSL Context.
   */
  private SSLContext sslContext;

  /**
   * Database URL.
   */
  private String url;

  /**
   * Database user.
   */
  private String user;

  /**
   * Fast Connection Failover flag.
   */
  private Boolean fastConnectionFailover;

  /**
   * ONS Configuration.
   */
  private String onsConfiguration;

  /**
   * TNS Service Alias.
   */
  private String serviceAlias;

  /**
   * Connection "user" name.
   */
  private static final String USER = "user";

  /**
   * Connection "password" name.
   */
  private static final String PASSWORD = "password";

  protected DataSourceBuilderBase() {
    // Created once and never replaced; connectionProperties calls add to it and never clear it, so
    // keys accumulate across calls.
    connectionProperties = new Properties();
  }

  @Override
  public T build() throws SQLException {
    T ds = createDataSource();
    // Credentials are synchronized inside configure, so build and a direct configure call apply
    // identical settings.
    return configure(ds);
  }

  @Override
  public T configure(T dataSource) throws SQLException {
    // Must run before the abstract configure, so explicit user and password reach the properties,
    // or properties-supplied ones reach the fields.
    syncCredentials();
    configure(dataSource, url, user, password, connectionProperties, sslContext, fastConnectionFailover, onsConfiguration);
    return dataSource;
  }

  /**
   * Configures a data source with the collected settings.
   *
   * @param dataSource Data Source bean to configure
   * @param url JDBC URL
   * @param user JDBC user name
   * @param password JDBC password
   * @param connectionProperties JDBC connection properties
   * @param sslContext SSL Context
   * @param fastConnectionFailover Fast Connection Failover
   * @param onsConfiguration ONS configuration
   * @throws SQLException if a database access error occurs
   */
  protected abstract void configure(T dataSource, String url, String user, String password, Properties connectionProperties, SSLContext sslContext, Boolean fastConnectionFailover, String onsConfiguration) throws SQLException;

  @Override
  public DataSourceBuilderBase<T> connectionProperties(Properties connectionProperties) {
    // Merges instead of replacing: keys already present but missing from the argument survive, and
    // a null argument throws NullPointerException.
    this.connectionProperties.putAll(connectionProperties);
    return this;
  }

  protected abstract T createDataSource() throws SQLException;

  @Override
  public DataSourceBuilderBase<T> fastConnectionFailover(Boolean enabled) {
    this.fastConnectionFailover = enabled;
    return this;
  }
  @Override
  public boolean hasCredentials() {
    // True when either value is set; a user without a password counts as credentials.
    return user != null || password != null;
  }
  @Override
  public DataSourceBuilderBase<T> onsConfiguration(String onsConfig) {
    this.onsConfiguration = onsConfig;
    return this;
  }
  @Override
  public DataSourceBuilderBase<T> password(String password) {
    this.password = password;
    return this;
  }
  @Override
  public DataSourceBuilderBase<T> serviceAlias(String serviceAlias) {
    this.serviceAlias = serviceAlias;
    return this;
  }
  @Override
  public final String serviceAlias() {
    return this.serviceAlias;
  }
  @Override
  public DataSourceBuilderBase<T> sslContext(SSLContext sslContext) {
    this.sslContext = sslContext;
    return this;
  }

  /**
   * Synchronizes credentials and the properties instance "user" and
   * "password" properties. When credentials are set they are copied into the
   * properties instance, otherwise they are read from it.
   *
   * @return {@code true} when credentials are available after the
   *         synchronization
   */
  boolean syncCredentials() {
    // Explicit credentials win over properties: a set field overwrites the matching property, and
    // an unset field removes it.
    if (this.hasCredentials()) {
      if (user != null) {
        // synchronize user.
        if (!user.equals(connectionProperties.getProperty(USER))) {
          connectionProperties.setProperty(USER, user);
        }
      } else {
        // Only a password was given, so a stale "user" property is dropped rather than paired with
        // it.
        connectionProperties.remove(USER);
      }
      if (password != null) {
        // synchronize password.
        if (!password.equals(connectionProperties.getProperty(PASSWORD))) {
          connectionProperties.setProperty(PASSWORD, password);
        }
      } else {
        connectionProperties.remove(PASSWORD);
      }
      // Reports true without reading the properties back, since the fields were authoritative.
      return true;
    } else {
      // synchronize user.
      this.user = connectionProperties.getProperty(USER);
      // synchronize password.
      this.password = connectionProperties.getProperty(PASSWORD);
      // With no explicit credentials the fields are loaded from the properties, so a later
      // hasCredentials call can become true.
      return this.hasCredentials();
    }
  }
  @Override
  public DataSourceBuilderBase<T> url(String url) {
    this.url = url;
    return this;
  }
  @Override
  public DataSourceBuilderBase<T> user(String user) {
    this.user = user;
    return this;
  }
}
