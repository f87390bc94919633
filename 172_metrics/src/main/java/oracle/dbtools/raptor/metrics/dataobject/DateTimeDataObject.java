/*
 * Narrows DataObject so that getObservable returns an observable LocalDateTime.
 */
package oracle.dbtools.raptor.metrics.dataobject;

import java.time.LocalDateTime;

import javafx.beans.value.ObservableValue;

public interface DateTimeDataObject extends AtomicDataObject {
	
	@Override
	ObservableValue<LocalDateTime> getObservable();
}
