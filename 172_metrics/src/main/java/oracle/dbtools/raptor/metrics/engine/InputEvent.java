package oracle.dbtools.raptor.metrics.engine;

/**
 * Event raised during command execution and dispatched once the command has executed.
 */
abstract class InputEvent {
    // -----------------------------------------------------------------------
    // operations
    // -----------------------------------------------------------------------
    abstract void dispatch();

    // -----------------------------------------------------------------------
    // implementation - debugging
    // -----------------------------------------------------------------------
    abstract String getName();
}
