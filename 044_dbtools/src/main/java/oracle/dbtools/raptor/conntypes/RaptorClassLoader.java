package oracle.dbtools.raptor.conntypes;

import oracle.dbtools.raptor.utils.DatabaseJDBCRegistry;

/**
 * Finds the class loader of a database type's JDBC driver: the loader of the extension that
 * registered the driver, else the product's own loader.
 */
public final class RaptorClassLoader {
    private RaptorClassLoader() {
    }

    /**
     * @param id a driver class name or a database type
     * @return the loader to load the driver with
     */
    public static ClassLoader findClassLoader(String id) {
        ClassLoader cl = id == null ? null : DatabaseJDBCRegistry.getInstance().getClassLoader(id);
        return cl != null ? cl : RaptorClassLoader.class.getClassLoader();
    }
}
