/*
 * Narrows DataObject so that getObservable returns an observable number.
 */
package oracle.dbtools.raptor.metrics.dataobject;

import javafx.beans.value.ObservableNumberValue;

public interface NumberDataObject extends AtomicDataObject {

	@Override
	ObservableNumberValue getObservable();
}
