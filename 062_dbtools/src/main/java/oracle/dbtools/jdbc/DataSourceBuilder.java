package oracle.dbtools.jdbc;

import java.sql.SQLException;
import java.util.Properties;

import javax.net.ssl.SSLContext;
import javax.sql.DataSource;

/**
 * DataSourceBuilder is an interface for creating JDBC data
 * sources with specific connection properties from URL and
 * wallet credentials.
 */
public interface DataSourceBuilder<T extends DataSource> {
  /**
   * Create a data source and configure it with the builder settings
   * @return data source
   */
  T build() throws SQLException;

  /**
   * Configure an existing data source with the builder settings
   * @param dataSource existing data source
   * @return the given data source
   */
  T configure(T dataSource) throws SQLException;

  /**
   * Set additional connection properties like "oracle.net.wallet_location"
   * @param connectionProperties connection properties to add
   * @return this builder
   */
  DataSourceBuilder<T> connectionProperties(Properties connectionProperties);
  /**
   * Determine if user or password has been set.
   * @return true if user or password has been set
   */
  boolean hasCredentials();
  /**
   * Determine if an url has been set.
   * @return true if an url has been set
   */
  boolean hasUrl();

  /**
   * Set whether fast connection failover should be enabled or disabled.
   * @param enabled or disabled
   * @return this builder
   */
  DataSourceBuilder<T> fastConnectionFailover(Boolean enabled);

  /**
   * Set the ONS configuration string.
   * @param onsConfig onsConfig
   * @return this builder
   */
   DataSourceBuilder<T> onsConfiguration(String onsConfig);

  /**
   * Sets user password
   * @param password user's password
   * @return this builder
   */
  DataSourceBuilder<T> password(String password);

  /** The password a secret holds (an empty secret: no password). */
  default DataSourceBuilder<T> password(oracle.dbtools.core.secrets.TextSecret password) {
    return password(password == null || !password.isPresent() ? (String) null : password.map(String::new));
  }

  /**
   * Set a service alias. This could refer to a TNS based
   * service.
   * @param serviceAlias TNS name or similar
   * @return this builder
   */
  DataSourceBuilder<T> serviceAlias(String serviceAlias);

  /**
   * Get the service alias
   * @return service alias
   */
  String serviceAlias();

  /**
   * Set a wallet.
   * @param sslContext the SSL context from a wallet
   * @return this builder
   */
  DataSourceBuilder<T> sslContext(SSLContext sslContext);
  /**
   * Set the URL from a string-like object.
   * @param url url
   * @return this builder
   */
  default DataSourceBuilder<T> url(final CharSequence url) {
    // A null sequence is ignored, so a url set earlier stays in place instead of being cleared.
    if (url == null) {
      return this;
    }
    // Delegates to the String overload, so an implementation only has to override that one.
    return url(url.toString());
  }

  /**
   * Set the url.
   * @param url url
   * @return this builder
   */
  DataSourceBuilder<T> url(String url);

  /**
   * Set the user's name.
   * @param user user's name
   * @return this builder
   */
  DataSourceBuilder<T> user(String user);
}
