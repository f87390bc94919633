package oracle.dbtools.raptor.metrics.actionobject;

import javafx.beans.DefaultProperty;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleObjectProperty;

import oracle.dbtools.raptor.metrics.panel.Action;

/**
 * Represents a condition expression and an action to be executed in the case that the condition is true.
 */
@DefaultProperty("action") // >> default property is primary action <<
public class DoWhen
{
    /**
     * Holds only the condition and action with no evaluation of its own; whatever uses it decides
     * when to test the condition and run the action.
     */
    private final BooleanProperty conditionProperty = new SimpleBooleanProperty(this, "condition");
    public boolean isCondition() { return conditionProperty.get(); }
    public void setCondition(boolean condition) { conditionProperty.set(condition); }
    public BooleanProperty conditionProperty() { return conditionProperty; }

    private final ObjectProperty<Action> actionProperty = new SimpleObjectProperty<Action>(this, "action");
    public Action getAction() { return actionProperty.get(); }
    public void setAction(Action action) { actionProperty.set(action); }
    public ObjectProperty<Action> actionProperty() { return actionProperty; }
}
