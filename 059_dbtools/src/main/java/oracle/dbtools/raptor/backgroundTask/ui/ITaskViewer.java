package oracle.dbtools.raptor.backgroundTask.ui;

import oracle.dbtools.raptor.backgroundTask.RaptorTaskDescriptor;

/**
 * A place where task UIs are shown, such as the task progress viewer.
 */
public interface ITaskViewer {

    ITaskUI createTaskUI(RaptorTaskDescriptor descriptor);

    void addTaskUI(ITaskUI taskUI);

    void removeTaskUI(ITaskUI taskUI);

    ITaskUI getTaskUI(RaptorTaskDescriptor descriptor);

    void taskCancelRequested(RaptorTaskDescriptor descriptor);

    void taskPauseRequested(RaptorTaskDescriptor descriptor);
}
