package oracle.dbtools.raptor.metrics.action;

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
 * Abstract action implementation for handling long running SQL based operations
 * in the IDE.
 */
public abstract class BackgroundTask {

    /** Indicates if the task was cancelled */
    private volatile boolean cancelled; 

    /** Indicates if the task succeeded */
    private boolean success;
    
    /** Task success/failure message */
    private String message;
    
    /**
     * Enqueue task for execution.
     */
    public void enqueue() {
        RaptorTask<Void> task = new RaptorTask<Void>(MetricsResources.getString("METRICS_PERFORM_TASK"), true, IRaptorTaskRunMode.MODAL) {

            @Override
            protected Void doWork() throws TaskException {
                try {
                    // Reset per run so a cancel from an earlier enqueue does not halt this one.
                    BackgroundTask.this.cancelled = false;
                    BackgroundTask.this.doTask(new Context() {
                        
                        @Override
                        public boolean isCancelled() {
                            return isTaskCancelled();
                        }
    
                        @Override
                        public void setStatus(boolean success, String message) {
                            setTaskStatus(success, message);
                        }
                    });
                    
                    return null;
                } catch ( RuntimeException e ) {
                    setTaskStatus(false, MetricsResources.format("METRICS_TASK_FAILURE", e.getLocalizedMessage()));
                    throw new TaskException(e);
                }
            }
        };
        task.setCancellable(true);
        task.getDescriptor().addListener(new RaptorTaskAdapter() {

            @Override
            public void taskScheduled(RaptorTaskEvent evt) {
                // no indication required when the task is scheduled
            }

            @Override
            public void taskCancelled(RaptorTaskEvent evt) {
                // Read by the task through Context.isCancelled; the task must poll it to stop
                // early.
                BackgroundTask.this.cancelled = true;
            }

            @Override
            public void taskFailed(RaptorTaskEvent evt) {
                // Failure and finish both show the last status; if doTask never sets a status,
                // success stays false and an error dialog appears with a null message.
                showMessage();
            }

            @Override
            public void taskFinished(RaptorTaskEvent evt) {
                showMessage();
            }
            
        });
        
        RaptorTaskManager.getInstance().addTask(task);
    }
    
    /**
     * Override this method to specify the task to execute.
     * 
     * 
     * @param context The context info for the executing task
     */
    protected abstract void doTask(Context context);
    
    /**
     * Indicates if the existing task has been cancelled by the user.
     */
    private boolean isTaskCancelled() {
        return cancelled;
    }

    /**
     * Set the result status and message.  This is called through {@link Context#setStatus(boolean, String)}
     * to provide feedback to the user.
     * 
     * @param success Indicates if the task completed successfully
     * @param message The message to display to the user.
     */
    private void setTaskStatus(boolean success, String message) {
        this.success = success;
        this.message = message;
    }
    
    /**
     * Show the task status message to the user on the Swing thread.
     */
    private void showMessage() {
        // Listener callbacks may arrive off the Swing thread, so the dialog is posted to it.
        SwingUtilities.invokeLater(() -> {
            if ( success ) {
                MessageDialog.information(Ide.getMainWindow(),message, MetricsResources.getString("METRICS_TASK_SUCCESS_TITLE"), null);
            } else {
                MessageDialog.error(Ide.getMainWindow(),message, MetricsResources.getString("METRICS_TASK_ERROR_TITLE"), null);
            }
        });
    }
    
    /**
     * Simple interface to hide implementation details for communication with the executing task.
     */
    public interface Context {
        
        /**
         * Indicate if the user cancelled the task
         * 
         * @return {@code true} indicates that the tasks processing should be halted, otherwise {@code false}
         */
        boolean isCancelled();
        
        /**
         * Set the task status on completion.
         * 
         * @param success {@code true} indicates if the task was successful.
         * @param message The status message to be displayed to the user.
         */
        void setStatus(boolean success, String message);
    }

}
