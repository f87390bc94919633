package oracle.jdeveloper.db.adapter;

import java.io.PrintWriter;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.naming.InitialContext;
import javax.naming.NameNotFoundException;
import javax.naming.RefAddr;
import javax.naming.Reference;
import javax.naming.Referenceable;
import javax.naming.StringRefAddr;
import javax.naming.directory.Attributes;
import javax.naming.spi.ObjectFactory;
import javax.sql.DataSource;

import oracle.adf.share.jndi.SecureRefAddr;
import oracle.jdeveloper.db.ssh.SSHTunnel;
import oracle.jdeveloper.db.ssh.SSHTunnelConfiguration;
import oracle.jdeveloper.db.ssh.SSHTunnelManager;
import oracle.jdevimpl.db.adapter.DatabaseProviderFactory1212;
import oracle.jdevimpl.db.adapter.DatabaseProviderHelper;
import oracle.jdevimpl.db.adapter.ReferenceWorker;
import oracle.jdevimpl.db.resource.DBAdapterBundle;

/**
 * Represents the information needed to make a connection to the database.
 * A DatabaseProvider implements {@link javax.naming.Referenceable}, so it can
 * be stored in a JNDI naming entry.  It allows a user to make JDBC connections
 * by calling the {@link #getConnection()} method.
 * <p>
 * The properties of the DatabaseProvider instance are JDBC connection
 * properties, such as classname, driver type, URL etc.  In addition, it is
 * allowed to associate a name with instance of the DatabaseProvider.  Being in
 * control of the name, and properties, 
 * users can effectively name and create connections as needed. 
 * </p>
 * <p>
 * See each static field in this class for a list of properties used by the
 * DatabaseProvider.
 * </p>
 * <em>Thread-Safety</em>
 * <p>
 * The instance methods are not synchronized.  The properties are held in a
 * concurrent map, and registration of connection creators is synchronized.
 * </p>
 * @see ODBCConnectionCreator
 * @see OracleConnectionCreator 
 * @see OracleLiteConnectionCreator
 * @see MySQLConnectionCreator
 * @see CustomConnectionCreator
 * @see DB2ConnectionCreator
 * @see SQLServerConnectionCreator
 * @see SQLiteConnectionCreator
 */
public class DatabaseProvider implements Referenceable, DataSource {

    static final Class PROVIDER_CLASS = DatabaseProvider.class; 

    /**
     * This class name is recorded in every Reference as the class of the object that the factory
     * rebuilds.
     */
    static final String PROVIDER_CLASSNAME = PROVIDER_CLASS.getName();

    /**
     * RefAddr type for name/value pair containing the <code>name</code> -
     * and <code>value</code> of property defining 
     * the DatabaseProvider subtype. Given the subtype, additional properties
     * may be required to complete connection information.
     * 
     * @see #getProperty(java.lang.String) 
     * @see #setProperty(java.lang.String, java.lang.String) 
     */
    public static final String SUBTYPE_CLASS_REFTYPE = "subtype";

    /** 
     * RefAddr type for name/value pair containing the 
     * <code>name</code>-, <code>value</code>-pair for a URL containing the
     * entire connection string.
     */
    public static final String CUSTOM_URL_CLASS_REFTYPE = "customUrl";
    
    /** 
     * RefAddr type for name/value pair containing the 
     * <code>name</code>-, <code>value</code>-pair for the driver 
     * class name property.
     * The associated value for this property is used as 
     * the classname (e.g. oracle.jdbc.OracleDriver).
     */
    public static final String DRIVER_CLASS_REFTYPE = "driver";

    /** 
     * RefAddr type for name/value pair containing the 
     * <code>name</code>-, <code>value</code>-pair for the username.
     * The associated value for this property is used as the username
     * for the connection.
     */
    public static final String USERNAME_CLASS_REFTYPE = "user";

    /** 
     * RefAddr type for name/value pair containing the 
     * <code>name</code>-, <code>value</code>-pair for the password property.
     * The associated value for this property is used as 
     * the password for the connection.
     * <p>
     * Credentials that are held as char arrays, or that the connection
     * creator marks for encryption, are stored encrypted in the JNDI
     * Reference form of the DatabaseProvider.
     * </p>
     */
    public static final String PASSWORD_CLASS_REFTYPE = "password";

