package oracle.dbtools.raptor.metrics.observable;

import javafx.beans.binding.LongExpression;

/** A reference to a long integer item. */
public interface DXInteger extends DXNumber {

   /** Returns a reference to the item.
    * The reference may be registered with {@link javafx.beans.value.ChangeListener}.
    * Calling the getter of the reference is thread-safe.
    * Its change listeners are invoked in the JavaFX application thread.
    * @see #registerListener
    * @see #getAvailable
    */
   @Override
   LongExpression getObservable();

} // DXInteger
