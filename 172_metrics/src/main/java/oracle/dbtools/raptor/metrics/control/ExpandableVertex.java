/*
 * Adds an observable expanded flag to a located vertex, held in a JavaFX boolean property that
 * starts false; the getter and setter read and write that same property, so listeners bound
 * through expandedProperty see the changes.
 */
package oracle.dbtools.raptor.metrics.control;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;

public class ExpandableVertex<T, V extends ExpandableVertex<T, V, E>, E extends ExpandableEdge<T, V, E>>
        extends LocatedVertex<T, V, E> {
    // Private properties
    private final BooleanProperty expandedProperty = new SimpleBooleanProperty(this, "expanded");

    // Getters and setters
    public boolean isExpanded() {
        return expandedProperty.get();
    }

    public void setExpanded(boolean expanded) {
        expandedProperty.set(expanded);
    }

    // Property getter
    public BooleanProperty expandedProperty() {
        return expandedProperty;
    }
}
