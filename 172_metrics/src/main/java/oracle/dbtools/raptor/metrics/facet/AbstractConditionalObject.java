/*
 * Drives a boolean indicator onto a JavaFX node. A subclass's Listener, on open, finds the Node
 * linked to this decorator, subscribes to the indicator's value and passes every change to
 * onIndicatorUpdated; on close it removes that subscription. The indicator property must be set
 * before the instance opens, because onOpen and onClose read it directly.
 */
package oracle.dbtools.raptor.metrics.facet;

import javafx.beans.DefaultProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.value.ChangeListener;
import javafx.scene.Node;

import oracle.dbtools.raptor.metrics.panel.BooleanDataObject;
import oracle.dbtools.raptor.metrics.panel.Context;
import oracle.dbtools.raptor.metrics.panel.Facet;
import oracle.dbtools.raptor.metrics.panel.InstanceListener;

@DefaultProperty(value = "indicator")
public abstract class AbstractConditionalObject implements Decorator {
    /**
     * Held so that onClose can remove the same listener instance that onOpen added.
     */
    private ChangeListener<Boolean> listener;

    protected abstract class Listener implements InstanceListener {
        @Override
        public void onOpen(Context context) {
            Node target = context.getLinkedTarget(Node.class, AbstractConditionalObject.this);
            listener = (observable, ov, nv) -> {
                onIndicatorUpdated(target, nv);
            };
            getIndicator().valueProperty().addListener(listener);
            // Applies the current value once, because the change listener only fires on later
            // changes.
            onIndicatorUpdated(target, getIndicator().valueProperty().get());
        }

        @Override
        public void onClose(Context context) {
            if (listener != null) {
                getIndicator().valueProperty().removeListener(listener);
            }
        }
    }

    private final ObjectProperty<BooleanDataObject> indicatorProperty = new SimpleObjectProperty<>(this, "indicator");

    public BooleanDataObject getIndicator() {
        return indicatorProperty.get();
    }

    public void setIndicator(BooleanDataObject item) {
        indicatorProperty.set(item);
    }

    public ObjectProperty<BooleanDataObject> indicatorProperty() {
        return indicatorProperty;
    }

    @Override
    public Class<?> getBindToClass() {
        return Node.class;
    }

    @Override
    public Class<? extends Facet> getBindAsClass() {
        return AbstractConditionalObject.class;
    }

    protected abstract void onIndicatorUpdated(Node node, boolean nv);
}
