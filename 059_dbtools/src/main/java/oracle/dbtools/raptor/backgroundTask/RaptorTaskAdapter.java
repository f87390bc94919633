package oracle.dbtools.raptor.backgroundTask;

/**
 * A task listener that ignores every change; subclasses take the ones they need.
 */
public class RaptorTaskAdapter implements IRaptorTaskListener {
  public void stateChanged(RaptorTaskEvent event) { }
  public void taskScheduled(RaptorTaskEvent event) { }
  public void taskRunning(RaptorTaskEvent event) { }
  public void taskPaused(RaptorTaskEvent event) { }
  public void taskFinished(RaptorTaskEvent event) { }
  public void taskFailed(RaptorTaskEvent event) { }
  public void taskCancelled(RaptorTaskEvent event) { }
  public void messageChanged(RaptorTaskEvent event) { }
  public void progressChanged(RaptorTaskEvent event) { }
}
