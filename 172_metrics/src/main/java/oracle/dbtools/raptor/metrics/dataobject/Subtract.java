package oracle.dbtools.raptor.metrics.dataobject;

import javafx.beans.binding.NumberExpression;

import oracle.dbtools.raptor.metrics.panel.NumberDataObject;

/**
 *
 * <P>
 * Subtract does left - right arithmetic on two NumberDataObject items and produces a NumberDataObject
 * suitable for driving a component.
 */
@SuppressWarnings("exports")
public class Subtract extends BinaryArithmeticDataObject implements NumberDataObject {
	// Cached binding, created once on first use.
	private NumberExpression observable;
	
	{init();}
	
	@Override
	public NumberExpression valueProperty() {
		if (observable==null) {
			observable = createBinding();
		}
		return observable;
	}
	
    @Override
    protected Number calculateValue(double left, double right) {
    	// Plain double subtraction; overflow yields infinity instead of an exception.
    	return left - right;
    }
    
    @Override
    protected Number calculateValue(long left, long right) {
    	try {
    		// Long subtraction never throws, so overflow wraps around and the NaN branch is never
    		// taken.
    		return left - right;
    		
    	}
    	catch (ArithmeticException e) {
    		return Double.NaN;
    	}
    }
}
