package oracle.dbtools.raptor.backgroundTask;

/**
 * Told of a background task's changes: every state change (stateChanged, then the call for the new
 * state), its message and its progress.
 */
public interface IRaptorTaskListener {
  void stateChanged(RaptorTaskEvent event);

  void taskScheduled(RaptorTaskEvent event);

  void taskRunning(RaptorTaskEvent event);

  void taskPaused(RaptorTaskEvent event);

  void taskFinished(RaptorTaskEvent event);

  void taskFailed(RaptorTaskEvent event);

  void taskCancelled(RaptorTaskEvent event);

  void messageChanged(RaptorTaskEvent event);

  void progressChanged(RaptorTaskEvent event);
}