    /** 
     * RefAddr type for name/value pair containing the 
     * <code>name</code>-, <code>value</code>-pair for roles.
     * The associated value for this property is used as
     * the role for the connection.
     */
    public static final String ROLE_CLASS_REFTYPE = "role";

    /** 
     * RefAddr type for name/value pair containing the 
     * <code>name</code>-, <code>value</code>-pair for the hostname.
     * The associated value for this property is used as
     * the hostname for the connection.
     */
    public static final String HOSTNAME_CLASS_REFTYPE = "hostname";

    /** 
     * RefAddr type for name/value pair containing the 
     * <code>name</code>-, <code>value</code>-pair for the port for the connection.
     * The associated value for this property is used at the port for the connection.
     */
    public static final String PORT_CLASS_REFTYPE = "port";

    /** 
     * RefAddr type for name/value pair containing the 
     * <code>name</code>-, <code>value</code>-pair for the sid for the connection.
     * The associated value for this property is used as
     * the SID for the connection.
     * This property is used in conjuction with the Hostname property.
     */
    public static final String SID_CLASS_REFTYPE = "sid";
                                      
    /** 
     * RefAddr type for name/value pair containing the 
     * <code>name</code>-, <code>value</code>-pair for the data source name 
     * for the connection.
     * The associated value for this property is used as
     * the data source.
     */
    public static final String DSN_CLASS_REFTYPE = "dataSourceName";

    /** 
     * RefAddr type for name/value pair containing the 
     * <code>name</code>-, <code>value</code>-pair for the instance name for the connection.
     * The associated value for this property is used as the instance name.
     * @deprecated
     */
    @Deprecated
    public static final String INSTANCE_CLASS_REFTYPE = "instanceName";

    /**
     * RefAddr type for name/value pair containing the
     * <code>name</code>-, <code>value</code>-pair for the parameters of the
     * connection. The associated value for this property is used as a part of the connection.
     */
    public static final String PARAMETERS_CLASS_REFTYPE = "parameters";

    /** 
     * RefAddr type for name/value pair containing the 
     * <code>name</code>-, <code>value</code>-pair for the service name for an Oracle 
     * database connection. The associated value for this property
     * is used as the database service.
     * This property is used in conjuction with the Hostname property.
     */
    public static final String SERVICENAME_CLASS_REFTYPE = "serviceName";

    /** 
     * RefAddr type for name/value pair containing the 
     * <code>name</code>-, <code>value</code>-pair for saving the password.
     * The associated value for this property is used to determine 
     * whether a password is saved.
     */
    public static final String SAVE_PASSWORD_CLASS_REFTYPE = "SavePassword";
    
    /**
     * RefAddr type for name/value pair containing the 
     * <code>name</code>-, <code>value</code>-pair for deploying the password.
     * @deprecated The constant should not be used.
     */
    @Deprecated
    public static final String DEPLOY_PASSWORD_CLASS_REFTYPE = "DeployPassword";

    /**
     * RefAddr type for name/value pair containing the
     * <code>name</code>-, <code>value</code>-pair for using all schemas.
     * @deprecated The constant should not be used.
     */
    @Deprecated
    public static final String ALL_SCHEMAS_REFTYPE = "allSchemas";

    /**
     * Values are only ever String, from setProperty, or char[], from setCredential.
     */
    private final Map<String, Object> m_properties = new ConcurrentHashMap<>();

    /**
     * The name is fixed at construction and may be null. A null or empty name skips the JNDI
     * lookup in getConnection.
     */
    private final String m_name; 
    private ReferenceWorker m_worker;
    private PrintWriter m_pw;
    private int m_timeout;

    private static DatabaseProviderClassLoaderFactory s_clFactory;

    // maps the subtype to a valid connection creator instance. 
    // Key is the subtype, value is the creator instance or callable
    // that will produce it.
    private static Map<String, Object> s_creators = new ConcurrentHashMap<String, Object>();

