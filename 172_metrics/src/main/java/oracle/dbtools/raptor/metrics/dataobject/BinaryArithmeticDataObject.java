/*
 * Base for arithmetic on a left and a right number object. calculateValue reads both current
 * values and dispatches to the long or the double overload that subclasses implement. Connection
 * and availability are the AND of both operands and are cached on first request. Both value
 * properties are reported as dependencies, so the inherited binding recomputes when either operand
 * changes.
 */
package oracle.dbtools.raptor.metrics.dataobject;

import java.util.ArrayList;
import java.util.List;

import javafx.beans.binding.Bindings;
import javafx.beans.binding.BooleanBinding;
import javafx.beans.binding.BooleanExpression;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.value.ObservableValue;

import oracle.dbtools.raptor.metrics.panel.NumberDataObject;

public abstract class BinaryArithmeticDataObject extends ArithmeticDataObject {
    // left property
    
    private final ObjectProperty<NumberDataObject> leftProperty =
        new SimpleObjectProperty<>(this, "left");
    
    public NumberDataObject getLeft() {
        return this.leftProperty.get();
    }
    
    public void setLeft(NumberDataObject object) {
        this.leftProperty.set(object);
    }
    
    public ObjectProperty<NumberDataObject> leftProperty() {
        return this.leftProperty;
    }
    
    // right property
    
    private final ObjectProperty<NumberDataObject> rightProperty =
        new SimpleObjectProperty<>(this, "right");
    
    public NumberDataObject getRight() {
        return this.rightProperty.get();
    }
    
    public void setRight(NumberDataObject object) {
        this.rightProperty.set(object);
    }
    
    public ObjectProperty<NumberDataObject> rightProperty() {
        return this.rightProperty;
    }
    
    // methods
    
    protected abstract Number calculateValue(long left, long right);
    protected abstract Number calculateValue(double left, double right);
    
    @Override
    protected Number calculateValue() {
        // Left and right must both be set, and their values must be non-null.
        Number left = this.getLeft().valueProperty().getValue();
        Number right = this.getRight().valueProperty().getValue();
        
        // Long arithmetic is used unless either value is a Double, e.g. 7 and 2 as Longs go to
        // calculateValue(long, long), while 7.5 and 2 go to the double overload.
        if (!(left instanceof Double) && !(right instanceof Double)) {
            return this.calculateValue(left.longValue(), right.longValue());
        }
        else {
            return this.calculateValue(left.doubleValue(), right.doubleValue());
        }
    }
    
    private BooleanBinding connected;
    
    @Override
    public BooleanExpression connectedProperty() {
        // Built from the left and right objects present at the first call; replacing an operand
        // later does not update this cached binding.
        if (this.connected == null) {
            this.connected = Bindings.and(this.getLeft().connectedProperty(), this.getRight().connectedProperty());
        }
        return this.connected;
    }
    
    private BooleanBinding available;
    
    @Override
    public BooleanExpression availableProperty() {
        if (this.available == null) {
            this.available = Bindings.and(this.getLeft().availableProperty(), this.getRight().availableProperty());
        }
        return this.available;
    }

    /**
     * Listing both operand value properties makes the binding recompute whenever either operand
     * changes.
     */
    @Override
    protected List<ObservableValue<?>> getDependencies() {
        List<ObservableValue<?>> result = new ArrayList<>();
        result.add(this.getLeft().valueProperty());
        result.add(this.getRight().valueProperty());
        return result;
    }
}
