/*
 * Wraps a reference to an AnyVar held in an observable property. Connected and available both
 * report one constant true property, and initialization and listener registration do nothing.
 */
package oracle.dbtools.raptor.metrics.dataobject;

import javafx.beans.binding.BooleanExpression;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleObjectProperty;

import oracle.dbtools.raptor.metrics.engine.DXListenerList;

public abstract class VarRefDataObject<V extends AnyVar> extends AbstractDataObject
{
    public V getVar()
    {
        return varProperty.get();
    }

    public void setVar(V var)
    {
        varProperty.set(var);
    }
    
    public ObjectProperty<V> varProperty()
    {
        return varProperty;
    }

    @Override
    public void initialize()
    {
    }

    @Override
    public BooleanExpression getConnected()
    {
        return trueProperty;
    }

    @Override
    public BooleanExpression getAvailable()
    {
        return trueProperty;
    }

    @Override
    public void registerListener(String sessionId, DXListenerList list)
    {
    }

    @Override
    public void unregisterListener(DXListenerList list)
    {
    }

    /**
     * Created with this object as bean and the name "var", so change events on it identify their
     * owner.
     */
    private final ObjectProperty<V> varProperty = new SimpleObjectProperty<>(this, "var");
    
    /**
     * Never changed after construction; both status accessors return this same instance.
     */
    private final BooleanProperty trueProperty = new SimpleBooleanProperty(true);
}
