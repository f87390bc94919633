/*
 * Builds JDBC connections from a database configuration or from an explicit URL, user, password
 * and properties. A Builder gathers these values, and build() picks one of three private
 * subclasses through FactoryKind. getConnection() rejects a null URL and then delegates to the
 * subclass's _connection(). The Oracle kind configures a fresh OracleDataSource on each call, the
 * DataSource kind pushes the values into a bean through its reflected setters, and the driver kind
 * hands them to a Driver or to DriverManager. modify() returns a Builder preloaded with the
 * current values, but without the factory type, so build() then chooses the kind from the URL
 * alone.
 */
package oracle.dbtools.common.config.db;

import java.beans.BeanInfo;
import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Properties;

import javax.sql.DataSource;

import oracle.dbtools.common.di.FallbackLog;
import oracle.dbtools.common.jdbc.provider.HasConnection;
import oracle.dbtools.common.util.PrimitiveTypes;
import oracle.dbtools.common.util.Reflections;
import oracle.dbtools.common.util.SortedProperties;
import oracle.dbtools.plugin.api.conf.Configuration;
import oracle.dbtools.plugin.api.logging.Log;
import oracle.jdbc.pool.OracleDataSource;

public abstract class ConnectionFactory implements HasConnection {

    protected final String password;

    protected final Properties properties;

    protected final String url;

    protected final String user;
    
    private static final String CONNECT_TIMEOUT = "oracle.net.CONNECT_TIMEOUT";
    
    private static final String DEFAULT_CONNECT_TIMEOUT = "1500";
    
    protected ConnectionFactory(String url, String user, String password, Properties properties) {
        this.url = url;
        // The user is stored as given. The Oracle subclass passes it upper-cased, so user() and
        // modify() see that form there.
        this.user = user;
        this.password = password;
        // A null properties argument becomes an empty SortedProperties, so subclasses can read and
        // write properties without a null check.
        this.properties = properties == null ? new SortedProperties() : new SortedProperties(properties);
    }

    @Override
    public Connection getConnection() throws SQLException {
        // A factory with a null URL fails here, before any subclass work, with an
        // IllegalStateException that carries no message.
        if (this.url == null) {
            throw new IllegalStateException();
        }
        return _connection();
    }
    
    
    /**
     * The password and properties are passed back as they are held, so a factory built from this
     * Builder starts from the same credentials and settings.
     */
    public Builder modify() {
        return new Builder().url(url).user(user,password).properties(properties);
    }
    
    public String user() {
        return user;
    }

    /**
     * Called only through getConnection(), after the URL has been checked for null.
     */
    protected abstract Connection _connection() throws SQLException;

    public static ConnectionFactory from(Configuration conf) {
        return new Builder().from(conf).build();
    }
    
    private static DataSource asDataSource(Class<?> factoryType) {
        return DataSource.class.cast(Reflections.newInstance(factoryType));
    }

    /**
     * A null type gives a null driver, which DriverConnectionFactory takes as a request to let
     * DriverManager find a driver.
     */
    private static Driver asDriver(Class<?> factoryType) {
        if (factoryType == null)
            return null;
        return Driver.class.cast(Reflections.newInstance(factoryType));
    }
    
    private static final DatabaseURLs URLS = new DatabaseURLs();

    public static class Builder {
        /**
         * Example: with no factory type, a URL starting "jdbc:oracle:" gives
         * OracleConnectionFactory, while any other URL gives DriverConnectionFactory with a null
         * driver. A DataSource class that is not an Oracle one gives DataSourceConnectionFactory.
         * A null URL throws NullPointerException inside FactoryKind.kind.
         */
        public ConnectionFactory build() {
            
            FactoryKind kind = FactoryKind.kind(factoryType,url);
            switch (kind) {
            case ORACLE_DATA_SOURCE:
                return new OracleConnectionFactory(url, user, password, properties);
            case DATA_SOURCE:
                DataSource dataSource = asDataSource(factoryType);
                return new DataSourceConnectionFactory(FallbackLog.log(),dataSource, url, user, password, properties);
            default:
                Driver driver = asDriver(factoryType);
                return new DriverConnectionFactory(driver, url, user, password, properties);
            }
            
        }

        public Builder factoryType(Class<?> factoryType) {
            this.factoryType = factoryType;
            return this;
        }

        /**
         * The pool type decides the factory class. The password is read through
         * getPassword("db.password") and the user from "db.username", and every configuration
         * entry is also copied into the properties.
         */
        public Builder from(Configuration conf) {
            ConnectionFactoryType connectionFactoryType = ConnectionFactoryType.connectionFactoryType(conf);
            Class<?> factoryType = connectionFactoryType.factoryType(conf);
            String url = URLS.getURL(conf);
            String passwd =  conf.getPassword("db.password");
            String username = conf.get("db.username");
            Properties properties = asProperties(conf);
            return factoryType(factoryType).url(url).user(username, passwd).properties(properties);
        }

        public Builder properties(Properties properties) {
            this.properties = new SortedProperties(properties);
            return this;
        }

        public Builder url(String url) {
            this.url = url;
            return this;
        }

        public Builder user(String user, String password) {
            this.user = user;
            this.password = password;
            return this;
        }

        /**
         * Copies each configuration name with its value as text, in the order that propertyNames()
         * yields them.
         */
        private Properties asProperties(Configuration conf) {
            Properties props = new SortedProperties();
            for (String name : conf.propertyNames()) {
                String value = conf.get(name);
                props.put(name, value);
            }
            return props;
        }

        private Class<?> factoryType = null;

        private String password;

        private Properties properties;

        private String url;

