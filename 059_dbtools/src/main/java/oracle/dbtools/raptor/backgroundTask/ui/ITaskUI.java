package oracle.dbtools.raptor.backgroundTask.ui;

import oracle.dbtools.raptor.backgroundTask.IRaptorTaskListener;
import oracle.dbtools.raptor.backgroundTask.RaptorTaskDescriptor;
import oracle.dbtools.raptor.backgroundTask.internal.IRaptorTaskUIListener;

/**
 * The view of one background task (progress, message, cancel and pause buttons); it follows the
 * task as one of its listeners.
 */
public interface ITaskUI extends IRaptorTaskListener {
  ITaskUI getNewTaskUI(RaptorTaskDescriptor descriptor);

  RaptorTaskDescriptor getTaskDescriptor();

  void setCancellable(boolean b);

  void setPausable(boolean b);

  void addListener(IRaptorTaskUIListener l);
}
