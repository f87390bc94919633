/*
 * Change listener that, on each change, copies the observable, its old and new values and the
 * observable's owning bean into read-only properties. It then runs the action held by
 * AbstractHandler and sets all four properties back to null afterwards. The action reads these
 * properties while it runs. The action's result is ignored, because a change, unlike an event, has
 * nothing to consume.
 */
package oracle.dbtools.raptor.metrics.actionobject;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.ReadOnlyObjectProperty;
import javafx.beans.property.ReadOnlyProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;

public class ChangeHandler<T> extends AbstractChangeHandler<T> implements ChangeListener<T> {

    private final ObjectProperty<Object> sourceObjectProperty = new SimpleObjectProperty<>(this, "sourceObject");

    public Object getSourceObject() {
        return sourceObjectProperty.get();
    }

    public ReadOnlyObjectProperty<Object> sourceObjectProperty() {
        return sourceObjectProperty;
    }

    private final ObjectProperty<ObservableValue<? extends T>> observableProperty = new SimpleObjectProperty<>(this, "observable");

    public ObservableValue<? extends T> getObservable() {
        return observableProperty.get();
    }

    public ReadOnlyObjectProperty<ObservableValue<? extends T>> observableProperty() {
        return observableProperty;
    }

    private final ObjectProperty<T> oldValueProperty = new SimpleObjectProperty<>(this, "oldValue");

    public T getOldValue() {
        return oldValueProperty.get();
    }

    public ReadOnlyObjectProperty<T> oldValueProperty() {
        return oldValueProperty;
    }

    private final ObjectProperty<T> newValueProperty = new SimpleObjectProperty<>(this, "newValue");

    public T getNewValue() {
        return newValueProperty.get();
    }

    public ReadOnlyObjectProperty<T> newValueProperty() {
        return newValueProperty;
    }

    public ChangeHandler() {
        super();
    }

    @Override
    public void changed(ObservableValue<? extends T> value, T oldValue, T newValue) {
        Object bean = null;
        // Only properties report a bean. A property built as new SimpleObjectProperty<>(owner,
        // name) gives owner, while a plain ObservableValue such as a binding leaves the source
        // object null.
        if (value instanceof ReadOnlyProperty) {
            bean = ((ReadOnlyProperty) value).getBean();
        }
        sourceObjectProperty.set(bean);
        observableProperty.set(value);
        oldValueProperty.set(oldValue);
        newValueProperty.set(newValue);

        try {
            callAction();
        } finally {
            sourceObjectProperty.set(null);
            observableProperty.set(null);
            oldValueProperty.set(null);
            newValueProperty.set(null);
        }
    }

}
