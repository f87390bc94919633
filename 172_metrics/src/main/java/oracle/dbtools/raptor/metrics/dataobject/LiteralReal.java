/*
 * Holds a double value in a JavaFX property and presents it as a real data object whose connected
 * and available states both come from the inherited getTrue().
 */
package oracle.dbtools.raptor.metrics.dataobject;

import javafx.beans.binding.BooleanExpression;
import javafx.beans.binding.DoubleExpression;
import javafx.beans.property.DoubleProperty;
import javafx.beans.property.SimpleDoubleProperty;

import oracle.dbtools.raptor.metrics.panel.AbstractContextObject;
import oracle.dbtools.raptor.metrics.panel.RealDataObject;

public class LiteralReal extends AbstractContextObject implements RealDataObject {

    // ---> public
    public double getValue() {
        return valueProperty.get();
    }

    public void setValue(double value) {
        valueProperty.set(value);
    }

    public DoubleProperty valueProperty() {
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
    public DoubleExpression getObservable() {
        // The live property is returned, so changes made through setValue or valueProperty reach
        // anything already bound to it.
        return valueProperty;
    }

    // ---> private
    private final DoubleProperty valueProperty = new SimpleDoubleProperty(this, "value");

}
