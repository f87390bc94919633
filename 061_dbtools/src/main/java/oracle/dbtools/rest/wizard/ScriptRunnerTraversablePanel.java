/*
 * Base for wizard panels that run a script when the wizard moves forward past them. onExit
 * validates the input and looks up the connection of the DBObject stored in the
 * TraversableContext. It then runs the editor's script through a lazily created ScriptProcessor as
 * a modal background task and stores the Boolean outcome in the context. While the script runs,
 * the task disables the dialog and re-enables it afterwards; a listener shows success or error
 * dialogs and cancels the processor on cancellation. Subclasses supply validation and a title, and
 * can add parameters and hooks that run before and after execution.
 */
package oracle.dbtools.rest.wizard;

import java.awt.Component;
import java.awt.Dialog;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JDialog;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingUtilities;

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
import oracle.dbtools.rest.RestArb;
import oracle.ide.Ide;
import oracle.ide.panels.DefaultTraversablePanel;
import oracle.ide.panels.TraversableContext;
import oracle.ide.panels.TraversalException;
import oracle.javatools.dialogs.MessageDialog;
import oracle.javatools.editor.BasicEditorPane;

/**
 * Reusable superclass for traversable panels which may display a script and
 * then execute it on (or after) completion of the wizard.
 *
 */