        private String user;
    }
    
    
    /**
     * Wraps one writable bean property. set() turns the text into the setter's parameter type with
     * PrimitiveTypes.valueOf and invokes the setter. Null text leaves the bean's current value
     * alone. A failed invocation is logged at fine and ignored, so one bad value does not stop a
     * connection attempt.
     */
    static class Property {
        
        private final Log log;
        
        private final Method setter;
        
        private final Class<?> type;
        
        Property(Log log, Method setter, Class<?> type) {
            this.log = log;
            this.setter = setter;
            this.type = type;
        }
        
        void set(Object instance, String text) {
            if (text == null) {
                return;
            }
            Object value = PrimitiveTypes.valueOf(text,type);
            try {
                setter.invoke(instance,value);
            } catch (IllegalAccessException|IllegalArgumentException|InvocationTargetException e) {
                log.fine(e);
            }
        }
        
    }
    
    private static class DataSourceConnectionFactory extends ConnectionFactory {
        
        private final DataSource dataSource;
        
        private final Map<String,Property> writableProperties;

        public DataSourceConnectionFactory(Log log, DataSource dataSource, String url, String user, String password,Properties properties) {
            super(url,user,password,properties);
            this.dataSource = dataSource;
            Class<?> type = dataSource.getClass();
            // Keys are upper-cased so lookups ignore case. For example, setURL gives the bean
            // property "URL" and setUser gives "user", which are stored as "URL" and "USER", and
            // both match the names "url" and "user" used in _connection().
            Map<String,Property> writableProperties = new LinkedHashMap<>();
            try {
                BeanInfo beanInfo = Introspector.getBeanInfo(type);
                PropertyDescriptor[] descriptors = beanInfo.getPropertyDescriptors();
                for (PropertyDescriptor descriptor : descriptors) {
                    String name = descriptor.getName();
                    Method setter = descriptor.getWriteMethod();
                    // Read-only properties have no write method and cannot be set, so they are
                    // left out.
                    if (setter == null) {
                        continue;
                    }
                    Class<?> propertyType = setter.getParameterTypes()[0];
                    Property prop = new Property(log,setter,propertyType);
                    writableProperties.put(name.toUpperCase(),prop);
                }
            } catch (IntrospectionException e) {
                log.fine(e);
            } 
            this.writableProperties = writableProperties;
        }
        
        @Override
        protected Connection _connection() throws SQLException {
            setProperty("url",url);
            setProperty("user",user);
            setProperty("password",password);
            for (Map.Entry<Object,Object> prop : properties.entrySet()) {
                String name = prop.getKey().toString();
                String value = prop.getValue() == null ? null : prop.getValue().toString();
                setProperty(name,value);
            }
            if (user == null) {
                return dataSource.getConnection();
            }
            return dataSource.getConnection(user,password);
        }
        
        private void setProperty(String name, String value) {
            Property prop = writableProperties.get(name.toUpperCase());
            if (prop == null)
                return;
            prop.set(dataSource,value);
        }
        
    }
    
    private static class DriverConnectionFactory extends ConnectionFactory {
        
        private final Driver driver;
        
        DriverConnectionFactory(Driver driver, String url, String user, String password,Properties properties) {
            super(url,user,password,properties);
            this.driver = driver;
        }
        
        @Override
        protected Connection _connection() throws SQLException {
            // The shared properties become the defaults of a new table, so adding user and
            // password here never changes this.properties.
            Properties props = new Properties(properties);
            if(user!=null){
                props.setProperty("user", user);
            }
            if(password!=null){
                props.setProperty("password", password);
            }
            if (driver == null) {
                // No explicit driver: let DriverManager pick one for the URL
                return DriverManager.getConnection(url,props);
            }
            return driver.connect(url,props);
        }
        
    }

    static private enum FactoryKind {
        
        DATA_SOURCE,DRIVER,ORACLE_DATA_SOURCE;
        
        /**
         * A null factory type is decided by the URL prefix alone. The Oracle test runs before the
         * general DataSource test, so a type that passes both takes the Oracle path.
         */
        static FactoryKind kind(Class<?> factoryType, String url) {
            Objects.requireNonNull(url);
            if (factoryType == null) {
                return url.startsWith("jdbc:oracle:") ? ORACLE_DATA_SOURCE : DRIVER;
            }
            if (oracle.jdbc.datasource.OracleDataSource.class.isAssignableFrom(factoryType)) {
                return ORACLE_DATA_SOURCE;
            }
            if (DataSource.class.isAssignableFrom(factoryType)) {
                return DATA_SOURCE;
            }
            return DRIVER;
        }
        
    }
    
    private static class OracleConnectionFactory extends ConnectionFactory {

        public OracleConnectionFactory(String url, String user, String password, Properties properties) {
            // A null user stays null, and any other user is upper-cased before it is stored.
            super(url, user == null ? null : user.toUpperCase(), password, properties);
        }

        @Override
        protected Connection _connection() throws SQLException {
            Connection conn;
            OracleDataSource ods = new OracleDataSource();

            ods.setURL(url);
            ods.setUser(user);
            ods.setPassword(password);

            ods.setFastConnectionFailoverEnabled(Boolean.parseBoolean(properties.getProperty("jdbc.enableONS", "false")));
            ods.setONSConfiguration(properties.getProperty("jdbc.ONSConfig"));
            // The default timeout is written into this factory's own properties, so it stays for
            // later calls and is carried into modify() builders. A timeout that is already set is
            // never replaced.
            if(!properties.containsKey(CONNECT_TIMEOUT)){
                properties.setProperty(CONNECT_TIMEOUT,DEFAULT_CONNECT_TIMEOUT);
            }
            ods.setConnectionProperties(properties);

            conn = ods.getConnection();

            return conn;
        }

    }

}
