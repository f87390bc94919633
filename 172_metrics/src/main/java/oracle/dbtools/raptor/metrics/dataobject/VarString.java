/*
 * Holds a text value in a JavaFX string property, exposed through getter, setter and the property
 * itself for binding; the constructor runs the inherited init().
 */
package oracle.dbtools.raptor.metrics.dataobject;

import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;

import oracle.dbtools.raptor.metrics.panel.VarStringDataObject;

public class VarString extends AbstractVarDataObject<String> implements VarStringDataObject {

    public VarString() {
        init();
    }

// dataObject.value property
    //
    private final StringProperty valueProperty = new SimpleStringProperty(this, "value", "");

    @Override
    public void setValue(String value) {
        valueProperty.set(value);
    }

    @Override
    public String getValue() {
        return valueProperty.get();
    }

    @Override
    public StringProperty valueProperty() {
        return valueProperty;
    }

}
