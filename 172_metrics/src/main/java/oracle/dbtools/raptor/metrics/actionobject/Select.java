package oracle.dbtools.raptor.metrics.actionobject;

import javafx.beans.DefaultProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;

import oracle.dbtools.raptor.metrics.panel.Action;

/**
 * The switch case selection action is used to perform an action based 
 * on a condition.
 *
 */
@DefaultProperty("doWhenClauses")
public class Select implements Action {
  
  /*=============================
  /
  / "doWhenClause" attribute
  /
  */
  private final ObservableList<DoWhen> doWhenClauses = FXCollections.observableArrayList();
  /**
   * Clauses are checked in list order; the first true condition that has an action wins.
   */
  public ObservableList<DoWhen> getDoWhenClauses() { return doWhenClauses; }
  
  /*=============================
  /
  / "otherwise" property
  /
  */
  private final ObjectProperty<Action> otherwiseProperty = new SimpleObjectProperty<Action>(this, "otherwise");
  public Action getOtherwise() { return otherwiseProperty.get(); }
  public void setOtherwise(Action action) { otherwiseProperty.set(action); }
  public ObjectProperty<Action> otherwiseProperty() { return otherwiseProperty; }
  
  /**
   * A true clause without an action is skipped, so later clauses can still match. With no match
   * and no otherwise action, the result is false.
   */
  @Override
  public Boolean get() {
    
    // iterate over the do when clauses and return the result for the first true one having an action
    for(DoWhen when : doWhenClauses) {
      if(when.isCondition()) {
        Action action = when.getAction();
        if(action != null) return action.get();
      }
    }
    // execute the otherwise action, if provided, if no case condition is true
    Action action = getOtherwise();
    return (action != null) ? action.get() : false;
  }

}
