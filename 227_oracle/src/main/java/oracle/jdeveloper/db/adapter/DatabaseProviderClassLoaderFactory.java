package oracle.jdeveloper.db.adapter;

/**
 * Gives the class loader of a driver class to {@link DatabaseProvider}: the connection model's own
 * factory under this package's name.
 */
public interface DatabaseProviderClassLoaderFactory extends oracle.dbtools.connections.db.DatabaseProviderClassLoaderFactory {
}
