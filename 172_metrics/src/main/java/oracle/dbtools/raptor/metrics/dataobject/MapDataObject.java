/*
 * Structured data object whose observable is a map value from DXKey keys to DXRow rows.
 */
package oracle.dbtools.raptor.metrics.dataobject;

import javafx.beans.value.ObservableMapValue;

import oracle.dbtools.raptor.metrics.observable.DXKey;
import oracle.dbtools.raptor.metrics.observable.DXRow;

public interface MapDataObject extends StructuredDataObject {

	@Override
	ObservableMapValue<DXKey, DXRow> getObservable();

}
