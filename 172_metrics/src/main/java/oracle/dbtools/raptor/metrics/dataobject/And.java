/*
 * Logical AND of its boolean items, chained with Bindings.and in list order.
 */
package oracle.dbtools.raptor.metrics.dataobject;

import javafx.beans.binding.Bindings;
import javafx.beans.binding.BooleanExpression;
import javafx.collections.ObservableList;

import oracle.dbtools.raptor.metrics.panel.BooleanDataObject;

public class And extends BooleanCollectionExpressionDataObject {
    public And() {
        this.init();
    }
    
    @Override
    protected BooleanExpression createObservable(ObservableList<BooleanDataObject> items) {
        // With no items the result stays null; with a single item that item's own value property
        // is returned as is.
        BooleanExpression result = null;
        
        for (BooleanDataObject item : items) {
            if (result == null) {
                result = item.valueProperty();
            }
            else {
                result = Bindings.and(result, item.valueProperty());
            }
        }
        
        return result;
    }
}
