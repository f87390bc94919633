package oracle.dbtools.raptor.backgroundTask.internal;

import oracle.dbtools.raptor.backgroundTask.RaptorTaskDescriptor;

/**
 * Told of what the user does on a task's UI: cancel, pause or a click on the task.
 */
public interface IRaptorTaskUIListener {

    void cancelClicked(RaptorTaskDescriptor descriptor);

    void pauseClicked(RaptorTaskDescriptor descriptor);

    void taskClicked(RaptorTaskDescriptor descriptor);
}
