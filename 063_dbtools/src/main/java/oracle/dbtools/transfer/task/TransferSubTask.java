package oracle.dbtools.transfer.task;

import oracle.dbtools.raptor.backgroundTask.IRaptorTaskRunMode;
import oracle.dbtools.raptor.backgroundTask.RaptorTask;

/**
 * A piece of a transfer (its control, one chunk, the end administration), run by the
 * {@link TransferTask} that owns it and reporting to its own progress monitor.
 */
public abstract class TransferSubTask extends RaptorTask<Void> {

    private TransferTaskProgressMonitor progressMonitor;

    protected TransferSubTask(String name, boolean indeterminate, IRaptorTaskRunMode mode) {
        super(name, indeterminate, mode);
    }

    public TransferTaskProgressMonitor getProgressMonitor() {
        return progressMonitor;
    }

    public void setProgressMonitor(TransferTaskProgressMonitor progressMonitor) {
        this.progressMonitor = progressMonitor;
    }

    @Override
    public Void call() throws Exception {
        try {
            return super.call();
        } finally {
            tearDown();
        }
    }

    /**
     * Runs after the work, whether it ended well or not.
     */
    protected void tearDown() {
    }
}
