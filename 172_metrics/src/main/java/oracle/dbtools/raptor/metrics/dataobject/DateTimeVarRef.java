/*
 * Date-time data object whose observable is the referenced DateTimeVar's own value property, so
 * changes to the variable reach observers directly.
 */
package oracle.dbtools.raptor.metrics.dataobject;

import java.time.LocalDateTime;

import javafx.beans.value.ObservableValue;

public class DateTimeVarRef extends VarRefDataObject<DateTimeVar> implements DateTimeDataObject {
	
	@Override
	public ObservableValue<LocalDateTime> getObservable() {
		return getVar().valueProperty();
	}
}
