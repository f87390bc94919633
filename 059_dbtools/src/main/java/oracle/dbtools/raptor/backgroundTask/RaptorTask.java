package oracle.dbtools.raptor.backgroundTask;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

/**
 * A piece of work run in the background by the RaptorTaskManager: doWork computes the result and
 * calls checkCanProceed between steps, where a cancel or pause request takes effect.
 */
public abstract class RaptorTask<T> implements Callable<T> {
  private final RaptorTaskDescriptor descriptor;
  private volatile boolean cancelRequested;
  private volatile boolean pauseRequested;
  private volatile Future<T> future;
  private boolean cancellable = true;
  private boolean pausable;

  protected RaptorTask(String name, boolean indeterminate, IRaptorTaskRunMode runMode) {
    descriptor = new RaptorTaskDescriptor(name, indeterminate, runMode);
  }

  protected RaptorTask(String name, boolean indeterminate) {
    this(name, indeterminate, IRaptorTaskRunMode.IDE_STATUSBAR);
  }

  protected abstract T doWork() throws TaskException;

  public T call() throws Exception {
    setStatus(IRaptorTaskStatus.RUNNABLE);
    return doWork();
  }

  public RaptorTaskDescriptor getDescriptor() { return descriptor; }
  public IRaptorTaskStatus getStatus() { return descriptor.getStatus(); }
  public void setStatus(IRaptorTaskStatus s) { descriptor.setStatus(s); }
  public void setMessage(String m) { descriptor.setMessage(m); }
  public boolean isCancellable() { return cancellable; }
  public void setCancellable(boolean b) { cancellable = b; }
  public boolean isPausable() { return pausable; }
  public void setPausable(boolean b) { pausable = b; }

  /** Whether the running thread may be interrupted to cancel (a cancellable task may). */
  public boolean mayInterrupt() { return cancellable; }

  public void requestCancel() {
    cancelRequested = true;
    resume();
  }

  public synchronized void requestPause() {
    pauseRequested = true;
  }

  public synchronized void resume() {
    pauseRequested = false;
    notifyAll();
  }

  void setFuture(Future<T> f) { future = f; }

  /** The result, waiting for the task to end; the task's failure comes as ExecutionException. */
  public T getResult() throws InterruptedException, ExecutionException {
    if (future == null) {
      throw new IllegalStateException(descriptor.getName() + " was not scheduled");
    }
    return future.get();
  }

  /** Waits while a pause is asked for; throws when a cancel is asked for. */
  protected void checkCanProceed() throws TaskException {
    synchronized (this) {
      if (pauseRequested && !cancelRequested) {
        setStatus(IRaptorTaskStatus.PAUSED);
        while (pauseRequested && !cancelRequested) {
          try {
            wait();
          } catch (InterruptedException e) {
            cancelRequested = true;
          }
        }
        setStatus(IRaptorTaskStatus.RUNNABLE);
      }
    }
    if (cancelRequested || Thread.currentThread().isInterrupted()) {
      descriptor.setCancelled(true);
      throw new TaskException(descriptor.getName());
    }
  }
}
