/*
 * Holds a real-number value in a JavaFX double property, exposed through boxed getter and setter
 * and through the property itself so other objects can bind to it; the constructor runs the
 * inherited init().
 */
package oracle.dbtools.raptor.metrics.dataobject;

import javafx.beans.property.DoubleProperty;
import javafx.beans.property.SimpleDoubleProperty;

import oracle.dbtools.raptor.metrics.panel.VarRealDataObject;

public class VarReal extends AbstractVarDataObject<Number> implements VarRealDataObject {

    public VarReal() {
        init();
    }

// dataObject.value property
    //
    private final DoubleProperty valueProperty = new SimpleDoubleProperty();

    @Override
    public void setValue(Double value) {
        // The Double is unboxed here, so passing null throws NullPointerException.
        valueProperty.set(value);
    }

    @Override
    public Double getValue() {
        return valueProperty.get();
    }

    @Override
    public DoubleProperty valueProperty() {
        return valueProperty;
    }

}
