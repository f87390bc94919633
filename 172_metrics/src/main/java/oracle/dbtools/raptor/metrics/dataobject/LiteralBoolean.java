/*
 * Holds a constant boolean in a JavaFX property and exposes it as a data object that reports
 * itself connected and available through the inherited getTrue().
 */
package oracle.dbtools.raptor.metrics.dataobject;

import javafx.beans.binding.BooleanExpression;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;

import oracle.dbtools.raptor.metrics.panel.AbstractContextObject;
import oracle.dbtools.raptor.metrics.panel.BooleanDataObject;

public class LiteralBoolean extends AbstractContextObject implements BooleanDataObject {

    // ---> public
    public boolean getValue() {
        return valueProperty.get();
    }

    public void setValue(boolean value) {
        valueProperty.set(value);
    }

    public BooleanProperty valueProperty() {
        return valueProperty;
    }

    @Override
    public BooleanExpression getConnected() {
        return getTrue();
    }

    @Override
    public BooleanExpression getAvailable() {
        return getTrue();
    }

    @Override
    public BooleanExpression getObservable() {
        // The property itself is returned rather than a snapshot, so bindings on it follow later
        // setValue calls.
        return valueProperty;
    }

    // ---> private
    private final BooleanProperty valueProperty = new SimpleBooleanProperty(this, "value");

}