    static {
        // register the standard creators
        s_creators.put("oraJDBC", new OracleConnectionCreator());
        s_creators.put("oraLite", new OracleLiteConnectionCreator());
        s_creators.put("thirdParty", new CustomConnectionCreator());
        s_creators.put("ODBCBridge", new ODBCConnectionCreator());
        s_creators.put("MYSQL", new MySQLConnectionCreator());
        s_creators.put("DB2", new DB2ConnectionCreator());
        s_creators.put("SQLServer", new SQLServerConnectionCreator());
        s_creators.put("SQLite", new SQLiteConnectionCreator());
        s_creators.put("derby", new DerbyConnectionCreator());
    }
    
    /**
     * Constructor.
     * Creates an instance with out a name and properties.
     */
    public DatabaseProvider() {
        this((String) null, (Properties) null);
    }

    /**
     * Constructor.
     * Creates an instance with the specified properties.
     * @param props the database name/value properties.
     */
    public DatabaseProvider(Properties props) {
        this((String) null, props);
    }

    /**
     * Constructor.
     * Creates an instance with specified name and properties.
     * @param name the database name.
     * @param props the database name-, value-pair properties.
     */
    public DatabaseProvider(String name, Properties props) {
        m_name = name;
        // add the database properties to this connection object
        if (props != null) {
            // Entries whose key is not a String, or whose value is neither a String nor a char[],
            // are skipped silently. A char[] value is kept as a credential rather than being
            // converted.
            for (Map.Entry<?, ?> entry : props.entrySet()) {
                Object key = entry.getKey();
                if (key instanceof String) {
                    Object val = entry.getValue();
                    if (val instanceof char[])
                        setCredential((String) key, (char[]) val);
                    else if (val instanceof String)
                        setProperty((String) key, (String) val);
                }
            }
        }
    }

    /**
     * Sets the ReferenceWorker associated with this instance.  
     * <b>This method is not intended for use by user code.</b>  
     * The worker supplies the factory class and the encryption used when
     * this DatabaseProvider is asked for its {@link #getReference reference}.
     *
     * @param worker the ReferenceWorker to be associated with this
     * DatabaseProvider.
     */
    public void setReferenceWorker(ReferenceWorker worker) {
        m_worker = worker;
    }

    /**
     * Gets the name of the connection.
     * @return the name of the connection.
     */
    public String getName() {
        return m_name;
    }

    /**
     * Gets the Reference for this DatabaseProvider instance.
     * @return the Reference for this class.
     */
    public Reference getReference() {
        // lookup the subtype, so we know how to handle the "super secret"
        // credentials
        ConnectionCreator cc = null;
        try {
            cc = getCreator(this);
        } catch (SQLException sqe) { // fall back to the Oracle creator
            cc = new OracleConnectionCreator();
        }

        // if no custom ref worker, then get the default worker.
        ReferenceWorker encryptionWorker = 
          m_worker == null ? DatabaseProviderHelper.getDefaultWorker()
                          : m_worker;

        // use the worker's factory class, or the standard factory
        // when there is no worker.
        @SuppressWarnings("unchecked")
        Class<? extends ObjectFactory> factoryClass = 
          encryptionWorker == null ? DatabaseProviderFactory1212.class
                                   : encryptionWorker.getFactoryClass();

        // create the JNDI reference. Also identify whether there are
        // credentials that are not saved and must be cached with the
        // PasswordPrompter instead.
        Reference ref = 
            new Reference(PROVIDER_CLASSNAME, factoryClass.getName(), null);
        // Set when at least one secret could not be saved into the Reference.
        boolean cacheWithPrompter = false;
        for (Map.Entry<String, Object> entry : m_properties.entrySet()) {
            String name = entry.getKey();
            Object value = entry.getValue();
            boolean isCharArr = value instanceof char[];

            // check whether can save and whether should be encrypted
            boolean enc = isCharArr || cc.shouldEncrypt(name);
            boolean save = cc.shouldSave(name, this);

            // Only String and char[] values are written into the Reference. Because enc is always
            // true for a char[], the plain StringRefAddr branch only ever sees a String, so its
            // cast cannot fail.
            if (isCharArr || (value instanceof String)) {
                // can only save text data
                if (save) {
                    if (enc) {
                        char[] pwd = isCharArr ? (char[]) value
                                               : ((String) value).toCharArray();
                        // without an encryption worker use a SecureRefAddr
                        RefAddr addr;
                        // With neither a custom worker nor a default worker, the secret goes into
                        // a SecureRefAddr and the Reference names DatabaseProviderFactory1212 as
                        // its factory.
                        if (encryptionWorker == null)
                            addr = new SecureRefAddr(name, pwd);
                        else
                            addr = encryptionWorker.encrypt(name, pwd, m_name);
                        ref.add(addr);
                    } else
                        ref.add(new StringRefAddr(name, (String) value));
                } else if (enc && value != null)
                    cacheWithPrompter = true;
            } else
                getLogger().warning(m_name + ": invalid value for property " +
                                    name);
        }
        if (cacheWithPrompter) {
            DatabaseProviderHelper.PasswordPrompter pp = 
                DatabaseProviderHelper.getPasswordPrompter();
            if (pp != null)
                pp.cache(this);
        }
        return ref;
    }

