package oracle.dbtools.connections.db;

/**
 * Finds the class loader that holds a class a database connection needs (its JDBC driver), for
 * the product that knows where drivers the user added are.
 */
public interface DatabaseProviderClassLoaderFactory {
    /** The class loader holding the named class, or null when this factory knows none. */
    ClassLoader getClassLoader(String id);
}
