/*
 * Base for the last page of a wizard that runs a database script when the user finishes. onFinish
 * checks the page with validateData and looks up the connection named by the DBObject stored in
 * the context. It then hands a modal background task to RaptorTaskManager. That task gets the
 * script text from the subclass, runs it through a lazily created ScriptProcessor and records a
 * message, while a listener shows the outcome on the Swing event thread. The wizard dialog and
 * DBObject must be in the TraversableContext under KEY_DIALOG and KEY_DBOBJECT before onFinish is
 * called.
 */
package oracle.dbtools.autorest.wizard;

import java.awt.Component;
import java.sql.Connection;

import javax.swing.JDialog;
import javax.swing.JScrollPane;

import oracle.dbtools.autorest.ui.JEditorPaneScrollPaneWrapper;
import oracle.dbtools.raptor.backgroundTask.IRaptorTaskRunMode;
import oracle.dbtools.raptor.backgroundTask.RaptorTask;
import oracle.dbtools.raptor.backgroundTask.RaptorTaskAdapter;
import oracle.dbtools.raptor.backgroundTask.RaptorTaskEvent;
import oracle.dbtools.raptor.backgroundTask.RaptorTaskManager;
import oracle.dbtools.raptor.backgroundTask.TaskException;
import oracle.dbtools.raptor.ui.UiResources;
import oracle.dbtools.raptor.ui.actions.SQLScriptProcessor;
import oracle.dbtools.raptor.ui.actions.ScriptProcessor;
import oracle.dbtools.raptor.ui.actions.ScriptProcessorContext;
import oracle.dbtools.raptor.utils.Connections;
import oracle.dbtools.raptor.utils.DBObject;
import oracle.ide.Ide;
import oracle.ide.panels.DefaultTraversablePanel;
import oracle.ide.panels.TraversableContext;
import oracle.ide.panels.TraversalException;
import oracle.javatools.dialogs.MessageDialog;
import oracle.javatools.editor.BasicEditorPane;

public abstract class AbstractScriptRunnerTraversablePanel extends DefaultTraversablePanel
{
    /**
     * Context keys under which the wizard drivers store the JDialog and the DBObject that onFinish
     * reads back; both must be set before a forward finish.
     */
    public static final String KEY_DIALOG = "KEY_DIALOG";
    public static final String KEY_DBOBJECT = "KEY_DBOBJECT";
    
    /**
     * Created on first use by getScriptProcessor and then reused, so the editor pane, the run, the
     * messages and cancel all go through the same processor.
     */
    private transient ScriptProcessor scriptProcessor;
    /**
     * Set by createScriptPane from the processor's own editor pane; null until that method has
     * run.
     */
    protected BasicEditorPane scriptEditor;
    
    /**
     * Read only when createScriptPane builds the editor, so changing it afterwards does not affect
     * an editor that already exists.
     */
    private boolean scriptEditingEnabled;
    /**
     * When false, the task disables the dialog and makes it modeless while it runs, and the
     * failure listener shows it again; when true, those steps are skipped.
     */
    private boolean close_on_error = false;
    
    /**
     * Replaced on each forward finish and kept so the finish listener can read the run's success
     * flag to pick the message title.
     */
    private transient ScriptRunnerRaptorTask scriptRunnerTask = null;

    public AbstractScriptRunnerTraversablePanel()
    {
        super();
    }
    
    /**
     * Only forward traversal does anything. Any exception, such as a validation failure or a
     * missing DBObject, is rewrapped as a TraversalException that carries just the message, and
     * the wizard drivers use it to cancel finishing.
     */
    public final void onFinish(TraversableContext traversableContext) throws TraversalException
    {
        // 1 = forward traversal
        if (traversableContext.getDirection() == TraversableContext.FORWARD_TRAVERSAL) {
            validateData(traversableContext);

            try {
                DBObject dataModel = (DBObject)traversableContext.get(KEY_DBOBJECT);
                JDialog dialog = (JDialog)traversableContext.get(KEY_DIALOG);
                String cName = dataModel.getConnectionName();
                Connection connection = Connections.getInstance().getConnection(cName);
                java.util.Properties connectionProperties = Connections.getInstance().getConnectionInfo(cName);
                
                scriptRunnerTask = new ScriptRunnerRaptorTask(dialog, connection, cName, connectionProperties);
                // The task can be cancelled only if the processor reports that it can be.
                scriptRunnerTask.setCancellable(getScriptProcessor().isCancellable()); 
                scriptRunnerTask.getDescriptor().addListener(new ScriptRunnerRaptorTaskAdapter(dialog));
        
                RaptorTaskManager.getInstance().addTask(scriptRunnerTask);
                
                // Both null and false count as failure, so either one leads to the
                // TraversalException below.
                Boolean success = scriptRunnerTask.getResult();
                if (success == null || success == false)
                    throw new TraversalException("Task '" + getTitle() + "' failed");
            } 
            catch (Throwable e) {
                // The failure exception thrown just above is also caught here and rewrapped with
                // the same message.
                throw new TraversalException(e.getMessage());
            }
        }
    }
        