    /**
     * Gets a JDBC connection specified by the URL.
     * @return a JDBC connection to the database.
     * @throws SQLException thrown if an error occurs while attempting to 
     * connect to the database.
     */
    public Connection getConnection() throws SQLException {
        // The creator always receives a copy of the properties, so anything it changes stays out
        // of this provider.
        return getConnection(getProperties());
    }

    /**
     * Gets a JDBC connection specified by the URL using the specified
     * username/password.
     * @param username the name of the user.
     * @param password the password used to make the connection
     * to the database.
     * @return a JDBC connection.
     * @throws SQLException thrown if an error occurs while attempting to 
     * connect to the database.
     */
    public Connection getConnection(String username,
                                    String password) throws SQLException {
        Properties props = getProperties();
        // Properties.setProperty rejects null, so a null username or password throws a
        // NullPointerException. The overrides go only into this copy.
        props.setProperty(USERNAME_CLASS_REFTYPE, username);
        props.setProperty(PASSWORD_CLASS_REFTYPE, password);
        return getConnection(props);
    }

    private Connection getConnection(Properties props) throws SQLException {
        // if we have a connection in the name, look for a JNDI named resource
        // before anything else.
        if (m_name != null && m_name.length() > 0) {
            Object obj = null;
            try {
                InitialContext ic = new InitialContext();
                // The named DataSource is looked up as "jdbc/" + name + "DS" first, then under
                // java:comp/env. For the name hr that is jdbc/hrDS, then java:comp/env/jdbc/hrDS.
                try { obj = ic.lookup("jdbc/" + m_name + "DS"); }
                catch (NameNotFoundException e) {}
                if (obj == null)
                    try { obj = ic.lookup("java:comp/env/jdbc/" + m_name + 
                                          "DS"); }
                    catch (NameNotFoundException e) {}
            } catch (Exception e) {}
            // A bound object that is not a DataSource is ignored. A DataSource that is found gets
            // none of props, so a username and password given to getConnection(String, String)
            // have no effect on it.
            if (obj instanceof DataSource)
                return ((DataSource) obj).getConnection();
        }

        // find the connection creator for this instance.
        ConnectionCreator creator = getCreator(this);

        // check whether password prompting is required
        if (creator.shouldPromptForPassword(props)) {
            DatabaseProviderHelper.PasswordPrompter pp = 
                DatabaseProviderHelper.getPasswordPrompter();
            // When a prompter is installed, its connection is returned as is and neither the SSH
            // tunnel nor the creator below is used. Without a prompter, the connection is
            // attempted with the properties as they are.
            if (pp != null)
                return pp.promptForPassword(this);
        }

        // now make the connection. First, see if we need to establish
        // an SSH channel.
        SSHTunnel tunnel = null;
        SSHTunnelManager tmgr = SSHTunnelManager.getInstance();
        if ((tmgr != null) && SSHTunnelConfiguration.requiresTunnel(this)) {
            tunnel = tmgr.openTunnel(this);
            String newURL = tunnel.getLocalConnectionURL(this);
            // The tunnel's local URL replaces customUrl only in this copy of the properties, so
            // the stored properties of the provider keep the remote address.
            props.setProperty(CUSTOM_URL_CLASS_REFTYPE, newURL);
        }
        Connection retval = creator.getConnection(props);
        if (tunnel != null)
            retval = tunnel.wrapConnection(retval);
        return retval;
    }

