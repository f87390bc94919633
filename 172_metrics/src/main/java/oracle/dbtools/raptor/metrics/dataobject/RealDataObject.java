/*
 * Narrows NumberDataObject so that getObservable returns an observable double.
 */
package oracle.dbtools.raptor.metrics.dataobject;

import javafx.beans.value.ObservableDoubleValue;

public interface RealDataObject extends NumberDataObject {

	@Override
	ObservableDoubleValue getObservable();
}
