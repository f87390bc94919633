/*
 * Base for automaton states, each with a name used in traces; an action that a state does not
 * handle logs an error and returns the state itself.
 */
package oracle.dbtools.raptor.metrics.engine;

abstract class AutomatonActions<A extends AutomatonActions<A>> {

    private final String name;

    AutomatonActions(String name) {
        this.name = name;
    }

    String getName() {
        return name;
    }

    abstract A self();
    abstract void logStateEventError();

    /**
     * Default for states that do not expect a remove event: logs an error and keeps the current
     * state.
     */
    A remove() {
        logStateEventError();
        return self();
    }

}
