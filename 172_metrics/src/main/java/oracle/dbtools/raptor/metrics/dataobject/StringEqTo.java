package oracle.dbtools.raptor.metrics.dataobject;

import javafx.beans.binding.Bindings;
import javafx.beans.binding.BooleanBinding;
import javafx.beans.value.ObservableStringValue;

/**
 *
 * <P>
 * StringEqTo does an equals on the supplied StringDataObject
 * and literal to produce a BooleanDataObject suitable for driving a component.
 */
@SuppressWarnings("exports")
public class StringEqTo extends RelationalStringOperatorDataObject {
	{init();}
	
	@Override
	protected BooleanBinding createBinding(ObservableStringValue item, String literal) {
		// Compares with equals, so a null item value matches only a null literal.
		return Bindings.equal(item, literal);
	}
}
