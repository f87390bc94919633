/*
 * Bridges JavaFX set-change notifications to the inherited callAction: each change is published
 * through the changeObject property while the action runs, then cleared.
 */
package oracle.dbtools.raptor.metrics.actionobject;

import java.util.List;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.ReadOnlyObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.collections.SetChangeListener;

public class SetChangeHandler<E> extends AbstractChangeHandler<List<E>> implements SetChangeListener<E> {
  
  private final ObjectProperty<SetChangeListener.Change<? extends E>> changeObjectProperty = new SimpleObjectProperty<Change<? extends E>>(this, "changeObject");
  
  public SetChangeListener.Change<? extends E> getChangeObject() { return changeObjectProperty.get(); }
  /**
   * Exposed read-only, so only onChanged sets it.
   */
  public ReadOnlyObjectProperty<SetChangeListener.Change<? extends E>> changeObjectProperty() { return changeObjectProperty; }

  @Override
  public void onChanged(SetChangeListener.Change<? extends E> change) {
    // populate the change object property
    changeObjectProperty.set(change);
    
    // The finally block clears the property even if callAction throws, so outside an onChanged
    // call getChangeObject returns null.
    try { 
      // perform the invoked action
      callAction(); 
    }
    finally { 
      // reset the change object property
      changeObjectProperty.set(null); 
    }
  }
}