    protected abstract String getTitle();
    
    
    protected abstract String getScriptForProcessing();
    
    /**
     * The first call creates the processor through the overridable createScriptProcessor factory;
     * every later call returns that same instance.
     */
    protected ScriptProcessor getScriptProcessor() {
        if (scriptProcessor == null)
            scriptProcessor = createScriptProcessor();
        
        return scriptProcessor;
    }
    
    /**
     * Factory hook: by default the text runs as SQL through SQLScriptProcessor, and subclasses may
     * return another processor.
     */
    protected ScriptProcessor createScriptProcessor() {
        return new SQLScriptProcessor();
    }
    
    /**
     * Returns null when there is no processor. Otherwise it wraps the processor's editor pane,
     * editable according to scriptEditingEnabled at this moment, with both scroll bars always
     * shown.
     */
    protected JEditorPaneScrollPaneWrapper createScriptPane() { 
        JEditorPaneScrollPaneWrapper scrollPane  = null;
        ScriptProcessor scriptProcessor = getScriptProcessor();
        
        if (scriptProcessor != null) {
            scriptEditor = scriptProcessor.getEditorPane();       
            scriptEditor.setEditable(scriptEditingEnabled);
            scrollPane = new JEditorPaneScrollPaneWrapper(scriptEditor);
            scrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
            scrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);
        }
        
