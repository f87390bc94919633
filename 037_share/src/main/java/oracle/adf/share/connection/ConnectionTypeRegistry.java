package oracle.adf.share.connection;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.naming.Referenceable;

/**
 * The connection types of one application class loader, by id. On creation it asks the loader
 * that ConnectionTypeLoaderFactory picks to register the types the application offers.
 */
public class ConnectionTypeRegistry
{
    private final Map<String, ConnectionType> m_types = new LinkedHashMap<>();

    public ConnectionTypeRegistry(ClassLoader appLoader)
    {
        ConnectionTypeLoaderFactory.getLoader().loadConnectionTypes(this, appLoader);
    }

    /**
     * Adds a type; a second type under an id already taken is refused.
     */
    public synchronized void register(ConnectionType type) throws ConnectionException
    {
        String id = type.getId();
        if (id == null || id.length() == 0)
            throw new ConnectionException("Connection type " + type.getClass().getName() + " has no id");
        if (m_types.containsKey(id))
            throw new ConnectionException("Connection type " + id + " is already registered");
        m_types.put(id, type);
    }

    public synchronized ConnectionType getConnectionType(String id)
    {
        return m_types.get(id);
    }

    public ConnectionType lookup(Referenceable connection)
    {
        return lookup(connection.getClass());
    }

    /**
     * @return the type whose connection class is cls or a superclass or interface of it
     */
    public synchronized ConnectionType lookup(Class cls)
    {
        ConnectionType exact = lookup(cls.getName());
        if (exact != null)
            return exact;
        for (ConnectionType type : m_types.values()) {
            try {
                Class<?> connCls = Class.forName(type.getConnectionClassName(), false, cls.getClassLoader());
                if (connCls.isAssignableFrom(cls))
                    return type;
            } catch (ClassNotFoundException | LinkageError e) {
                // a type whose connection class this loader cannot see serves none of its classes
            }
        }
        return null;
    }

    public synchronized ConnectionType lookup(String connectionClassName)
    {
        for (ConnectionType type : m_types.values())
            if (connectionClassName.equals(type.getConnectionClassName()))
                return type;
        return null;
    }

    /**
     * @return the types by id, in the order they were registered
     */
    public synchronized Map getConnectionTypes()
    {
        return Collections.unmodifiableMap(new LinkedHashMap<>(m_types));
    }
}
