/*
 * Base class for concrete operations. Each instance builds its own OperationAutomaton with the
 * completion callback, starts it when the instance starts, and sends invoke through it. Subclasses
 * implement invoke(Map), which the automaton's task calls with the converted raw parameter values.
 */
package oracle.dbtools.raptor.metrics.engine;

import java.util.List;
import java.util.Map;

import oracle.dbtools.raptor.metrics.listener.ChangeType;
import oracle.dbtools.raptor.metrics.listener.DXOperationCallback;
import oracle.dbtools.raptor.metrics.listener.OperationChange;
import oracle.dbtools.raptor.metrics.listener.PropertyValue;

public abstract class OperationInstance extends RunnableInstance
{
    private final OperationAutomaton automaton;

    protected OperationInstance(OperationType operationType, SourceInstance source,
            Map<String, String> normalizedParameters, DXOperationCallback callback)
    {
        super(operationType, source, normalizedParameters);
        // The automaton is built in the constructor but stays unusable until start supplies the
        // context.
        automaton = new OperationAutomaton(this, callback);
    }

    @Override
    public abstract OperationType getRunnableType();

    @Override
    OperationAutomaton getAutomaton()
    {
        return automaton;
    }

    @Override
    void start(Context context, List<InstanceProperty<?>> properties)
    {
        super.start(context, properties);
        // Starts the automaton only after super.start, because the automaton takes its execution
        // service from the context.
        getAutomaton().start();
    }

    void invoke()
    {
        getAutomaton().invoke();
    }

    /**
     * Called from the worker task. A DXException or RuntimeException thrown here is recorded as
     * the run's failure instead of propagating.
     */
    protected abstract void invoke(Map<String, Object> parameters);

    @Override
    void remove()
    {
        super.remove();
        // Beyond the inherited release of merge set and properties, the operation is dropped from
        // its source by path and listeners get a REMOVE change.
        getSource().removeOperation(getPath());
        getContext().getActivityListenerService().addEngineObjectChange(this, ChangeType.REMOVE);
    }

    @Override
    protected OperationChange createChangeObject(ChangeType changeType, List<PropertyValue<?>> propertyValues)
    {
        // Captures the running state and last-run statistics at the moment the change is built.
        return new OperationChange(changeType, getId(), getRunnableType().getTypeId(), getSource().getId(),
                isRunning(), getLastRunElapsedTime(), getLastRunCPUTime(), getLastRunException(),
                propertyValues);
    }
}
