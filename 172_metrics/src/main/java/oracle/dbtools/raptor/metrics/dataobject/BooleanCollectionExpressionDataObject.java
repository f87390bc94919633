/*
 * Base for boolean data objects computed from a list of boolean items. The connected and available
 * expressions are the AND of every item's, and each is built lazily on first request. The value
 * expression comes from the subclass's createObservable over the same list and is also built once.
 */
package oracle.dbtools.raptor.metrics.dataobject;

import javafx.beans.DefaultProperty;
import javafx.beans.binding.Bindings;
import javafx.beans.binding.BooleanExpression;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;

import oracle.dbtools.raptor.metrics.panel.BooleanDataObject;

/**
 * Unnamed nested FXML children go into items.
 */
@DefaultProperty("items")
public abstract class BooleanCollectionExpressionDataObject
    extends AbstractCalcDataObject<Boolean> implements BooleanDataObject {
    
    private final ObservableList<BooleanDataObject> items = FXCollections.observableArrayList();
    
    public ObservableList<BooleanDataObject> getItems() {
        return this.items;
    }
    
    private BooleanExpression connected;
    
    @Override
    public BooleanExpression connectedProperty() {
        // Items are chained with Bindings.and in list order. With no items the field stays null,
        // so null is returned and the loop runs again on the next call.
        if (this.connected == null) {
            for (BooleanDataObject item: this.items) {
                if (connected == null) {
                    connected = item.connectedProperty();
                } 
                else {
                    connected = Bindings.and(
                        this.connected, item.connectedProperty());
                }
            }
        }
        return this.connected;
    }
    
    private BooleanExpression available;
    
    @Override
    public BooleanExpression availableProperty() {
        if (this.available == null) {
            for (BooleanDataObject item: this.items) {
                if (this.available == null) {
                    this.available = item.availableProperty();
                } 
                else {
                    this.available = Bindings.and(
                        this.available, item.availableProperty());
                }
            }
        }
        return this.available;
    }
    
    private BooleanExpression observable;
    
    /**
     * Builds the value expression from the items.
     */
    protected abstract BooleanExpression createObservable(ObservableList<BooleanDataObject> items);
    
    /**
     * Created once from the items present at the first call; items added afterwards do not enter
     * the expression.
     */
    public BooleanExpression valueProperty() {
        if (this.observable == null) {
            this.observable= this.createObservable(this.items);
        }
        return this.observable;
    }
}
