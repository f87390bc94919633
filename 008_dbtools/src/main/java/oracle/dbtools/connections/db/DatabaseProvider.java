package oracle.dbtools.connections.db;

import java.util.Properties;

import oracle.dbtools.core.secrets.TextSecret;

/**
 * The definition of a database connection: its name and its properties (user, customUrl, subtype,
 * OracleConnectionType, ...; a credential such as the password is one more property), made by
 * {@link #builder}. The product's class loader factory is here too: the product sets it at start,
 * and the class loader of a connection's driver class is asked of it first.
 */
public class DatabaseProvider {
    private final String name;
    private final Properties properties;

    private DatabaseProvider(String name, Properties properties) {
        this.name = name;
        this.properties = properties;
    }

    public String getName() {
        return name;
    }

    /** The property's value, or null. */
    public String getProperty(String key) {
        return properties.getProperty(key);
    }

    /** A copy of the properties. */
    public Properties getProperties() {
        Properties copy = new Properties();
        copy.putAll(properties);
        return copy;
    }

    public static Builder builder(String name) {
        return new Builder(name, new Properties());
    }

    /** A definition of that name with the properties of another. */
    public static Builder builder(String name, DatabaseProvider from) {
        return new Builder(name, from.getProperties());
    }

    public static final class Builder {
        private final String name;
        private final Properties properties;

        private Builder(String name, Properties properties) {
            this.name = name;
            this.properties = properties;
        }

        /** A null value removes the property. */
        public Builder property(String key, String value) {
            if (value == null) {
                properties.remove(key);
            } else {
                properties.setProperty(key, value);
            }
            return this;
        }

        public Builder credential(String key, TextSecret secret) {
            return property(key, secret == null || !secret.isPresent() ? null : secret.map(String::new));
        }

        public DatabaseProvider build() {
            return new DatabaseProvider(name, getCopy());
        }

        private Properties getCopy() {
            Properties copy = new Properties();
            copy.putAll(properties);
            return copy;
        }
    }

    private static volatile DatabaseProviderClassLoaderFactory s_clFactory;

    /** Sets the factory asked first for the class loader of a driver class. */
    public static void setClassLoaderFactory(DatabaseProviderClassLoaderFactory factory) {
        s_clFactory = factory;
    }

    /**
     * The class loader holding the class: the factory's, else the thread's context class loader,
     * this class's or the system class loader, the first that loads it; null when none does.
     */
    public static ClassLoader getClassLoader(String driverClass) {
        ClassLoader cl = s_clFactory == null ? null : s_clFactory.getClassLoader(driverClass);
        for (ClassLoader l : new ClassLoader[] { Thread.currentThread().getContextClassLoader(),
                DatabaseProvider.class.getClassLoader(), ClassLoader.getSystemClassLoader() }) {
            if (cl != null) {
                break;
            }
            try {
                if (l != null) {
                    l.loadClass(driverClass);
                    cl = l;
                }
            } catch (ClassNotFoundException e) {
                // not in this loader: the next one is asked
            }
        }
        return cl;
    }
}
