package oracle.dbtools.raptor.backgroundTask.utils;

import java.util.ArrayList;
import java.util.List;

import oracle.dbtools.raptor.backgroundTask.RaptorTask;
import oracle.dbtools.raptor.backgroundTask.internal.IRaptorTaskUIListener;
import oracle.dbtools.raptor.backgroundTask.ui.ITaskViewer;

/**
 * A task together with the views and view listeners it is to be shown with.
 */
public class RaptorTaskWrapper<T> {
  private final RaptorTask<T> task;
  private final List<IRaptorTaskUIListener> uiListeners = new ArrayList<IRaptorTaskUIListener>();
  private final List<ITaskViewer> viewers = new ArrayList<ITaskViewer>();

  public RaptorTaskWrapper(RaptorTask<T> task) {
    this.task = task;
  }

  public RaptorTask<T> getTask() { return task; }
  public List<IRaptorTaskUIListener> getRaptorTaskUIListeners() { return uiListeners; }
  public List<ITaskViewer> getTaskViewers() { return viewers; }
}
