package oracle.dbtools.transfer.task;

import oracle.dbtools.raptor.backgroundTask.IRaptorTaskRunMode;
import oracle.dbtools.raptor.backgroundTask.RaptorTask;
import oracle.dbtools.raptor.backgroundTask.RaptorTaskAdapter;
import oracle.dbtools.raptor.backgroundTask.RaptorTaskEvent;
import oracle.dbtools.raptor.backgroundTask.RaptorTaskManager;
import oracle.dbtools.raptor.backgroundTask.TaskException;
import oracle.dbtools.transfer.file.FileSet;
import oracle.dbtools.transfer.location.Location;

/**
 * A transfer of a file set to a target location, as one background task: a
 * {@link TransferControlTask} splits the files into chunks and queues the sub-tasks (chunk copies,
 * the end administration) through {@link #addTask}; the transfer ends when no sub-task is left
 * running, and fails when its control or end administration failed.
 */
public class TransferTask extends RaptorTask<Void> {

    private final FileSet fileSet;
    private final Location targetLocation;
    private final String targetDir;
    private final IRaptorTaskRunMode mode;
    private final TransferTaskProgressMonitor progressMonitor = new TransferTaskProgressMonitor(null);

    private boolean multiSession = true;
    private boolean parallelismLocked;
    private volatile int parallelism;

    private final Object lock = new Object();
    private int running;
    private Throwable failure;

    public TransferTask(String name, IRaptorTaskRunMode mode, FileSet fileSet, Location targetLocation, String targetDir) {
        super(name, false, mode);
        this.mode = mode;
        this.fileSet = fileSet;
        this.targetLocation = targetLocation;
        this.targetDir = targetDir;
    }

    public TransferTaskProgressMonitor getProgressMonitor() {
        return progressMonitor;
    }

    public boolean isMultiSession() {
        return multiSession;
    }

    public void setMultiSession(boolean multiSession) {
        this.multiSession = multiSession;
    }

    public boolean isParallelismLocked() {
        return parallelismLocked;
    }

    public void setParallelismLocked(boolean parallelismLocked) {
        this.parallelismLocked = parallelismLocked;
    }

    public int getParallelism() {
        return parallelism;
    }

    public void setParallelism(int parallelism) {
        this.parallelism = parallelism;
    }

    /**
     * Runs a sub-task of this transfer in the background. Its listeners added before this call
     * hear of its end first, so a sub-task that queues the next ones from its listener keeps the
     * transfer going.
     */
    public void addTask(final TransferSubTask task) {
        synchronized (lock) {
            running++;
        }
        task.getDescriptor().addListener(new RaptorTaskAdapter() {
            @Override
            public void taskFailed(RaptorTaskEvent event) {
                if (!(task instanceof TransferChunkTask) && !(event.getThrowable() instanceof TransferRestartRequest)) {
                    synchronized (lock) {
                        failure = event.getThrowable() != null ? event.getThrowable() : new TaskException(task.getDescriptor().getName());
                    }
                }
                done();
            }

            @Override
            public void taskFinished(RaptorTaskEvent event) {
                done();
            }

            @Override
            public void taskCancelled(RaptorTaskEvent event) {
                done();
            }

            private void done() {
                synchronized (lock) {
                    running--;
                    lock.notifyAll();
                }
            }
        });
        RaptorTaskManager.getInstance().addTask(task);
    }

    @Override
    protected Void doWork() throws TaskException {
        addTask(new TransferControlTask(getDescriptor().getName(), mode, fileSet, targetLocation, targetDir, this));
        synchronized (lock) {
            while (running > 0 && failure == null) {
                try {
                    lock.wait(250);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    throw new TaskException(e);
                }
            }
            if (failure != null) {
                throw new TaskException(failure);
            }
        }
        return null;
    }
}
