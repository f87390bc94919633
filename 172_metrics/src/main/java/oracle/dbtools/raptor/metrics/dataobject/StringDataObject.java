/*
 * Narrows DataObject so that getObservable returns an observable string.
 */
package oracle.dbtools.raptor.metrics.dataobject;

import javafx.beans.value.ObservableStringValue;

public interface StringDataObject extends AtomicDataObject {

	@Override
	ObservableStringValue getObservable();
}
