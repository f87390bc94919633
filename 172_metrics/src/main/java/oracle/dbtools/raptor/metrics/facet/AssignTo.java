/*
 * When opened, stores the object this decorator is linked to into the configured VarObject. It can
 * link to any object type.
 */
package oracle.dbtools.raptor.metrics.facet;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;

import oracle.dbtools.raptor.metrics.dataobject.VarObject;
import oracle.dbtools.raptor.metrics.panel.Context;
import oracle.dbtools.raptor.metrics.panel.Facet;
import oracle.dbtools.raptor.metrics.panel.InstanceListener;

public class AssignTo<T> implements Decorator {

    // properties

    private final ObjectProperty<VarObject<T>> varProperty =
            new SimpleObjectProperty<>(this, "var");
    public VarObject<T> getVar() {
        return varProperty.get();
    }
    public void setVar(VarObject<T> var) {
        varProperty.set(var);
    }
    public ObjectProperty<VarObject<T>> varProperty() {
        return varProperty;
    }

    @Override public Class<?> getBindToClass() {
        return Object.class;
    }

    @Override public Class<? extends Facet> getBindAsClass() {
        return AssignTo.class;
    }

    protected class Listener implements InstanceListener {
        @Override public void onOpen(Context context) {
            VarObject<T> var = getVar();
            // With no var set, opening does nothing. The cast to T is unchecked, so the target's
            // type is not verified when it is stored.
            if (var != null) {
                var.setValue((T)context.getLinkedTarget(Object.class, AssignTo.this));
            }
        }
    }

    public AssignTo() {
        init(new Listener());
    }

}
