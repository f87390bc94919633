package oracle.dbtools.raptor.newscriptrunner.commands.connect;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * The values of the properties of one CONNECT (its options and the parts of its connect string).
 */
public class PropertyValues {
    private final Map<Property<?>, Object> values = new LinkedHashMap<>();

    public Object getValueOf(Property<?> property) {
        return values.get(property);
    }

    /** Sets the value; null removes the property. */
    public void setValueOf(Property<?> property, Object value) {
        if (value == null) {
            values.remove(property);
        } else {
            values.put(property, value);
        }
    }

    public boolean containsValueFor(Property<?> property) {
        return values.containsKey(property);
    }

    public Set<Property<?>> getProperties() {
        return Collections.unmodifiableSet(values.keySet());
    }

    @Override
    public String toString() {
        return values.keySet().toString();
    }
}
