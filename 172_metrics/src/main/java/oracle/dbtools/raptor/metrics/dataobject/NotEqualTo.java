package oracle.dbtools.raptor.metrics.dataobject;

import javafx.beans.binding.BooleanBinding;
import javafx.beans.binding.NumberExpression;

/**
 *
 * <P>
 * NotEqualTo does a not equal to on the supplied NumberDataObject
 * and literal to produce a BooleanDataObject suitable for driving a component.
 */
@SuppressWarnings("exports")
public class NotEqualTo extends EqualityOperatorDataObject {
	{init();}
	
	@Override
	protected BooleanBinding createBinding(NumberExpression item, double literal) {
		// Two values closer than the epsilon count as equal, so this is false for them.
		return item.isNotEqualTo(literal, getEpsilon());
	}
}
