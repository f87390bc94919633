/*
 * Base type for operation automaton states; self returns this, so inherited default handlers keep
 * the current state.
 */
package oracle.dbtools.raptor.metrics.engine;

public abstract class OperationAutomatonActions extends RunnableAutomatonActions<OperationAutomatonActions>
{
    OperationAutomatonActions(String name)
    {
        super(name);
    }

    @Override
    OperationAutomatonActions self()
    {
        return this;
    }
}
