package oracle.dbtools.jdbc;

import java.sql.SQLException;
import java.util.Properties;

import javax.net.ssl.SSLContext;
import javax.sql.DataSource;

/**
 * DataSourceBuilderBase is a base class for creating JDBC data
 * sources with specific connection properties from URL and
 * wallet credentials.
 */
public abstract class DataSourceBuilderBase<T extends DataSource> implements DataSourceBuilder<T> {
  /**
   * Holds every added property across calls; connectionProperties() merges into it and never
   * replaces it.
   */
  private final Properties connectionProperties = new Properties();
  private String password;
  private SSLContext sslContext;
  private String url;
  private String user;
  private Boolean fastConnectionFailover;
  private String onsConfiguration;
  private String serviceAlias;

  /**
   * Keys under which syncCredentials mirrors the user and password into the connection properties.
   */
  private final static String USER = "user";
  private final static String PASSWORD = "password";

  /**
   * Constructor
   */
  protected DataSourceBuilderBase() {
  }

  /**
   * Create a data source and configure it with the builder settings
   * @return data source
   */
  @Override
  public T build() throws SQLException {
    // The factory supplies a fresh data source; configure then applies the same settings as for a
    // caller-supplied one.
    T ds = createDataSource();
    return configure(ds);
  }

  /**
   * Configure an existing data source with the builder settings
   * @param dataSource existing data source
   * @return the given data source
   */
  @Override
  public T configure(T dataSource) throws SQLException {
    // Must run before the abstract configure so the properties passed on already carry the current
    // user and password.
    syncCredentials();
    configure(dataSource, url, user, password, connectionProperties, sslContext, fastConnectionFailover, onsConfiguration);

    return dataSource;
  }

  /**
   * Configure an existing data source with the builder settings
   * @param dataSource existing data source
   * @param url jdbc url
   * @param user user name or {@code null} if not specified
   * @param password password or {@code null} if not specified
   * @param connectionProperties connection properties
   * @param sslContext ssl context
   * @param fastConnectionFailover {@code true} or {@code false} to enable or disable FCF
   * @param onsConfiguration ONS configuration string or {@code null} if not specified
   */
  protected abstract void configure(T dataSource, String url, String user,
                                    String password,
                                    Properties connectionProperties, SSLContext sslContext,
                                    Boolean fastConnectionFailover,
                                    String onsConfiguration) throws SQLException;

  /**
   * Add additional connection properties like "oracle.net.wallet_location"
   * @param connectionProperties connection properties to add
   * @return this builder
   */
  @Override
  public DataSourceBuilderBase<T> connectionProperties(Properties connectionProperties) {
    // putAll overwrites keys already present, so a later call wins for a duplicate key; a null
    // argument fails here.
    this.connectionProperties.putAll(connectionProperties);
    return this;
  }

  /**
   * Factory method to create a data source and return it.
   * @return data source
   */
  protected abstract T createDataSource() throws SQLException;

  @Override
  public DataSourceBuilderBase<T> fastConnectionFailover(Boolean enabled) {
    fastConnectionFailover = enabled;
    return this;
  }

  /**
   * Determine if user or password has been set.
   * @return true if user or password has been set
   */
  @Override
  public boolean hasCredentials() {
    // True when either one is set, so a password alone still counts as credentials.
    return user != null || password != null;
  }

  /**
   * Determine if an url has been set.
   * @return true if an url has been set
   */
  @Override
  public boolean hasUrl() {
    return url != null;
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
    return serviceAlias;
  }

  @Override
  public DataSourceBuilderBase<T> sslContext(SSLContext sslContext) {
    this.sslContext = sslContext;
    return this;
  }

  /**
   * Explicit user or password take precedence over the properties; otherwise both are read back
   * from the properties. If only the user is set, any password in the properties is removed.
   * Returns whether credentials exist afterwards.
   */
  boolean syncCredentials() {
    // Update or add credentials if any have been set.
    if (hasCredentials()) {
      // Only writes when the value differs, leaving an equal entry untouched.
      if (user != null) {
        // User is set
        if (!user.equals(connectionProperties.getProperty(USER))) {
          // Update connection properties with the given user
          connectionProperties.setProperty(USER, user);
        }
      } else {
        // Ensure to remove user from the connection properties
        connectionProperties.remove(USER);
      }

      if (password != null) {
        // Password is set
        if (!password.equals(connectionProperties.getProperty(PASSWORD))) {
          // Update connection properties with the given password
          connectionProperties.setProperty(PASSWORD, password);
        }
      } else {
        // Ensure to remove the password from the connection properties
        connectionProperties.remove(PASSWORD);
      }
    } else {
      // Update from connection properties
      user = connectionProperties.getProperty(USER);
      // Both fields are overwritten together, so a later hasCredentials reflects what the
      // properties held.
      password = connectionProperties.getProperty(PASSWORD);
    }

    return hasCredentials();
  }

  /**
   * Set the url.
   * @param url url
   * @return this builder
   */
  @Override
  public DataSourceBuilderBase<T> url(String url) {
    this.url = url;
    return this;
  }

  /**
   * Set the user's name.
   * @param user user's name
   * @return this builder
   */
  @Override
  public DataSourceBuilderBase<T> user(String user) {
    this.user = user;
    return this;
  }
}
