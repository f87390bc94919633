package oracle.dbtools.raptor.metrics.generation;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;

/**
 * Generates its elements when a condition evaluates to true.
 */
public class When extends AbstractCaseElement {
    /**
     * The condition to be evaluated.
     */
    private final BooleanProperty conditionProperty = new SimpleBooleanProperty();

    public boolean getCondition() {
        return conditionProperty.get();
    }

    public void setCondition(final boolean condition) {
        this.conditionProperty.set(condition);
    }

    public BooleanProperty conditionProperty() {
        return conditionProperty;
    }

    /**
     * Selected purely by the current condition value, read at the time the case is evaluated.
     */
    @Override
    boolean isSelected() {
        return getCondition();
    }
}
