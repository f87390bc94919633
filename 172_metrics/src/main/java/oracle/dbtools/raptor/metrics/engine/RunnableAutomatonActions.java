/*
 * Default handlers for the run events. Each logs the event as unexpected and returns self, so the
 * state stays the same unless a concrete state overrides the handler.
 */
package oracle.dbtools.raptor.metrics.engine;

abstract class RunnableAutomatonActions<A extends RunnableAutomatonActions<A>> extends AutomatonActions<A>
{
    RunnableAutomatonActions(String name)
    {
        super(name);
    }

    abstract boolean isRunning();

    A startRun()
    {
        logStateEventError();
        return self();
    }

    A runCompleted(long elapsedTime, long CPUTime, boolean canceled, DXException exception)
    {
        logStateEventError();
        return self();
    }
}
