package oracle.jdeveloper.db.adapter;

import java.io.PrintWriter;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.naming.RefAddr;
import javax.naming.Reference;
import javax.naming.StringRefAddr;
import javax.naming.directory.Attributes;
import javax.sql.DataSource;

import oracle.dbtools.connections.ConnectionReferenceable;
import oracle.dbtools.connections.db.DatabaseProviderClassLoaderFactory;
import oracle.javatools.annotations.Concealed;
import oracle.jdevimpl.db.adapter.DatabaseProviderFactory1212;
import oracle.jdevimpl.db.adapter.DatabaseProviderHelper;
import oracle.jdevimpl.db.adapter.DatabaseProviderHelper.PasswordPrompter;
import oracle.jdevimpl.db.adapter.ReferenceWorker;
import oracle.jdevimpl.db.resource.DBAdapterBundle;

/**
 * Represents a database connection definition.  Implements {@link DataSource} and can be placed in a
 * JNDI name tree through {@link #getReference()}.
 * <p>
 * The connection details are kept as properties.  The <tt>subtype</tt> property selects the
 * {@link ConnectionCreator} which builds the JDBC URL, the driver class name and the connection itself.
 * The following subtypes are registered:
 * <ul>
 * <li><tt>oraJDBC</tt> - Oracle JDBC driver
 * <li><tt>oraLite</tt> - Oracle Lite JDBC driver
 * <li><tt>thirdParty</tt> - unknown third party drivers, using a complete custom JDBC URL
 * <li><tt>MYSQL</tt>, <tt>DB2</tt>, <tt>SQLServer</tt>, <tt>SQLite</tt>, <tt>derby</tt>
 * <li><tt>ODBCBridge</tt> - legacy ODBC bridge
 * </ul>
 * Further creators can be added with {@link #registerConnectionCreator(String, ConnectionCreator)} and
 * {@link #registerLazyConnectionCreator(String, Callable)}.  Unknown subtypes fall back to the Oracle creator
 * where a creator is required for setting properties.
 * <p>
 * Properties which the creator marks for encryption are held as <tt>char[]</tt>.  On retrieval with
 * <tt>getProperty()</tt> every value is returned as a <tt>String</tt>.
 */
public class DatabaseProvider implements ConnectionReferenceable, DataSource {

  static final Class PROVIDER_CLASS = DatabaseProvider.class;
  static final String PROVIDER_CLASSNAME = PROVIDER_CLASS.getName();

  /**
   * Name of the key for the subtype.  The subtype is used to determine which type of connection is needed.  Mandatory.
   */
  public static final String SUBTYPE_CLASS_REFTYPE = "subtype";
  /**
   * Name of key for accessing a custom URL.  Optional, but may override the normal JDBC mechanism.
   */
  public static final String CUSTOM_URL_CLASS_REFTYPE = "customUrl";
  /**
   * Name of key for the driver class name.  Optional.
   */
  public static final String DRIVER_CLASS_REFTYPE = "driver";
  /**
   * Name of key for the username.
   */
  public static final String USERNAME_CLASS_REFTYPE = "user";
  /**
   * Name of key for the password.
   */
  public static final String PASSWORD_CLASS_REFTYPE = "password";
  /**
   * Name of key for the role.
   */
  public static final String ROLE_CLASS_REFTYPE = "role";
  /**
   * Name of key for the database host.  Optional depending on subtype.
   */
  public static final String HOSTNAME_CLASS_REFTYPE = "hostname";
  /**
   * Name of key for the port.  Optional depending on subtype.
   */
  public static final String PORT_CLASS_REFTYPE = "port";
  /**
   * Name of key for the SID.
   */
  public static final String SID_CLASS_REFTYPE = "sid";
  /**
   * Name of key for the data source.
   */
  public static final String DSN_CLASS_REFTYPE = "dataSourceName";
  /**
   * Name of key for the instance name.
   * @deprecated use SERVICENAME_CLASS_REFTYPE
   */
  @Deprecated
  public static final String INSTANCE_CLASS_REFTYPE = "instanceName";
  /**
   * Name of key for other parameters.  Optional.
   */
  public static final String PARAMETERS_CLASS_REFTYPE = "parameters";
  /**
   * Name of key for the service name.
   */
  public static final String SERVICENAME_CLASS_REFTYPE = "serviceName";
  /**
   * Name of key for whether the password has been saved.
   */
  public static final String SAVE_PASSWORD_CLASS_REFTYPE = "SavePassword";
  /**
   * Whether to deploy the password.
   * @deprecated
   */
  @Deprecated
  public static final String DEPLOY_PASSWORD_CLASS_REFTYPE = "DeployPassword";

