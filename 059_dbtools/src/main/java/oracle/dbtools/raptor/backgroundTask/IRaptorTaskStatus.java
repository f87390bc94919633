package oracle.dbtools.raptor.backgroundTask;

/**
 * The life cycle of a task: queued (NEW), running (RUNNABLE), PAUSED, the two ends FINISHED
 * and FAILED, and WAITING while it waits for other tasks to end.
 */
public enum IRaptorTaskStatus {
    NEW, RUNNABLE, PAUSED, FINISHED, FAILED, WAITING;

    /** The status as the user reads it. */
    public String value() {
        return Messages.getString("IRaptorTaskStatus." + ordinal()); //$NON-NLS-1$
    }

    /**
     * A task is alive until it has finished or failed.
     */
    public static boolean isAlive(IRaptorTaskStatus status) {
        return status == NEW || status == RUNNABLE || status == PAUSED || status == WAITING;
    }

    public boolean isAlive() {
        return isAlive(this);
    }
}
