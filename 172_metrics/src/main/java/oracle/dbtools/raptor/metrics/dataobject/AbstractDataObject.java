/*
 * Gives every data object a typed view of its observable: getObservable(kind) returns
 * getObservable() cast to kind, or null when that value is null or of another type.
 */
package oracle.dbtools.raptor.metrics.dataobject;

import javafx.beans.value.ObservableValue;

public abstract class AbstractDataObject implements DataObject {

    @Override
    public <T extends ObservableValue> T getObservable(Class<T> kind) {
        T result = null;
        ObservableValue obj = getObservable();
        if (obj != null && kind.isAssignableFrom(obj.getClass()))
            result = kind.cast(obj);
        return result;
    }
}
