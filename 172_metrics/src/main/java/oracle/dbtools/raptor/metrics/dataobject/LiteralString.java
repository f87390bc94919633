/*
 * Holds a String value in a JavaFX property and presents it as a string data object whose
 * connected and available states both come from the inherited getTrue(). Its value can be changed
 * at any time through setValue or the exposed property.
 */
package oracle.dbtools.raptor.metrics.dataobject;

import javafx.beans.binding.BooleanExpression;
import javafx.beans.binding.StringExpression;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;

import oracle.dbtools.raptor.metrics.panel.AbstractContextObject;
import oracle.dbtools.raptor.metrics.panel.StringDataObject;

public class LiteralString extends AbstractContextObject implements StringDataObject {

    // ---> public
    public String getValue() {
        return valueProperty.get();
    }

    public void setValue(String value) {
        valueProperty.set(value);
    }

    public StringProperty valueProperty() {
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
    public StringExpression getObservable() {
        // The live property is returned, so consumers bound to it see every later setValue call.
        return valueProperty;
    }

    // ---> private
    private final StringProperty valueProperty = new SimpleStringProperty(this, "value");

}
