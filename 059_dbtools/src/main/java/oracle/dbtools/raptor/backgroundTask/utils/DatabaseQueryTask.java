package oracle.dbtools.raptor.backgroundTask.utils;

import oracle.dbtools.raptor.backgroundTask.IRaptorTaskRunMode;
import oracle.dbtools.raptor.backgroundTask.RaptorTask;

/**
 * A background task that works over one named connection: subclasses name the connection and the
 * query, and do the work in {@link #doWork()}.
 *
 * @param <V> the result of the work
 */
public abstract class DatabaseQueryTask<V> extends RaptorTask<V> {

    /**
     * @param name the name shown for the task
     * @param runMode how the task is shown while it runs
     * @param pausable whether the task may be paused
     * @param cancellable whether the task may be cancelled
     */
    public DatabaseQueryTask(String name, IRaptorTaskRunMode runMode, boolean pausable, boolean cancellable) {
        this(name, runMode, pausable, cancellable, true);
    }

    /**
     * @param indeterminate true when the task reports no measurable progress
     */
    public DatabaseQueryTask(String name, IRaptorTaskRunMode runMode, boolean pausable, boolean cancellable,
            boolean indeterminate) {
        super(name, indeterminate, runMode);
        setPausable(pausable);
        setCancellable(cancellable);
    }

    /**
     * @return the name of the connection the task works over
     */
    public abstract String getConnectionName();

    /**
     * @return the query the task runs
     */
    public abstract String getQuery();
}
