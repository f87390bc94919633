/*
 * Integer data object whose observable is the referenced IntegerVar's own long property, so
 * changes reach observers directly.
 */
package oracle.dbtools.raptor.metrics.dataobject;

import javafx.beans.value.ObservableLongValue;

public class IntegerVarRef extends VarRefDataObject<IntegerVar> implements IntegerDataObject {
	
	@Override
	public ObservableLongValue getObservable() {
		return getVar().valueProperty();
	}
}