    /**
     * Get the log writer for this data source.
     * <p>
     * When a DataSource object is created the log writer is initially null.
     * </p>
     * @return the log writer for this data source, null if disabled
     * @throws java.sql.SQLException if a database access error occurs
     * @see java.io.PrintWriter
     * @see javax.sql.DataSource#getLogWriter() 
     */
    public PrintWriter getLogWriter() throws SQLException {
        return m_pw;
    }

    /**
     * Sets the log writer for this data source.
     * @param out the new log writer; to disable, set to null
     * @throws java.sql.SQLException if a database access error occurs
     * @see javax.sql.DataSource#setLogWriter(java.io.PrintWriter)
     */
    public void setLogWriter(PrintWriter out) throws SQLException {
        m_pw = out;
    }

    /**
     * Gets the maximum time in seconds that this data source can wait while 
     * attempting to connect to a database.
     * <p>
     * When a DataSource object is created, the login timeout is initially zero. 
     * </p>
     * @return the data sources login time out
     * @throws java.sql.SQLException if a database access error occurs
     * @see javax.sql.DataSource#getLoginTimeout() 
     */
    public int getLoginTimeout() throws SQLException {
        return m_timeout;
    }

    /**
     * Sets the maximum time in seconds that this data source will wait 
     * while attempting to connect to a database.
     * @param seconds the data source login time limit
     * @throws java.sql.SQLException if a database access error occurs
     * @see javax.sql.DataSource#setLoginTimeout(int) 
     */
    public void setLoginTimeout(int seconds) throws SQLException {
        m_timeout = seconds;
    }
    
    /**
     * Checks whether this DataSource is a wrapper for the given interface.
     * This implementation always returns false.
     *
     * @param iface the interface to check
     * @throws SQLException thrown if a database access error occurs while 
     *                      determining whether this instance implements the
     *                      specified interface. 
     *
     * @see DataSource#isWrapperFor
     */
    public boolean isWrapperFor(Class<?> iface) throws SQLException {
        return false;
    }

    /**
     * Returns the given object as an instance of the given interface, if
     * possible. This implementation always returns null.
     * 
     * @param iface the Class that specifies the interface to be returned
     * @return always null
     * @throws SQLException if a database access error occurs
     * @see DataSource#unwrap
     */
    public <T> T unwrap(Class<T> iface) throws SQLException {
        return null;
    }

    /**
     * For JDBC 4.1 driver compliance. 
     * Returns the parent Logger object for this class. 
     * @return the Database Adapter's parent Logger object of this class.
     */
    public Logger getParentLogger() {
        return getLogger();
    }

    /**
     * Gets the URL from this <code>DatabaseProvider</code>, as produced by
     * the connection creator for its subtype.
     * @return the URL for this <code>DatabaseProvider</code>.  
     * @throws SQLException thrown if an error occurs retrieving the URL from
     * the specified connection subtype.
     */
    public String getConnectionURL() throws SQLException {
        // This throws a SQLException when the subtype has no registered creator.
        return getCreator(this).getConnectionURL(getProperties());
    }

    /**
     * Gets the {@link java.util.Properties JDBC properties} from this 
     * <code>DatabaseProvider</code>.
     * @return the <code>Properties</code> for this <code>DatabaseProvider</code>.
     * @throws SQLException thrown if an error occurs retrieving the properties
     * from the specified connection subtype.
     */
    public Properties getJDBCProperties() throws SQLException {
        return getCreator(this).getJDBCProperties(getProperties());
    }

