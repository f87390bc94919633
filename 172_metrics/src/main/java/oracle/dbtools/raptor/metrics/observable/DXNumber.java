package oracle.dbtools.raptor.metrics.observable;

import javafx.beans.binding.NumberExpression;

/** A reference to an {@code Integer} item or {@code Real} item. */
public interface DXNumber extends DXObservable {

   /** Returns a JavaFX number expression.
    * The reference may be registered with {@link javafx.beans.value.ChangeListener}.
    * Calling the getter of the reference is thread-safe.
    * Its change listeners are invoked in the JavaFX application thread.
    * @see #registerListener
    * @see #getAvailable
    */
   @Override
   public NumberExpression getObservable();

} // DXNumber
