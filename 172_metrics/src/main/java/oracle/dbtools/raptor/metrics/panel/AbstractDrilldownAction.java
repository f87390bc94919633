package oracle.dbtools.raptor.metrics.panel;

import javafx.event.Event;

/**
 * <p>
 * A specialized {@link AbstractAction} that provides the context's connection name to subclasses.
 * </p>
 */
public abstract class AbstractDrilldownAction extends AbstractAction
{
    /**
     * Kept from onInit, so handle must not be called before initialization.
     */
    private Context context;

   /**
    * Default implementation.
    */
    protected AbstractDrilldownAction() {
    }

   //Internal...
    @Override
    protected void onInit(final Context context) {
        this.context = context;
    }

    @Override
    public void handle(final Event event) {
        // The connection name passed here may be null.
        onDrilldown(context.getConnectionName());

    //Consume...
        event.consume();
    }

   /**
    * <p>
    * Override to respond to the initiating event.
    * </p>
    * @param connectionName the connection name (maybe {@code null})
    */
    protected abstract void onDrilldown(final String connectionName);
}