    /**
     * Gets the driver classname from this <code>DatabaseProvider</code>.
     * @return the driver classname from this DatabaseProvider.
     * @throws SQLException thrown if an error occurs retrieving the driver
     * classname from the specified connection subtype.
     */
    public String getDriverClassName() throws SQLException {
        return getCreator(this).getDriverClassName(getProperties());
    }

    /**
     * Returns a boolean value indicating whether the credentials are 
     * prompted for.  If there is no connection creator for the subtype,
     * this method returns <code>false</code>; otherwise the answer
     * is returned by 
     * {@link ConnectionCreator#shouldPromptForPassword(Properties)}.
     * @return <code>true</code> indicates the credentials are prompted for.
     */
    public boolean shouldPromptForCredentials() {
        // This uses the lookup that returns null, so an unknown subtype gives false instead of a
        // SQLException.
        ConnectionCreator creator = getCreatorImpl(this);
        return creator != null && creator.shouldPromptForPassword(getProperties());
    }

    /**
     * Gets the value of a
     * {@link #setProperty(java.lang.String, java.lang.String) string property}.
     * @return Value of property with the given name, or null if the
     * property does not have a value.
     * @param name Name of the property to get. If the property has
     * securely stored values, this are converted to a string.
     */
    public String getProperty(String name) {
        Object val = m_properties.get(name);
        String retval;
        // A credential is copied into a new String on every call.
        if (val instanceof char[])
            retval = new String((char[])val);
        else if (val instanceof String)
            retval = (String)val;
        else
            retval = null;
        return retval;
    }
        
    /**
     * Gets a java.util.Properties object equivalent to this
     * DatabaseProvider instance.
     * @return the property object equivalent to this DatabaseProvider
     * instance.
     */
    public Properties getProperties() {
        // This is a snapshot: credentials appear as plain strings, and changes to the returned
        // object do not flow back into this provider.
        Properties retval = new Properties();
        for (String prop : m_properties.keySet()) {
            String value = getProperty(prop);
            if (value != null)
                retval.setProperty(prop, value);
        }
        return retval;  
    }
    
    /**
     * Sets the value of a property.
     * @param name Name of the property to set.
     * @param value Value of the property or null, if the property
     * is to be unset.
     */
    public void setProperty(String name, String value) {
        // A null value removes the entry. The concurrent map cannot hold null values, so no entry
        // is ever mapped to null.
        if(value == null)
            m_properties.remove(name);
        else
            m_properties.put(name, value);
    }
    
    /**
     * Gets the value of a property as a char array. Cf. getProperty.
     * @param name Name of the property to get.
     * @return Value of the property, or null if the property does not
     * have a value.
     */
    public char[] getCredential(String name) {
        Object val = m_properties.get(name);
        char[] retval;
        // A char[] value is returned as the stored array itself, while a String value is returned
        // as a new array on each call.
        if (val instanceof char[])
            retval = (char[]) val;
        else if (val instanceof String)
            retval = ((String)val).toCharArray();
        else
            retval = null;
        return retval;
    }
    
    /**
     * Sets the value of a property. Cf. setProperty.
     * @param name Name of the property to set.
     * @param value Value of the property or null, if the property
     * is to be unset
     */
    public void setCredential(String name, char[] value) {
        if (value == null)
            m_properties.remove(name);
        else
            m_properties.put(name, value);
    }
    
    /** 
     * Notifies the installed
     * {@link oracle.jdevimpl.db.adapter.DatabaseProviderHelper.PasswordPrompter},
     * if any, that this DatabaseProvider is disconnected.
     */
    public void disconnect() {
        DatabaseProviderHelper.PasswordPrompter pp = 
           DatabaseProviderHelper.getPasswordPrompter();
        if (pp != null)
            pp.disconnect(this);
    }
    
    /**
    * Returns a value suitable for distribution in hash tables. 
    * @return a hash value suitable for distribution in hash tables.
    */
    public int hashCode() {
        // The hash comes from the properties alone. This agrees with equals, since equal providers
        // have equal maps. It changes whenever a property is set, so a provider used as a hash key
        // must not be modified. A char[] value hashes and compares by identity, so two providers
        // holding the same password in different arrays are not equal.
        return m_properties.hashCode();
    }
    
