package oracle.dbtools.raptor.navigator.db.model;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

import oracle.dbtools.raptor.utils.Connections;
import oracle.javatools.db.DBException;

/**
 * One item of the navigator's database model (a schema, a folder, an object) by its properties
 * ({@code ConnectionName}, {@code CATALOG}, {@code SCHEMA}, {@code TYPE}, {@code NAME}, ...) and
 * what shows it (its descriptor).
 */
public class DBItemInstance {
    private final Map<String, Object> m_properties = new HashMap<String, Object>();
    private DatabaseItem m_descriptor;

    protected DBItemInstance(Map<String, ?> properties) {
        m_properties.putAll(properties);
    }

    public synchronized Object getProperty(String name) {
        return m_properties.get(name);
    }

    public synchronized void setProperty(String name, Object value) {
        m_properties.put(name, value);
    }

    public synchronized java.util.Set<String> getPropertyKeys() {
        return new java.util.HashSet<String>(m_properties.keySet());
    }

    /** The connection of the item (its {@code ConnectionName}). */
    protected Connection getItemConnection() throws SQLException {
        try {
            return Connections.getInstance().getConnection((String) getProperty("ConnectionName")); //$NON-NLS-1$
        } catch (DBException e) {
            throw new SQLException(e.getMessage(), e);
        }
    }

    /** A child's properties: this item's, and the child's name under the key given. */
    protected Map<String, Object> childProperties(String key, String name) {
        Map<String, Object> p = new HashMap<String, Object>();
        for (String k : getPropertyKeys()) {
            p.put(k, getProperty(k));
        }
        p.put(key, name);
        return p;
    }

    public DatabaseItem getDescriptor() {
        return m_descriptor;
    }

    protected void setDescriptor(DatabaseItem descriptor) {
        m_descriptor = descriptor;
    }
}
