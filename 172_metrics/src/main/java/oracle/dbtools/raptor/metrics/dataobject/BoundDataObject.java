/*
 * Base for data objects identified by a connection type name, a path and two parameter maps.
 * Callers fill the maps through getConnectionParameters and getQueryParameters. createItemId
 * renders each map to strings through its Frame and passes everything to DXIds.newId, which
 * returns the URI identifier.
 */
package oracle.dbtools.raptor.metrics.dataobject;

import java.net.URI;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.collections.ObservableMap;

import oracle.dbtools.raptor.metrics.engine.DXIds;

public abstract class BoundDataObject extends AbstractDataObject {

    /**
     * Defaults to "sql" when no connection type is set.
     */
    private final StringProperty connectionTypeNameProperty = new SimpleStringProperty(this, "connectionTypeName", "sql");

    public String getConnectionTypeName() {
        return connectionTypeNameProperty.get();
    }

    public void setConnectionTypeName(String connectionTypeName) {
        connectionTypeNameProperty.set(connectionTypeName);
    }

    public StringProperty connectionTypeNameProperty() {
        return connectionTypeNameProperty;
    }

    /**
     * Has no default, so getPath returns null until it is set.
     */
    private final StringProperty pathProperty = new SimpleStringProperty(this, "path");

    public String getPath() {
        return pathProperty.get();
    }

    public void setPath(String path) {
        pathProperty.set(path);
    }

    public StringProperty pathProperty() {
        return pathProperty;
    }

    /**
     * Backs getConnectionParameters; its MarkerValues are never set here, so a "?"-prefixed value
     * makes createItemId throw.
     */
    private final Frame connectionParameters = new Frame();

    public ObservableMap<String, Object> getConnectionParameters() {
        return connectionParameters.get();
    }

    private final Frame queryParameters = new Frame();

    public ObservableMap<String, Object> getQueryParameters() {
        return queryParameters.get();
    }

    /**
     * Reading names from a Frame builds its type map once, which also strips escape or marker
     * prefixes from string values. Entries added to a map after the first call are therefore left
     * out of later ids.
     */
    protected URI createItemId(String type) {
        final Map<String, String> connectionParametersRep = createParametersRep(connectionParameters);
        final Map<String, String> queryParametersRep = createParametersRep(queryParameters);
        return DXIds.newId(getConnectionTypeName(), type, getPath(), connectionParametersRep, queryParametersRep);
    }

    /**
     * Returns null, not an empty map, when the frame has no entries. Otherwise it maps each name
     * to getValueAsString, which throws IllegalArgumentException for a plain null value or for a
     * marker entry while no MarkerValues are set.
     */
    private Map<String, String> createParametersRep(Frame parameters) {
        Map<String, String> result = null;
        Set<String> names = parameters.getNames();
        if (!names.isEmpty()) {
            result = new HashMap<String, String>();
            for (String name: names) {
                final String propertyRep = parameters.getValueAsString(name);
                result.put(name, propertyRep);
            }
        }
        return result;
    }
}
