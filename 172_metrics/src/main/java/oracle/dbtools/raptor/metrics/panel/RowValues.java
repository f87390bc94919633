/*
 * Snapshot of one DXRow as named values: the constructor copies each column's current property
 * value, so later row changes are not reflected.
 */
package oracle.dbtools.raptor.metrics.panel;

import java.util.HashMap;
import java.util.Map;

import javafx.beans.property.ObjectProperty;

import oracle.dbtools.raptor.metrics.observable.DXRow;

public class RowValues extends AbstractNamespaceObject {

    private final Map<String, Object> namedObjectMap = new HashMap<>();

    public RowValues(DXRow row) {
        for (String k: row.getNames()) {
            ObjectProperty<?> property = row.get(k);
            // Names whose property is null are left out of the map.
            if (property != null) {
                namedObjectMap.put(k, property.get());
            }
        }
    }

    @Override
    protected Map<String, Object> getNamedObjectMap() {
        return namedObjectMap;
    }

}
