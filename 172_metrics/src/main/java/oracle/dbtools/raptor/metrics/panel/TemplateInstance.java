package oracle.dbtools.raptor.metrics.panel;

import javafx.beans.binding.BooleanExpression;

/**
 * Represents an instance of a specific template. Binds to the state of this instance, in particular its availability
 * and connection state.
 *
 * @param <T> the type of the root object
 */
public interface TemplateInstance<T> {

    // TODO: InitContext and MutableContext have getRootObject and related methods
    
    Context getContext();

    /**
     * PanelTemplate expects this root to be a Parent and watches its scene.
     */
    T getRootObject();

    boolean isConnected();

    /**
     * Observable form of isConnected, for binding.
     */
    BooleanExpression connectedProperty();

    boolean isAvailable();

    /**
     * Observable form of isAvailable, for binding.
     */
    BooleanExpression availableProperty();

}
