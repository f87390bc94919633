package oracle.dbtools.raptor.metrics.panel;

import java.util.Collections;
import java.util.List;

import javafx.beans.DefaultProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.scene.Node;

import oracle.dbtools.raptor.metrics.dataobject.BooleanDataObject;
import oracle.dbtools.raptor.metrics.dataobject.DataObject;

/**
 * <p>
 * A declarative component that applies conditional behavior to a decorated {@link Node}. Concrete subclasses
 * define exactly what effect is to be applied when the indicator property changes state.
 * </p><p>
 * Place the "indicator" tag inside the component's declaration.
 * </p>
 */
@DefaultProperty(value="indicator")
public abstract class AbstractConditionalObject extends AbstractDecoratorObject
{
    /**
     * Holds the BooleanDataObject whose observable drives onIndicatorUpdated; it must be set
     * before onInit runs, because onInit dereferences it directly.
     */
    private       final ObjectProperty<BooleanDataObject> indicatorProperty;
    /**
     * Set only by onInit; onClose uses a non-null value to tell that the listener was installed
     * and must be detached.
     */
    private ChangeListener<Boolean> listener;

   /**
    * <p>
    * Default implementation.
    * </p>
    */
    protected AbstractConditionalObject() {
        indicatorProperty = new SimpleObjectProperty<>(this, "indicator");
    }

   /**
    * <p>
    * Return the current value of the {@link #indicatorProperty}.
    * </p>
    * @return the current value
    */
    public BooleanDataObject getIndicator() {
        return indicatorProperty.get();
    }

   /**
    * <p>
    * Assign a new value to the {@link #indicatorProperty}.
    * </p>
    * @param indicator the new value
    */
    public void setIndicator(BooleanDataObject indicator) {
        indicatorProperty.set(indicator);
    }

   /**
    * <p>
    * Return the {@link #indicatorProperty} object.
    * </p>
    * @return the property object
    */
    public ObjectProperty<BooleanDataObject> indicatorProperty() {
        return indicatorProperty;
    }

   /**
    * <p>
    * Invoked on initialization and whenever the indicator property changes state.
    * </p>
    * @param decorated the decorated {@link Node}
    * @param active    if {@code true}, the indicator property is active
    */
    @SuppressWarnings("unused")
    protected abstract void onIndicatorUpdated(final Node decorated, final boolean active);

   //Internal...
    @Override
    protected Class<? extends AbstractContextObject> getBindAsClass() {
        return AbstractConditionalObject.class;
    }

    @Override
    @SuppressWarnings("unused")
    protected List<DataObject> getDataObjects(final Context context) {
        // The indicator is the only data object of this component, so it is what the context sees
        // as this component's data dependency.
        return Collections.singletonList(getIndicator());
    }

    @Override
    protected void onInit(final Context context) {
        final Node decorated;

        decorated = context.getContainer(Node.class);
        // Captures the decorated node once, so later changes are always applied to the node found
        // at initialization.
        listener = (final ObservableValue<? extends Boolean> observable, final Boolean oldValue, final Boolean newValue) -> {
            onIndicatorUpdated(decorated, newValue);
            };

        (getIndicator()).getObservable().addListener(listener);
        // Applies the current state right away, because the listener fires only on later changes;
        // without this call the node would keep its default look until the first change.
        onIndicatorUpdated(decorated, (getIndicator()).getObservable().get());
        }

    /**
     * The listener field is not cleared here, so the same indicator must still be set when the
     * component is closed.
     */
    @Override
    protected void onClose(final Context context) {

    //Detach the listener if installed...
        if (listener != null)
            (getIndicator()).getObservable().removeListener(listener);
    }
}
