package oracle.adf.share.connection;

import java.lang.ref.SoftReference;
import java.util.Map;
import java.util.WeakHashMap;

import javax.naming.Referenceable;

import oracle.adf.share.codesharing.audit.annotation.CodeSharingSafe;
import oracle.adf.share.common.ClassUtils;

/**
 * Connection type manager for registering and retrieving connection types to
 * and from a registry. The registry in which the connection type is stored and
 * retrieved is based on the same application class loader
 */
public final class ConnectionTypeManager {

    /**
     * Obtains a ConnectionTypeManager using the default connection type
     * registry
     *
     * @return ConnectionTypeManager default instance
     */
    public static ConnectionTypeManager getInstance() {
      // Locks on sLock, which is declared below; static initializers run in textual order, but
      // getInstance is only callable after class init, so sLock is set by then.
      synchronized (sLock) {
        if (sManager == null) {
            sManager = new ConnectionTypeManager();
        }
      }
      // The read happens outside the lock, but sManager is only ever assigned once while holding
      // it.
      return sManager;
    }
    
private static final Object sLock = new Object();

    /**
     * Register connection type implementation in the application registry
     *
     * @param connectionType ConnectionType implementation class
     * @throws ConnectionException
     */
    public void register(ConnectionType connectionType) throws
            ConnectionException {
        ConnectionTypeRegistry registry = getApplicationRegistry();
        registry.register(connectionType);
    }
    
    /**
     * Obtain a connection type registered in the application's registry
     *
     * @param id Connection type identifier for connection type implementation
     * @return ConnectionType instance or null if connection type with the id is
     *         not registered in the application's registry
     */
    public ConnectionType getConnectionType(String id) {
        // Empty and null ids both return null without touching the registry.
        if (id == null || id.length() == 0)
            return null;
        ConnectionTypeRegistry registry = getApplicationRegistry();
        return registry.getConnectionType(id);
    }
    
    /**
     * Get the connection type that can create the connection instance
     *
     * @param connection Connection instance
     * @return ConnectionType instance or null if type cannot be found in
     *         application's registry
     */
    public ConnectionType lookup(Referenceable connection) {
        if (connection == null)
            return null;
        ConnectionTypeRegistry registry = getApplicationRegistry();
        return registry.lookup(connection);
    }
    
    /**
     * Get the connection type based on the connection class type
     *
     * @param connectionCls connection type implementation CLASS
     * @return ConnectionType instance or null if type cannot be found in
     *         application's registry
     */
    public ConnectionType lookup(Class connectionCls) {
        if (connectionCls == null)
            return null;
        ConnectionTypeRegistry registry = getApplicationRegistry();
        return registry.lookup(connectionCls);
    }
    
    /**
     * Get the connection type based on the connection class type
     *
     * @param connectionClassName connection class name for connection type
     *         implementation
     * @return ConnectionType instance or null if type cannot be found in
     *         application's registry
     */
    public ConnectionType lookup(String connectionClassName) {
        if (connectionClassName == null)
            return null;
        ConnectionTypeRegistry registry = getApplicationRegistry();
        return registry.lookup(connectionClassName);
    }
        
    /**
     * Get a Map of al registered connection types for the application
     *
     * @return Map of all registered connections for the application registry
     */
    public Map getConnectionTypes() {
        ConnectionTypeRegistry registry = getApplicationRegistry();
        return registry.getConnectionTypes();
    }

    /**
     * Constructor for non-public ConnectionTypeManager
     *
     */
    private ConnectionTypeManager() {
    }
    
    /**
     * Registries are keyed by class loader: weak keys let an undeployed application's loader be
     * collected, and soft values let a registry be dropped under memory pressure and rebuilt on
     * the next call.
     */
    private Map<ClassLoader, SoftReference<ConnectionTypeRegistry>> mApplicationRegistryMap = 
        new WeakHashMap<ClassLoader, SoftReference<ConnectionTypeRegistry>>(10);
    
    private Object mLock = new Object();
    private ConnectionTypeRegistry getApplicationRegistry() {
        // The key is the loader returned for this class, so each application loader sees its own
        // registry.
        ClassLoader appLoader = ClassUtils.getClassLoader(ConnectionTypeManager.class);
        ConnectionTypeRegistry registry = null;
        
        synchronized (mLock) {
            SoftReference<ConnectionTypeRegistry> ref = 
                mApplicationRegistryMap.get(appLoader);
            if (ref != null)
                registry = ref.get();
            // A cleared soft reference is treated like a missing entry, so a fresh registry is
            // built and connection types are loaded again.
            if (registry == null) {
                registry = new ConnectionTypeRegistry(appLoader);
                mApplicationRegistryMap.put(appLoader, 
                    new SoftReference<ConnectionTypeRegistry>(registry));
            }
        }
        
        return registry;
    }

@CodeSharingSafe("MutableStaticField")
    private static ConnectionTypeManager sManager= null;

}
