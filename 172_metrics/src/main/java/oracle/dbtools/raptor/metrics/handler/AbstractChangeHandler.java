package oracle.dbtools.raptor.metrics.handler;

/**
 * Abstract superclass for change handlers.
 *
 * @param <T> an un-used template type allowing elements of the observable to flow on to content
 */
public abstract class AbstractChangeHandler<T> extends AbstractHandler<Boolean> {}
