package oracle.dbtools.rdfgraph.ui.actions;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JViewport;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import oracle.bali.ewt.dialog.DialogHeader;
import oracle.bali.ewt.dialog.JEWTDialog;
import oracle.dbtools.raptor.backgroundTask.IRaptorTaskListener;
import oracle.dbtools.raptor.backgroundTask.IRaptorTaskRunMode;
import oracle.dbtools.raptor.backgroundTask.RaptorTask;
import oracle.dbtools.raptor.backgroundTask.RaptorTaskAdapter;
import oracle.dbtools.raptor.backgroundTask.RaptorTaskEvent;
import oracle.dbtools.raptor.backgroundTask.RaptorTaskManager;
import oracle.dbtools.raptor.backgroundTask.TaskException;
import oracle.dbtools.raptor.controls.CustomTabbedPane;
import oracle.dbtools.raptor.controls.sqldialog.ObjectAction;
import oracle.dbtools.raptor.controls.sqldialog.ObjectActionController;
import oracle.dbtools.raptor.dialogs.actions.AbstractMenuAction;
import oracle.dbtools.raptor.navigator.db.xml.AbstractItemInstance;
import oracle.dbtools.raptor.navigator.impl.ObjectNode;
import oracle.dbtools.raptor.navigator.net.DBURLFormatHelper;
import oracle.dbtools.raptor.ui.LayoutControl;
import oracle.dbtools.raptor.ui.UiResources;
import oracle.dbtools.raptor.ui.Utils;
import oracle.dbtools.raptor.ui.actions.ActionContext;
import oracle.dbtools.raptor.ui.actions.SQLScriptProcessor;
import oracle.dbtools.raptor.ui.actions.ScriptProcessor;
import oracle.dbtools.raptor.ui.actions.ScriptProcessorContext;
import oracle.dbtools.raptor.utils.Connections;
import oracle.dbtools.raptor.utils.DBObject;
import oracle.dbtools.util.Debug;
import oracle.dbtools.util.Indenter;
import oracle.ide.Ide;
import oracle.ide.IdeMainWindow;
import oracle.ide.help.HelpSystem;
import oracle.ide.util.IdeUtil;
import oracle.javatools.db.DBException;
import oracle.javatools.dialogs.MessageDialog;
import oracle.javatools.editor.BasicEditorPane;

/**
 * Long running actions with edit dialog (e.g. Grant/Revoke)
 * Everything that should happen before displaying the dialog is placed in the launch method.
 * Derived classes should override createEditPane and getTitle
 * Essentially, there are three types of dialogs that can be created
 * 1. View/close
 * 2. Action: doAction is invoked when the dialog is confirmed
 * 3. Execute the processor to edit the object in a task running in the background
 * All types of dialogs use a tabbed pane. When a script processor is available, the last tab
 * is dedicated to the script editor.
 * In some cases, additional tabs are created as well.
 * For execution in a background task, new connection is cloned from the existing connection
 */

public abstract class AbstractLongActionDialog extends AbstractMenuAction implements LayoutControl{

	/*
	 * Connection name methods for getting connections
	 */

	protected String getConnectionName(DBObject object){
		return object.getConnectionName();
	}

	protected String getConnectionName(){
		return getConnectionName(getDBObject());
	}

	protected Connection getConnection(String connectionName) throws DBException{
		return Connections.getInstance().getConnection(connectionName);
	} 

	protected Properties getConnectionInfo(String connectionName){
		return Connections.getInstance().getConnectionInfo(connectionName);
	}


	/**
	 * Kind of dialog; derived classes select one by overriding getDialogType
	 */
	protected static enum DialogType {VIEW, ACTION, TASK}

	//use this method to simply modify the dialog button
	protected DialogType getDialogType() {
		return DialogType.TASK;
	}

	protected void doAction(ActionContext context) throws Exception{
	}

	private String _args;

	private BasicEditorPane _scriptEditor;
	private CustomTabbedPane _tabbed;
	private boolean _scriptEditingEnabled = true;
	private ScriptProcessor _scriptProcessor;


