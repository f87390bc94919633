/*
 * Base for variable data objects that are always connected and available, whatever their value.
 */
package oracle.dbtools.raptor.metrics.dataobject;

import javafx.beans.binding.BooleanExpression;
import javafx.beans.property.SimpleBooleanProperty;

import oracle.dbtools.raptor.metrics.panel.VarDataObject;

public abstract class AbstractVarDataObject<T> implements VarDataObject<T> {
    @Override
    public boolean isConnected(){
        return true;
    }
    
    /**
     * One static constant true property is shared by every instance and serves as both the
     * connected and the available expression.
     */
    private static final BooleanExpression trueProperty = new SimpleBooleanProperty(true);
    
    @Override
    public BooleanExpression connectedProperty(){
        return trueProperty;
    }
    
    @Override
    public boolean isAvailable(){
        return true;
    }
    
    @Override
    public BooleanExpression availableProperty(){
        return trueProperty;
    }
}