  /**
   * If allSchema mode is <tt>"true"</tt> for the given connection.
   * @deprecated
   */
  @Deprecated
  public static final String ALL_SCHEMAS_REFTYPE = "allSchemas";

  /**
   * @see DatabaseProviderClassLoaderFactory
   */
  private static DatabaseProviderClassLoaderFactory s_clFactory;
  /**
   * Subtype to either a {@link ConnectionCreator} or a {@link Callable} creating one.
   */
  private static Map<String,Object> s_creators = new ConcurrentHashMap<String,Object>();

  private final Map<String,Object> m_properties = new ConcurrentHashMap<String,Object>();

  /**
   * Stores the name of the DatabaseProvider
   */
  private final String m_name;

  private ReferenceWorker m_worker;
  private PrintWriter m_pw;
  private int m_timeout;

  static {
    s_creators.put("oraJDBC", new OracleConnectionCreator());
    s_creators.put("oraLite", new OracleLiteConnectionCreator());
    s_creators.put("thirdParty", new CustomConnectionCreator());
    s_creators.put(MySQLConnectionCreator.SUBTYPE_MYSQL, new MySQLConnectionCreator());
    s_creators.put("DB2", new DB2ConnectionCreator());
    s_creators.put("SQLServer", new SQLServerConnectionCreator());
    s_creators.put("SQLite", new SQLiteConnectionCreator());
    s_creators.put(DerbyConnectionCreator.SUBTYPE_DERBY, new DerbyConnectionCreator());
    // Get the legacy-only ConnectionCreators
    registerLegacyCreators();
  }

  /**
   * Default constructor.
   */
  public DatabaseProvider() {
    this(null, null);
  }

  /**
   * Constructor taking the initial properties.
   */
  public DatabaseProvider(Properties props) {
    this(null, props);
  }

  /**
   * Constructor taking a name and the initial properties.
   */
  @SuppressWarnings({ "unchecked", "rawtypes" })
  public DatabaseProvider(String name, Properties props) {
    m_name = name;
    if (props != null) {
      // Resolve the creator from the subtype once, since the properties may come in any order
      ConnectionCreator cc = getCreatorImpl(props.getProperty(SUBTYPE_CLASS_REFTYPE), true);
      // The subtype is resolved before the loop, so every key, wherever it falls in the iteration
      // order, is checked against the same creator for encryption.
      Iterator<?> itr = props.entrySet().iterator();
      while (itr.hasNext()) {
        Map.Entry ent = (Map.Entry)itr.next();
        Object name2 = ent.getKey();
        if (name2 instanceof String) {
          Object val = ent.getValue();
          // char[] values are stored as credentials directly; other non-null values are stored by
          // their string form, and null values and non-String keys are skipped.
          if (val instanceof char[])
            this.setCredential((String)name2, (char[])val);
          else if (val != null) {
            setPropertyImpl((String)name2, String.valueOf(val), cc);
          }
        }
      }
    }
  }

  /**
   * Configures this provider to use the given worker.
   */
  @Concealed
  public void setReferenceWorker(ReferenceWorker worker) {
    m_worker = worker;
  }

  /**
   * Returns the name of the DatabaseProvider
   */
  public String getName() {
    return m_name;
  }

  /**
   * Creates a reference object corresponding to this object and its properties.  Credentials are encrypted
   * using the reference worker.
   */
  public Reference getReference() {
    ConnectionCreator creator = getCreatorImpl(this, true);
    // The worker may be null
    ReferenceWorker rWorker = m_worker == null ? DatabaseProviderHelper.getDefaultWorker() : m_worker;
    Class factClass = rWorker == null ? DatabaseProviderFactory1212.class : rWorker.getFactoryClass();
    Reference ref = new Reference(PROVIDER_CLASSNAME, factClass.getName(), null);
    // Set if a credential is present but not saved, so it may need prompting
    boolean promptForCred = false;
    Iterator<Map.Entry<String,Object>> itr = m_properties.entrySet().iterator();
    while(itr.hasNext()) {
      Map.Entry<String,Object> ent = itr.next();
      String name = ent.getKey();
      Object val = ent.getValue();
      // Whether it is held as a char array
      boolean requireArray = val instanceof char[];
      // A value already held as char[] counts as a credential even if the current creator would
      // not mark that name for encryption.
      boolean isCredential = requireArray || creator.shouldEncrypt(name);
      boolean save = creator.shouldSave(name, this);
      if (requireArray || val instanceof String) {
        // Credentials are added as encrypted ref types
        if (save) {
          if (isCredential) {
            RefAddr ra;
            // Credential as a character array
            char[] chArr = requireArray ? (char[])val : ((String)val).toCharArray();
            // A null worker still adds the name with a null content, so the key appears in the
            // reference without the secret.
            if (rWorker == null)
              // Without a worker the value is left out
              ra = new StringRefAddr(name, null);
            else
              ra = rWorker.encrypt(name, chArr, m_name);
            // A worker may return null when it cannot encrypt; the property is then left out of
            // the reference and only logged.
            if (ra == null) {
              DatabaseProviderHelper.getLogger().info(DBAdapterBundle.format("ERROR_NO_ENCRYPTION", name));
            }
            else ref.add((ra));
          }
          else ref.add(new StringRefAddr(name, (String)val));
        }
        else if (isCredential && val != null)
          promptForCred = true;
      }
      else {
        DatabaseProviderHelper.getLogger().warning(m_name + ": invalid value for property " + name);
      }
    }
    // We want to prompt for credentials
    if (promptForCred) {
      PasswordPrompter pp = DatabaseProviderHelper.getPasswordPrompter();
      if (pp != null)
        pp.cache(this);
    }
    return ref;
  }