        return scrollPane;
    }
    
    protected abstract void validateData(TraversableContext traversableContext) throws TraversalException;
    

    public void setScriptEditingEnabled(boolean isEditingAllowed) {
        scriptEditingEnabled = isEditingAllowed;
    }
    
    public boolean isScriptEditingEnabled() {
        return scriptEditingEnabled;
    }
    
    public void setCloseOnError(boolean closeOnError) {
        this.close_on_error = closeOnError;
    }
    
    public boolean isCloseOnError() {
        return close_on_error;
    }
    
    /**
     * Hook for subclasses to prevent the script from being run.
     * @throws IllegalStateException if the script must not be run
     */
    protected void checkAllowApplyScript() throws IllegalStateException {
    }
    
    /**
     * Hook called on the task after the script ran without an exception and before the success
     * message is set; an exception thrown here turns the run into a failure.
     */
    protected void onCommandComplete() {};
    
    /**
     * Read-only view handed to the ScriptProcessor for one run. It holds the values captured when
     * the task was created plus the script text fetched at run time. getActionTitle asks the outer
     * panel each time, and getParameter returns null for every name.
     */
    protected class ScriptProcessorContextImpl implements ScriptProcessorContext
    {
        
        private Component _parent;
        private Connection _connection;
        private String _cName;
        private java.util.Properties _connectionProperties;
        private String _script;
        
        ScriptProcessorContextImpl(Component parent, Connection connection, String cName, java.util.Properties connectionProperties, String script) {
            _parent = parent;
            _connection = connection;
            _cName = cName;
            _connectionProperties = connectionProperties;
            _script = script;         
        }
        
        public Component getParent() {
            return _parent;
        }

        public String getConnectionName() {
            return _cName;
        }

        public Connection getConnection() {
            return _connection;
        }
        
        public java.util.Properties getConnectionProperties() {
            return _connectionProperties;
        }
        
        public String getActionTitle() {
            return getTitle();
        }

        public String getScript() {
            return _script;
        }
        
        public String getParameter(String name) {
            return null;
        }
        
    }
    
    /**
     * Background task that runs the script once and returns its success as a Boolean; it is built
     * with the IRaptorTaskRunMode.MODAL run mode and the PERFORM_ACTION label.
     */
    private class ScriptRunnerRaptorTask extends RaptorTask<Boolean>
    {
        final JDialog dialog;
        final Connection connection;
        final String cName;
        final java.util.Properties connectionProperties;
        
        /**
         * Starts false and becomes true only after processScript, onCommandComplete and setMessage
         * all succeed; the finish listener reads it.
         */
        private Boolean success = false;
        
        public ScriptRunnerRaptorTask(JDialog dialog, Connection connection, String cName, java.util.Properties connectionProperties) {
            super(oracle.dbtools.raptor.ui.UiResources.getString("PERFORM_ACTION"), true, IRaptorTaskRunMode.MODAL);
            this.dialog = dialog;
            this.connection = connection;
            this.cName = cName;
            this.connectionProperties = connectionProperties;
            
        }
        
        @Override
        protected Boolean doWork() throws TaskException {
            // Reset first, so a failure at any later step leaves false.
            success = false;
            try {
                               
                try {
                    // Unless close-on-error is set, the dialog is disabled and made modeless for
                    // the length of the run.
                    if (!isCloseOnError()) {
                        invokeOnDispatchThreadLater(new Runnable() {
                            public void run() {
                                dialog.setEnabled(false);
                                dialog.setModalityType(java.awt.Dialog.ModalityType.MODELESS);
                            }
                        });
                    }
                    // A veto from the subclass throws IllegalStateException, which the outer catch
                    // turns into the failure message, so the script is not run.
                    checkAllowApplyScript();
                    
                    // The script text is fetched now, when the task runs, not when the task was
                    // built.
                    getScriptProcessor().processScript(new ScriptProcessorContextImpl(dialog, connection, cName, connectionProperties, getScriptForProcessing()));
                    
                    onCommandComplete();
                    setMessage(getScriptProcessor().getSuccessMessage());
                    success = true;
                } finally {
                	if (!success && !isCloseOnError()) {
                	}
                }
            }
            catch (Exception e) {
                // The processor builds the failure text from the exception, and the failed and
                // finished listeners display it.
                setMessage(getScriptProcessor().getFailureMessage(e));
                success = false;
            }
            finally {
                // Whether or not the run failed, the dialog is set back to enabled with default
                // modality on the event thread; errors here are only printed, so the result is
                // still returned.
                try {
                    invokeOnDispatchThreadLater(new Runnable() {
                        public void run() {
                            dialog.setEnabled(true);
                            dialog.setModalityType(java.awt.Dialog.DEFAULT_MODALITY_TYPE);
                        }
                    });
                }
                catch (Throwable e) {
                    e.printStackTrace();
                }
            }
            
            return success;
        }
        
        /**
         * Lets the finish listener choose between the success and the error title.
         */
        public Boolean getSuccess() {
            return success;
        }
        
    }
    
    /**
     * Listener on the task descriptor; each callback does its UI work through
     * invokeOnDispatchThreadLater.
     */
    private class ScriptRunnerRaptorTaskAdapter extends RaptorTaskAdapter
    {
        final JDialog dialog;
        
        public ScriptRunnerRaptorTaskAdapter(JDialog dialog) {
            this.dialog = dialog;
        }
            
        public void taskScheduled(RaptorTaskEvent event) {
        }

        @Override
        public void taskCancelled(RaptorTaskEvent event) {
            // On cancel, the processor is asked to stop and the wizard dialog is hidden.
            invokeOnDispatchThreadLater(new Runnable() {
                public void run() {
                    getScriptProcessor().cancel();
                    dialog.setVisible(false);
                }
            });
        }
        
        @Override
        public void taskFailed(final RaptorTaskEvent event) {
            // When close-on-error is false, the dialog is enabled again, made application-modal
            // and shown; after that, any task message appears over it as an error.
            invokeOnDispatchThreadLater(new Runnable() {
                public void run() {
                    
                    if (!isCloseOnError()) {
                        dialog.setEnabled(true);
                        dialog.setModalityType(java.awt.Dialog.ModalityType.APPLICATION_MODAL);
                        dialog.setVisible(true);
                    }
                    if (event.getTaskDescriptor().getMessage() != null) {
                        MessageDialog.error(dialog, event.getTaskDescriptor().getMessage(), UiResources.getString("ERROR_TITLE"), null);
                    }
                }
            });
        }
        
        public void taskFinished(final RaptorTaskEvent event)
        {
            invokeOnDispatchThreadLater(new Runnable() {
                public void run()
                {
                    if (event.getTaskDescriptor().getMessage() != null){
                        // A null success flag counts as false, so the error title is used unless
                        // the run succeeded; the message is shown over the IDE main window, not
                        // over the dialog.
                        String title = (scriptRunnerTask.getSuccess() == null ? false : scriptRunnerTask.getSuccess()) ? UiResources.getString("SUCCESS_TITLE")
                            : UiResources.getString("ERROR_TITLE");
                        MessageDialog.information(Ide.getMainWindow(), event.getTaskDescriptor().getMessage(), title, null);
                    }
                }
            });
        }
        
    }    
    
    /**
     * On the event thread the runnable runs at once and has finished when this method returns;
     * from any other thread it is queued and runs later.
     */
    private static void invokeOnDispatchThreadLater(Runnable runnable)
    {
        if (javax.swing.SwingUtilities.isEventDispatchThread())
        {
            runnable.run();
        }
        else
        {
            javax.swing.SwingUtilities.invokeLater(runnable);
        }
    }
    
}
