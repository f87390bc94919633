/*
 * Holds a long value in a JavaFX property and presents it as an integer data object that reports
 * itself connected and available through the inherited getTrue().
 */
package oracle.dbtools.raptor.metrics.dataobject;

import javafx.beans.binding.BooleanExpression;
import javafx.beans.binding.LongExpression;
import javafx.beans.property.LongProperty;
import javafx.beans.property.SimpleLongProperty;

import oracle.dbtools.raptor.metrics.panel.AbstractContextObject;
import oracle.dbtools.raptor.metrics.panel.IntegerDataObject;

public class LiteralInteger extends AbstractContextObject implements IntegerDataObject {

    // ---> public
    public long getValue() {
        return valueProperty.get();
    }

    public void setValue(long value) {
        valueProperty.set(value);
    }

    public LongProperty valueProperty() {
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
    public LongExpression getObservable() {
        // Returning the live property means any binding on it updates when setValue is called
        // later, with no extra listener.
        return valueProperty;
    }

    // ---> private
    private final LongProperty valueProperty = new SimpleLongProperty(this, "value");

}
