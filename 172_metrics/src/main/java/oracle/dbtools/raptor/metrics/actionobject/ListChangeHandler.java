/*
 * Forwards each change of an observed list to the inherited action, exposing the change object
 * through a read-only property only while that action runs.
 */
package oracle.dbtools.raptor.metrics.actionobject;

import java.util.List;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.ReadOnlyObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.collections.ListChangeListener;

public class ListChangeHandler< E > extends AbstractChangeHandler< List<E> > implements ListChangeListener<E>
{
    private final ObjectProperty< ListChangeListener.Change<? extends E> > changeObjectProperty = new SimpleObjectProperty< ListChangeListener.Change<? extends E> >(this, "changeObject");
    public ListChangeListener.Change<? extends E> getChangeObject() { return changeObjectProperty.get(); }
    public ReadOnlyObjectProperty< ListChangeListener.Change<? extends E> > changeObjectProperty() { return changeObjectProperty; }

    @Override
    public void onChanged(ListChangeListener.Change<? extends E> change)
    {
        // call action passing details of the change
        this.changeObjectProperty.set(change);
        // The finally block clears the property even if the action throws, so a stale change
        // object is never left visible after the notification ends.
        try
        {
            callAction();
        }
        finally
        {
            this.changeObjectProperty.set(null);
        }
    }
}
