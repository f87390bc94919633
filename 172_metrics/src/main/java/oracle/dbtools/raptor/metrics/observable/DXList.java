package oracle.dbtools.raptor.metrics.observable;

import javafx.beans.binding.ListExpression;

/**
 * A reference to a table item whose rows are kept in order as a list.
 */
public interface DXList extends DXStructured {

   /** Returns a reference to the item.
    * The reference may be registered with {@link javafx.beans.value.ChangeListener}.
    * Calling the getter of the reference is thread-safe.
    * Its change listeners are invoked in the JavaFX application thread.
    * @see #registerListener
    * @see #getAvailable
    */
   @Override
   public ListExpression<DXRow> getObservable();

} // DXList