	/**
	 * Shows the tabbed edit dialog; depending on the dialog type, confirming it runs doAction
	 * or processes the script in a background task
	 */	
	public void launch() {
		final long startTime = System.currentTimeMillis();
		Ide.getWaitCursor().show(1000);

		final DialogType dialogType = getDialogType();
		try {
			final String cName = getConnectionName();
			final Connection connection = getConnection(cName);
			final Properties connectionProperties = getConnectionInfo(cName);

			// Create the edit panel for the tabbed pane and add to the tabbed pane
			JComponent panel = createPanel(connection);
			// A null edit pane from the subclass cancels the launch silently; note the wait cursor
			// shown above stays until its own timeout.
			if (panel == null) {
				return;
			}
			ScriptProcessor processor = getScriptProcessor();
			
			// Dialog button style flags
			int flags = 0;
			// VIEW dialogs get a different button style than ACTION and TASK dialogs; the value 4
			// added below enables the help button.
			if (dialogType != AbstractLongActionDialog.DialogType.VIEW){
				flags |= 10;
			}
			else{
				flags |= 16;
			}
			
			//q setup help
			String help = getHelpId();
			// The cast to JPanel assumes the panel is a JPanel; a different JComponent would throw
			// ClassCastException, which is caught and logged below.
			if (help != null && panel instanceof JComponent) {
				flags |= 4;
				HelpSystem.getHelpSystem().registerTopic((JPanel) panel, help);
			}

			final JEWTDialog dlg = createJEWTDialog(panel, getTitle(), flags);
			dlg.setModal(false);
			
			//q create necessary action listener
			if (dialogType == AbstractLongActionDialog.DialogType.ACTION){
				dlg.addActionListener(new ActionListener() {
					@Override
					public void actionPerformed(ActionEvent ae) {
						try {
							doAction(new ScriptProcessorContextImpl(dlg, 
									connection, 
									cName, 
									connectionProperties, null));
						} catch (Exception e) {
							// Errors from doAction are only logged, and the dialog closes
							// regardless.
							Logger.getLogger(getClass().getName()).log(Level.WARNING, e.getStackTrace()[0].toString(),e );
						}
						dlg.closeDialog(false);
					}
				}); 
			}
			else if (dialogType == DialogType.TASK){
				dlg.addActionListener(new ActionListener() {
					@Override
					public void actionPerformed(ActionEvent ae) {

						RaptorTask<Void> task = new RaptorTask<Void>(UiResources.getString("PERFORM_ACTION"), true, IRaptorTaskRunMode.MODAL_OPTIONAL)
						{
							private Connection clonedConn;

							protected Void doWork() throws TaskException 
							{
								setMessage("Work started");
								Ide.getStatusBar().getGUI().setVisible(true);
								// When closing on error the dialog is closed right away; otherwise
								// it is disabled and made modeless so it stays hidden but can be
								// shown again by taskFailed.
								if( isCloseOnError() ) {
									dlg.closeDialog(false);
								}
								else {
									//keep the dialog so it can be shown again if the task fails
									dlg.setEnabled(false);
									dlg.setModalityType(Dialog.ModalityType.MODELESS);
								}
								try {
									// The script runs on a cloned connection so the background
									// task does not share the navigator connection; the clone is
									// closed in the finally block whether the script succeeds or
									// fails.
									if(allowApplyScript()) {
										clonedConn = Connections.getInstance().cloneConnection(connection);
										processor.processScript(new ScriptProcessorContextImpl(dlg, 
												clonedConn, 
												cName, 
												connectionProperties, getScriptForProcessing()));
										onCommandComplete();
										setMessage(processor.getSuccessMessage());
									}
									// In the keep-on-error mode the dialog is closed only after
									// the script succeeded; on failure the exception skips this
									// and taskFailed reshows it.
									if( !isCloseOnError() ) {
										dlg.closeDialog(false);
									}
								} catch (Exception ex) {
									setMessage(processor.getFailureMessage(ex));
									// Rethrowing as TaskException makes the task manager report
									// failure, which triggers taskFailed with the failure message
									// set just above.
									throw new TaskException(ex);
								}
								finally{
									if (clonedConn != null){
										try {
											clonedConn.close();
										} catch (SQLException e) {
											//ignore exception
										}
									}
								}
								return null;
							}
						};
						task.setCancellable( processor.isCancellable() );
						task.getDescriptor().addListener(new RaptorTaskAdapter()
						{
							public void taskScheduled(RaptorTaskEvent event) { 
								// Task listener callbacks may arrive off the event thread, so all
								// dialog changes are posted with invokeLater.
								SwingUtilities.invokeLater(new Runnable() {
									@Override
									public void run() {
										Ide.getStatusBar().getGUI().setVisible(true);
										dlg.setVisible(false);
									}
								});
							}

							public void taskCancelled(RaptorTaskEvent event) { 
								SwingUtilities.invokeLater(new Runnable() {
									@Override
									public void run() {
										// Cancelling the task also cancels the processor, and
										// closeDialog(true) closes the dialog as cancelled.
										processor.cancel();
										dlg.closeDialog(true);
									}
								});
							}
							
							public void taskFailed(RaptorTaskEvent event) {
								SwingUtilities.invokeLater(new Runnable() {
									@Override
									public void run() {
										if (event.getTaskDescriptor().getMessage() != null) {
											MessageDialog.error(dlg, event.getTaskDescriptor().getMessage(), UiResources.getString("ERROR_TITLE"), null);
										}
										//show again, unless the dialog is closed on error
										if( !isCloseOnError() ) {
											dlg.setEnabled(true);
											dlg.setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
											dlg.setVisible(true);
										}
									}
								});
							}

							public void taskFinished(RaptorTaskEvent event) {
								SwingUtilities.invokeLater(new Runnable() {
									@Override
									public void run() {
										if (event.getTaskDescriptor().getMessage() != null) {
											MessageDialog.information(Ide.getMainWindow(), event.getTaskDescriptor().getMessage(), UiResources.getString("SUCCESS_TITLE"), null);
										}
									}
								});
							}
						});

						
						DBObject dbObject = getDBObject();
						ObjectAction objectAction = getObjectAction();
						// Without an action from the subclass, a default one that reloads the
						// parent node is used for post-processing after the task.
						if (null == objectAction) {
							objectAction = new ObjectAction();
							objectAction.setReloadParent(true);
						}
						IRaptorTaskListener raptorTaskListener =
								ObjectActionController.getRaptorTaskListener(ObjectActionController.getPostProcessCallback(objectAction, dbObject));
						task.getDescriptor().addListener(raptorTaskListener);

						
						task.setMessage("Working...");
						RaptorTaskManager.getInstance().addTask(task);
					}
				});
			}


			IdeUtil.centerWindow(Ide.getMainWindow(), dlg);

			//once opened, remove this listener and log the launch time
			dlg.addWindowListener(new WindowAdapter(){
				@Override
				public void windowOpened(WindowEvent e) {
					// The listener removes itself so the launch time is logged only on the first
					// open.
					dlg.removeWindowListener(this);
					Ide.getWaitCursor().hide();
					long duration = System.currentTimeMillis() - startTime;
					String msg = "\"" + dlg.getTitle() + "\" Dialog launch time = " + duration + "ms";
					oracle.dbtools.util.Logger.info(getClass(), msg);
					if (Debug.DEBUG) {
						logSizes(dlg);
					}
				}
			});
			setBlockOACRefresh(true);
			//setup some steroids before showing
			initializeValues(dlg);
			dlg.setVisible(true);

		} 
		catch (DBException e1) {
			Ide.getWaitCursor().hide();
			MessageDialog.error(Ide.getMainWindow(), UiResources.getString("ACCESS_ERROR") + "\n- " + e1.getLocalizedMessage(), UiResources.getString("ERROR_TITLE"), null);
		} catch (Exception e) {
			Ide.getWaitCursor().hide();
			// Clears the target object on unexpected failure so a stale object is not reused by
			// later invocations.
			setDBObject(null);
			Logger.getLogger(this.getClass().getName()).log(Level.WARNING, e.getStackTrace()[0].toString(),e );
		}
	}



