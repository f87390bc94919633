package oracle.dbtools.raptor.backgroundTask;

/**
 * The states of a background task: NEW (scheduled), RUNNABLE (running), PAUSED, and the ends
 * FINISHED (also after a cancel) and FAILED.
 */
public enum IRaptorTaskStatus {
  NEW, RUNNABLE, PAUSED, FINISHED, FAILED;

  /** True while the task has not ended. */
  public static boolean isAlive(IRaptorTaskStatus status) {
    return status == NEW || status == RUNNABLE || status == PAUSED;
  }
}