    /**
     * Checks for equivalence of two DatabaseProvider instances.
     * @param obj the object to be checked
     * @return a boolean value indicating whether this object is equivalent
     * to the specified object.
     */
    public boolean equals(Object obj) {
        return (obj instanceof DatabaseProvider) && 
                equalsImpl((DatabaseProvider) obj);
    }

    private boolean equalsImpl(DatabaseProvider prov) {
        // Equality needs both the same name and the same property map.
        return areEqual(m_name, prov.m_name) &&
               areEqual(m_properties, prov.m_properties);
    }

    /**
     * Gets the Attributes for the object.
     * @deprecated always returns <code>null</code>
     * @return the Attributes for the object.
     */
    @Deprecated
    public Attributes getAttributes() { return null; }

    /**
     * Looks for the class loader holding the driver class in the arguments.
     * @deprecated Use {@link #getClassLoader(String, ClassLoader)}.
     * @param driverClass the name of driver that the class loader has
     * @return the class loader or null if the class cannot be found
     */
    @Deprecated
    static ClassLoader getClassLoader(String driverClass) {
        return getClassLoader(driverClass, null);
    }

    static ClassLoader getClassLoader(String driverClass, ClassLoader creatorClassLoader) {
        // first, ask the external factory. If it doesn't have one, 
        // try the creatorClassLoader, then the other loaders in turn.
        ClassLoader cl = null;
        if (s_clFactory != null)
            cl = s_clFactory.getClassLoader(driverClass);
        if (cl == null && creatorClassLoader != null)
            cl = tryLoad(creatorClassLoader, driverClass);
        if (cl == null)
            cl = tryLoad(Thread.currentThread().getContextClassLoader(), driverClass);
        ClassLoader ourClassLoader = PROVIDER_CLASS.getClassLoader();
        // only try our own class loader if it was not already tried as
        // the creatorClassLoader.
        if (cl == null && creatorClassLoader != ourClassLoader)
            cl = tryLoad(ourClassLoader, driverClass);
        if (cl == null)
            cl = tryLoad(ClassLoader.getSystemClassLoader(), driverClass);
        return cl;
    }

    private static ClassLoader tryLoad(ClassLoader l, String name) {
        // The thread context loader may be null, so a null loader simply counts as not found.
        if (l == null)
           return null;
        try {
            // Only ClassNotFoundException means not found. Linkage errors raised while loading
            // propagate to the caller.
            l.loadClass(name);
            return l;
        } catch (ClassNotFoundException ex) {
            return null;
        }
    }

    /** 
     * Identifies a DatabaseProviderClassLoaderFactory, whose duty it is 
     * to identify a classloader for the classname that is requested.
     * @param factory The custom factory used to locate a classloader for
     * this DatabaseProvider instance.
     */
    public static void setClassLoaderFactory(DatabaseProviderClassLoaderFactory factory) {
        s_clFactory = factory;
    }

    private static boolean areEqual(Object o1, Object o2) {
        if (o1 == o2)
            return true;
        else if (o1 == null || o2 == null)
            return false;
        return o1.equals(o2);
    }

    /**
     * Locates the connectionCreator given the DatabaseProvider's subtype.
     * Returns the ConnectionCreator instance appropriate for this DatabaseProvider's
     * subtype.
     * @param dp the {@link DatabaseProvider} for which the connection creator
     * is sought.
     * @return the ConnectionCreator instance appropriate for this DatabaseProvider's
     * subtype.
     * @throws SQLException thrown if no creator is located.
     * @see ODBCConnectionCreator
     * @see OracleConnectionCreator
     * @see OracleLiteConnectionCreator
     * @see MySQLConnectionCreator
     * @see CustomConnectionCreator
     * @see DB2ConnectionCreator
     * @see SQLServerConnectionCreator
     * @see SQLiteConnectionCreator
     * @see DerbyConnectionCreator
     */
    public static ConnectionCreator getCreator(DatabaseProvider dp) 
      throws SQLException {
        ConnectionCreator retval = getCreatorImpl(dp);
        if (retval == null) {
            // The message carries the subtype value, which may be null.
            throw new SQLException(DBAdapterBundle.format("ERROR_INVALID_SUBTYPE", 
                                                          dp.getProperty(SUBTYPE_CLASS_REFTYPE)));
        }
        return retval;
    }
    