	/**
	 * Open a window that displays the edit panel
	 */	
	public void invoke(DBObject dbObject) {
		final long startTime = System.currentTimeMillis();
		Ide.getWaitCursor().show(1000);

		try {
			final Connection connection = getConnection(getConnectionName());

			// Create the edit panel without a tabbed pane
			Component panel = createSimplePanel(connection);

			// Dialog button style flags
			int flags = 10;
			
			//q setup help
			String help = getHelpId();
			if (help != null && panel instanceof JComponent) {
				flags |= 4;
				HelpSystem.getHelpSystem().registerTopic((JPanel) panel, help);
			}

			final JEWTDialog dlg = createJEWTDialog(panel, getTitle(), flags);
			IdeUtil.centerWindow(Ide.getMainWindow(), dlg);
			dlg.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent ae) {
					// Every button action applies the dialog and closes it, whatever the action
					// command.
					System.out.println("dlg.ActionEvent.getActionCommand()=" + ae.getActionCommand());
					// Fall through to the processDialogOnApply
					{
						processDialogOnApply(dlg);
						dlg.closeDialog(true);
					}
				}
			});

	
			//once opened, remove this listener and log the launch time
			dlg.addWindowListener(new WindowAdapter(){
				@Override
				public void windowOpened(WindowEvent e) {
					dlg.removeWindowListener(this);
					Ide.getWaitCursor().hide();
					long duration = System.currentTimeMillis() - startTime;
					String msg = "\"" + dlg.getTitle() + "\" Dialog launch time = " + duration + "ms";
					oracle.dbtools.util.Logger.info(getClass(), msg);
					if (Debug.DEBUG) {
						logSizes(dlg);
					}
				}
			});
			setBlockOACRefresh(true);
			//setup some steroids before showing
			initializeValues(dlg);
			dlg.setVisible(true);

		} 
		catch (DBException e1) {
			Ide.getWaitCursor().hide();
			MessageDialog.error(Ide.getMainWindow(), UiResources.getString("ACCESS_ERROR") + "\n- " + e1.getLocalizedMessage(), UiResources.getString("ERROR_TITLE"), null);
		} catch (Exception e) {
			Ide.getWaitCursor().hide();
			Logger.getLogger(this.getClass().getName()).log(Level.WARNING, e.getStackTrace()[0].toString(),e );
		}
	}


	static private final Indenter INDENTER = new Indenter();

	private void logSizes(Component cmp) {
		StringBuilder sb = new StringBuilder();
		// The shared static indenter is reconfigured on every call, so all instances use the same
		// indent strings.
		INDENTER.setIndentStrings("|--", "+--");
		captureSizes(sb, cmp, 0);
		oracle.dbtools.util.Logger.info(this.getClass(), sb.toString());
	}

	private static void captureSizes(StringBuilder sb, Component cmp, int indent) {
		String sIndent = INDENTER.getIndent(indent);
		sb.append(sIndent).append(cmp.getClass().getSimpleName()).append('[');
		sb.append("name=").append(cmp.getName()).append(",width=");
		// The height label lacks an equals sign, so the output reads e.g. ",height120".
		sb.append(cmp.getWidth()).append(",height");
		sb.append(cmp.getHeight());
		if (cmp instanceof Container) {
			Component[] comps = ((Container)cmp).getComponents();		
			if (comps != null && comps.length > 0) {
				sb.append('\n');
				for (Component child : comps) {
					captureSizes(sb, child, indent+1);
				}
				// For containers the closing bracket goes on its own indented line after the
				// children.
				sb.append(sIndent);
			}
		}
		sb.append("]\n");
	}

	private static final String DFT_SYMBOL="abstract-action-dialog";

	/*
	 * maximum initial size, we do not want to fill the whole screen
	 */
	public static final int MAX_INITIAL_WIDTH=1024;
	public static final int MAX_INITIAL_HEIGHT=768;

	
	/*
	 * Setup a dialog that shows the given content
	 */
	private JEWTDialog createJEWTDialog(Component content, String title, int style) {

		JEWTDialog dlg = null;
		IdeMainWindow mainWin = Ide.getMainWindow();
		// The main window is cast through Object because the dialog owner must be either a Dialog
		// or a Frame.
		if (((Object) mainWin) instanceof Dialog) {
			dlg = new JEWTDialog((Dialog) (Object) mainWin, title, style);
		} else {
			dlg = new JEWTDialog((Frame) mainWin, title, style);
		}
		dlg.setName(DFT_SYMBOL);
		dlg.setContent(content);
		dlg.setResizable(true);

		//q copy dialog header
		if( content instanceof JComponent) {
			// A subclass can supply a header by storing a DialogHeader under the client property
			// "dialogHeader" on its content.
			DialogHeader header = (DialogHeader) ((JComponent)content).getClientProperty("dialogHeader");
			if( header!= null) {
				dlg.setDialogHeader(header);
			}
		}
		// Caps the packed size at 1024x768 so a large edit pane does not fill the whole screen.
		dlg.setMaximumInitialSize(MAX_INITIAL_WIDTH, MAX_INITIAL_HEIGHT);
		dlg.pack();
		return dlg;
	}

	public void setScriptEditingEnabled(boolean bEnabled) {
		_scriptEditingEnabled = bEnabled;
		if (_scriptEditor != null) {
			_scriptEditor.setEditable(bEnabled);
		}
	}

	public boolean isScriptEditingEnabled() {
		return _scriptEditingEnabled;
	}

	public void setArgs(String args) {
		_args = args;
	}

	public String getArgs() {
		return _args;
	}

	public CustomTabbedPane getTabbedPane() {
		return _tabbed;
	}

	public String getProperty(String attr) {
		String pVal = null;

		if (getDBObject().getNode() instanceof ObjectNode) {
			ObjectNode oNode = (ObjectNode)getDBObject().getNode();
			if (oNode.getNodeInstance() instanceof AbstractItemInstance) {
				AbstractItemInstance instance = (AbstractItemInstance)oNode.getNodeInstance();
				Object obj = instance.getProperty(attr);
				if (obj instanceof String) {
					pVal = (String)obj;
				}
			}
		}
		return pVal;
	}

	/**
	 * Returns schema name from DBObject for which this menu action is invoked.
	 */
	public String getDBObjectSchemaName() {
		return DBURLFormatHelper.getSchema(getDBObject().getURL());
	}

	/**
	 * Returns object name from DBObject for which this menu action is invoked.
	 */
	public String getDBObjectName() {
		return DBURLFormatHelper.getName(getDBObject().getURL());
	}

	/**
	 * Returns object type from DBObject for which this menu action is invoked.
	 */
	public String getDbObjectType() {
		return DBURLFormatHelper.getBaseType(getDBObject().getURL());
	}

	/**
	 * Returns child name from DBObject for which this menu action is invoked.
	 */
	public String getDBObjectChildName() {
		return DBURLFormatHelper.getChildName(getDBObject().getURL());
	}

	protected void showErrorDialog(String msg) {
		MessageDialog.error(Ide.getMainWindow(), msg, UiResources.getString("ERROR_TITLE"), null);
	}

	/**
	 * Returns the object name from DBObject for which this menu action is invoked. 
	 * If this is for a child object (column, partition, etc) then returns the child name,
	 * else returns the object name
	 */
	protected String getObjectName() {
		String objName = getDBObjectChildName();
		if (objName == null) {
			objName = getDBObjectName();
		}
		return objName;
	}

	protected String getQuery(Connection conn, String query){
		return Utils.getQuery(this.getClass(), conn, query);
	}

	/**
	 * @param conn Connection
	 * @return JComponent
	 */
	protected abstract JComponent createEditPane(Connection conn);

	/**
	 * @return true if edit pane content is complex; false if edit pane is simple and not 
	 * requiring a scroll pane
	 */
	protected boolean shouldScrollEditPane() {
		return true;
	}

	/**
	 * @return String
	 */
	protected abstract String getEditPaneTitle();

	/**
	 * Sub classes that need additional tab panes can implement this method to provide them
	 * @param conn Connection
	 * @return array of JComponent
	 */
	protected JComponent[] createAdditionalPanes(Connection conn) {
		return null;
	}

	protected String[] getAdditionalPaneTitles() {
		return null;
	}

	/**
	 * A true result closes the dialog as soon as the task starts;
	 * a false result keeps it and shows it again if the task fails
	 */
	protected boolean isCloseOnError(){
		return false;
	}

	protected String getHelpId() {
		return null;
	}
	
	/**
	 * @return String
	 */
	protected abstract String getTitle();

	/**
	 * @return String
	 */
	protected abstract String getScript();

	/**
	 * @return boolean
	 */
	protected boolean allowApplyScript() {
		return true;
	}

	/**
	 * @return ScriptProcessor
	 */
	protected ScriptProcessor createScriptProcessor() {		
		return new SQLScriptProcessor();
	}

	protected void onCommandComplete(){
	}

	/**
	 * Gets script processor parameter
	 * @param functionName String
	 * @return String
	 */
	protected String getScriptProcessorParameter(String functionName) {
		return null;
	}	

	/**
	 * @return String
	 */
	private String getScriptForProcessing() {
		String sql = null;
		if (_scriptEditor != null) {
			int cnt = _tabbed.getNumberOfTabs();
			// The script tab is always added last, so the last index means the user is viewing the
			// script editor; the edited text is then used as is, otherwise the script is
			// regenerated from the dialog fields. Returns null when there is no script editor.
			if (_tabbed.getSelectedIndex() == (cnt - 1)) {
				// if user may have changed the values, use the text from the script editor 
				sql = _scriptEditor.getText();
			} else {
				//otherwise generate the script from the dialog
				sql = getScript();
			}
		}
		return sql;
	}

	/**
	 * @param conn Connection
	 * @return JComponent
	 */
	private JComponent createPanel(Connection conn) {
		_tabbed = new CustomTabbedPane();
		JComponent editPane = createEditPane(conn);
		if (editPane == null) {
			return null;
		}
		_tabbed.addTab(null, getEditPaneTitle(), makeTabPanel(editPane, shouldScrollEditPane()));

		// If necessary, add additional tabs
		JComponent[] additionalPanes = createAdditionalPanes(conn);
		if (additionalPanes != null) {
			String[] titles = getAdditionalPaneTitles();
			// The titles array must have at least as many entries as the additional panes, or this
			// loop throws ArrayIndexOutOfBoundsException.
			for (int i = 0; i < additionalPanes.length; i++) {
				_tabbed.addTab(null, titles[i], makeTabPanel(additionalPanes[i]));
			}
		}

		// When a script editor is available, add another tab to contain the scripting 
		// Add a ChangeListener to set the script to be processed. 
		JScrollPane scriptPane = createScriptPane();
		if (scriptPane != null) {
			_tabbed.addTab(null, getScriptProcessor().getScriptEditorTabName(), scriptPane);
			_tabbed.addChangeListener(new ChangeListener() {
				public void stateChanged(ChangeEvent ce) {
					int cnt = _tabbed.getNumberOfTabs();
					// Only switching to the last tab (the script tab) regenerates the script, so
					// edits made there are overwritten each time the user returns to it.
					if (_tabbed.getSelectedIndex() == (cnt - 1)) {
						//update the script editor later on the event thread
						SwingUtilities.invokeLater(new Runnable() {

							@Override
							public void run() {
								String sql = getScript();
								// The editor is made editable just long enough to set the text;
								// the finally block restores the user's editing setting even if
								// setText throws.
								_scriptEditor.setEditable(true);
								try{
									_scriptEditor.setText( sql );
									//reset the viewport to refresh the editor's size
									JScrollPane pane = (JScrollPane)_scriptEditor.getParent().getParent();
									JViewport vw = pane.getViewport();
									pane.setViewport(null);
									pane.setViewport(vw);
								}
								finally {
									_scriptEditor.setEditable(_scriptEditingEnabled);
								}
							}
						});
					}
				}

			});
		}

		setComponentPreferredSize(_tabbed);

		return _tabbed;
	}


	/**
	 * Setup dialog without tabbed pane for simple dialogs
	 * @param conn Connection
	 * @return JComponent
	 */
	private Component createSimplePanel(Connection conn) {
		JComponent editPane = createEditPane(conn);
		// The wrapping panel made here is discarded; the call only applies the minimum preferred
		// size to the edit pane. A null edit pane makes setComponentPreferredSize throw
		// NullPointerException.
		if (editPane != null) {
			makeTabPanel(editPane);
		}
		setComponentPreferredSize(editPane);
		return editPane;
	}

	/**
	 * Wraps the edit pane in a scrollable panel for a tab
	 * @param editPane JComponent
	 * @return JComponent
	 */
	private JComponent makeTabPanel(Component editPane) {
		return makeTabPanel(editPane, true);
	}

	/**
	 * @param editPane JComponent
	 * @param shouldScroll boolean
	 * @return JComponent
	 */
	private JComponent makeTabPanel(Component editPane, boolean shouldScroll) {
		setComponentPreferredSize(editPane);

		JComponent panel = new JPanel(new GridBagLayout());
		panel.add(editPane, LayoutControl.GBC.TAB_PANEL);

		if (shouldScroll) {
			panel = new JScrollPane(panel);
		} else {
			// Non-scrolling panels borrow a scroll pane's default border so both variants look
			// alike.
			Border border = (new JScrollPane()).getBorder();
			panel.setBorder(border);
		}

		return panel;
	}

	/**
	 * @return ScriptProcessor
	 */
	protected ScriptProcessor getScriptProcessor() {
		// Only TASK dialogs get a script processor; for VIEW and ACTION it stays null, so no
		// script tab is created. It is created once and reused.
		if (getDialogType() == AbstractLongActionDialog.DialogType.TASK && _scriptProcessor == null) {
			_scriptProcessor = createScriptProcessor();
		}

		return _scriptProcessor;
	}

	/**
	 * @return JScrollPane
	 */
	private JScrollPane createScriptPane() {
		JScrollPane scriptPane = null;
		if (getScriptProcessor() != null) {
			_scriptEditor = getScriptProcessor().getEditorPane();
			if (_scriptEditor != null) {
				_scriptEditor.setEditable(_scriptEditingEnabled);
				scriptPane = new JScrollPane(_scriptEditor,
						JScrollPane.VERTICAL_SCROLLBAR_ALWAYS,
						JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);
			}
		}
		return scriptPane;
	}

	/**
	 * @param component Component
	 */
	private void setComponentPreferredSize(Component component) {
		Dimension tabbedPaneSize = component.getPreferredSize();
		// Enforces a minimum size of 375x275; for example a preferred size of 300x400 becomes
		// 375x400.
		if (tabbedPaneSize.width < 375) {
			tabbedPaneSize.width = 375;
		}
		if (tabbedPaneSize.height < 275) {
			tabbedPaneSize.height = 275;
		}
		component.setPreferredSize(tabbedPaneSize);
		component.setSize(component.getPreferredSize());		
	}

	/**
	 * Implementation of ScriptProcessorContext
	 */
	class ScriptProcessorContextImpl implements ScriptProcessorContext {

		private Component _parent;
		private Connection _connection;
		private String _cName;
		private Properties _connectionProperties;
		private String _script;

		/**
		 * @param parent Component
		 * @param connection Connection
		 * @param cName String
		 * @param connectionProperties Properties
		 * @param script String
		 */
		ScriptProcessorContextImpl(Component parent, Connection connection, String cName, Properties connectionProperties, String script){
			_parent=parent;
			_connection=connection;
			_cName=cName;
			_connectionProperties=connectionProperties;
			_script = script;
		}

		/**
		 * @return Component
		 */
		public Component getParent(){
			return _parent;
		}

		/**
		 * @return String
		 */
		public String getConnectionName(){
			return _cName;
		}

		/**
		 * @return Connection
		 */
		public Connection getConnection(){
			return _connection;
		}

		/**
		 * @return Properties
		 */
		public Properties getConnectionProperties(){
			return _connectionProperties;
		}

		/**
		 * @return String
		 */
		public String getActionTitle(){
			return AbstractLongActionDialog.this.getTitle();
		}

		/**
		 * @return String
		 */
		public String getScript(){
			return _script; 
		}

		/**
		 * @param param String
		 * @return String
		 */
		public String getParameter(String param) {
			return AbstractLongActionDialog.this.getScriptProcessorParameter(param);
		}
	}		

	/**
	 * Hook to populate the dialog before it is shown
	 * @param dlg
	 */
	protected void initializeValues(JEWTDialog dlg) {

	}
	
	/**
	 * Hook called when the dialog opened by invoke is confirmed
	 * @param dlg
	 */
	protected void processDialogOnApply(JEWTDialog dlg) {

	}	
}
