package oracle.dbtools.raptor.metrics.observable;

import java.time.LocalDateTime;

import javafx.beans.binding.ObjectExpression;

/**
 * A reference to a date time item; the value is null until one is delivered.
 */
public interface DXDateTime extends DXObservable {

   /** Returns a reference to the item.
    * The reference may be registered with {@link javafx.beans.value.ChangeListener}.
    * Calling the getter of the reference is thread-safe.
    * Its change listeners are invoked in the JavaFX application thread.
    * @see #registerListener
    * @see #getAvailable
    */
   @Override
   ObjectExpression<LocalDateTime> getObservable();

} // DXDateTime
