package oracle.dbtools.raptor.navigator.db.model;

import java.util.HashMap;
import java.util.Map;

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

    public DatabaseItem getDescriptor() {
        return m_descriptor;
    }

    protected void setDescriptor(DatabaseItem descriptor) {
        m_descriptor = descriptor;
    }
}
