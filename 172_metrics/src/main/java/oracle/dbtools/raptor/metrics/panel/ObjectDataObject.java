package oracle.dbtools.raptor.metrics.panel;

import javafx.beans.value.ObservableObjectValue;

/**
 * Uses the raw DataObject type, so getValue's type is not checked against DataObject.
 */
public interface ObjectDataObject<T> extends DataObject<T> {

    // TODO: do we actually need getValue()?
    T getValue();

    // TODO: rename to "value", and value to "getStaticValue"
    @Override
    ObservableObjectValue<T> valueProperty();

}
