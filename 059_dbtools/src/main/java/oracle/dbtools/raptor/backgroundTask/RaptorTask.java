package oracle.dbtools.raptor.backgroundTask;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

/**
 * A piece of background work, run by the {@link RaptorTaskManager}: a subclass does the work in
 * {@link #doWork()}. The descriptor carries its name, run mode and status to viewers and
 * listeners; the manager sets NEW when it queues the task and FINISHED or FAILED when the work
 * ends.
 *
 * @param <V> the result of the work
 */
public abstract class RaptorTask<V> implements Callable<V> {

    private final RaptorTaskDescriptor descriptor;
    private volatile boolean cancellable;
    private volatile boolean pausable;
    private volatile boolean cancelRequested;
    private volatile Future<V> future;
    private volatile List<String> tasksToWait4 = Collections.emptyList();

    /** A task of indeterminate length, run in the background without a UI of its own. */
    public RaptorTask(String name) {
        this(name, true, IRaptorTaskRunMode.NO_GUI);
    }

    /** A task run in the background without a UI of its own; indeterminate as given. */
    public RaptorTask(String name, boolean indeterminate) {
        this(name, indeterminate, IRaptorTaskRunMode.NO_GUI);
    }

    /**
     * @param name the name shown for the task
     * @param indeterminate true when the task reports no measurable progress
     * @param runMode how the task is shown while it runs
     */
    public RaptorTask(String name, boolean indeterminate, IRaptorTaskRunMode runMode) {
        descriptor = new RaptorTaskDescriptor(name, indeterminate, runMode);
    }

    /**
     * The work of the task.
     */
    protected abstract V doWork() throws TaskException;

    @Override
    public V call() throws Exception {
        setStatus(IRaptorTaskStatus.RUNNABLE);
        return doWork();
    }

    public RaptorTaskDescriptor getDescriptor() {
        return descriptor;
    }

    public IRaptorTaskStatus getStatus() {
        return descriptor.getStatus();
    }

    public void setStatus(IRaptorTaskStatus status) {
        descriptor.setStatus(status);
    }

    public void setMessage(String message) {
        descriptor.setMessage(message);
    }

    public boolean isCancellable() {
        return cancellable;
    }

    public void setCancellable(boolean cancellable) {
        this.cancellable = cancellable;
    }

    public boolean isPausable() {
        return pausable;
    }

    public void setPausable(boolean pausable) {
        this.pausable = pausable;
    }

    public boolean isCancelled() {
        return cancelRequested;
    }

    /**
     * Asks the work to stop: records the request and calls {@link #cancel()}.
     */
    public void requestCancel() {
        cancelRequested = true;
        cancel();
    }

    /**
     * Stops the work where the subclass can; returns whether it stopped. By default the request
     * only is recorded.
     */
    public boolean cancel() {
        return false;
    }

    /**
     * Whether the manager may interrupt the task's thread to cancel it: only a cancellable task.
     */
    public boolean mayInterrupt() {
        return cancellable;
    }

    /**
     * A pausable running task is marked PAUSED.
     */
    public void requestPause() {
        if (pausable && getStatus() == IRaptorTaskStatus.RUNNABLE) {
            setStatus(IRaptorTaskStatus.PAUSED);
        }
    }

    /**
     * A paused task is marked RUNNABLE again.
     */
    public void resume() {
        if (getStatus() == IRaptorTaskStatus.PAUSED) {
            setStatus(IRaptorTaskStatus.RUNNABLE);
        }
    }

    /**
     * Called by the work between its steps: waits while the task is paused, and ends the work
     * with an ExecutionException once a cancel was requested.
     */
    protected void checkCanProceed() throws ExecutionException {
        while (getStatus() == IRaptorTaskStatus.PAUSED && !cancelRequested) {
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                cancelRequested = true;
            }
        }
        if (cancelRequested) {
            throw new ExecutionException(new CancellationException(getDescriptor().getName()));
        }
    }

    /**
     * Called by the work between its steps (the step named): waits while the task is paused, and
     * ends the work with a TaskException once a cancel was requested.
     */
    protected void checkStatus(String step) throws TaskException {
        try {
            checkCanProceed();
        } catch (ExecutionException e) {
            throw new TaskException(step, e.getCause());
        }
    }

    /** The names of the tasks this task waits for, while it waits. */
    public List<String> getTasksToWait4() {
        return tasksToWait4;
    }

    /**
     * Called by the work: the task is WAITING until no other task of the manager with one of the
     * names is alive, then RUNNABLE again.
     */
    protected void wait4(List<String> taskNames) {
        tasksToWait4 = Collections.unmodifiableList(taskNames);
        setStatus(IRaptorTaskStatus.WAITING);
        try {
            RaptorTaskManager.getInstance().wait4(taskNames, this);
        } finally {
            tasksToWait4 = Collections.emptyList();
            if (getStatus() == IRaptorTaskStatus.WAITING) {
                setStatus(IRaptorTaskStatus.RUNNABLE);
            }
        }
    }

    /** The task as the work it hands on sees it (formatters, fetches). */
    public IRaptorTaskProgressUpdater getRaptorTaskProgressUpdater() {
        return new IRaptorTaskProgressUpdater() {
            @Override
            public void checkCanProceed() throws ExecutionException {
                RaptorTask.this.checkCanProceed();
            }

            @Override
            public RaptorTaskDescriptor getDescriptor() {
                return RaptorTask.this.getDescriptor();
            }

            @Override
            public boolean isPausable() {
                return RaptorTask.this.isPausable();
            }
        };
    }

    @SuppressWarnings("unchecked")
    public void setFuture(Future<?> future) {
        this.future = (Future<V>) future;
    }

    /**
     * Waits for the work and returns its result; throws what the work threw.
     */
    public V getResult() throws InterruptedException, java.util.concurrent.ExecutionException {
        while (future == null) {
            if (getStatus() == IRaptorTaskStatus.FINISHED && isCancelled()) {
                return null;
            }
            Thread.sleep(10);
        }
        return future.get();
    }
}
