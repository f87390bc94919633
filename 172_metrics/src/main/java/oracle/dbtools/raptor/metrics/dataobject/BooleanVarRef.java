/*
 * Boolean data object whose observable is the referenced BooleanVar's own value property, so
 * observers see each change to the variable directly.
 */
package oracle.dbtools.raptor.metrics.dataobject;

import javafx.beans.value.ObservableBooleanValue;

public class BooleanVarRef extends VarRefDataObject<BooleanVar> implements BooleanDataObject {
	
	@Override
	public ObservableBooleanValue getObservable() {
		return getVar().valueProperty();
	}
}
