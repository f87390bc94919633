/*
 * Runs a nested action once per row of the input list, publishing each row through the read-only
 * row property just before the call so the nested action can read it. Iteration stops at the first
 * row whose action returns false, and the result is then false. An empty list returns true without
 * running the action.
 */
package oracle.dbtools.raptor.metrics.actionobject;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.ReadOnlyObjectProperty;
import javafx.beans.property.SimpleObjectProperty;

import oracle.dbtools.raptor.metrics.observable.DXRow;
import oracle.dbtools.raptor.metrics.panel.Action;
import oracle.dbtools.raptor.metrics.panel.GenericListDataObject;

public class DoForEach implements Action
{
    private final ObjectProperty<GenericListDataObject<DXRow>> inProperty = new SimpleObjectProperty<GenericListDataObject<DXRow>>(this, "in");
    public GenericListDataObject<DXRow> getIn() { return inProperty.get(); }
    public void setIn(GenericListDataObject<DXRow> object) { inProperty.set(object); }
    public ObjectProperty<GenericListDataObject<DXRow>> inProperty() { return inProperty; }

    private final ObjectProperty<DXRow> rowProperty = new SimpleObjectProperty<DXRow>(this, "row");
    public DXRow getRow() { return rowProperty.get(); }
    public ReadOnlyObjectProperty<DXRow> rowProperty() { return rowProperty; }

    private final ObjectProperty<Action> actionProperty = new SimpleObjectProperty<Action>(this, "action");
    public Action getAction() { return actionProperty.get(); }
    public void setAction(Action action) { actionProperty.set(action); }
    public ObjectProperty<Action> actionProperty() { return actionProperty; }

    @Override
    public Boolean get()
    {
        Action action = getAction();
        for(DXRow row : getIn().getValue())
        {
            // The row is not cleared afterwards, so the property keeps the last row processed.
            rowProperty.set(row);
            if(!action.get())
            {
                return false;
            }
        }
        return true;
    }
}
