/*
 * Narrows NumberDataObject so that getObservable returns an observable long.
 */
package oracle.dbtools.raptor.metrics.dataobject;

import javafx.beans.value.ObservableLongValue;

public interface IntegerDataObject extends NumberDataObject {
	
	@Override
	ObservableLongValue getObservable();
}