  /**
   * Gets the connection.
   */
  public Connection getConnection() throws SQLException {
    return getConnection(getProperties());
  }

  /**
   * Gets the connection for the given credentials
   */
  public Connection getConnection(String username, String password) throws SQLException {
    // Works on a copy, so the given user and password never replace the stored ones.
    Properties props = getProperties();
    props.setProperty(USERNAME_CLASS_REFTYPE, username);
    props.setProperty(PASSWORD_CLASS_REFTYPE, password);
    return getConnection(props);
  }

  /**
   * Obtains a connection using the given properties.
   * If {@link ConnectionCreator#shouldPromptForPassword(Properties)} is true and a password prompter exists,
   * the connection comes from
   * {@link oracle.jdevimpl.db.adapter.DatabaseProviderHelper.PasswordPrompter#promptForPassword(DatabaseProvider)}.
   * Otherwise the creator makes the connection.
   * @param props The properties should include user/password
   * @throws SQLException from {@link ConnectionCreator#getConnection(Properties)}
   */
  private Connection getConnection(Properties props) throws SQLException {
    // Throws SQLException for an unknown subtype here, rather than assuming Oracle.
    ConnectionCreator cc = getCreator(this);
    if (cc.shouldPromptForPassword(props)) {
      PasswordPrompter pp = DatabaseProviderHelper.getPasswordPrompter();
      // Without a prompter the creator is called even though it asked for a prompt.
      if (pp != null)
        return pp.promptForPassword(this);
    }
    return cc.getConnection(props);
  }

  /**
   * Obtain the log writer.
   */
  public PrintWriter getLogWriter() throws SQLException {
    return m_pw;
  }

  /**
   * Set the log writer
   */
  public void setLogWriter(PrintWriter p1) throws SQLException {
    m_pw = p1;
  }

  /**
   * Get the standard login timeout.
   */
  public int getLoginTimeout() throws SQLException {
    return m_timeout;
  }

  public void setLoginTimeout(int p1) throws SQLException {
    m_timeout = p1;
  }

  public boolean isWrapperFor(Class<?> iface) throws SQLException {
    return false;
  }

  public <T extends Object> T unwrap(Class<T> iface) throws SQLException {
    return null;
  }

  public Logger getParentLogger() {
    return getLogger();
  }

  /**
   * Get the actual connection URL used for the connection.
   */
  public String getConnectionURL() throws SQLException {
    return getCreator(this).getConnectionURL(this.getProperties());
  }

  /**
   * Obtain any JDBC parameters that need to be explicitly set for this connection.
   */
  public Properties getJDBCProperties() throws SQLException {
    return getCreator(this).getJDBCProperties(this.getProperties());
  }

  /**
   * Get the actual JDBC driver class name.
   */
  public String getDriverClassName() throws SQLException {
    return getCreator(this).getDriverClassName(this.getProperties());
  }

  /**
   * Whether we need to prompt for credentials.
   */
  public boolean shouldPromptForCredentials() {
    // Unknown or missing subtype yields false instead of an exception.
    ConnectionCreator cc = getCreatorImpl(this, false);
    return cc != null && cc.shouldPromptForPassword(getProperties());
  }

  /**
   * Obtain string value of a property.
   */
  public String getProperty(String name) {
    String ret;
    Object o = m_properties.get(name);
    // Could be a different type
    if (o instanceof char[])
      ret = new String((char[])o);
    else if (o instanceof String)
      ret = (String)o;
    else ret = null;
    return ret;
  }

