/*
 * Makes decorator objects that handle JavaFX events report AbstractAction as their bind-as class,
 * whatever the concrete subclass.
 */
package oracle.dbtools.raptor.metrics.panel;

import javafx.event.Event;
import javafx.event.EventHandler;

public abstract class AbstractAction extends AbstractDecoratorObject implements EventHandler<Event>
{
    @Override
    protected Class<? extends AbstractContextObject> getBindAsClass()
    {
        return AbstractAction.class;
    }
}
