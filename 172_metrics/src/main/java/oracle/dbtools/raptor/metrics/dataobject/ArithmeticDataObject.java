/*
 * Base for numeric data objects whose value is a binding over dependency observables.
 * createBinding picks a double or long binding from the dependency types. The binding recomputes
 * through calculateValueWithNaN, which swaps non-finite results for whenNaN.
 */
package oracle.dbtools.raptor.metrics.dataobject;

import java.util.List;

import javafx.beans.binding.Bindings;
import javafx.beans.binding.DoubleExpression;
import javafx.beans.binding.NumberBinding;
import javafx.beans.property.Property;
import javafx.beans.property.SimpleDoubleProperty;
import javafx.beans.value.ObservableValue;

import oracle.dbtools.raptor.metrics.panel.NumberDataObject;

public abstract class ArithmeticDataObject
    extends AbstractCalcDataObject<Number> implements NumberDataObject {
    
    /**
     * Starts at 0.0, as SimpleDoubleProperty defaults to zero, so a non-finite result becomes 0
     * unless another value is set.
     */
    private final Property<Number> whenNaNProperty =
        new SimpleDoubleProperty(this, "whenNaN");

    public Number getWhenNaN() {
        return this.whenNaNProperty.getValue();
    }
    
    public void setWhenNaN(Number value) {
        this.whenNaNProperty.setValue(value);
    }
    
    /**
     * Value used in place of non-finite results such as NaN or infinity.
     */
    public Property<Number> whenNaNProperty() {
        return this.whenNaNProperty;
    }
    
    protected abstract Number calculateValue();
    
    protected abstract List<ObservableValue<?>> getDependencies();
    
    protected NumberBinding createBinding() {
        List<ObservableValue<?>> dependencies = this.getDependencies();
        ObservableValue<?>[] valueObservables = new ObservableValue<?>[dependencies.size()];
        dependencies.toArray(valueObservables);
        
        // A single DoubleExpression among the dependencies makes the whole binding a double
        // binding; otherwise a long binding is used. For example, a Long input and a Double input
        // give a double result.
        for (ObservableValue<?> observable : dependencies) {
            if (observable instanceof DoubleExpression) {
                return Bindings.createDoubleBinding(() -> 
                        this.calculateValueWithNaN().doubleValue(), valueObservables);
            }
        }
        
        return Bindings.createLongBinding(() -> 
                this.calculateValueWithNaN().longValue(), valueObservables);
    }
    
    /**
     * Only NaN and infinite results are replaced; e.g. Infinity with whenNaN 0.0 becomes 0.0,
     * while 3.0 passes unchanged.
     */
    private Number calculateValueWithNaN() {
        Number result = this.calculateValue();
        if (!Double.isFinite(result.doubleValue())) {
            Number whenNaNValue = this.getWhenNaN();
            if (whenNaNValue != null) {
                result = whenNaNValue;
            }
        }
        return result;
    }
}