  /**
   * Gets a copy of all relevant properties.
   * @return A {@link Properties} created with {@link #getProperty(String)} for each key in {@link #m_properties}
   */
  public Properties getProperties() {
    Properties props = new Properties();
    // Credentials come back as Strings; keys whose value is neither String nor char[] are dropped.
    Iterator<String> names = m_properties.keySet().iterator();
    while(names.hasNext()) {
      String name = names.next();
      String val = getProperty(name);
      if (val != null)
        props.setProperty(name, val);
    }
    return props;
  }

  /**
   * Sets a string property.  Properties the creator marks for encryption are held as credentials.
   */
  public void setProperty(String name, String val) {
    if (val == null)
      m_properties.remove(name);
    else {
      // An unknown subtype falls back to the Oracle creator to decide which names are credentials.
      ConnectionCreator cc = getCreatorImpl(this, true);
      setPropertyImpl(name, val, cc);
    }
  }

  /**
   * Sets the string property
   */
  private void setPropertyImpl(String name, String val, ConnectionCreator cc) {
    if (cc.shouldEncrypt(name))
      setCredential(name, val.toCharArray());
    else m_properties.put(name, val);
  }

  /**
   * Get a credential as a character array.
   */
  public char[] getCredential(String name) {
    char[] chars;
    Object o = m_properties.get(name);
    // The stored array is returned as is, so changes to it change this provider's credential.
    if (o instanceof char[])
      chars = (char[])o;
    else if (o instanceof String) {
      chars = ((String)o).toCharArray();
    }
    else chars = null;
    return chars;
  }

  /**
   * Set a credential property.
   */
  public void setCredential(String name, char[] chars) {
    if (chars == null)
      m_properties.remove(name);
    else m_properties.put(name, chars);
  }

  public void disconnect() {
    PasswordPrompter pp = DatabaseProviderHelper.getPasswordPrompter();
    if (pp != null)
      pp.disconnect(this);
  }

  /**
   * Hash code from the properties, with character arrays hashed by content to match {@link #equals(Object)}
   * @return The hash code
   */
  public int hashCode() {
    int hash = 0;
    for (Map.Entry<String,Object> ent : m_properties.entrySet()) {
      Object val = ent.getValue();
      // Summing makes the hash independent of iteration order; char[] is hashed by content because
      // equals compares arrays by content. The name is not part of the hash, which is still
      // consistent with equals.
      hash += ent.getKey().hashCode() ^ (val instanceof char[] ? Arrays.hashCode((char[])val) : val.hashCode());
    }
    return hash;
  }

  /**
   * Only equals if name and props identical
   */
  public boolean equals(Object obj) {
    return obj instanceof DatabaseProvider && equalsImpl((DatabaseProvider)obj);
  }

  /**
   * @return Whether name and props are equal
   */
  private boolean equalsImpl(DatabaseProvider db) {
    // Two providers with the same properties but different names are not equal.
    return areEqual(m_name, db.m_name) && areEqual(m_properties, db.m_properties);
  }

  /**
   * Always returns null.
   */
  @Deprecated
  public Attributes getAttributes() {
    return null;
  }

  /**
   * Finds a classloader which can load the given class.
   */
  @Deprecated
  static ClassLoader getClassLoader(String driverClass) {
    return getClassLoader(driverClass, null);
  }

  /**
   * Finds a classloader which can load the given class.  Searches the registered factory, the given
   * classloader, the thread context classloader, the DatabaseProvider classloader and the system classloader,
   * in that order.
   */
  static ClassLoader getClassLoader(String driverClass, ClassLoader classLoader) {
    ClassLoader ldr = null;
    // First we use the registered factory
    if (s_clFactory != null)
      ldr = s_clFactory.getClassLoader(driverClass);
    // Try the explicitly passed classloader
    if (ldr == null && classLoader != null)
      ldr = tryLoad(classLoader, driverClass);
    // Each step runs only if every earlier one failed, so the first loader that can load the class
    // wins.
    if (ldr == null)
      ldr = tryLoad(Thread.currentThread().getContextClassLoader(), driverClass);
    ClassLoader providerLdr = PROVIDER_CLASS.getClassLoader();
    // Skips the provider loader when it was already tried as the passed loader.
    if (ldr == null && classLoader != providerLdr)
      ldr = tryLoad(providerLdr, driverClass);
    // Then we go straight to the system classloader
    if (ldr == null)
      ldr = tryLoad(ClassLoader.getSystemClassLoader(), driverClass);
    return ldr;
  }

