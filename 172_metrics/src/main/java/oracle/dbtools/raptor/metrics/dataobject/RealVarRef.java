/*
 * Real data object whose observable is the referenced RealVar's own double property, so changes
 * reach observers directly.
 */
package oracle.dbtools.raptor.metrics.dataobject;

import javafx.beans.value.ObservableDoubleValue;

public class RealVarRef extends VarRefDataObject<RealVar>  implements RealDataObject {
	
	@Override
	public ObservableDoubleValue getObservable() {
		return getVar().valueProperty();
	}
}
