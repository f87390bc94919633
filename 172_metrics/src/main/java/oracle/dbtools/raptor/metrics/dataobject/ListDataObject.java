/*
 * Structured data object whose observable is a list value of DXRow rows.
 */
package oracle.dbtools.raptor.metrics.dataobject;

import javafx.beans.value.ObservableListValue;

import oracle.dbtools.raptor.metrics.observable.DXRow;

public interface ListDataObject extends StructuredDataObject {
	
	@Override
	ObservableListValue<DXRow> getObservable();

}
