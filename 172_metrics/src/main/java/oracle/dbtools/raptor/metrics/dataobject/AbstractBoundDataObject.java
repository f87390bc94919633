/*
 * Base for data objects fed from a connection, holding a connection type name, a path and two
 * observable parameter maps. createItemId combines them with a connection name into a URI through
 * DXIds.newId. Parameter values are flattened to strings first, and a DataObject value contributes
 * its current value. isConnected and isAvailable read the connected and available properties that
 * subclasses supply.
 */
package oracle.dbtools.raptor.metrics.dataobject;

import java.net.URI;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.collections.ObservableMap;

import oracle.dbtools.raptor.metrics.engine.DXIds;
import oracle.dbtools.raptor.metrics.panel.BoundDataObject;
import oracle.dbtools.raptor.metrics.panel.DataObject;

public abstract class AbstractBoundDataObject<T> implements BoundDataObject<T> {
    
    // Connection type name property
    
    public boolean isConnected(){
        // Reads the current value of connectedProperty, which each subclass provides.
        return connectedProperty().get();
    }
    
    public boolean isAvailable(){
        return availableProperty().get();
    }
    
    /**
     * Starts as "sql" until set; createItemId reads it as the first component of the id.
     */
    private final StringProperty connectionTypeNameProperty = 
        new SimpleStringProperty(this, "connectionTypeName", "sql");
    
    @Override
    public String getConnectionTypeName() {
        return connectionTypeNameProperty.get();
    }
    
    @Override
    public void setConnectionTypeName(String name) {
        this.connectionTypeNameProperty.set(name);
    }
    
    @Override
    public StringProperty connectionTypeNameProperty() {
        return this.connectionTypeNameProperty;
    }
    
    // Path property
    
    private final StringProperty pathProperty = new SimpleStringProperty(this, "path");
    
    @Override
    public String getPath() {
        return pathProperty.get();
    }
    
    @Override
    public void setPath(String path) {
        this.pathProperty.set(path);
    }
    
    @Override
    public StringProperty pathProperty() {
        return this.pathProperty;
    }
    
    // Connection and query parameters
    
    private final ObservableMap<String, Object> connectionParameters =
        FXCollections.observableHashMap();
    
    public ObservableMap<String, Object> getConnectionParameters() {
        return this.connectionParameters;
    }
    
    private final ObservableMap<String, Object> queryParameters =
        FXCollections.observableHashMap();
    
    public ObservableMap<String, Object> getQueryParameters() {
        return queryParameters;
    }
    
    // Support for item Id and its component parts
    
    protected URI createItemId(String connectionName) {
        // Both maps are converted at call time, so the returned id is a snapshot: changing a
        // parameter afterwards does not change an id already created.
        Map<String, String> connectionParamsRep = this.createParametersRep(connectionParameters);
        Map<String, String> queryParamsRep = this.createParametersRep(queryParameters);
        return DXIds.newId(
            getConnectionTypeName(), connectionName, getPath(), connectionParamsRep, queryParamsRep);
    }
    
    /**
     * Returns null, not an empty map, when there are no parameters. Otherwise every key maps to
     * toStringRep of its value, e.g. {schema=HR, rows=10} becomes {schema="HR", rows="10"}.
     */
    private Map<String, String> createParametersRep(Map<String, Object> parameters) {
        Map<String, String> result = null;
        Set<String> keys = parameters.keySet();
        
        if (!keys.isEmpty()) {
            result = new HashMap<>();
            for (String key : keys) {
                result.put(key, this.toStringRep(parameters.get(key)));
            }
        }
        return result;
    }
    
    /**
     * A DataObject contributes the current value of its value property, not itself. A null object,
     * a null value property or a null value all give "", e.g. a DataObject whose value is 42 gives
     * "42".
     */
    private String toStringRep(Object object) {
        Object result = null;
        
        if (object instanceof DataObject) {
            ObservableValue observable = ((DataObject) object).valueProperty();
            if (observable != null) {
                result = observable.getValue();
            }
        }
        else {
            result = object;
        }
        
        return result != null ? result.toString() : "";
    }
}