public abstract class ScriptRunnerTraversablePanel extends
		DefaultTraversablePanel {

	/**
	 * Context keys: KEY_DIALOG must map to the wizard's JDialog and KEY_DBOBJECT to a DBObject
	 * whose connection name selects the connection and its properties.
	 */
	public static final String KEY_DIALOG = "KEY_DIALOG";
	public static final String KEY_DBOBJECT = "KEY_DBOBJECT";
	public static final String KEY_CONN_NAME = "KEY_CONN_NAME";

	/**
	 * Created on the first getScriptProcessor call and then reused, so the editor pane, cancel and
	 * the messages all come from one instance.
	 */
	private transient ScriptProcessor scriptProcessor;
	/**
	 * Assigned by createScriptPane; getScriptForProcessing reads it, so createScriptPane must have
	 * run before a forward exit.
	 */
	protected BasicEditorPane scriptEditor;
	/**
	 * Applied to the editor only inside createScriptPane, so changing it afterwards does not
	 * affect an editor already built.
	 */
	private boolean scriptEditingEnabled;
	/**
	 * When true, doWork leaves the dialog enabled and modal, and taskFailed does not re-show it.
	 */
	private boolean closeOnError = false;
	/**
	 * Held so the taskFinished listener can read the outcome of the latest run.
	 */
	private ScriptRunnerRaptorTask scriptRunnerTask = null;

	/**
	 * Set only for SQL error 1403 and never cleared, so later error dialogs from this panel reuse
	 * it.
	 */
	private String helpTopic = null;

	@Override
	public final void onExit(TraversableContext context) throws TraversalException {
		// only run the script when moving forward
		if (context.getDirection() == TraversableContext.FORWARD_TRAVERSAL) {
			// Runs before the try, so its TraversalException propagates as is and no task is
			// created for invalid input.
			validateData(context);
			try {
				DBObject	dbo = (DBObject) context.get(ScriptRunnerTraversablePanel.KEY_DBOBJECT);
				JDialog 	dialog = (JDialog) context.get(ScriptRunnerTraversablePanel.KEY_DIALOG);
				String		cName = dbo.getConnectionName();

				// Any failure here, including a missing DBObject, is caught below and rethrown as
				// a TraversalException carrying only the message.
				Connection	connection = Connections.getInstance().getConnection(cName);
				Properties 	properties = Connections.getInstance().getConnectionInfo(cName);

				scriptRunnerTask = new ScriptRunnerRaptorTask(dialog, connection, cName, properties);
				scriptRunnerTask.setCancellable(getScriptProcessor().isCancellable());
				// The listener is attached before addTask so that no task event is missed.
				scriptRunnerTask.getDescriptor().addListener(new AbstractScriptRunnerRaptorTaskAdapter(dialog));

				RaptorTaskManager.getInstance().addTask(scriptRunnerTask);

				// now wait for the task to finish processing here
				Boolean scriptSuccess = scriptRunnerTask.getResult();
				// Subsequent panels can read the run's outcome under this key.
				context.put("SUCCESS_STATUS", scriptSuccess);

				if (scriptSuccess != null && !scriptSuccess) {
					// no need to do anything
				}
			} catch (Throwable e) {
				// need to catch all errors
				throw new TraversalException(e.getMessage());
			}
		}
	}

	private class ScriptRunnerRaptorTask extends RaptorTask<Boolean> {
		final JDialog dialog;
		final Connection connection;
		final String cName;
		final Properties connectionProperties;
		private Boolean success = Boolean.FALSE;

		public ScriptRunnerRaptorTask(JDialog dialog, Connection connection, String cName, Properties connectionProperties) {
			// Runs in MODAL mode, titled with the shared PERFORM_ACTION string.
			super(UiResources.getString("PERFORM_ACTION"), true, IRaptorTaskRunMode.MODAL);
			this.dialog = dialog;
			this.connection = connection;
			this.cName = cName;
			this.connectionProperties = connectionProperties;
		}

		@Override
		protected Boolean doWork() throws TaskException {
			// Reset on each run so that a rerun does not report an earlier success.
			success = Boolean.FALSE;
			try {
				try {
					if (!isCloseOnError()) {
						// The dialog is disabled and made modeless while the script runs; the
						// finally block restores it.
						invokeOnDispatchThreadLater(new Runnable() {
							@Override
							public void run() {
								dialog.setEnabled(false);
								dialog.setModalityType(Dialog.ModalityType.MODELESS);
							}
						});
					}

					// An IllegalStateException from this hook falls into the catch below, so its
					// failure message becomes the task message and success stays FALSE.
					checkAllowApplyScript();

					// The script text is read from the editor at this moment, so edits made up to
					// the forward click are included.
					getScriptProcessor().processScript(new ScriptProcessorContextImpl(dialog, connection, cName, connectionProperties, getScriptForProcessing()));
					// Reached only if processScript did not throw, so the hook runs only after a
					// successful execution.
					onCommandComplete();
					setMessage(getScriptProcessor().getSuccessMessage());

					success = Boolean.TRUE;
				} catch (Exception e) {
					String msg = null;

					if (e instanceof SQLException) {
						SQLException orae = (SQLException) e;
						// Example: a SQLException with code 1403 yields the schema-not-enabled
						// message naming the connection's display name, sets the help topic and
						// logs a warning; any other code uses the processor's own failure message.
						if (orae.getErrorCode() == 1403) {
							helpTopic = "f1_rest_conn_nav_reqmts_html";
							msg = RestArb.format("ERROR_SCHEMA_NOT_ENABLED", Connections.getDisplayName(cName));

							Logger.getLogger(this.getClass().getName()).log(Level.WARNING, msg + "\n\n" + orae.getLocalizedMessage());
						} else {
							msg = getScriptProcessor().getFailureMessage(e);
						}
					} else {
						msg = getScriptProcessor().getFailureMessage(e);
					}

					setMessage(msg);

					success = Boolean.FALSE;
				}
			} finally {
				try {
					// Runs whether the script succeeded or failed, resetting the dialog to enabled
					// with the default modality.
					invokeOnDispatchThreadLater(new Runnable() {
						@Override
						public void run() {
							dialog.setEnabled(true);
							dialog.setModalityType(Dialog.DEFAULT_MODALITY_TYPE);
						}
					});
				} catch (Throwable e) {
					// need to catch all errors
		            Logger.getLogger(this.getClass().getName()).log(Level.WARNING, e.getLocalizedMessage());
				}
			}

			// Script failures are not rethrown; the outcome is carried by success and the task
			// message.
			return success;
		}

		public Boolean getSuccess() {
			return success;
		}
	}

	/**
	 * Turns task events into UI actions, each queued on the event dispatch thread.
	 */
	private class AbstractScriptRunnerRaptorTaskAdapter extends RaptorTaskAdapter {
		final JDialog dialog;

		public AbstractScriptRunnerRaptorTaskAdapter(JDialog dialog) {
			this.dialog = dialog;
		}

		@Override
		public void taskScheduled(final RaptorTaskEvent event) {
		}

		@Override
		public void taskCancelled(final RaptorTaskEvent event) {
			// The processor is cancelled before the dialog is hidden.
			invokeOnDispatchThreadLater(new Runnable() {
				@Override
				public void run() {
					getScriptProcessor().cancel();

					dialog.setVisible(false);
				}
			});
		}

		@Override
		public void taskFailed(final RaptorTaskEvent event) {
			invokeOnDispatchThreadLater(new Runnable() {
				@Override
				public void run() {
					// Unless closeOnError is set, the dialog is re-enabled and shown as
					// application modal so the user can correct the input.
					if (!isCloseOnError()) {
						dialog.setEnabled(true);
						dialog.setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
						dialog.setVisible(true);
					}

					if (event.getTaskDescriptor().getMessage() != null) {
						MessageDialog.error(dialog, event.getTaskDescriptor().getMessage(), RestArb.getString("REST_NAVIGATOR_LABEL"), helpTopic);

					}
				}
			});
		}

		@Override
		public void taskFinished(final RaptorTaskEvent event) {
			invokeOnDispatchThreadLater(new Runnable() {
				@Override
				public void run() {
					if (event.getTaskDescriptor().getMessage() != null) {
						// A null success counts as failure; the result is shown as information on
						// success, otherwise as an error owned by the main window.
						if (scriptRunnerTask.getSuccess() == null ? false : scriptRunnerTask.getSuccess()) {
							MessageDialog.information(Ide.getMainWindow(), event.getTaskDescriptor().getMessage(), UiResources.getString("SUCCESS_TITLE"), null);

						} else {
							MessageDialog.error(Ide.getMainWindow(), event.getTaskDescriptor().getMessage(), RestArb.getString("REST_NAVIGATOR_LABEL"), helpTopic);

						}
					}
				}
			});
		}
	}

	/**
	 * Returns the editor's current text; overriding it changes what processScript receives.
	 */
	protected String getScriptForProcessing() {
		Component c = null;
		return scriptEditor.getText();
	}

	/**
	 * Lazy accessor; all script operations in this class go through it.
	 */
	protected ScriptProcessor getScriptProcessor() {
		if (scriptProcessor != null) {
			return scriptProcessor;
		}

		scriptProcessor = createScriptProcessor();

		return scriptProcessor;
	}

	/**
	 * Defaults to SQL; override to run another kind of script.
	 */
	protected ScriptProcessor createScriptProcessor() {
		return new SQLScriptProcessor();
	}

	public String getScriptEditorTabName() {
		return getScriptProcessor().getScriptEditorTabName();
	}

	/**
	 * Returns null only when getScriptProcessor yields null; a null scriptText keeps the editor's
	 * existing content.
	 */
	protected JEditorPaneScrollPaneWrapper createScriptPane(String scriptText) {
		JEditorPaneScrollPaneWrapper scrollPane = null;

		if (getScriptProcessor() != null) {
			scriptEditor = getScriptProcessor().getEditorPane();
			if (scriptText != null) {
				scriptEditor.setText(scriptText);
			}
			scriptEditor.setEditable(scriptEditingEnabled);
			scrollPane = new JEditorPaneScrollPaneWrapper(scriptEditor);
			// Both scroll bars are always shown.
			scrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
			scrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_ALWAYS);
		}

		return scrollPane;
	}

	public void setScriptEditingEnabled(boolean scriptEditingEnabled) {
		this.scriptEditingEnabled = scriptEditingEnabled;
	}

	public boolean isScriptEditingEnabled() {
		return scriptEditingEnabled;
	}

	public void setCloseOnError(boolean closeOnError) {
		this.closeOnError = closeOnError;
	}

	public boolean isCloseOnError() {
		return closeOnError;
	}

	protected abstract void validateData(TraversableContext context) throws TraversalException;

	protected abstract String getTitle();

	protected void checkAllowApplyScript() throws IllegalStateException {
		// nothing here - subclasses can override
	}

	/**
	 * Called after the command has executed successfully; default implementation
	 * does nothing.
	 */
	protected void onCommandComplete() {
		// nothing here - subclasses can override
	}

	/**
	 * On the event dispatch thread the runnable runs at once and synchronously; from any other
	 * thread it is queued.
	 */
	private static void invokeOnDispatchThreadLater(Runnable run) {
		if (SwingUtilities.isEventDispatchThread()) {
			run.run();
		} else {
			SwingUtilities.invokeLater(run);
		}
	}

	/**
	 * Invoked by the default implementation of the ScriptProcessorContext.getParameter()
	 * method. Subclasses which support parameters should override and return the
	 * value for the specified key. Default implementation always returns null.
	 */
	protected String getScriptProcessorParameter(String key) {
		return null;
	}

	/**
	 * Passes the values captured at task creation to the processor; the title and parameters are
	 * fetched from the enclosing panel on each call.
	 */
	protected class ScriptProcessorContextImpl implements ScriptProcessorContext {
		private Component _parent;
		private Connection _connection;
		private String _cName;
		private Properties _connectionProperties;
		private String _script;

		ScriptProcessorContextImpl(Component parent, Connection connection, String cName,
				Properties connectionProperties, String script ) {
			_parent = parent;
			_connection = connection;
			_cName = cName;
			_connectionProperties = connectionProperties;
			_script = script;
		}
		@Override
		public Component getParent() {
			return _parent;
		}

		@Override
		public String getConnectionName() {
			return _cName;
		}

		@Override
		public Connection getConnection() {
			return _connection;
		}

		@Override
		public Properties getConnectionProperties() {
			return _connectionProperties;
		}

		@Override
		public String getActionTitle() {
			return getTitle();
		}

		@Override
		public String getScript() {
			return _script;
		}

		@Override
		public String getParameter(String key) {
			return getScriptProcessorParameter(key);
		}

	}

}
