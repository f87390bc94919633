package oracle.dbtools.raptor.metrics.actionobject;

import javafx.beans.DefaultProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;

import oracle.dbtools.raptor.metrics.panel.Action;
import oracle.dbtools.raptor.metrics.panel.Handler;

/**
 * Abstract handler for JavaFX events and changes. An event handler or
 * change handler receives events or changes and holds the action to invoke. A
 * handler examines the event or change and extracts information which may be
 * used by the action.
 *
 */
@DefaultProperty("action")
public abstract class AbstractHandler implements Handler {
  /**
   * Default property, so the action can be declared as the handler's sole child.
   */
  private final ObjectProperty<Action> actionProperty = new SimpleObjectProperty<>(this, "action");

  public Action getAction() {
    return actionProperty.get();
  }

  public void setAction(Action action) {
    actionProperty.set(action);
  }

  public ObjectProperty<Action> actionProperty() {
    return actionProperty;
  }

  protected AbstractHandler() {
  }

  /**
   * An action must be set and must return non-null. The Boolean is unboxed, so either null throws
   * NullPointerException.
   */
  protected boolean callAction() {
    return getAction().get();
  }

}
