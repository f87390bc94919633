/*
 * Chooses between two nested actions by the current value of the condition property and returns
 * the chosen action's result. The condition is read once at each invocation, so binding it to
 * another property makes the branch follow that property's value at that moment. The other action
 * is never run in the same invocation.
 */
package oracle.dbtools.raptor.metrics.actionobject;

import javafx.beans.DefaultProperty;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleObjectProperty;

import oracle.dbtools.raptor.metrics.panel.Action;

/**
 * Represents an 'if' action with an 'else' action, where the first action is executed
 * when the condition is true otherwise the second action is executed.
 */
@DefaultProperty("action") // >> default property is primary action <<
public class DoIf implements Action
{
    private final BooleanProperty conditionProperty = new SimpleBooleanProperty(this, "condition");
    public boolean isCondition() { return conditionProperty.get(); }
    public void setCondition(boolean condition) { conditionProperty.set(condition); }
    public BooleanProperty conditionProperty() { return conditionProperty; }

    private final ObjectProperty<Action> actionProperty = new SimpleObjectProperty<Action>(this, "action");
    public Action getAction() { return actionProperty.get(); }
    public void setAction(Action action) { actionProperty.set(action); }
    public ObjectProperty<Action> actionProperty() { return actionProperty; }

    /**
     * Run when the condition is false; get calls it with no null check, so it must be set whenever
     * the condition can be false.
     */
    private final ObjectProperty<Action> otherwiseProperty = new SimpleObjectProperty<Action>(this, "otherwise");
    public Action getOtherwise() { return otherwiseProperty.get(); }
    public void setOtherwise(Action action) { otherwiseProperty.set(action); }
    public ObjectProperty<Action> otherwiseProperty() { return otherwiseProperty; }

    @Override
    public Boolean get()
    {
        if(isCondition())
        {
            // Because of the default property annotation, a nested element given without a
            // property name becomes this primary action.
            return getAction().get();
        }
        else
        {
            return getOtherwise().get();
        }
    }
}
