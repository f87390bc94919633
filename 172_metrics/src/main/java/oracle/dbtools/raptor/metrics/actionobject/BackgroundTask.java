/*
 * Runs a subclass's doTask as a cancellable modal task through RaptorTaskManager and then reports
 * the outcome in a Swing message dialog. doTask records success, a message and an optional
 * completion action through the Context it receives. These are kept in fields and read by
 * showMessage when the task manager signals failure or finish. A RuntimeException from doTask
 * replaces the recorded status with a failure message. Cancellation only sets a flag, which doTask
 * must poll through Context.isCancelled.
 */
package oracle.dbtools.raptor.metrics.actionobject;

import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.SwingUtilities;

import oracle.dbtools.raptor.backgroundTask.IRaptorTaskRunMode;
import oracle.dbtools.raptor.backgroundTask.RaptorTask;
import oracle.dbtools.raptor.backgroundTask.RaptorTaskAdapter;
import oracle.dbtools.raptor.backgroundTask.RaptorTaskEvent;
import oracle.dbtools.raptor.backgroundTask.RaptorTaskManager;
import oracle.dbtools.raptor.backgroundTask.TaskException;
import oracle.dbtools.raptor.metrics.MetricsResources;
import oracle.ide.Ide;
import oracle.javatools.dialogs.MessageDialog;

/**
 * Applies some change to a resource in a separate thread and displays a
 * success or failure message. An optional completion action may be
 * requested; it runs after the message has been shown.
 *
 */
public abstract class BackgroundTask {
  public interface Context {
    boolean isCancelled();

    void setStatus(boolean success, String message);

    void setStatus(boolean success, String message, Runnable completionAction);
  }

  /**
   * Volatile so that a value set by cancel is seen by the thread running doTask.
   */
  private volatile boolean cancelled;
  private boolean success;
  private String message;
  private Runnable completionAction;

  public BackgroundTask() {
  }

  public void enqueue() {
    RaptorTask task = new RaptorTask<Void>(MetricsResources.getString("METRICS_PERFORM_TASK"), true, IRaptorTaskRunMode.MODAL) {
      @Override
      protected Void doWork() throws TaskException {
        try {
          // Reset at the start of each run, so a cancellation from an earlier run does not end
          // this one.
          BackgroundTask.this.cancelled = false;
          doTask(new Context() {
            @Override
            public boolean isCancelled() {
              return isTaskCancelled();
            }

            @Override
            public void setStatus(boolean success, String message) {
              setTaskStatus(success, message, null);
            }

            @Override
            public void setStatus(boolean success, String message, Runnable completionAction) {
              setTaskStatus(success, message, completionAction);
            }
          });
        } catch (RuntimeException e) {
          Logger.getLogger(getClass().getName()).log(Level.WARNING, "background task threw exception", e);

          // The exception's message replaces any status set before it. The rethrow as
          // TaskException then reports the run as failed.
          setTaskStatus(false, MetricsResources.format("METRICS_TASK_FAILURE", e.getLocalizedMessage()), null);
          throw new TaskException(e);
        }

        return null;
      }

      public boolean cancel() {
        // The flag takes the result of cancelTask, which is true unless overridden; a subclass
        // returning false leaves isCancelled false.
        BackgroundTask.this.cancelled = cancelTask();
        return BackgroundTask.this.cancelled;
      }
    };
    task.setCancellable(true);
    task.getDescriptor().addListener(new RaptorTaskAdapter() {
      public void taskFailed(RaptorTaskEvent event) {
        showMessage();
      }

      public void taskFinished(RaptorTaskEvent event) {
        showMessage();
      }
    });
    RaptorTaskManager.getInstance().addTask(task);
  }

  protected abstract void doTask(Context context);

  protected boolean cancelTask() {
    return true;
  }

  private boolean isTaskCancelled() {
    return cancelled;
  }

  private void setTaskStatus(boolean success, String message, Runnable completionAction) {
    this.success = success;
    this.message = message;
    this.completionAction = completionAction;
  }

  /**
   * Shows the dialog on the Swing event thread and then runs the completion action there. If
   * doTask never set a status, success is false and the error dialog is used.
   */
  private void showMessage() {
    SwingUtilities.invokeLater(() -> {
      if (success) {
        MessageDialog.information(Ide.getMainWindow(), message, MetricsResources.getString("METRICS_TASK_SUCCESS_TITLE"), null);
      } else {
        MessageDialog.error(Ide.getMainWindow(), message, MetricsResources.getString("METRICS_TASK_ERROR_TITLE"), null);
      }

      if (completionAction != null) {
        completionAction.run();
      }
    });
  }

}
