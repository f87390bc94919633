package oracle.dbtools.raptor.metrics.dataobject;

import javafx.beans.binding.BooleanBinding;
import javafx.beans.binding.NumberExpression;

/**
 *
 * <P>
 * LessThan does less than on the supplied NumberDataObject
 * and literal to produce a BooleanDataObject suitable for driving a component.
 */
@SuppressWarnings("exports")
public class LessThan extends RelationalNumberOperatorDataObject {
	{init();}
	
	@Override
	protected BooleanBinding createBinding(NumberExpression item, double literal) {
		// True only while the item's value is strictly below the literal; equality yields false.
		return item.lessThan(literal);
	}
}
