/*
 * Adds the startRun and runCompleted input events shared by runnable automata. Each event
 * publishes an UPDATE change for the focus object and then passes control to the current state's
 * handler, whose return value becomes the next state.
 */
package oracle.dbtools.raptor.metrics.engine;

import oracle.dbtools.raptor.metrics.listener.ChangeType;

abstract class RunnableAutomaton<A extends RunnableAutomatonActions<A>> extends Automaton<A>
{
    @Override
    abstract RunnableInstance getFocusObject();

    InputEvent createStartRun()
    {
        return new AutomatonInputEvent()
        {
            @Override
            A callResponse(A actions)
            {
                // Listeners are told of the change before the state handler runs.
                getContext().getActivityListenerService().addEngineObjectChange(getFocusObject(),
                        ChangeType.UPDATE);
                return actions.startRun();
            }

            @Override
            String getName()
            {
                return "startRun";
            }
        };
    }

    InputEvent createRunCompleted(final long elapsedTime, final long CPUTime,
            final boolean canceled, final DXException exception)
    {
        return new AutomatonInputEvent()
        {
            @Override
            A callResponse(A actions)
            {
                // Statistics are stored before the UPDATE change is published, so the change
                // object built from the instance shows the new run's figures.
                getFocusObject().setRunStatistics(elapsedTime, CPUTime, exception);
                getContext().getActivityListenerService().addEngineObjectChange(getFocusObject(),
                        ChangeType.UPDATE);
                return actions.runCompleted(elapsedTime, CPUTime, canceled, exception);
            }

            @Override
            String getName()
            {
                return "runCompleted";
            }
        };
    }
}
