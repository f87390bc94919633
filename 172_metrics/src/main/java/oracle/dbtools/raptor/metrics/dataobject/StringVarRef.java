/*
 * Exposes the referenced StringVar's value property as this data object's observable string.
 */
package oracle.dbtools.raptor.metrics.dataobject;

import javafx.beans.value.ObservableStringValue;

public class StringVarRef extends VarRefDataObject<StringVar> implements StringDataObject
{
    @Override
    public ObservableStringValue getObservable()
    {
        return getVar().valueProperty();
    }
}
