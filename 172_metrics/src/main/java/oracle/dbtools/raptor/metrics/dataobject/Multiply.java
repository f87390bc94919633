package oracle.dbtools.raptor.metrics.dataobject;

import java.util.List;

import javafx.beans.binding.NumberExpression;

import oracle.dbtools.raptor.metrics.panel.NumberDataObject;

/**
 *
 * <P>
 * Multiply multiplies a set of NumberDataObject items and produces a NumberDataObject
 * suitable for driving a component.
 */
@SuppressWarnings("exports")
public class Multiply extends CollectionArithmeticDataObject implements NumberDataObject {
	// Cached binding, created once on first use.
	private NumberExpression observable;
	
	{init();}
	
	@Override
	public NumberExpression valueProperty() {
		// Built on first request and reused, so items added afterwards depend on createBinding
		// tracking them.
		if (observable==null) {
			observable = createBinding();
		}
		return observable;
	}
	
	@Override
	protected Number calculateAsDoubles(List<NumberDataObject> items) {
		// Starts at 1 so an empty list multiplies to 1 rather than 0.
		double result = 1d;
		for (NumberDataObject item : items) {
			result *= item.valueProperty().getValue().doubleValue();
		}
		return result;
	}
	
	@Override
	protected Number calculateAsLongs(List<NumberDataObject> items) {
		// Long products wrap silently on overflow, e.g. two values of 2^32 give 0.
		long result = 1L;
		for (NumberDataObject item : items) {
			result *= item.valueProperty().getValue().longValue();
		}
		return result;
	}

}
