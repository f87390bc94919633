package oracle.dbtools.raptor.backgroundTask;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * What is known of a background task while it runs: name, run mode, state, message, progress,
 * the failure, and its listeners (told of each change).
 */
public class RaptorTaskDescriptor {
  private final String name;
  private final boolean indeterminate;
  private final IRaptorTaskRunMode runMode;
  private final List<IRaptorTaskListener> listeners = new CopyOnWriteArrayList<IRaptorTaskListener>();
  private volatile IRaptorTaskStatus status;
  private volatile String message;
  private volatile int progress;
  private volatile boolean cancelled;
  private volatile Throwable throwable;
  private final long start = System.currentTimeMillis();

  public RaptorTaskDescriptor(String name, boolean indeterminate, IRaptorTaskRunMode runMode) {
    this.name = name;
    this.indeterminate = indeterminate;
    this.runMode = runMode;
  }

  public String getName() { return name; }
  public boolean isInDeterminate() { return indeterminate; }
  public IRaptorTaskRunMode getRunMode() { return runMode; }
  public IRaptorTaskStatus getStatus() { return status; }
  public String getMessage() { return message; }
  public int getProgress() { return progress; }
  public boolean isCancelled() { return cancelled; }
  public void setCancelled(boolean c) { cancelled = c; }
  public Throwable getThrowable() { return throwable; }
  public long getElapsedTime() { return System.currentTimeMillis() - start; }

  public void addListener(IRaptorTaskListener l) {
    if (l != null && !listeners.contains(l)) {
      listeners.add(l);
    }
  }

  public void removeListener(IRaptorTaskListener l) { listeners.remove(l); }
  public void removeAllListeners() { listeners.clear(); }

  public void setMessage(String m) {
    message = m;
    RaptorTaskEvent e = new RaptorTaskEvent(this);
    for (IRaptorTaskListener l : listeners) {
      l.messageChanged(e);
    }
  }

  public void setProgress(int p) {
    progress = p;
    RaptorTaskEvent e = new RaptorTaskEvent(this);
    for (IRaptorTaskListener l : listeners) {
      l.progressChanged(e);
    }
  }

  public void setStatus(IRaptorTaskStatus s) {
    setStatus(s, null);
  }

  /** Moves to the state (with the failure, for FAILED) and tells the listeners. */
  public void setStatus(IRaptorTaskStatus s, Throwable t) {
    status = s;
    if (t != null) {
      throwable = t;
    }
    RaptorTaskEvent e = new RaptorTaskEvent(this);
    for (IRaptorTaskListener l : listeners) {
      l.stateChanged(e);
      switch (s) {
        case NEW: l.taskScheduled(e); break;
        case RUNNABLE: l.taskRunning(e); break;
        case PAUSED: l.taskPaused(e); break;
        case FAILED: l.taskFailed(e); break;
        case FINISHED:
          if (cancelled) {
            l.taskCancelled(e);
          } else {
            l.taskFinished(e);
          }
          break;
        default:
          break;
      }
    }
  }
}
