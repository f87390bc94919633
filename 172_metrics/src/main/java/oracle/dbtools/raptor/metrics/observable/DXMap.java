package oracle.dbtools.raptor.metrics.observable;

import javafx.beans.binding.MapExpression;

/**
 * A reference to a table item whose rows are kept in a map by row key.
 */
public interface DXMap extends DXStructured {

   /** Returns a reference to the item.
    * The reference may be registered with {@link javafx.beans.value.ChangeListener}.
    * Calling the getter of the reference is thread-safe.
    * Its change listeners are invoked in the JavaFX application thread.
    * @see #registerListener
    * @see #getAvailable
    */
   @Override
   public MapExpression<DXKey, DXRow> getObservable();

} // DXMap
