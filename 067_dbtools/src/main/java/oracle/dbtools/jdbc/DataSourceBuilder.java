package oracle.dbtools.jdbc;

import java.sql.SQLException;
import java.util.Properties;

import javax.net.ssl.SSLContext;
import javax.sql.DataSource;

/**
 * Fluent builder that creates and configures {@link DataSource} instances.
 *
 * @param <T> - datasource type
 */
public interface DataSourceBuilder<T extends DataSource> {

  /**
   * Returns a configured {@link DataSource} instance.
   *
   * @return a {@link DataSource} instance
   * @throws SQLException if a database access error occurs
   */
  T build() throws SQLException;

  /**
   * Applies properties and returns the provided
   * <code>DataSource</code>, fluent style.
   *
   * @param dataSource - DataSource instance
   * @return DataSource instance
   * @throws SQLException if a database access error occurs
   */
  T configure(T dataSource) throws SQLException;

  /**
   * Provides {@link Properties} - for example, Connection Property
   * key-value pairs.
   *
   * @param connectionProperties - properties/Properties
   * @return a DataSourceBuilder
   */
  DataSourceBuilder<T> connectionProperties(Properties connectionProperties);

  /**
   * Returns <code>true</code> when credentials have been provided.
   *
   * @return <code>true</code> when credentials have been provided
   */
  boolean hasCredentials();

  /**
   * Sets <code>Fast Connection Failover</code> enabled, if non-null.
   *
   * @param enabled - {@link Boolean} or <code>null</code>
   * @return a DataSourceBuilder
   */
  DataSourceBuilder<T> fastConnectionFailover(Boolean enabled);

  /**
   * Sets <code>ONS configuration</code>, if non-null.
   *
   * @param onsConfig - ONS configuration
   * @return a DataSourceBuilder
   */
  DataSourceBuilder<T> onsConfiguration(String onsConfig);

  /**
   * Sets a database credential <i>password</i>.
   *
   * @param password - database password
   * @return a DataSourceBuilder
   */
  DataSourceBuilder<T> password(String password);

  /**
   * Sets <code>Service Alias</code>, if non-null.
   *
   * @param serviceAlias - serviceAlias
   * @return a DataSourceBuilder
   */
  DataSourceBuilder<T> serviceAlias(String serviceAlias);

  /**
   * Returns the <code>Service Alias</code>, if any.
   *
   * @return serviceAlias
   */
  String serviceAlias();

  /**
   * Sets an {@link SSLContext}, if any.
   *
   * @param sslContext - {@link SSLContext}
   * @return a DataSourceBuilder
   */
  DataSourceBuilder<T> sslContext(SSLContext sslContext);

  /**
   * Sets a database <i>url</i>.
   *
   * @param url - database url
   * @return a DataSourceBuilder
   */
  default DataSourceBuilder<T> url(CharSequence url) {
    // A null sequence leaves the current url untouched instead of clearing it; this also keeps the
    // overload call below from failing on null.
    if (url == null) {
      return this;
    }
    // Delegates to the String overload, so implementations only need to handle one url setter.
    return url(url.toString());
  }

  /**
   * Sets a database <i>url</i>.
   *
   * @param url - database url
   * @return a DataSourceBuilder
   */
  DataSourceBuilder<T> url(String url);

  /**
   * Sets a database credential <i>user</i>.
   *
   * @param user - database user
   * @return a DataSourceBuilder
   */
  DataSourceBuilder<T> user(String user);
}
