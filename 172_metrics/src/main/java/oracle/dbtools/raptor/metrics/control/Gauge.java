/*
 * Base region for gauge controls that holds one double value, 0.5 by default, in a JavaFX property
 * whose invalidation triggers a new layout of the region.
 */
package oracle.dbtools.raptor.metrics.control;

import javafx.beans.property.DoubleProperty;
import javafx.beans.property.SimpleDoubleProperty;
import javafx.scene.layout.Region;

public abstract class Gauge extends Region {
    // Private properties
    private final SimpleDoubleProperty valueProperty = new SimpleDoubleProperty(this, "value", 0.5) {
        protected void invalidated() {
            // Asking for layout here lets subclasses redraw from getValue during their layout pass
            // instead of listening to the property themselves.
            requestLayout();
        }
    };

    // Getters and setters
    public void setValue(double value) {
        valueProperty.set(value);
    }

    public double getValue() {
        return valueProperty.get();
    }

    // Property getters
    public DoubleProperty valueProperty() {
        return valueProperty;
    }
}
