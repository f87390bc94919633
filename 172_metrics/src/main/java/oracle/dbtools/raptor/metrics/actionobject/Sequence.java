package oracle.dbtools.raptor.metrics.actionobject;

import javafx.beans.DefaultProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;

import oracle.dbtools.raptor.metrics.panel.Action;

/**
 * The sequential execution action.
 *
 */
@DefaultProperty("actions")
public class Sequence implements Action {
  
  /**
   * The list of managed actions.
   * They are executed one by one, in the same order that they have been provided.
   */
  private final ObservableList<Action> actions = FXCollections.observableArrayList();
  /**
   * Actions run in list order.
   */
  public ObservableList<Action> getActions() { return actions; }

  /**
   * Stops at the first action returning false, and later actions do not run. An empty list returns
   * true.
   */
  @Override
  public Boolean get() {
    
    // iterate over the list of actions
    for(Action action : actions) {
      // check the result
      if(!action.get()) return false;
    }
    return true;
  }

}
