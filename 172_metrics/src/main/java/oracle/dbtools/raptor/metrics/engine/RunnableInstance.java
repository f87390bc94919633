/*
 * Base for instances that can be run against a source. The id is derived from the source's
 * connection type, connection name and parameters, plus the runnable path and its normalized
 * parameters. It records the last run's elapsed time, CPU time, exception and cancel flag,
 * registers with the type's merge set on creation, and releases that registration and its
 * properties on remove.
 */
package oracle.dbtools.raptor.metrics.engine;

import java.util.Map;

public abstract class RunnableInstance extends ContainerInstanceObject
{
    protected RunnableInstance(RunnableType runnableType, SourceInstance source,
            Map<String, String> normalizedParameters)
    {
        super(DXIds.newId(source.getSourceType().getConnectionTypeName(),
                source.getConnectionName(), runnableType.getPath(), source.getParameters(),
                normalizedParameters));
        // For example, display name "Prod" and path "top/sql" give the label "Prod/top/sql".
        this.runLabel = source.getConnectionDisplayName() + '/' + runnableType.getPath();
        // The merge set registration made here is released through the object manager in remove.
        if (runnableType.getMergeSet() != null)
            runnableType.getMergeSet().addRunnable();
    }

    public abstract RunnableType getRunnableType();

    public abstract SourceInstance getSource();

    protected abstract boolean cancel();

    protected boolean isRunCanceled()
    {
        return runCanceled;
    }

    protected long getLastRunElapsedTime()
    {
        return lastRunElapsedTime;
    }

    protected long getLastRunCPUTime()
    {
        return lastRunCPUTime;
    }

    protected DXException getLastRunException()
    {
        return lastRunException;
    }

    boolean isRunning()
    {
        RunnableAutomatonActions<?> actions = getAutomaton().getState();
        // A null state, as after removal, counts as not running.
        return actions != null ? actions.isRunning() : false;
    }

    abstract RunnableAutomaton<? extends RunnableAutomatonActions<?>> getAutomaton();

    String getRunLabel()
    {
        return runLabel;
    }

    void cancelRun()
    {
        // Stores the subclass's cancel result. The field is volatile, so the completion path sees
        // the value from the thread that canceled.
        runCanceled = cancel();
    }

    /**
     * Statistics are overwritten on each completion; the exception is null after a successful or
     * plainly canceled run.
     */
    void setRunStatistics(long lastRunElapsedTime, long lastRunCPUTime, DXException lastRunException)
    {
        this.lastRunElapsedTime = lastRunElapsedTime;
        this.lastRunCPUTime = lastRunCPUTime;
        this.lastRunException = lastRunException;
    }

    void remove()
    {
        getContext().getObjectManager().releaseMergeSetRunnable(this);
        for (InstanceProperty<?> property : getProperties())
            property.release();
    }

    @Override
    AbstractInstanceObject getEnclosingInstance(Class<? extends AbstractInstanceObject> instanceClass)
    {
        // The lookup checks this instance first and then its source; any other class gives null.
        if (instanceClass.isAssignableFrom(getClass()))
            return this;
        SourceInstance source = getSource();
        if (instanceClass.isAssignableFrom(source.getClass()))
            return source;
        return null;
    }

    private final String runLabel;
    private long lastRunElapsedTime;
    private long lastRunCPUTime;
    private DXException lastRunException;
    private volatile boolean runCanceled;
}
