package oracle.dbtools.raptor.metrics.engine;

/**
 * The event that asks a source to keep its connection alive: its automaton answers it with the
 * current state's {@code requestKeepAlive} response.
 */
class KeepAliveRequestedEvent extends Automaton<SourceAutomatonActions>.AutomatonInputEvent {

    KeepAliveRequestedEvent(final SourceAutomaton automaton) {
        automaton.super();
    }

    @Override
    SourceAutomatonActions callResponse(SourceAutomatonActions state) {
        return state.requestKeepAlive();
    }

    @Override
    String getName() {
        return "requestKeepAlive";
    }
}
