package oracle.dbtools.raptor.metrics.engine;

/**
 * The event that asks a job to run: its automaton answers it with the current state's
 * {@code requestRun} response.
 */
class RunEvent extends Automaton<JobAutomatonActions>.AutomatonInputEvent {

    RunEvent(final JobAutomaton automaton) {
        automaton.super();
    }

    @Override
    JobAutomatonActions callResponse(JobAutomatonActions actions) {
        return actions.requestRun();
    }

    @Override
    String getName() {
        return "requestRun";
    }
}
