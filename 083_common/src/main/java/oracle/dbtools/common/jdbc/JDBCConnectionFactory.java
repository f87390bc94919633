/*
 * Opens JDBC connections from a URL, user, password and property set, given directly or read from
 * a Configuration. Oracle URLs go through an OracleDataSource that applies failover settings and a
 * default connect timeout from the properties. Any other URL goes through DriverManager with user
 * and password added as properties. modify() starts a new builder from the current values.
 */
package oracle.dbtools.common.jdbc;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Properties;

import oracle.dbtools.common.config.db.DatabaseURLs;
import oracle.dbtools.common.jdbc.provider.HasConnection;
import oracle.dbtools.common.util.SortedProperties;
import oracle.dbtools.plugin.api.conf.Configuration;
import oracle.jdbc.pool.OracleDataSource;

/**
 * Generator of {@link Connection} instances
 */
public class JDBCConnectionFactory implements HasConnection {

   public static class Builder {

      public JDBCConnectionFactory build() {
         return new JDBCConnectionFactory(url, user, password, properties);
      }

      /**
       * Reads the URL through DatabaseURLs, the password from db.password with the configuration's
       * password accessor and the user from db.username. Every configuration entry, those
       * included, is also copied into the properties.
       */
      public Builder from(Configuration conf) {
         final String url = URLS.getURL(conf);
         final String passwd = conf.getPassword("db.password");
         final String username = conf.get("db.username");
         final Properties properties = asProperties(conf);

         return url(url).user(username, passwd).properties(properties);
      }

      public Builder properties(Properties properties) {
         // Replaces any properties set earlier on this builder.
         this.properties = new SortedProperties(properties);
         return this;
      }

      public Builder url(String url) {
         this.url = url;
         return this;
      }

      public Builder() {
      }

      public Builder user(String user, String password) {
         this.user = user;
         this.password = password;
         return this;
      }

      private Properties asProperties(Configuration conf) {
         final Properties props = new SortedProperties();

         // Names come from propertyNames() and values from get(), so each entry is stored as a
         // plain string.
         for (String name : conf.propertyNames()) {
            final String value = conf.get(name);
            props.put(name, value);
         }

         return props;
      }

      private String password;

      private Properties properties;

      private String url;

      private String user;

   }

   public static Builder builder(String url, String user, String password) {
      return new Builder().url(url).user(user, password);
   }

   public static JDBCConnectionFactory factory(Configuration conf) {
      return new Builder().from(conf).build();
   }

   @Override
   public Connection getConnection() throws SQLException {
      // A factory without a URL fails with IllegalStateException before any driver is contacted.
      if (url == null) {
         throw new IllegalStateException();
      }

      if (isOracleUrl(url)) {
         return oracleConnection();
      }

      return genericConnection();
   }

   public Builder modify() {
      // Seeds a new builder with this factory's values. An Oracle user is already upper-cased, and
      // upper-casing it again when rebuilding leaves it the same.
      return new Builder().url(url).user(user, password).properties(properties);
   }

   /**
    * @return The user name
    */
   public String user() {
      return user;
   }

   private JDBCConnectionFactory(String url, String user, String password, Properties properties) {
      this.url = url;
      // The user name is upper-cased only for an Oracle URL, so a generic driver gets it as given.
      this.user = user == null || url == null || !isOracleUrl(url) ? user : user.toUpperCase();
      this.password = password;
      // A null property set becomes an empty one, so the connect methods read properties without
      // null checks.
      this.properties = properties == null ? new SortedProperties() : new SortedProperties(properties);
   }

   private Connection genericConnection() throws SQLException {
      // The factory's properties serve as defaults of a new Properties, so setting user and
      // password here leaves the shared set untouched.
      final Properties props = new Properties(properties);

      if (user != null) {
         props.setProperty("user", user);
      }

      if (password != null) {
         props.setProperty("password", password);
      }

      return DriverManager.getConnection(url, props);
   }

   private boolean isOracleUrl(String url) {
      return url.startsWith("jdbc:oracle:");
   }

   private Connection oracleConnection() throws SQLException {
      OracleDataSource ods = null;
      Connection conn = null;

      try {
         ods = new OracleDataSource();
         ods.setURL(url);
         ods.setUser(user);
         ods.setPassword(password);
         // jdbc.enableONS defaults to false when absent, and jdbc.ONSConfig is passed even when it
         // is null.
         ods.setFastConnectionFailoverEnabled(
               Boolean.parseBoolean(properties.getProperty("jdbc.enableONS", "false")));
         ods.setONSConfiguration(properties.getProperty("jdbc.ONSConfig"));
         // The 1500 default is written into this factory's own property set, so it stays there for
         // later connections and for builders made by modify().
         if (!properties.containsKey(CONNECT_TIMEOUT))
            properties.setProperty(CONNECT_TIMEOUT, DEFAULT_CONNECT_TIMEOUT);
         ods.setConnectionProperties(properties);
         conn = ods.getConnection();
         return conn;
      } catch (SQLException e) {
         // On failure the data source is closed, and the connection too if one was obtained,
         // before the original exception is rethrown.
         if (conn != null)
            conn.close();
         if (ods != null)
            ods.close();

         throw e;
      }
   }

   private final String user;

   private final String password;

   private final Properties properties;

   private final String url;

   /* 
    * Timeout in milliseconds to wait for Oracle connection attempt
    */
   private static final String CONNECT_TIMEOUT = "oracle.net.CONNECT_TIMEOUT";
   private static final String DEFAULT_CONNECT_TIMEOUT = "1500";

   private static final DatabaseURLs URLS = new DatabaseURLs();

}
