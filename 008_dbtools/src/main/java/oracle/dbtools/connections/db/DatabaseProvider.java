package oracle.dbtools.connections.db;

/**
 * The definitions of database connections. Only the product's class loader factory is here: the
 * product sets it at start, and the class loader of a connection's driver class is asked of it
 * first.
 */
public class DatabaseProvider {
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
