/*
 * Named values backed by a private HashMap; the map constructor copies the given entries, so later
 * changes to the caller's map are not seen.
 */
package oracle.dbtools.raptor.metrics.panel;

import java.util.HashMap;
import java.util.Map;

public class MapValues extends AbstractNamespaceObject implements NamedValues {

    private final Map<String, Object> namedObjectMap = new HashMap<>();

    public MapValues() {
    }
    
    public MapValues(Map<String, Object> values) {
        namedObjectMap.putAll(values);
    }
    
    @Override
    protected Map<String, Object> getNamedObjectMap() {
        return namedObjectMap;
    }

}
