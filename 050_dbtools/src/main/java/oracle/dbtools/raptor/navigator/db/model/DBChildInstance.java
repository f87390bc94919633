package oracle.dbtools.raptor.navigator.db.model;

import java.util.HashMap;
import java.util.Map;

/**
 * One object a navigator folder lists, by its properties ({@code NAME}, ...).
 */
public class DBChildInstance {
    private final Map<String, Object> m_properties = new HashMap<String, Object>();

    public DBChildInstance(Map<String, ?> properties) {
        m_properties.putAll(properties);
    }

    public Object getProperty(String name) {
        return m_properties.get(name);
    }

    public java.util.Set<String> getPropertyKeys() {
        return m_properties.keySet();
    }
}
