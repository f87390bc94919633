package oracle.dbtools.raptor.metrics.dataobject;

import javafx.beans.binding.Bindings;
import javafx.beans.binding.BooleanExpression;
import javafx.collections.ObservableList;

import oracle.dbtools.raptor.metrics.panel.BooleanDataObject;

/**
 *
 * <P>
 * Or ORs together a set of BooleanDataObject items to produce a BooleanDataObject
 * suitable for driving a component.
 */
@SuppressWarnings("exports")
public class Or extends BooleanCollectionExpressionDataObject {
	{init();}
	
	@Override
	protected BooleanExpression createObservable(ObservableList<BooleanDataObject> items) {
		// With no items this stays null and the caller receives null instead of a binding.
		BooleanExpression result = null;
		for (BooleanDataObject item : items) {
			if (result==null) {
				result = item.valueProperty();
			}
			else {
				// Each step nests the previous result, so n items build a chain of n-1 OR bindings
				// evaluated left to right.
				result = Bindings.or(result, item.valueProperty());				
			}
		}
		return result;
		
	}
}
