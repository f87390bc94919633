package oracle.dbtools.raptor.backgroundTask.ui;

import oracle.dbtools.raptor.backgroundTask.RaptorTaskDescriptor;

/**
 * A place showing the views of running background tasks.
 */
public interface ITaskViewer {
  ITaskUI createTaskUI(RaptorTaskDescriptor descriptor);

  void addTaskUI(ITaskUI ui);

  void removeTaskUI(ITaskUI ui);

  ITaskUI getTaskUI(RaptorTaskDescriptor descriptor);

  void taskCancelRequested(RaptorTaskDescriptor descriptor);

  void taskPauseRequested(RaptorTaskDescriptor descriptor);
}
