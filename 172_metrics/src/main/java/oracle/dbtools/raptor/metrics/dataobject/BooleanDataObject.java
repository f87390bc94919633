/*
 * Narrows DataObject so that getObservable returns an observable boolean.
 */
package oracle.dbtools.raptor.metrics.dataobject;

import javafx.beans.value.ObservableBooleanValue;

public interface BooleanDataObject extends AtomicDataObject {
	
	@Override
	ObservableBooleanValue getObservable();
}
