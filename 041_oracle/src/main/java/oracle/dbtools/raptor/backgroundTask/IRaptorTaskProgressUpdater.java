package oracle.dbtools.raptor.backgroundTask;

/**
 * Receives the progress of a long-running task (rows fetched, statements run).
 */
public interface IRaptorTaskProgressUpdater {
    /**
     * Throws when the task was cancelled, so that the work stops where it asks.
     */
    void checkCanProceed() throws java.util.concurrent.ExecutionException;

    /** What the task shows of itself: its name and its current message. */
    RaptorTaskDescriptor getDescriptor();

    /** Whether the task may be paused. */
    boolean isPausable();
}
