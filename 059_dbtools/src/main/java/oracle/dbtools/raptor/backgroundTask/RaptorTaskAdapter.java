package oracle.dbtools.raptor.backgroundTask;

/**
 * A task listener that does nothing by default and turns each change of a task's status into one
 * call: taskScheduled (queued), taskRunning, taskPaused, and at the end taskCancelled, taskFailed or
 * taskFinished.
 */
public class RaptorTaskAdapter implements IRaptorTaskListener {

    public void messageChanged(RaptorTaskEvent event) {
    }

    public void progressChanged(RaptorTaskEvent event) {
    }

    public void stateChanged(RaptorTaskEvent event) {
        RaptorTaskDescriptor descriptor = event.getTaskDescriptor();
        if (descriptor.getStatus() == IRaptorTaskStatus.NEW) {
            taskScheduled(event);
        } else if (descriptor.getStatus() == IRaptorTaskStatus.RUNNABLE) {
            taskRunning(event);
        } else if (descriptor.getStatus() == IRaptorTaskStatus.PAUSED) {
            taskPaused(event);
        } else if (descriptor.getStatus() == IRaptorTaskStatus.FAILED) {
            taskFailed(event);
        } else if (descriptor.getStatus() == IRaptorTaskStatus.FINISHED) {
            if (descriptor.isCancelled()) {
                taskCancelled(event);
            } else {
                taskFinished(event);
            }
        }
    }

    public void taskScheduled(RaptorTaskEvent event) {
    }

    public void taskRunning(RaptorTaskEvent event) {
    }

    public void taskPaused(RaptorTaskEvent event) {
    }

    public void taskCancelled(RaptorTaskEvent event) {
    }

    public void taskFailed(RaptorTaskEvent event) {
    }

    public void taskFinished(RaptorTaskEvent event) {
    }
}
