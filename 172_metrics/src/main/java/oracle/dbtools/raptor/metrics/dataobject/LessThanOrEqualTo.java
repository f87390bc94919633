package oracle.dbtools.raptor.metrics.dataobject;

import javafx.beans.binding.BooleanBinding;
import javafx.beans.binding.NumberExpression;

/**
 *
 * <P>
 * LessThanOrEqualTo does a less than or equal to on the supplied NumberDataObject
 * and literal to produce a BooleanDataObject suitable for driving a component.
 */
@SuppressWarnings("exports")
public class LessThanOrEqualTo extends RelationalNumberOperatorDataObject {
	{init();}
	
	@Override
	protected BooleanBinding createBinding(NumberExpression item, double literal) {
		// Compares against the literal as it stood when the binding was first built; later literal
		// changes are ignored.
		return item.lessThanOrEqualTo(literal);
	}
}
