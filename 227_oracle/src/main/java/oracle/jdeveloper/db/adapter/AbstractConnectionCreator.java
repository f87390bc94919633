package oracle.jdeveloper.db.adapter;

import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.jdbc.OracleDriver;
import oracle.jdevimpl.db.adapter.DatabaseProviderHelper;
import oracle.jdevimpl.db.resource.DBAdapterBundle;

/**
 * AbstractConnectionCreator is a base implementation of
 * ConnectionCreator.
 */
public abstract class AbstractConnectionCreator implements ConnectionCreator {

  @Deprecated 
  protected ResourceBundle getBundle() {
    return DBAdapterBundle.getBundle();
  }
  
  protected Logger getLogger() {
    return DatabaseProviderHelper.getLogger();
  }

  /**
   * Only "password" is encrypted. isPassword delegates here, so overriding this changes both
   * answers.
   */
  public boolean shouldEncrypt(String propName) {
    return "password".equals(propName);
  }

  public boolean isPassword(String propName) {
    return shouldEncrypt(propName);
  }

  /** No protocols unless a creator names its own. */
  public Collection<String> listDefaultProtocols() {
    return new HashSet<>();
  }

  public boolean shouldSave(String propName, DatabaseProvider provider) {
    boolean shouldSave;
    if ("password".equals(propName)) {
        String value = provider.getProperty("SavePassword");
        // A missing SavePassword counts as saving. Only an explicit value other than "true" (case
        // ignored) stops the password being saved.
        shouldSave = (value == null) || Boolean.valueOf(value);
      }
      else if ("INTERNAL_STRINGS_TO_FILE".equals(propName)) {
        // INTERNAL_STRINGS_TO_FILE is never persisted, whatever its value.
        shouldSave = false;
      }
      else {
        shouldSave = true;
      }
      return shouldSave;
    }

  /**
   * Returns true when the password is allowed, not set, and
   * explicitly marked as not saved, so it needs to be prompted for.
   */
  public boolean shouldPromptForPassword(Properties props) {
    boolean shouldPrompt = false;
    if (listAllowedProperties().contains("password")) {
      if (props.getProperty("password") == null) {
        String save = props.getProperty("SavePassword");
        // Unlike shouldSave, a missing SavePassword here means no prompt. Only an explicit value
        // other than "true" asks for one.
        if( save!= null ) {
          shouldPrompt = !Boolean.valueOf(save);
        }
      }
    }
    return shouldPrompt;
  }

  /** Override to allow extra properties to be set on a JDBC connection.
   */
  protected void setCustomProperties(Properties props, Properties jdbcProperties)
  {
    // Each Creator subclass may parse some required parameters, but
    // the custom "parameters" property can be set for any
    // provider, so handle it here.
    JDBCParametersParser.parseParameterString(props.getProperty("parameters"),
                                              jdbcProperties);
  }

  /**
   * Builds the properties passed to the JDBC driver: user, password and
   * whatever setCustomProperties adds.
   */
  public final Properties getJDBCProperties(Properties props)
                             throws SQLException {

    // The user is trimmed but the password is taken as is, so spaces around a password are kept.
    String user = trimINN(props.getProperty("user"));
    String password = props.getProperty("password");

    // A user without a password fails unless allowNullPassword says otherwise. A password without
    // a user passes. Null and empty strings both count as missing.
    if (hasLength(user) && !hasLength(password) && !allowNullPassword())
      throw new SQLException( DBAdapterBundle.get("ERROR_MISSING_PASS"),
                              "");

    Properties jdbcProperties = new Properties();
    if (hasLength(user)) {
      jdbcProperties.put("user", user);
    }

    if (hasLength(password)) {
      jdbcProperties.put("password",password);
    }

    // Custom properties are added last, so they can overwrite the user and password set above.
    setCustomProperties(props, jdbcProperties);

  	return jdbcProperties;

  }

  public Connection getConnection(Properties props) throws SQLException {
    String url = getConnectionURL(props);
    // The URL, JDBC properties and driver are all resolved before connecting, and any of them may
    // throw SQLException first.
    Properties jdbcProperties = getJDBCProperties(props);
    Driver driver = getDriver(props);
    Connection conn = null;

    try {
      // Driver.connect returns null when the driver does not accept the URL, which is handled
      // below.
      conn = driver.connect(url, jdbcProperties);
    }
    catch (UnsatisfiedLinkError er) {
        // Native library link failures are reported as SQLException, so callers handle one
        // exception type.
        throw new SQLException( er.getMessage() );
    }
    catch (java.lang.ArrayIndexOutOfBoundsException se) {
        // For other drivers this exception is dropped, conn stays null and the invalid-URL error
        // below is thrown.
        if (driver instanceof OracleDriver) {
            throw new SQLException(DBAdapterBundle.get("ERROR_UNSUPPORTED_ORACLE_VERSION"));
        }
    }

    if (conn == null) {
        throw new SQLException(getInvalidURLMessage());
    }
    return conn;
  }

  protected String getInvalidURLMessage() {
    return DBAdapterBundle.get("ERROR_INVALID_URL");
  }
  
