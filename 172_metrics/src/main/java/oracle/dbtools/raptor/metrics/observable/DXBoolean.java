package oracle.dbtools.raptor.metrics.observable;

import javafx.beans.binding.BooleanExpression;

/**
 * A reference to a boolean item.
 */
public interface DXBoolean extends DXObservable {

   /** Returns a reference to the item.
    * The reference may be registered with {@link javafx.beans.value.ChangeListener}.
    * Calling the getter of the reference is thread-safe.
    * Its change listeners are invoked in the JavaFX application thread.
    * @see #registerListener
    * @see #getAvailable
    */
   @Override
   public BooleanExpression getObservable();

} // DXBoolean
