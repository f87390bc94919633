package oracle.dbtools.raptor.metrics.engine;

import java.util.logging.Level;

import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.value.ChangeListener;

import oracle.dbtools.raptor.metrics.listener.ChangeType;
import oracle.dbtools.raptor.metrics.listener.PropertyValue;

/**
 * Provides a property whose value inherits from its type object.
 *
 * <p>An instance property provides a specialization of basic property behavior.
 * Unless a valid persisted value exists, the value of an instance property is taken from the
 * corresponding type property.</p>
 *
 * @param <T> The class of the wrapped value.
 */
public abstract class InstanceProperty<T> extends EngineObjectProperty<T> {
    private final TypeProperty<T> typeProperty;

    /**
     * Null until initialization attaches this property to the type property; release uses it to
     * detach.
     */
    private ChangeListener<T> changeListener;

    protected InstanceProperty(TypeProperty<T> typeProperty) {
        this.typeProperty = typeProperty;
    }

    /**
     * Returns the property meta object.
     *
     * @return property meta object
     */
    @Override
    public MetaProperty<T> getMeta() {
        return typeProperty.getMeta();
    }

    // -----------------------------------------------------------------------
    // inherited functionality
    // -----------------------------------------------------------------------
    @Override
    PropertyValue<T> createPropertyValue() {
        return new PropertyValue<T>(getMeta(), get(), isOverridden());
    }

    @Override
    T getDefaultValue() {
        // The default is the type property's current value, not a fixed meta default.
        return typeProperty.get();
    }

    abstract boolean isAttachedToInstance();

    @Override
    EngineObjectProperty<T>.ValueHolder createInitialValue() {
        MetaProperty metaProperty = typeProperty.getMeta();

        boolean overridden = false;
        // Null as the fallback means nothing is persisted, so the value inherits from the type
        // property.
        Object initialVal = getContext().getPropertyStore().get(metaProperty.getType(), getId(), metaProperty.getName(),
                null);

        if (initialVal != null) {
            try {
                metaProperty.validate(initialVal);
                overridden = true;
            } catch (IllegalArgumentException e) {
                getContext().getLogger().log(Level.WARNING, "persisted property value cannot be validated");
            }
        }

        EngineObjectProperty<T>.ValueHolder valueHolder;
        if (overridden) {
            valueHolder = new ValueHolder(new SimpleObjectProperty<T>((T)initialVal), true);
        } else {
            valueHolder = new ValueHolder(new SimpleObjectProperty<T>(typeProperty.get()), false);
        }

        // Only properties attached to an instance listen to the type property; others keep the
        // value they had when first read.
        if (isAttachedToInstance()) {
            // follow the type property's value while this property is not overridden
            changeListener = (observable, oldValue, newValue) -> {
                if (!valueHolder.overridden) {
                    valueHolder.property.set(newValue);
                    if (getEngineObject() != null) {
                        getContext().getActivityListenerService().addEngineObjectChange(getEngineObject(),
                                ChangeType.UPDATE);
                    }
                }
            };

            typeProperty.getObservable().addListener(changeListener);
        }

        return valueHolder;
    }

    /**
     * Must be called before the instance is dropped, or the type property's listener keeps this
     * property reachable.
     */
    void release() {
        // release the change listener
        if (changeListener != null) {
            typeProperty.getObservable().removeListener(changeListener);
        }
    }
}
