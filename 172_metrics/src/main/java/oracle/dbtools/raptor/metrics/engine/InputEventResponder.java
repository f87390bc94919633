/*
 * An input event that can also produce automaton actions through callResponse.
 */
package oracle.dbtools.raptor.metrics.engine;

abstract class InputEventResponder<A extends AutomatonActions<A>> extends InputEvent {
    abstract A callResponse(final A actions);
}