    /**
     * Locates the connectionCreator given the DatabaseProvider's subtype.
     * Returns the ConnectionCreator instance appropriate for this DatabaseProvider's
     * subtype and returns <code>null</code> if no ConnectionCreator can be 
     * obtained through the parameter. 
     *
     * @param dp the {@link DatabaseProvider} for which the connection creator
     * is sought.
     * @return the ConnectionCreator instance appropriate for this 
     * DatabaseProvider's subtype.
     */
    private static ConnectionCreator getCreatorImpl(DatabaseProvider dp) {
        ConnectionCreator retval = null;
        // get the connection creator for the subtype
        String subtype = dp.getProperty(SUBTYPE_CLASS_REFTYPE);
        // ConcurrentHashMap.get rejects a null key, so a missing subtype is treated as having no
        // registered creator and null is returned.
        Object obj = subtype == null ? null : s_creators.get(subtype);
        if (obj instanceof ConnectionCreator)
            retval = (ConnectionCreator) obj;
        else if (obj instanceof Callable<?>) {
            try {
                // A lazy creator is not cached. The Callable runs on every lookup, so each
                // getConnection, getReference or getConnectionURL call may build a fresh creator.
                // If it throws, the failure is logged at SEVERE under the subtype name and null is
                // returned, which getCreator turns into a SQLException.
                retval = (ConnectionCreator) ((Callable<?>) obj).call();
            } catch (Exception e) {
                getLogger().log(Level.SEVERE, subtype, e);
            }
        }
        return retval;
    }

    /**
     * Registers a new {@link ConnectionCreator} instance for the named subtype.
     * If the subtype already is assigned a creator, it will be replaced with
     * this one. Registering a null creator will remove the creator for the
     * subtype. Whenever a creator is removed or replaced a message is logged.
     * @param subtype the subtype that the creator is for, or is being removed 
     * from.
     * @param creator the ConnectionCreator instance to be registered for this
     * subtype.
     * @see #registerLazyConnectionCreator
     */
    public static synchronized void registerConnectionCreator(String subtype, ConnectionCreator creator) {
        registerCCImpl(subtype, creator);
    }

    /**
     * Registers a new {@link ConnectionCreator} instance for the named subtype
     * that will be instantiated lazily through the given {@link Callable} object.
     * If the subtype already is assigned a creator, it will be replaced with
     * this one. Registering a null creator will remove the creator for the
     * subtype. Whenever a creator is removed or replaced a message is logged.
     * @param subtype the subtype that the creator is for, or is being removed 
     * from.
     * @param creator provider of the ConnectionCreator instance to be registered with this
     * subtype.
     * @see #registerConnectionCreator
     */
    public static synchronized void registerLazyConnectionCreator(String subtype, Callable<ConnectionCreator> creator) {
        registerCCImpl(subtype, creator);
    }

    private static void registerCCImpl(String subtype, Object obj) {
        Object removed;
        // Callers serialize registrations through the synchronized public methods. Lookups read
        // the concurrent map without locking and see each put or remove once it completes.
        if (obj == null)
            removed = s_creators.remove(subtype);
        else
            removed = s_creators.put(subtype, obj);
        // Replacing or removing a creator, including a standard one, is logged only at FINE level.
        if (removed != null)
            getLogger().fine("DB Adapter warning: Replacing connection creator  for subtype " + subtype);
    }

    /** 
     * See {@link oracle.jdevimpl.db.adapter.DatabaseProviderHelper#getLogger}
     * @return the logger for this DatabaseProvider.
     */
    private static Logger getLogger() {
        return DatabaseProviderHelper.getLogger();
    }
}
