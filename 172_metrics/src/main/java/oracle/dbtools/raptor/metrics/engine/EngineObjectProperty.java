package oracle.dbtools.raptor.metrics.engine;

import java.net.URI;

import javafx.beans.property.ObjectProperty;
import javafx.beans.value.ObservableObjectValue;

import oracle.dbtools.raptor.metrics.listener.ChangeType;
import oracle.dbtools.raptor.metrics.listener.PropertyValue;

/**
 * Provides a property whose value is an object.
 *
 * <p>Each engine object may have any number of properties. The properties are used to persist values, and thereby
 * parameterize object behavior, across metrics engine runs.</p>
 *
 * @param <T> The class of the wrapped value.
 */
public abstract class EngineObjectProperty<T> {
    /**
     * Pairs the observable value with whether it was set explicitly; an overridden value no longer
     * follows its default.
     */
    class ValueHolder {
        final ObjectProperty<T> property;
        boolean overridden;

        ValueHolder(ObjectProperty<T> property, boolean overridden) {
            this.property = property;
            this.overridden = overridden;
        }
    }

    /**
     * Null until first access; created lazily by getValueHolder.
     */
    private EngineObjectProperty<T>.ValueHolder valueHolder;

    EngineObjectProperty() {
    }

    /**
     * Returns the property meta object.
     *
     * @return property meta object
     */
    public abstract MetaProperty<T> getMeta();

    /**
     * Gets the value of this property.
     *
     * @return current value
     */
    public T get() {
        return getValueHolder().property.get();
    }

    /**
     * Returns an observable representation this property.
     *
     * <p>It is only acceptable for a listener to monitor the value of the observable;
     * the value must not be changed.</p>
     *
     * @return observable
     */
    public ObservableObjectValue<T> getObservable() {
        return getValueHolder().property;
    }

    /**
     * Returns {@code true} if the property has a value that has been set explicitly,
     * or {@code false} if the value is derived from another object.
     *
     * @return {@code true} for explicitly set value; {@code false} for derived value
     */
    public boolean isOverridden() {
        return getValueHolder().overridden;
    }

    // -----------------------------------------------------------------------
    // package access
    // -----------------------------------------------------------------------
    void set(T value, boolean persistent) {
        MetaProperty<T> metaProperty = getMeta();
        // An invalid value throws here, before anything is stored, announced or changed.
        metaProperty.validate(value); // validate first, then persist

        // The store is updated before the observable, so listeners that react to the new value see
        // the persisted state.
        getContext().getPropertyStore().set(getId(), metaProperty.getName(), value, persistent);

        // Objects without an engine object still get their value updated but produce no change
        // activity.
        if (getEngineObject() != null) {
            getContext().getActivityListenerService().addEngineObjectChange(getEngineObject(), ChangeType.UPDATE);
        }

        EngineObjectProperty<T>.ValueHolder valueHolder = getValueHolder();
        valueHolder.property.set(value);
        // From now on changes to the default no longer reach this property.
        valueHolder.overridden = true;
    }

    void unset(boolean persistent) {
        EngineObjectProperty<T>.ValueHolder valueHolder = getValueHolder();
        // Without an override there is nothing to remove, so no store access and no change event
        // happen.
        if (valueHolder.overridden) {
            getContext().getPropertyStore().remove(getId(), getMeta().getName(), persistent);

            if (getEngineObject() != null) {
                getContext().getActivityListenerService().addEngineObjectChange(getEngineObject(), ChangeType.UPDATE);
            }

            // Reverts to the current default, which for an instance property is the type
            // property's value.
            valueHolder.property.set(getDefaultValue());
            valueHolder.overridden = false;
        }
    }

    PropertyValue<T> createPropertyValue() {
        return new PropertyValue<>(getMeta(), get(), isOverridden());
    }

    // -----------------------------------------------------------------------
    // inherited functionality
    // -----------------------------------------------------------------------
    abstract Context getContext();

    abstract AbstractEngineObject getEngineObject();

    abstract URI getId();

    abstract T getDefaultValue();

    abstract EngineObjectProperty<T>.ValueHolder createInitialValue();

    // -----------------------------------------------------------------------
    // initial property value
    //
    // NOTE: The initial value of a property is created lazily and is not thread-safe.
    // -----------------------------------------------------------------------
    private EngineObjectProperty<T>.ValueHolder getValueHolder() {
        if (valueHolder == null) {
            valueHolder = createInitialValue();
        }
        return valueHolder;
    }
}
