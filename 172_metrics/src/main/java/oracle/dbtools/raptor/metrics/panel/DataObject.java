package oracle.dbtools.raptor.metrics.panel;

import javafx.beans.binding.BooleanExpression;
import javafx.beans.value.ObservableValue;

/**
 * An optionally-connected observable data object.
 *
 */
public interface DataObject<T> extends TemplateObject {

    /**
     * Returns the value property; never null
     *
     * @return the value property; never null
     */
    ObservableValue<T> valueProperty();

    /**
     * Returns true if this item is currently connected to a data exchange item, or false if not.
     *
     * @return true if this item is currently connected to a data exchange item; false otherwise
     */
    boolean isConnected();

    /**
     * Returns a boolean expression indicating whether this item is currently connected to a data exchange item. This
     * is intended for binding.
     *
     * @return an expression indicating whether this item is currently connected to a data exchange item; never null
     */
    BooleanExpression connectedProperty();

    /**
     * Returns true if this item is currently available, or false if not.
     *
     * @return true if this item is currently available; false otherwise
     */
    boolean isAvailable();

    /**
     * Returns a boolean expression indicating whether this item is currently available.
     *
     * @return an expression indicating whether this item is currently available
     */
    BooleanExpression availableProperty();

}
