package oracle.dbtools.raptor.metrics.facet;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;

import oracle.dbtools.raptor.metrics.panel.VarDataObject;

/**
 * A data object dependency.
 */
public class Dependency {
    
    /* ---------- > objectProperty: ObjectProperty < VarDataObject > ---------- */

    /**
     * The associated DataObject property.
     */
    private final ObjectProperty<VarDataObject<?>> objectProperty = new SimpleObjectProperty<VarDataObject<?>>(
            this, "object");

    /**
     * Gets the DataObject of this dependency.
     */
    public VarDataObject<?> getObject() {
        // Returns null until an object has been set.
        return objectProperty.get();
    }

    /**
     * Sets the DataObject of this dependency.
     */
    public void setObject(VarDataObject<?> object) {
        // Null is accepted and clears the dependency.
        objectProperty.set(object);
    }

    /**
     * Gets the DataObject property of this dependency.
     */
    public ObjectProperty<VarDataObject<?>> objectProperty() {
        // Exposed so the dependency can be bound or set from markup by the name "object".
        return objectProperty;
    }

    /* ---------- < objectProperty: ObjectProperty < VarDataObject > ---------- */
}
