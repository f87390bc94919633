/*
 * Base for generators that load model objects. It holds the definitions it belongs to, the object
 * type it serves and the queries used to list objects. Setting the queries or the object type
 * fires a property change named "queries" or "objectType", carrying the old and the new value. No
 * event fires when both values are equal and non-null.
 */
package oracle.dbtools.scheduler.editors.graphical.xmlmodel;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

import oracle.dbtools.raptor.query.ObjectQueries;
import oracle.dbtools.scheduler.editors.graphical.model.GraphEngineDefinitions;
import oracle.dbtools.scheduler.editors.graphical.model.GraphEngineGenerator;

/**
 * A generator of the graph definitions read from XML: the object type it makes nodes or edges of,
 * and the queries that list them.
 */
public abstract class XMLGraphEngineGenerator implements GraphEngineGenerator {
    /**
     * Uses this generator as the event source. Being protected, it also lets subclasses fire their
     * own property events to the same listeners.
     */
    protected transient PropertyChangeSupport propertyChangeSupport = new PropertyChangeSupport(this);

    private final GraphEngineDefinitions definitions;
    private ObjectQueries queries;
    private String objectType;

    /**
     * The definitions are fixed here, while queries and objectType stay null until set.
     */
    public XMLGraphEngineGenerator(GraphEngineDefinitions definitions) {
        this.definitions = definitions;
    }

    public GraphEngineDefinitions getDefinitions() {
        return definitions;
    }

    public void addPropertyChangeListener(PropertyChangeListener listener) {
        propertyChangeSupport.addPropertyChangeListener(listener);
    }

    public void removePropertyChangeListener(PropertyChangeListener listener) {
        propertyChangeSupport.removePropertyChangeListener(listener);
    }

    public ObjectQueries getQueries() {
        return queries;
    }

    public void setQueries(ObjectQueries queries) {
        // The old value is captured before assignment so listeners get both. Going from null to a
        // query set fires one event, but setting the same object again fires none.
        ObjectQueries old = this.queries;
        this.queries = queries;
        propertyChangeSupport.firePropertyChange("queries", old, queries);
    }

    public String getObjectType() {
        return objectType;
    }

    public void setObjectType(String objectType) {
        String old = this.objectType;
        this.objectType = objectType;
        propertyChangeSupport.firePropertyChange("objectType", old, objectType);
    }
}
