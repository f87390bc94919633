/*
 * Stores typed property values as strings per object id and property name. An in-memory transient
 * layer sits over a persistent store. Reads check the transient layer first and convert the string
 * back to the requested type, falling back to the caller's default. A persistent write clears any
 * transient override so the stored value becomes visible.
 */
package oracle.dbtools.raptor.metrics.engine;

import java.net.URI;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Function;
import java.util.logging.Level;
import java.util.logging.Logger;

class PropertyStore
{
    <T> T get(Class<T> valueType, URI id, String name, T defaultValue)
    {
        // A transient value, even one just set, hides the persistent value under the same key.
        String key = getKey(id, name);
        String valueRep = transientValues.get(key);
        if (valueRep == null)
            valueRep = storeImpl.get(flattenKey(key));
        T rtnValue;
        try
        {
            // The converter is chosen by the requested class name. A class with no converter, or a
            // string that fails to parse, ends in the catch below and yields the default.
            Object value = valueRep != null ? converterMap.get(valueType.getName()).apply(valueRep) : defaultValue;
            // A converted value of the wrong type also falls back to the default.
            rtnValue = value != null && valueType.isAssignableFrom(value.getClass()) ? (T) value : defaultValue;
        }
        catch (RuntimeException ex)
        {
            rtnValue = defaultValue;
            Logger.getLogger(PropertyStore.class.getName()).log(Level.WARNING,
                    "error reading property with key '" + key + "'", ex);
        }
        return rtnValue;
    }

    <T> void set(URI id, String name, T value, boolean persistent)
    {
        String key = getKey(id, name);
        // Values are stored through toString; null is stored as a null string.
        String valueRep = value != null ? value.toString() : null;
        if (persistent)
        {
            storeImpl.set(flattenKey(key), valueRep);
            transientValues.remove(key);
        }
        else
            transientValues.put(key, valueRep);
    }

    void remove(URI id, String name, boolean persistent)
    {
        String key = getKey(id, name);
        // The transient entry is always cleared, while the persistent entry is removed only when
        // asked.
        transientValues.remove(key);
        if (persistent)
            storeImpl.remove(flattenKey(key));
    }

    private String getKey(URI id, String name)
    {
        // For example, id "x:/a/b" and name "n" give "x:/a/b#n".
        return id.toString() + '#' + name;
    }

    private String flattenKey(String key)
    {
        // Slashes become '+' before the key reaches the persistent store, so "x:/a/b#n" is stored
        // as "x:+a+b#n".
        return key.replace('/', '+');
    }

    private final Map<String, String> transientValues = new HashMap<>();
    private final PropertyStoreImpl storeImpl = new PropertyStoreImpl();

    /**
     * Only Long, Integer, Double, Float, Boolean and String can be read back. Boolean parsing
     * never throws and gives false for any text other than "true", ignoring case.
     */
    private static final Map<String, Function<String, Object>> converterMap = new HashMap<>();

    static
    {
        converterMap.put(Long.class.getName(), s -> Long.parseLong(s));
        converterMap.put(Integer.class.getName(), s -> Integer.parseInt(s));
        converterMap.put(Double.class.getName(), s -> Double.parseDouble(s));
        converterMap.put(Float.class.getName(), s -> Float.parseFloat(s));
        converterMap.put(Boolean.class.getName(), s -> Boolean.parseBoolean(s));
        converterMap.put(String.class.getName(), s -> s);
    }
}
