package oracle.dbtools.raptor.metrics.dataobject;

import javafx.beans.binding.BooleanBinding;
import javafx.beans.binding.NumberExpression;

/**
 *
 * <P>
 * GreaterThanOrEqualTo does a greater than or equal to on the supplied NumberDataObject
 * and literal to produce a BooleanDataObject suitable for driving a component.
 */
@SuppressWarnings("exports")
public class GreaterThanOrEqualTo extends RelationalNumberOperatorDataObject {
	{init();}
	
	@Override
	protected BooleanBinding createBinding(NumberExpression item, double literal) {
		// The literal is captured once as a double, so later changes to the literal property do
		// not affect this binding.
		return item.greaterThanOrEqualTo(literal);
	}
}