  /**
   * Checks whether a classloader can load the class
   * @param ldr The loader
   * @param driverClass The driver class
   * @return The loader, or null if it cannot load the class
   */
  private static ClassLoader tryLoad(ClassLoader ldr, String driverClass) {
    if (ldr == null)
      return null;
    try {
      // Loading, not just finding, is the test; any linkage error other than
      // ClassNotFoundException propagates.
      ldr.loadClass(driverClass);
      return ldr;
    }
    catch (ClassNotFoundException e) {
      // not in this classloader
    }
    // Not found
    return null;
  }

  /**
   * Sets the factory consulted first when finding classloaders
   */
  @Concealed
  public static void setClassLoaderFactory(DatabaseProviderClassLoaderFactory factory) {
    s_clFactory = factory;
  }

  /**
   * Encapsulates determination for equality.
   */
  @SuppressWarnings({ "unchecked", "rawtypes" })
  private static boolean areEqual(Object obj1, Object obj2) {
    boolean eq;
    if (obj1 == obj2)
      eq = true;
    else if (obj1 == null || obj2 == null)
      eq = false;
    else if (obj1 instanceof Map && obj2 instanceof Map) {
      eq = true;
      Map map1 = (Map)obj1;
      Map map2 = (Map)obj2;
      // No-duplicate set
      Set existing = new HashSet();
      existing.addAll(map1.keySet());
      existing.addAll(map2.keySet());
      Iterator itr = existing.iterator();
      while (itr.hasNext()) {
        Object key = itr.next();
        Object val1 = map1.get(key);
        Object val2 = map2.get(key);
        if (!areEqual(val1, val2)) {
          eq = false;
          break;
        }
      }
    }
    else if (obj1 instanceof char[] && obj2 instanceof char[])
      eq = Arrays.equals((char[])obj1, (char[])obj2);
    else eq = obj1.equals(obj2);
    return eq;
  }

  /**
   * Get the connection creator from the subtype of the DatabaseProvider.
   */
  public static ConnectionCreator getCreator(DatabaseProvider db) throws SQLException {
    ConnectionCreator cc = getCreatorImpl(db, false);
    if (cc == null) {
      throw new SQLException(DBAdapterBundle.format("ERROR_INVALID_SUBTYPE", db.getProperty(SUBTYPE_CLASS_REFTYPE)));
    }
    return cc;
  }

  /**
   * @param assumeOracle If the ConnectionCreator cannot be found an Oracle one will be used
   */
  private static ConnectionCreator getCreatorImpl(DatabaseProvider db, boolean assumeOracle) {
    return getCreatorImpl(db.getProperty(SUBTYPE_CLASS_REFTYPE), assumeOracle);
  }

  private static ConnectionCreator getCreatorImpl(String subtype, boolean assumeOracle) {
    ConnectionCreator cc = null;
    if (subtype != null) {
      Object obj = s_creators.get(subtype);
      if (obj instanceof ConnectionCreator)
        cc = (ConnectionCreator)obj;
      // Lazily registered creator
      else if (obj instanceof Callable<?>) {
        try {
          // A lazy creator is called on every lookup, and the result is not stored back into the
          // registry.
          cc = (ConnectionCreator)((Callable)obj).call();
        }
        catch (Exception e) {
          // A failing callable is logged and treated like an unknown subtype.
          getLogger().log(Level.SEVERE, subtype, e);
        }
      }
    }
    if (cc == null && assumeOracle)
      cc = new OracleConnectionCreator();
    return cc;
  }

  /**
   * Install a new ConnectionCreator
   */
  public static synchronized void registerConnectionCreator(String subtype, ConnectionCreator adapter) {
    registerCCImpl(subtype, adapter);
  }

  /**
   * Install a ConnectionCreator created on first use
   */
  public static synchronized void registerLazyConnectionCreator(String subtype, Callable<ConnectionCreator> callable) {
    registerCCImpl(subtype, callable);
  }

  /**
   * Registers the creator, or removes the registration if it is null
   */
  private static void registerCCImpl(String subtype, Object obj) {
    Object existing;
    // A null creator unregisters the subtype.
    if (obj == null)
      existing = s_creators.remove(subtype);
    else existing = s_creators.put(subtype, obj);
    if (existing != null)
      getLogger().fine("DB Adapter warning: Replacing connection creator " + " for subtype " + subtype);
  }

  private static Logger getLogger() {
    return DatabaseProviderHelper.getLogger();
  }

  /**
   * Register the ConnectionCreators that are only kept for legacy DatabaseProviders
   */
  private static void registerLegacyCreators() {
    s_creators.put("ODBCBridge", new ODBCConnectionCreator());
  }
}