  /**
   * returns INN trimmed copy of s which is NULL safe
   */
  private String trimINN( String s ){
    // Null stays null; only non-null values are trimmed.
    return (s!=null)?s.trim():s;
  }
  
  /**
   * Override to return false if a password should not be allowed or encouraged.
   */
  protected boolean allowNullPassword() {
    // By default a missing password is accepted only when "password" is not an allowed property.
    return !listAllowedProperties().contains("password");
  }

  /**
   * 
   *  returns whether or not the provided string is not null
   *  and has a length greater than zero
   */
  protected final boolean hasLength( String str ) {
    return (str!=null) && (str.length()>0);
  }
    
  /**
   * Returns the trim'd and INN processed value of the property.   
   * Throws an exception if the property is empty or null.
   */
  protected final String getPropertyOrThrow( Properties props, String propertyKey )
    throws SQLException
  {
    String value = trimINN(props.getProperty(propertyKey));
    if( !hasLength(value) ) {
      throwMissingPropertyException(propertyKey);
    }
    return value;
  }
  
  protected final void throwMissingPropertyException( String propertyKey ) 
    throws SQLException
  {
    throw new SQLException( "Required property '"
                            + propertyKey
                            + "' cannot be null or empty");
  }

  public String getConnectionURL(Properties props) throws SQLException {
      // The default is the raw customUrl value, or null when it is unset.
      return props.getProperty("customUrl");
  }

  public String getDriverClassName(Properties props) throws SQLException {
      return props.getProperty("driver");
  }

  protected Driver getDriver(Properties props) throws SQLException {
      String driverClassName = getDriverClassName(props);
      return loadDriver(driverClassName);
  }

  protected Driver loadDriver(String driverClassName) throws SQLException {
      Driver driver = null;

      try {
          // The class is initialized while loading, through the loader DatabaseProvider picks for
          // this name and this class's loader.
          Class driverClass = Class.forName
              (driverClassName,
               true,
               DatabaseProvider.getClassLoader(
                   driverClassName,
                   getClass().getClassLoader()));
          driver = (Driver)driverClass.newInstance();
      }
      // re-throw, since this is an internal JVM thing that
      // we should do nothing about
      catch (ThreadDeath t) {
          throw t;
      }
      catch (ClassNotFoundException e) {
          throw new SQLException(DBAdapterBundle.get
                  ("ERROR_DRIVER_CLASS_NOT_FOUND"));
      }
      catch (Throwable t) {
          // Any other failure, instantiation errors included, is wrapped with the original kept as
          // the cause.
          SQLException ex = new SQLException(t.getLocalizedMessage());
          ex.initCause(t);
          throw ex;
      }
      return driver;

  }
  
  /**
     Returns a list of property ids that are valid/recognized for
     this set of properties.
  */
  public Collection<String> listAllowedProperties() {
    // A new set is built on every call, so subclasses may add to the result of super.
    Collection<String> props = new HashSet<String>();
    props.add("user");
    props.add("password");
    props.add("customUrl");
    props.add("driver");
    props.add("parameters");
    props.add("subtype");
    return props;
  }
  
  /**
     Returns a list of property ids that are required to be set
     for this set of properties.
  */
  public Collection<String> listRequiredProperties() {
    // by default, no props are required
    return Collections.emptySet();
  }

  /**
   * List the JDBC parameters for this provider instance, as reported by
   * java.sql.Driver#getPropertyInfo. Missing required properties are
   * filled with a placeholder value to build the URL and load the driver.
   */
  public Collection<JDBCParameterInfo> listJDBCParameterInfos(Properties props) throws SQLException {
    // The copy keeps the placeholders below out of the caller's properties.
    Properties prototypeProps = new Properties();
    for (String name : props.stringPropertyNames()) {
      prototypeProps.put(name, props.getProperty(name));
    }

    for (String prop : listRequiredProperties()) {
      if (!hasLength(prototypeProps.getProperty(prop))) {
        prototypeProps.setProperty(prop,"testValue");
      }
    }
    String url = getConnectionURL(prototypeProps);
    Driver driver = getDriver(prototypeProps);
    DriverPropertyInfo[] infos = null;
    try {
      infos = driver.getPropertyInfo(url, props);
    }
    catch (RuntimeException re) {
      // Some drivers throw an unexpected RuntimeException when the url
      // and the properties don't match.
      getLogger().log(Level.FINE,"getPropertyInfo failed",re);
    }

    // When getPropertyInfo throws, infos stays null and an empty collection is returned.
    return convertToJDBCParameterInfos(infos);

  }

  protected Collection<JDBCParameterInfo> convertToJDBCParameterInfos(DriverPropertyInfo[] infos) {
    Collection<JDBCParameterInfo> params = new ArrayList<JDBCParameterInfo>();
    if (infos != null) {
      for (DriverPropertyInfo info : infos) {
        // user and password are left out because getJDBCProperties sets them from their own
        // properties.
        if (!("user".equals(info.name) || "password".equals(info.name))) {
          JDBCParameterInfo jdbcInfo = new JDBCParameterInfo(info);
          params.add(jdbcInfo);
        }
      }
    }
    return params;
  }

}
