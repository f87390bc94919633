/*
 * Repeats a nested action while the condition property is true, re-reading the condition before
 * each pass. It returns false as soon as one pass returns false, and true once the condition turns
 * false, including when it is false from the start.
 */
package oracle.dbtools.raptor.metrics.actionobject;

import javafx.beans.DefaultProperty;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleObjectProperty;

import oracle.dbtools.raptor.metrics.panel.Action;

@DefaultProperty("action") // >> default property is primary action <<
public class DoWhile implements Action
{
    private final BooleanProperty conditionProperty = new SimpleBooleanProperty(this, "condition");
    public boolean isCondition() { return conditionProperty.get(); }
    public void setCondition(boolean condition) { conditionProperty.set(condition); }
    public BooleanProperty conditionProperty() { return conditionProperty; }

    private final ObjectProperty<Action> actionProperty = new SimpleObjectProperty<Action>(this, "action");
    public Action getAction() { return actionProperty.get(); }
    public void setAction(Action action) { actionProperty.set(action); }
    public ObjectProperty<Action> actionProperty() { return actionProperty; }

    @Override
    public Boolean get()
    {
        // The loop ends only if the condition changes while the action runs, for example through a
        // binding that the action affects.
        while(isCondition())
        {
            if(!getAction().get())
            {
                return false;
            }
        }
        return true;
    }
}
