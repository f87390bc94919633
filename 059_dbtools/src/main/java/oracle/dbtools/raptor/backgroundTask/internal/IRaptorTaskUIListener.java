package oracle.dbtools.raptor.backgroundTask.internal;

import oracle.dbtools.raptor.backgroundTask.RaptorTaskDescriptor;

/**
 * Told when the user clicks a task's view, or its cancel or pause button.
 */
public interface IRaptorTaskUIListener {
  void cancelClicked(RaptorTaskDescriptor descriptor);

  void pauseClicked(RaptorTaskDescriptor descriptor);

  void taskClicked(RaptorTaskDescriptor descriptor);
}
