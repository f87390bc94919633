/*
 * Sums the current values of its items, either as doubles or as longs; the parent class chooses
 * which hook to call.
 */
package oracle.dbtools.raptor.metrics.dataobject;

import java.util.List;

import javafx.beans.binding.NumberExpression;

import oracle.dbtools.raptor.metrics.panel.NumberDataObject;

public class Add extends CollectionArithmeticDataObject implements NumberDataObject {
    
    private NumberExpression observable;
    
    @Override
    public NumberExpression valueProperty() {
        // Built once through createBinding on first request, then reused for every later call.
        if (this.observable == null) {
            this.observable = this.createBinding();
        }
        return this.observable;
    }

    public Add() {
        this.init();
    }
    
    @Override
    protected Number calculateAsDoubles(List<NumberDataObject> items) {
        double result = 0;
        
        for (NumberDataObject item : items) {
            // Each item's value must be non-null; e.g. items 2 and 3.5 sum to 5.5.
            result += item.valueProperty().getValue().doubleValue();
        }
        
        return result;
    }
    
    @Override
    protected Number calculateAsLongs(List<NumberDataObject> items) {
        long result = 0;
        
        for (NumberDataObject item : items) {
            // Each item is truncated by longValue before adding, so 2.9 counts as 2, and the sum
            // wraps on long overflow.
            result += item.valueProperty().getValue().longValue();
        }
        
        return result;
    }
    
}
