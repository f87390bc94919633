package oracle.dbtools.raptor.metrics.observable;

import javafx.beans.binding.BooleanExpression;

/** A reference to a table item. */
public interface DXStructured extends DXObservable {

   /** Returns true while updating the content of this structured data entity.
    * The reference may be registered with {@link javafx.beans.value.ChangeListener}.
    * Calling the getter of the reference is thread-safe.
    * Its change listeners are invoked in the JavaFX application thread.
    * @see #registerListener
    * @see #getConnected
    * @see #getAvailable
    */
   public BooleanExpression getUpdating();

} // DXStructured
