package oracle.dss.util.persistence;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * The named objects shared by the nodes of one XML read or write (for example
 * "PersistableIDResolver", "MeasDimName", "allProperties", "migration").
 */
public class ObjectScope implements Serializable
{
    private static final long serialVersionUID = 1L;

    private final Map<String, Object> m_objects = new HashMap<>();

    /**
     * @return the object stored under name, or null
     */
    public Object getObject(String name)
    {
        return m_objects.get(name);
    }

    /**
     * Stores obj under name; a null obj removes the name.
     */
    public void putObject(String name, Object obj)
    {
        if (obj == null)
            m_objects.remove(name);
        else
            m_objects.put(name, obj);
    }
}
