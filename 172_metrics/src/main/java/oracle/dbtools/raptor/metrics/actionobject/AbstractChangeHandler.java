package oracle.dbtools.raptor.metrics.actionobject;

/**
 * JavaFX change-listener event-handler. A simple change handler will copy the
 * JavaFX change arguments to ReadOnly properties for access by the action.
 *
 */
public abstract class AbstractChangeHandler<T> extends AbstractHandler {
}
