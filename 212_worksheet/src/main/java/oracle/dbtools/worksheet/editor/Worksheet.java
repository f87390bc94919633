/*
 * Hosts a SQL worksheet editor: it builds a WorksheetGUI on first use, instantiates the action
 * providers registered through WorksheetHook, and turns their WorksheetActions into toolbar
 * buttons, context-menu entries and command routing through WorksheetController. Command names are
 * mapped to providers in m_idMap; a command whose provider needs a connection either runs at once
 * or first prompts for a connection and tests it in a background task. The connection combo built
 * with the toolbar holds the current connection name, which getContext copies into the IDE context
 * and createWorksheetContext packages, with a shared script-runner context, for each provider
 * call. Task viewers place running-task panels and an elapsed-time label in the toolbar's progress
 * panel, so the toolbar must be built before tasks report. A static shutdown hook clears the dirty
 * flag on editors whose node URL is a worksheet URL and closes them.
 */
package oracle.dbtools.worksheet.editor;

import com.adbs.querybuilder.QueryBuilder;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.net.URL;
import java.sql.Connection;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TreeSet;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.ide.util.MetaClass;
import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.text.BadLocationException;
import javax.swing.text.Caret;
import javax.swing.text.Document;
import javax.swing.text.JTextComponent;

import oracle.bali.share.nls.StringUtils;
import oracle.dbtools.raptor.backgroundTask.IRaptorTaskRunMode;
import oracle.dbtools.raptor.backgroundTask.IRaptorTaskStatus;
import oracle.dbtools.raptor.backgroundTask.RaptorTask;
import oracle.dbtools.raptor.backgroundTask.RaptorTaskAdapter;
import oracle.dbtools.raptor.backgroundTask.RaptorTaskDescriptor;
import oracle.dbtools.raptor.backgroundTask.RaptorTaskEvent;
import oracle.dbtools.raptor.backgroundTask.RaptorTaskManager;
import oracle.dbtools.raptor.backgroundTask.TaskException;
import oracle.dbtools.raptor.backgroundTask.internal.IRaptorTaskUIListener;
import oracle.dbtools.raptor.backgroundTask.internal.SimpleRaptorTaskUI;
import oracle.dbtools.raptor.backgroundTask.ui.ITaskUI;
import oracle.dbtools.raptor.backgroundTask.ui.ITaskViewer;
import oracle.dbtools.raptor.backgroundTask.utils.DeferUIOperationTask;
import oracle.dbtools.raptor.config.DBConfig;
import oracle.dbtools.raptor.controls.ConnectionSelectorUI;
import oracle.dbtools.raptor.controls.IDBConnectionComboBoxListener;
import oracle.dbtools.raptor.controls.UIUtils;
import oracle.dbtools.raptor.editors.IDBEditor;
import oracle.dbtools.raptor.navigator.plsql.GoToSrc;
import oracle.dbtools.raptor.phighlight.EditorOverview;
import oracle.dbtools.raptor.plsql.BackgroundParser;
import oracle.dbtools.raptor.plsql.EquippedWithParser;
import oracle.dbtools.raptor.scriptrunner.GuiScriptRunnerContext;
import oracle.dbtools.raptor.utils.ConnectionCanceledException;
import oracle.dbtools.raptor.utils.Connections;
import oracle.dbtools.raptor.utils.ExceptionHandler;
import oracle.dbtools.worksheet.ActionProvider;
import oracle.dbtools.worksheet.TextView;
import oracle.dbtools.worksheet.WorksheetAction;
import oracle.dbtools.worksheet.WorksheetContext;
import oracle.dbtools.worksheet.WorksheetResources;
import oracle.dbtools.worksheet.WorksheetResultPanel;
import oracle.dbtools.worksheet.WorksheetTaskWrapper;
import oracle.dbtools.worksheet.commands.CommandsResources;
import oracle.dbtools.worksheet.commands.autotrace.AutotracePanel;
import oracle.dbtools.worksheet.commands.scriptrunner.providers.GuiHandlePauseProvider;
import oracle.dbtools.worksheet.commands.scriptrunner.providers.GuiHandleSetPauseProvider;
import oracle.dbtools.worksheet.commands.scriptrunner.providers.GuiPromptedAcceptProvider;
import oracle.dbtools.worksheet.commands.scriptrunner.providers.GuiPromptedConnectFieldsProvider;
import oracle.dbtools.worksheet.commands.scriptrunner.providers.GuiPromptedPasswordFieldsProvider;
import oracle.dbtools.worksheet.commands.scriptrunner.providers.GuiPromptedSubstitutionProvider;
import oracle.dbtools.worksheet.commands.scriptrunner.task.RunScriptPanel;
import oracle.dbtools.worksheet.commands.sqltuningadvisor.SqlTuningAdvisorPanel;
import oracle.dbtools.worksheet.extension.WorksheetHook;
import oracle.dbtools.worksheet.extension.WorksheetURLFileSystemHelper;
import oracle.dbtools.worksheet.sqlhistory.db.HistoryDB;
import oracle.dbtools.worksheet.utils.WorksheetUtil;
import oracle.ide.Context;
import oracle.ide.Ide;
import oracle.ide.ceditor.CodeEditorConstants;
import oracle.ide.ceditor.find.AbstractFindToolbarController;
import oracle.ide.ceditor.find.BasicFindToolbarController;
import oracle.ide.ceditor.find.FindToolbarController;
import oracle.ide.cmd.ExitCommand;
import oracle.ide.cmd.ShutdownHook;
import oracle.ide.controller.ContextMenu;
import oracle.ide.controller.ContextMenuListener;
import oracle.ide.controller.Controller;
import oracle.ide.controller.IdeAction;
import oracle.ide.controls.ActionMenuToolButton;
import oracle.ide.controls.ToolButton;
import oracle.ide.controls.Toolbar;
import oracle.ide.db.model.SqlNode;
import oracle.ide.editor.Editor;
import oracle.ide.editor.EditorManager;
import oracle.ide.help.HelpInfo;
import oracle.ide.keyboard.KeyStrokeContext;
import oracle.ide.keyboard.KeyStrokeOptions;
import oracle.ide.keyboard.KeyStrokes;
import oracle.ide.keyboard.MultiInputMap;
import oracle.ide.keyboard.MultiMapAdapter;
import oracle.ide.layout.ViewId;
import oracle.ide.log.AbstractLogPage;
import oracle.ide.log.DefaultLogPage;
import oracle.ide.log.LogManager;
import oracle.ide.model.ElementAttributes;
import oracle.ide.model.Node;
import oracle.ide.model.UpdateMessage;
import oracle.ide.net.DefaultNameGenerator;
import oracle.ide.net.URLFactory;
import oracle.ide.view.StatusProvider;
import oracle.ide.view.View;
import oracle.javatools.buffer.ExpiredTextBufferException;
import oracle.javatools.buffer.LineMap;
import oracle.javatools.db.DBException;
import oracle.javatools.db.Database;
import oracle.javatools.editor.BasicCaret;
import oracle.javatools.editor.BasicDocument;
import oracle.javatools.editor.BasicEditorOverview;
import oracle.javatools.editor.BasicEditorPane;
import oracle.javatools.editor.BasicEditorPaneContainer;
import oracle.javatools.editor.EditorSelection;
import oracle.javatools.editor.EditorSelectionColumns;
import oracle.javatools.editor.EditorSelectionWrap;
import oracle.javatools.editor.gutter.LineGutterPlugin;
import oracle.javatools.icons.OracleIcons;
import oracle.javatools.util.ModelUtil;
import oracle.javatools.util.StringUtil;
import oracle.jdeveloper.JDeveloperMenuConstants;

import org.jdesktop.jxlayer.JXLayer;

public class Worksheet extends Editor implements BasicEditorPaneContainer, StatusProvider, IDBEditor, TextView, EquippedWithParser, GoToSrc, EditorOverview {
	/**
	 * Editor property key under which the GuiScriptRunnerContext shared by this worksheet's
	 * actions is stored; createWorksheetContext reads and fills it and ConnOpenListener writes it
	 * on the editor pane.
	 */
	public static final String SCRIPRUNNERCONTEXT = "ScriptRunnerContext";
	public static final String GUISCRIPRUNNERCONTEXT = "GuiScriptRunnerContext";
	/**
	 * Key of a per-connection GuiScriptRunnerContext in the connection info properties; when
	 * present it is used in place of a freshly built default context.
	 */
	public static final String GLOGIN = "GLOGIN";
	/**
	 * One lock for all worksheets, so only one thread at a time builds and stores a script-runner
	 * context in createWorksheetContext.
	 */
	private static Object LOCKPROPERTYUPDATE = new Object();

	/**
	 * Registered once with the editor manager's shared context menu by maybeInitListener; when the
	 * menu is about to show it hands the menu to the worksheet that owns the view so that
	 * worksheet can add its own actions.
	 */
	private static class WorksheetContextMenuListener implements ContextMenuListener {
		@Override
		public boolean handleDefaultAction(Context context) {
			// Returning false leaves the default action to other listeners.
			return false;
		}

		@Override
		public void menuWillHide(ContextMenu menu) {
		}

		@Override
		public void menuWillShow(ContextMenu menu) {
			View v = menu.getContext().getView();

			if (v instanceof Worksheet) {
				((Worksheet) v).handleMenuPopup(menu);
			}
		}
	}

	/**
	 * Background task that opens the named connection; a DBException is wrapped in TaskException
	 * so the task framework reports it as a failure rather than a normal result.
	 */
	private class ConnectionOpener extends RaptorTask<Connection> {
		String selectedConnName;

		public ConnectionOpener(String name, boolean addToStatusBar, IRaptorTaskRunMode runMode, String conn) {
			super(name, addToStatusBar, runMode);
			this.selectedConnName = conn;
		}

		@Override
		protected Connection doWork() throws TaskException {
			try {
				return Connections.getInstance().getConnection(selectedConnName);
			} catch (DBException e) {
				throw new TaskException(e);
			}
		}
	}

	/**
	 * ConnectionOpenedListener.taskFinished reads the opened connection from this task's result.
	 */
	private ConnectionOpener connOpener = null;

	/**
	 * Action value key that BlockSelectController reads to tell an invocation from a JMenuItem
	 * apart from other sources.
	 */
	final static String EVENT_SOURCE = "eventSource";
	/**
	 * Static so that a single controller is attached to command 81 however many worksheets are
	 * opened; initActions creates it on first use.
	 */
	private static BlockSelectController s_blockSelectController;
	/**
	 * Keystroke context key used both for tooltip accelerator text and for the local key map
	 * installed into the GUI.
	 */
	public static final String ACCEL_FILE = "oracle/dbtools/worksheet/editor/accelerators.xml";

	/**
	 * Reacts to connOpener finishing: resolves the opened connection's name, then on the Swing
	 * event thread renames the worksheet tab, tells the GUI the new connection and refreshes
	 * toolbar actions.
	 */
	private class ConnectionOpenedListener extends RaptorTaskAdapter {
                @Override
		public void taskFinished(RaptorTaskEvent rte) {
			try {
				// Any exception from reading the result or resolving its name lands in the empty
				// catch below, leaving the tab, GUI and toolbar unchanged.
				final Connection newConn = connOpener.getResult();
				String conn = Connections.getInstance().getConnectionName(newConn);
				final String qualConnName = conn;
				// The name is captured in a final local so the queued Runnable uses the value
				// resolved here.
				SwingUtilities.invokeLater(new Runnable() {
                                    @Override
					public void run() {
						// The tab is renamed only when the context node is a SqlNode, using the
						// display name of the connection.
						if ((getContext().getNode() instanceof SqlNode)) {
							SqlNode sqlNode = (SqlNode) getContext().getNode();
							if (sqlNode != null) {
								WorksheetUtil.setWorksheetTabName(sqlNode.getURL(), Connections
										.getDisplayName(qualConnName));
							}
						}
						if (m_gui != null) {
							m_gui.updateWorksheetConnection(qualConnName);
						}
						View.updateToolbarActions(m_toolbar);
					}
				});
			} catch (Exception e) {
			}
		}

                @Override
		public void taskFailed(RaptorTaskEvent event) {
			Throwable t = event.getThrowable();

			// A ConnectionCanceledException is treated as a user cancel and not reported; other
			// Exceptions go to ExceptionHandler, and Throwables that are not Exceptions are not
			// passed on.
			if (!(t instanceof ConnectionCanceledException)) {
				if (t instanceof Exception) {
					ExceptionHandler.handleException((Exception) t);
				}
			}
		}

                @Override
		public void taskCancelled(RaptorTaskEvent event) {
			Throwable t = event.getThrowable();

			if (!(t instanceof ConnectionCanceledException)) {
				if (t instanceof Exception) {
					ExceptionHandler.handleException((Exception) t);
				}
			}
		}
	}

	/**
	 * Log page titled with the mnemonic-stripped "new worksheet" string, with the fix-source and
	 * go-to-source menu items hidden.
	 */
	static final class SqlWorksheetLogPage extends DefaultLogPage {
		public SqlWorksheetLogPage() {
			super(new ViewId("SqlWorksheetLogPage", StringUtils.stripMnemonic(WorksheetResources
					.getString("WORKSHEET_NEW"))), null, false, HIDE_FIX_SOURCE_MENU | HIDE_GOTO_SOURCE_MENU);
		}
	}

	/**
	 * Viewer that runs the same task bookkeeping as ToolbarTaskViewer but hides the progress panel
	 * whenever a task starts and never writes the elapsed time, so tasks that report to it leave
	 * no visible progress or timing on the toolbar.
	 */
	private final class ButtonToolbarTaskViewer extends ToolbarTaskViewer {
                @Override
		public void makeProgressPanelVisible() {
			m_progressPanel.setVisible(false);
		}

                @Override
		public void callUpdateTimer(long time) {
			// do nothing for button toobar
		}
	}

	/**
	 * Viewer that gives each task descriptor a SimpleRaptorTaskUI and, through a listener on the
	 * descriptor, shows that UI in m_progressPanel while the task runs and removes it once the
	 * task is no longer alive, then shows the elapsed time. It also keeps m_isBusy in step with
	 * task state; all map and panel changes hold the m_progressPanel lock.
	 */
	private class ToolbarTaskViewer implements ITaskViewer {
		/**
		 * Descriptor to task UI; read and written only under the m_progressPanel lock.
		 */
		Map<RaptorTaskDescriptor, ITaskUI> descUIMap = new HashMap<RaptorTaskDescriptor, ITaskUI>();

                @Override
		public void addTaskUI(ITaskUI ui) {
		}

		/**
		 * Overridden by ButtonToolbarTaskViewer to hide the panel instead.
		 */
		public void makeProgressPanelVisible() {
			m_progressPanel.setVisible(true);
		}

		/**
		 * Overridden by ButtonToolbarTaskViewer to do nothing, so only this viewer shows timings.
		 */
		public void callUpdateTimer(long time) {
			updateTimer(time);
		}

                @Override
		public ITaskUI createTaskUI(RaptorTaskDescriptor desc) {
			final ITaskUI ui = new SimpleRaptorTaskUI(desc);

			// Synchronizing on m_progressPanel needs it non-null, so getToolbar must have run
			// initToolbar before any task UI is created.
			synchronized (m_progressPanel) {
				descUIMap.put(desc, ui);
			}

			desc.addListener(new RaptorTaskAdapter() {

				@Override
				public void taskFailed(RaptorTaskEvent e) {
					// m_isBusy is copied into each new WorksheetContext, so providers see whether
					// a task is running; every terminal state clears it.
					m_isBusy = false;
					removeTask(e);
				}

				@Override
				public void taskCancelled(RaptorTaskEvent e) {
					m_isBusy = false;
					removeTask(e);
				}

				@Override
				public void taskFinished(RaptorTaskEvent e) {
					m_isBusy = false;
					removeTask(e);
				}

                                @Override
				public void taskRunning(RaptorTaskEvent e) {
					// Sets busy before queueing the panel, so a context built in between already
					// reports busy.
					m_isBusy = true;
					addTask();
				}

				private void addTask() {
					SwingUtilities.invokeLater(new Runnable() {
						@Override
						public void run() {
							synchronized (m_progressPanel) {
								// Removes the last timing label so the running task's panel is
								// shown in its place.
								m_progressPanel.remove(m_timingLable);
								m_progressPanel.add(ui.getPanel(), BorderLayout.WEST);

								// align first item
								Dimension d = ui.getPanel().getPreferredSize();
								m_progressPanel.setMinimumSize(d);

								makeProgressPanelVisible();
								View.updateToolbarActions(m_toolbar);
								m_toolbar.revalidate();
								m_toolbar.repaint();
							}
						}
					});
				}

				private void removeTask(final RaptorTaskEvent e) {
					SwingUtilities.invokeLater(new Runnable() {
						@Override
						public void run() {
							synchronized (m_progressPanel) {
								RaptorTaskDescriptor desc = e.getTaskDescriptor();

								// Acts only once the descriptor's status is no longer alive; a
								// still-alive descriptor keeps its panel and map entry.
								if (!IRaptorTaskStatus.isAlive(desc.getStatus())) {
									// getTaskUI returns the UI only while it is a direct child of
									// the panel, so the panel is removed only when it is actually
									// shown there.
									ITaskUI ui = getTaskUI(desc);

									if (ui != null) {
										m_progressPanel.remove(ui.getPanel());
									}

									descUIMap.remove(desc);
									// Item in between to align after deleting
									// last item
									m_progressPanel.add(Box.createHorizontalStrut(100));

									// Shows the finished task's elapsed time; with
									// ButtonToolbarTaskViewer this call does nothing.
									callUpdateTimer(e.getTaskDescriptor().getElapsedTime());
									View.updateToolbarActions(m_toolbar);
									m_toolbar.revalidate();
									m_toolbar.repaint();
								}
							}
						}
					});
				}
			});

			return ui;
		}

                @Override
		public ITaskUI getTaskUI(RaptorTaskDescriptor desc) {
			synchronized (m_progressPanel) {
				ITaskUI ui = descUIMap.get(desc);
				Component[] comps = m_progressPanel.getComponents();

				for (Component c : comps) {
					if (c == ui) {
						return ui;
					}
				}
				return null;
			}
		}

                @Override
		public void removeTaskUI(ITaskUI ui) {
		}

		/**
		 * The UI is cast to IRaptorTaskUIListener to forward the click; when no UI is shown for
		 * the descriptor the request is dropped.
		 */
		public void taskCancelRequested(RaptorTaskDescriptor desc) {
			IRaptorTaskUIListener uiListener = (IRaptorTaskUIListener) getTaskUI(desc);

			if (uiListener != null) {
				uiListener.cancelClicked(desc);
			}
		}

		public void taskPauseRequested(RaptorTaskDescriptor desc) {
			IRaptorTaskUIListener uiListener = (IRaptorTaskUIListener) getTaskUI(desc);

			if (uiListener != null) {
				uiListener.pauseClicked(desc);
			}
		}
	}

	/**
	 * Static controller for command 81 shared by all worksheets: it toggles the action's state and
	 * swaps the editor caret's selection model between EditorSelectionColumns when the state is on
	 * and EditorSelectionWrap when off.
	 */
	private static class BlockSelectController implements Controller {
                @Override
		public boolean handleEvent(IdeAction action, Context context) {
			if (81 == action.getCommandId()) {
				// When the event source value is a JMenuItem the state is left as is; from any
				// other source it is flipped here before being read below.
				if (!(action.getValue(EVENT_SOURCE) instanceof JMenuItem)) {
					action.setState(!action.getState());
				}
				Worksheet worksheet = getWorksheetFromContext(context);

				if (worksheet != null) {
					BasicEditorPane editorPane = worksheet.getWorksheetGUI().getEditorPane();
					Caret caret = editorPane.getCaret();
					if (caret instanceof BasicCaret) {
						BasicCaret basicCaret = (BasicCaret) caret;
						// The old selection is deinstalled before the new one is installed, so
						// only one selection model is attached to the pane at a time.
						basicCaret.getEditorSelection().deinstall();
						EditorSelection newEditorSelection;
						if (action.getState()) {
							newEditorSelection = new EditorSelectionColumns();
							// The pane's selection-type property is set to 21 for columns and 20
							// for wrap, matching the model installed.
							editorPane.putIntegerProperty("caret-editor-selection-type", 21);
						} else {
							newEditorSelection = new EditorSelectionWrap();
							editorPane.putIntegerProperty("caret-editor-selection-type", 20);
						}
						basicCaret.setEditorSelection(newEditorSelection);
						newEditorSelection.install(editorPane);
					}

					// Claims the event only when the context view is a Worksheet; otherwise false
					// lets other controllers handle it.
					return true;
				}
			}
			return false;
		}

                @Override
		public boolean update(IdeAction action, Context context) {
			// Enabling for command 81 is decided in WorksheetController.update, not here.
			return false;
		}
	}

	/**
	 * Returns null when the context view is not a Worksheet.
	 */
	public static final Worksheet getWorksheetFromContext(Context context) {
		Worksheet worksheet = null;
		View view = context.getView();

		if (view instanceof Worksheet) {
			worksheet = (Worksheet) view;
		}

		return worksheet;
	}

	/**
	 * Routes IDE commands for this worksheet: a command whose name is registered in m_idMap goes
	 * to its ActionProvider, otherwise handleEvent and update deal with the connection-closed
	 * command, edit commands on the focused component and result-tab navigation.
	 */
	private class WorksheetController<V> implements Controller {
		/**
		 * A null name gives null without touching the map.
		 */
		public ActionProvider<?> getProvider(String cmdName) {
			if (cmdName != null) {
				return m_idMap.get(cmdName);
			}

			return null;
		}

                @Override
		public boolean handleEvent(IdeAction ideAction, Context context) {
			boolean handled = false;
			int id = ideAction.getCommandId();
			// The numeric command id is turned into the command name that keys m_idMap.
			String name = Ide.findCmdName(id);
			ActionProvider<?> provider = getProvider(name);

			// Every command, handled or not, queues removal of the previous timing label.
			clearTheTimerFromTheToolbar();

			View view = context.getView();

			if (provider != null) {
				// needConnection decides by the provider's simple class name.
				String simpleName = provider.getClass().getSimpleName();

				// With no current connection and a provider that needs one, the user is prompted
				// first; otherwise the provider runs now.
				if (getConnectionName() == null && needConnection(simpleName)) {
					getConnectionAndRun(name, provider);
				} else {
					// already connection (or does not need connection)
					justRun(name, provider);
				}

				handled = true;
			} else {
				if (IDBEditor.CONN_CLOSED_CMD_ID == ideAction.getCommandId()) {
					// Depending on the WORKSHEETCLOSE setting the editor is closed through the
					// editor manager with action 48, or the combo is cleared and the worksheet
					// stays open.
					if (closeOnConnDisconnect()) {
						IdeAction closeAction = IdeAction.get(48);

						try {
							EditorManager editormanager = EditorManager.getEditorManager();
							handled = editormanager.handleEvent(closeAction, context);
                                                } catch (ExpiredTextBufferException e) {
						}
					} else {
						m_connCombo.setCurrentConnection(null);
						handled = true;
					}
				}

				// Edit commands act on whichever GUI component has focus; null before the GUI
				// exists.
				Component component = getFocusComponent();

				if (component != null) {
					// Ids 18, 17, 19, 20 and 22 run copy, cut, paste, delete and select-all; 74
					// and 73 move forward and back through the result tabs.
					if (id == 18) {
						performCopy(component);
						handled = true;
					} else if (id == 17) {
						performCut(component);
						handled = true;
					} else if (id == 19) {
						performPaste(component);
						handled = true;
					} else if (id == 20) {
						performDelete(component);
						handled = true;
					} else if (id == 22) {
						performSelectAll(component);
						handled = true;
					} else if (id == 74) {
						// Tab navigation applies only when this worksheet is the context view and
						// tabHasFocus holds, otherwise handled stays false.
						if (context.getView() == Worksheet.this) {
							WorksheetGUI gui = getWorksheetGUI();
							WorksheetTabbedPane tabbedPane = gui.getWorksheetTabbedPane();

							if (tabbedPane != null) {
								if (tabHasFocus()) {
									tabbedPane.navigateForward();
									handled = true;
								}
							}
						}
					} else if (id == 73) {
						if (context.getView() == Worksheet.this) {
							WorksheetGUI gui = getWorksheetGUI();
							WorksheetTabbedPane tabbedPane = gui.getWorksheetTabbedPane();

							if (tabbedPane != null) {
								if (tabHasFocus()) {
									tabbedPane.navigateBack();
									handled = true;
								}
							}
						}
					}
				}
			}

			return handled;
		}

		/**
		 * On the event thread shows the connection selector, then runs a DeferUIOperationTask that
		 * tests the chosen connection in the background; its invokeLater step sets the combo and
		 * runs the provider on success, or clears the combo on failure.
		 */
		private void getConnectionAndRun(final String name, final ActionProvider<?> provider) {
			Runnable showConnDialog = () -> {
				final String conn = ConnectionSelectorUI.getConnection(
						WorksheetResources.getString("SELECT_CONNECTION"),
						WorksheetResources.getString("CHOOSE_EXISTING"), "", false);

				DeferUIOperationTask deferTask = new DeferUIOperationTask(name) {

					@Override
					protected Object doWork() throws TaskException {
						try {
							// Any Throwable while testing is reported and turned into false, so
							// invokeLater always receives a Boolean.
							return testConnection(conn);
						} catch (Throwable t) {
							ExceptionHandler.handleException(conn, t);
							return false;
						}
					}

					@Override
					protected void invokeLater() {
						try {
							Boolean result = (Boolean) getResult();
							if (result) {
								m_connCombo.setCurrentConnection(conn);
								justRun(name, provider);
							} else {
								m_connCombo.setCurrentConnection(null);
							}
						} catch (Throwable t) {
							ExceptionHandler.handleException(conn, t);
						}
					}

					// Reports the chosen connection as this task's connection.
					@Override
					public String getConnectionName() {
						return conn;
					}
				};

				// The test cannot be cancelled or paused by the user.
				deferTask.setCancellable(false);
				deferTask.setPausable(false);

				RaptorTaskManager.getInstance().addTask(deferTask);
			};

			SwingUtilities.invokeLater(showConnDialog);
		}

		/**
		 * Runs only when a connection name is set; a provider may return no task, in which case
		 * nothing is queued.
		 */
		private void justRun(String name, ActionProvider<?> provider) {
			if (getConnectionName() != null) {
				WorksheetTaskWrapper task = provider.doAction(name, createWorksheetContext());

				if (task != null) {
					RaptorTaskManager.getInstance().addTask(task);
				}
			}
		}

		/**
		 * True when a Connection object is obtained; a DBException is reported and gives false.
		 */
		private boolean testConnection(String conn) {
			try {
				Connection c = Connections.getInstance().getConnection(conn);

				if (c != null) {
					return true;
				} else {
					return false;
				}
			} catch (DBException e) {
				ExceptionHandler.handleException(e);
				return false;
			}
		}

		private boolean testConnectionOpen() {
			try {
				return Connections.getInstance().isConnectionOpen(m_connCombo.getCurrentConnectionName());
			} catch (Exception e) {
				return false;
			}
		}

		/**
		 * Only these four provider simple names run without a connection; every other provider,
		 * including a renamed one of these classes, needs one.
		 */
		private boolean needConnection(String simpleName) {

			if (simpleName.equals("ScratchEditorProvider") || simpleName.equals("CaseChangeActionProvider")
					|| simpleName.equals("ClearActionProvider") || simpleName.equals("BabelfishWorksheetProvider")) {
				return false;
			}

			return true;
		}

		/**
		 * Queued on the event thread; skipped when the toolbar has not yet created the panel or
		 * label.
		 */
		private void clearTheTimerFromTheToolbar() {
			Runnable clearTimerFromToolbar = new Runnable() {
				@Override
				public void run() {
					if (m_progressPanel != null && m_timingLable != null) {
						synchronized (m_progressPanel) {
							m_progressPanel.remove(m_timingLable);
						}
					}
				}
			};

			SwingUtilities.invokeLater(clearTimerFromToolbar);
		}

		/**
		 * True only when the editor pane exists and does not hold focus, for example when focus is
		 * in a result grid; then tab keys move between result tabs instead of acting in the
		 * editor.
		 */
		private boolean tabHasFocus() {
			JTextComponent focusedPane = getFocusedEditorPane();
			if (focusedPane != null) {
				if (focusedPane.hasFocus()) {
					return false;
				}
				return true;
			}
			return false;
		}

                @Override
		public boolean update(IdeAction ideAction, Context context) {
			boolean handled = false;
			int id = ideAction.getCommandId();
			String name = Ide.findCmdName(id);
			ActionProvider<?> provider = getProvider(name);

			if (provider != null) {
				ideAction.setEnabled(provider.checkActionEnabled(name, createWorksheetContext()));

				handled = true;
			} else {
				Component component = getFocusComponent();

				if (component != null) {
					if (id == 18) {
						ideAction.setEnabled(canPerformCopy(component));
						handled = true;
					} else if (id == 17) {
						ideAction.setEnabled(canPerformCut(component));
						handled = true;
					} else if (id == 19) {
						ideAction.setEnabled(canPerformPaste(component));
						handled = true;
					} else if (id == 20) {
						ideAction.setEnabled(canPerformDelete(component));
						handled = true;
					} else if (id == 22) {
						ideAction.setEnabled(canPerformSelectAll(component));
						handled = true;
					} else if (id == 74) {
						if (context.getView() == Worksheet.this) {
							WorksheetGUI gui = getWorksheetGUI();
							WorksheetTabbedPane tabbedPane = gui.getWorksheetTabbedPane();

							// Navigation is only ever enabled here; when the condition fails
							// handled stays false and the action's state is left to other
							// controllers.
							if (tabbedPane != null && tabHasFocus()) {
								ideAction.setEnabled(true);
								handled = true;
							}
						}
					} else if (id == 81) {
						boolean enable = false;
						WorksheetGUI worksheetGUI = getWorksheetGUI();

						if (worksheetGUI != null) {
							BasicEditorPane editorPane = worksheetGUI.getEditorPane();

							if (editorPane != null) {
								enable = EditorSelectionColumns.isEditorFixedWidthFont(editorPane);
							}
						}
						ideAction.setEnabled(enable);
						handled = true;
					} else if (id == 73) {
						if (context.getView() == Worksheet.this) {
							WorksheetGUI gui = getWorksheetGUI();
							WorksheetTabbedPane tabbedPane = gui.getWorksheetTabbedPane();

							if (tabbedPane != null && tabHasFocus()) {
								ideAction.setEnabled(true);
								handled = true;
							}
						}
					}
				}
			}

			return handled;
		}
	}

	private static final java.util.logging.Logger LOGGER = java.util.logging.Logger
			.getLogger(Worksheet.class.getName());
	private static SqlWorksheetLogPage m_logpage;
	/**
	 * One listener for all worksheets, registered on first construction.
	 */
	private static WorksheetContextMenuListener s_listener = null;

	/**
	 * A BasicEditorPane decides for itself; any other text component needs to be editable, enabled
	 * and have a selection.
	 */
	private static boolean canPerformCut(Component component) {
		if (component instanceof JTextComponent) {
			if (component instanceof BasicEditorPane) {
				return ((BasicEditorPane) component).canCut();
			} else {
				JTextComponent text = (JTextComponent) component;

				return text.isEditable() && text.isEnabled() && hasSelection(text);
			}
		}

		return false;
	}

	/**
	 * Other text components need only be enabled and editable, since pasting needs no selection.
	 */
	private static boolean canPerformPaste(Component component) {
		if (component instanceof JTextComponent) {
			if (component instanceof BasicEditorPane) {
				return ((BasicEditorPane) component).canPaste();
			} else {
				JTextComponent text = (JTextComponent) component;

				return text.isEnabled() && text.isEditable();
			}
		}

		return false;
	}

	/**
	 * Any JTable counts as selectable; text components only when enabled.
	 */
	private static boolean canPerformSelectAll(Component component) {
		boolean result = false;

		if (component instanceof JTextComponent) {
			JTextComponent text = (JTextComponent) component;

			result = text.isEnabled();
		} else if (component instanceof JTable) {
			result = true;
		}

		return result;
	}

	/**
	 * A caret at offset 5 with nothing selected gives start 5 and end 5, so false.
	 */
	private static boolean hasSelection(JTextComponent text) {
		int start = text.getSelectionStart();
		int end = text.getSelectionEnd();

		return start != end;
	}

	/**
	 * Lazily registers the shared context-menu listener the first time any worksheet is
	 * constructed.
	 */
	protected static void maybeInitListener() {
		if (s_listener == null) {
			s_listener = new WorksheetContextMenuListener();
			EditorManager.getEditorManager().getContextMenu().addContextMenuListener(s_listener);
		}
	}

	// TODO PROTECTED
	protected Map<String, IdeAction> m_actionMap = new HashMap<String, IdeAction>();
	/**
	 * Kept so releaseGUI can remove it from the keystroke options.
	 */
	private ChangeListener m_cl;
	/**
	 * Created by initToolbar; until then getConnectionName falls back to the context property.
	 */
	private ConnComboBox m_connCombo;
	// TODO PROTECTED
	protected Controller m_controller = new WorksheetController<>();
	// TODO PROTECTED
	protected Set<WorksheetAction> m_ctxMenuActions = new TreeSet<WorksheetAction>();
	/**
	 * Built lazily by getWorksheetGUI and set back to null by releaseGUI.
	 */
	private WorksheetGUI m_gui;
	// TODO PROTECTED
	protected Map<String, ActionProvider<?>> m_idMap = new HashMap<String, ActionProvider<?>>();

	/**
	 * Written by task listeners and copied into each WorksheetContext.
	 */
	private boolean m_isBusy;
	/**
	 * Created by initToolbar; also the lock guarding descUIMap and panel changes.
	 */
	private JPanel m_progressPanel;
	// TODO PROTECTED
	protected List<ActionProvider<?>> m_providers = new ArrayList<ActionProvider<?>>();
	/**
	 * Viewer that shows progress and timing on the toolbar.
	 */
	private ToolbarTaskViewer m_taskViewer = new ToolbarTaskViewer();

	/**
	 * Viewer that keeps the progress panel hidden.
	 */
	private ButtonToolbarTaskViewer m_buttonTaskViewer = new ButtonToolbarTaskViewer();

	/**
	 * Shows the last elapsed time; updateTimer adds it to the progress panel and it is removed
	 * when a task starts or a command is handled.
	 */
	private JLabel m_timingLable;
	// TODO PROTECTED
	protected Toolbar m_toolbar;
	// TODO PROTECTED
	protected Set<WorksheetAction> m_toolbarActions = new TreeSet<WorksheetAction>();

	/**
	 * On IDE exit, finds every editor whose node URL is a worksheet URL, clears each node's dirty
	 * flag and then closes those editors on the event thread.
	 */
	private static ShutdownHook worksheetShutdownHook = new ShutdownHook() {
                @Override
		public boolean canShutdown() {
			return true;
		}

                @Override
		public void shutdown() {
			try {
				EditorManager editormanager = EditorManager.getEditorManager();
				List<Editor> allEditors = editormanager.getAllEditors();
				List<Editor> editorsToClose = new ArrayList<Editor>();
				for (Editor editor : allEditors) {
					URL nodeURL = getNodeURL(getEditorNode(editor));
					if (WorksheetURLFileSystemHelper.isWorksheetURL(nodeURL))
						editorsToClose.add(editor);
				}

				for (Editor editor : editorsToClose) {
					// access editor node
					Node editorNode = getEditorNode(editor);
					// clear the dirty flag
					editorNode.markDirty(false);
				}

				// invokeAndWait blocks until the editors are closed, so shutdown() returns only
				// after closing; any exception is passed to the logger's ignore.
				SwingUtilities.invokeAndWait(new Runnable() {
					@Override
					public void run() {
						editormanager.closeEditors(editorsToClose);
					}
				});
			} catch (Exception e) {
				oracle.dbtools.util.Logger.ignore(this.getClass(), e);
			}
		}

		private Node getEditorNode(Editor editor) {
			assert editor != null;
			// A context or node that is null yields a null node.
			return null == editor.getContext() ? null : editor.getContext().getNode();
		}

		private URL getNodeURL(Node node) {
			return null == node ? null : node.getURL();
		}

	};
        
	/**
	 * Registers the context-menu listener and loads all providers; the GUI and toolbar are built
	 * later on demand.
	 */
	public Worksheet() {
		maybeInitListener();
		initActions();

		try {
			// A failure here is only printed, so the worksheet still opens.
			HistoryDB.getInstance();
		} catch (Exception e) {
			System.out.println("HistoryDB.getInstance() failed: " + e.getMessage());
		}
	}

	// TODO PROTECTED
	protected void addButtons(String[] ids) {
		// One id gives a plain button bound to this view; several ids give a drop-down button
		// whose first id is the main action and whose remaining ids fill its menu, so ids {a, b,
		// c} show a with menu entries b and c.
		if (ids.length == 1) {
			IdeAction action = m_actionMap.get(ids[0]).newLocalAction(this);
			setupAcceleratorToolTip(action);
			ToolButton button = m_toolbar.add(action);

			button.setName(action.getValue(IdeAction.NAME).toString());
			m_toolbar.add(button);
		} else {
			// Slots whose secondary id has no IdeAction stay null in the menu array.
			IdeAction arr[] = new IdeAction[ids.length - 1];
			IdeAction action = m_actionMap.get(ids[0]);

			// The shared action itself, not a local copy, gets the tooltip suffix.
			setupAcceleratorToolTip(action);

			for (int i = 1; i < ids.length; i++) {
				IdeAction secondary = m_actionMap.get(ids[i]);

				if (secondary != null) {
					arr[i - 1] = secondary;
				}
			}

			ActionMenuToolButton button = new ActionMenuToolButton(action);

			button.setMenuActions(arr);
			m_toolbar.add(button);

			// Give each child action accelerators
			Component[] p = button.getPopup().getComponents();

			for (Component comp : p) {
				if (comp instanceof AbstractButton) {
					AbstractButton b = (AbstractButton) comp;
					IdeAction a = (IdeAction) b.getAction();

					if (a != null) {
						if (a instanceof IdeAction) {
							UIUtils.setupAccelerator(a);
						}
						b.setName(a.getValue(IdeAction.NAME).toString());
					}
				}
			}
		}
	}

	/**
	 * Builds a tooltip suffix from the first keystroke binding of the action's command in the
	 * worksheet key context and stores it as "last-tooltip-suffix"; with no binding nothing is
	 * stored.
	 */
	public static void setupAcceleratorToolTip(IdeAction action) {
		try {
			KeyStrokeContext keyContext = Ide.getKeyStrokeContextRegistry().getContext(ACCEL_FILE);
			KeyStrokeOptions keyOptions = Ide.getSettings().getKeyStrokeOptions();
			MultiInputMap map1 = keyOptions.getLocalKeyMap(keyContext);
			List list1 = map1.getKeyStrokesFor(action.getCommandId());
			if (null != list1 && list1.size() > 0) {
				StringUtil.textWithoutMnemonic(action);
				KeyStrokes keyStrokes = (KeyStrokes) list1.get(0);
				StringBuffer sb = new StringBuffer(20);
				sb.append(" (");
				// Each keystroke adds its modifier text, a plus and the key text, so one stroke
				// with modifiers "Ctrl" and key "Enter" gives " (Ctrl+Enter)"; several strokes are
				// joined without a separator.
				for (int i = 0; i < keyStrokes.getLength(); i++) {
					KeyStroke keyStroke = keyStrokes.getKeyStroke(i);
					if (keyStroke != null) {
						String mods = KeyEvent.getKeyModifiersText(keyStroke.getModifiers());
						if (null != mods && mods.length() > 0) {
							sb.append(mods);
							sb.append("+");
						}
						sb.append(KeyEvent.getKeyText(keyStroke.getKeyCode()));
					}
				}
				sb.append(")");
				action.putValueDirectly("last-tooltip-suffix", sb.toString());
			}
		} catch (Exception e) {
			// Failures are logged with the top stack frame as message, leaving the tooltip
			// unchanged.
			LOGGER.log(Level.WARNING, e.getStackTrace()[0].toString(), e);
		}
	}

        @Override
	public void appendText(String text) {
		if (text == null) {
			return;
		}

		JTextComponent component = getFocusedEditorPane();

		if (component.isEditable()) {
			Document doc = component.getDocument();

			try {
				doc.insertString(component.getCaretPosition(), text, null);
				component.requestFocusInWindow();
			} catch (BadLocationException e) {
				LOGGER.log(Level.WARNING, e.getStackTrace()[0].toString(), e);
			}
		}

	}

	/**
	 * Like canPerformCut except that a read-only component can still copy its selection.
	 */
	private boolean canPerformCopy(Component component) {
		if (component instanceof JTextComponent) {
			if (component instanceof BasicEditorPane) {
				return ((BasicEditorPane) component).canCopy();
			} else {
				JTextComponent text = (JTextComponent) component;

				return text.isEnabled() && hasSelection(text);
			}
		}

		return false;
	}

	/**
	 * Any enabled, editable text component qualifies, with or without a selection.
	 */
	private boolean canPerformDelete(Component component) {
		boolean result = false;

		if (component instanceof JTextComponent) {
			JTextComponent text = (JTextComponent) component;

			result = text.isEnabled() && text.isEditable();
		}

		return result;
	}

        @Override
	public void close() {
		super.close();
		WorksheetTabbedPane tabbedPane = m_gui.getWorksheetTabbedPane();
		try {
			tabbedPane.removeAllTabs();
		} catch (Exception e) {
			LOGGER.log(Level.WARNING, e.getStackTrace()[0].toString(), e);
		}
		releaseGUI();
	}

	/**
	 * Reads the WORKSHEETCLOSE setting, which decides whether a connection-closed command closes
	 * the worksheet or just clears its combo.
	 */
	public boolean closeOnConnDisconnect() {
		return DBConfig.getInstance().getBoolean("WORKSHEETCLOSE") ? true : false;
	}

	/**
	 * Seeds the new combo with the context's connection name and, when there is one, also updates
	 * the GUI and starts insight for it; the combo itself does not write back to the context.
	 */
	private ConnComboBox createCombo() {
		ConnComboBox connCombo = new ConnComboBox();

		// initialized from context (not updated from this combo)
		String connName = getConnectionFromContext();

		if (connName != null) {
			connCombo.setCurrentConnection(connName);
			m_gui.updateWorksheetConnection(connName);
			WorksheetGUI worksheetGui = (WorksheetGUI) getGUI();
			worksheetGui.invokeInsight(connName);
		}

		return connCombo;
	}

	/**
	 * Needs the toolbar, and so the combo, to have been built.
	 */
	public void setComboConnection(String valName) {
		m_connCombo.setCurrentConnection(valName);
	}

	/**
	 * Builds the GUI, adds each provider's result panels in provider order, then listens for
	 * keystroke option changes so the local key map is reapplied, and applies it once now.
	 */
	private void createGUI() {
		m_gui = new WorksheetGUI(this);

		for (ActionProvider<?> provider : m_providers) {
			int count = provider.getPanelCount();

			for (int i = 0; i < count; i++) {
				WorksheetResultPanel panel = provider.getPanelAt(i);

				m_gui.addPanel(panel);
			}
		}

		final KeyStrokeOptions kso = Ide.getSettings().getKeyStrokeOptions();

		m_cl = new ChangeListener() {
			@Override
			public void stateChanged(ChangeEvent e) {
				if (e.getSource() == kso) {
					updateKeyMap(kso);
				}
			}
		};

		kso.addChangeListener(m_cl);
		updateKeyMap(kso);
	}

	// TODO PROTECTED
	public WorksheetContext createWorksheetContext() {
		// A new context on every call, filled from the GUI, the current connection and shared
		// worksheet state.
		WorksheetContext ctx = new WorksheetContext();

		m_gui.updateContext(ctx);

		String conn = getConnectionName();

		// A null or empty connection name is left unset.
		if (ModelUtil.hasLength(conn)) {
			ctx.setConnectionName(conn);
		}

		ctx.setTaskViewer(m_taskViewer);
		ctx.setButtonTaskViewer(m_buttonTaskViewer);

		URL url = getContext().getNode().getURL();

		ctx.setFileURL(url);
		// A worksheet URL marks the file temporary, and each such call unsets the node's save-as
		// attribute.
		ctx.setIsTemporaryFile(WorksheetURLFileSystemHelper.isWorksheetURL(url));
		// You are not allowed to "Save As..." on a TemporaryFile
		if (ctx.isTemporaryFile()) {
			getContext().getNode().getAttributes().unset(ElementAttributes.EDITOR_SAVEABLE_AS);
		}

		ctx.setProviders(m_idMap);

		ctx.setBusy(m_isBusy);

		ctx.setParser(getParser());

		// The script-runner context is cached as an editor property; the first call builds it
		// under the static lock, and later calls reuse it.
		GuiScriptRunnerContext property = (GuiScriptRunnerContext) ctx.getEditor()
				.getProperty(SCRIPRUNNERCONTEXT);
		if (property == null) {
			synchronized (LOCKPROPERTYUPDATE) {
				Connections instance = Connections.getInstance();
				Properties connectionInfo = instance.getConnectionInfo(ctx.getConnectionName());
				property = null;
				GuiScriptRunnerContext myproperty = null;
				if (connectionInfo != null) {
					myproperty = (GuiScriptRunnerContext) connectionInfo.get(GLOGIN);
				}
				if (myproperty == null) {
					// Read again inside the lock, so a context stored by another thread since the
					// first check is reused instead of replaced.
					property = (GuiScriptRunnerContext) ctx.getEditor().getProperty(SCRIPRUNNERCONTEXT);
				} else {
					// A per-connection context is cloned, so changes made by this worksheet do not
					// reach the connection's copy.
					property = myproperty.clone();
				}
				if (property == null) {
					property = new GuiScriptRunnerContext(); // create a default context
					property.setPromptedFieldProvider(new GuiPromptedAcceptProvider());
					property.setSubstitutionFieldProvider(new GuiPromptedSubstitutionProvider());
					property.setPasswordFieldsProvider(new GuiPromptedPasswordFieldsProvider());
					property.setConnectFieldsProvider(new GuiPromptedConnectFieldsProvider());
					property.setHandlePauseProvider(new GuiHandlePauseProvider());
					property.setHandleSetPauseProvider(new GuiHandleSetPauseProvider());
				}
				ctx.getEditor().putProperty(SCRIPRUNNERCONTEXT, property);
				ctx.setScriptRunnerContext(property);
			}
		} else {
			ctx.setScriptRunnerContext(property);
		}
		// The node is set on every call, so the shared context always points at the current node.
		property.node = (getContext().getNode());
		ctx.setQueryBuilderEditPanel(m_gui.getQueryBuilderEditPanel());
		return ctx;
	}

	// TODO PROTECTED
	public String getConnectionName() {
		// Once the toolbar exists the combo's selection wins over the context property.
		return m_connCombo != null ? m_connCombo.getCurrentConnectionName() : getConnectionFromContext();
	}

	private String getConnectionFromContext() {
                // Null when no context has been set.
                return _context != null ? (String) _context.getProperty("Connections.db_name") : null;
	}

        @Override
	synchronized public Context getContext(EventObject event) {
		Context ctx = super.getContext(event);

		if (ctx != null && m_connCombo != null) {
			ctx.setProperty("Connections.db_name", m_connCombo.getCurrentConnectionName());
		}

		return ctx;
	}

	private URL getNewURL() {
		String prototype = "Untitled";
		String extension = ".sql";
		URL tempDir = URLFactory.newDirURL(Ide.getTrueUserHomeDirectory());
		return URLFactory.newUniqueURL(tempDir, new DefaultNameGenerator(prototype, extension, -1));
	}

        @Override
	public Controller getController() {
		return m_controller;
	}

	/**
	 * Null until the GUI exists.
	 */
	public JComponent[] getCustomCells() {
		JComponent[] components = null;

		if (m_gui != null) {
			components = m_gui.getEdtiorStatusBar().getStatusBarCells();
		}

		return components;
	}

        @Override
	public Component getDefaultFocusComponent() {
		BasicEditorPane component = getFocusedEditorPane();

		return (component != null) ? component : super.getDefaultFocusComponent();
	}

        @Override
	public Object getEditorAttribute(String name) {
		if ("horizontal_scrollbar_policy".equals(name)) {
			return Integer.valueOf(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
		}

		if ("vertical_scrollbar_policy".equals(name)) {
			return Integer.valueOf(ScrollPaneConstants.VERTICAL_SCROLLBAR_NEVER);
		}

		if ("scrollable".equals(name)) {
			return Boolean.FALSE;
		}

		if ("menu_id".equals(name)) {
			return "&" + CodeEditorConstants.CATEGORY_SOURCE_MENU;
		}

		return super.getEditorAttribute(name);
	}

	private Component getFocusComponent() {
		return m_gui != null ? m_gui.getFocusComponent() : null;
	}

	private Component getHelpFocusComponent() {
		return m_gui != null ? m_gui.getHelpFocusComponent() : null;
	}

        @Override
	public BasicEditorPane getFocusedEditorPane() {
		BasicEditorPane pane = (m_gui != null) ? m_gui.getEditorPane() : null;
		Component component = getFocusComponent();

		if (component instanceof BasicEditorPane) {
			return (BasicEditorPane) component;
		}

		return (pane instanceof BasicEditorPane) ? pane : null;
	}

        @Override
	public Component getGUI() {
		return getWorksheetGUI();
	}

        @Override
	public HelpInfo getHelpInfo() {
		String topicId = "f1_sqlviewer_html";
		Component component = getHelpFocusComponent();
		boolean found = false;

		if (component != null) {
			if (component instanceof JXLayer) {
				JXLayer<?> lyr = (JXLayer<?>) component;

				if (lyr.getView() instanceof QueryBuilder) {
					topicId = "f1_popupquerybuilder_html";
					found = true;
				}
			}

			if (component instanceof AutotracePanel) {
				AutotracePanel autoPanel = (AutotracePanel) component;

				// An AutotracePanel gives the explain-plan topic when it is an explain-plan getter
				// and the autotrace topic otherwise.
				if (autoPanel.isExplainPlanGetter()) {
					topicId = "f1_explainplan_html";
				} else {
					topicId = "f1_autotrace_html";
				}

				found = true;
			}

			if (component instanceof RunScriptPanel) {
				topicId = "f1_scriptoutput_html";
				found = true;
			}
			if (component instanceof SqlTuningAdvisorPanel) {
				topicId = "f1_sqltuningadvisor_html";
				found = true;
			}
		}

		if (component != null && !found) {
			boolean inListener = false;
			Container container = component.getParent();

			while (container != null && !inListener) {
				if (container instanceof AutotracePanel) {
					AutotracePanel autoPanel = (AutotracePanel) container;

					inListener = autoPanel.isExplainPlanGetter();
					if (inListener) {
						topicId = "f1_explainplan_html";
					} else {
						topicId = "f1_autotrace_html";
					}

					break;
				}

				if (container instanceof RunScriptPanel) {
					topicId = "f1_scriptoutput_html";
					break;
				}
				if (container instanceof SqlTuningAdvisorPanel) {
					topicId = "f1_sqltuningadvisor_html";
					break;
				}
				// stop once the worksheet's own container level is reached
				Component gui = getGUI();
				// The walk also ends at the first ancestor whose class equals that of the GUI's
				// parent, compared by class and not by identity.
				if (gui != null && container.getClass().equals(gui.getParent().getClass())) {
					break;
				}

				container = container.getParent();
			}
		}

		return new HelpInfo(topicId);
	}

        @Override
	public AbstractLogPage getLogPage() {
		return LogManager.getLogManager().getMsgPage();
	}

        @Override
	public BackgroundParser getParser() {
		return m_gui == null ? null : m_gui.m_foldingPlugin.parser;
	}

	// TODO PROTECTED
	public WorksheetResultPanel getSelectedResultPanel() {
		return m_gui.getSelectedResultPanel();
	}

        @Override
	public Toolbar getToolbar() {
		// Building the toolbar may first build the GUI; setting m_toolbar to null forces a full
		// rebuild on the next call, as addActionProvider does.
		if (m_toolbar == null) {
			m_toolbar = getWorksheetGUI().getToolbar();
			initToolbar();
		}

		return m_toolbar;
	}

	/**
	 * Rebuilds the toolbar from scratch: action buttons in the set's order, a separator whenever
	 * the section number rises, then a separator, filler, the hidden progress panel, a stretching
	 * filler and the connection combo.
	 */
	private void initToolbar() {
		m_toolbar.removeAll();

		Iterator<WorksheetAction> iter = m_toolbarActions.iterator();

		if (iter.hasNext()) {
			int sectionId = 0;
			int newSectionId = 0;
			WorksheetAction action = iter.next();

			sectionId = action.getSection();
			addButtons(action.getIds());

			while (iter.hasNext()) {
				action = iter.next();
				newSectionId = action.getSection();

				// Sections 1, 1, 2, 3 give buttons 1 and 1 together, then a separator before 2 and
				// another before 3.
				if (action.getSection() > sectionId) {
					sectionId = newSectionId;
					m_toolbar.addSeparator();
				}

				addButtons(action.getIds());
			}
		}

		m_toolbar.addSeparator();
		m_toolbar.addFiller();

		m_progressPanel = new JPanel(new BorderLayout());
		m_progressPanel.setOpaque(false);
		m_timingLable = new JLabel();
		m_toolbar.add(m_progressPanel);
		m_progressPanel.setVisible(false);

		m_toolbar.add(new Box.Filler(new Dimension(0, 0), new Dimension(Short.MAX_VALUE, 0), new Dimension(
				Short.MAX_VALUE, 0)));

		// A new combo is created on every rebuild, seeded from the context connection.
		m_connCombo = createCombo();
		// Opens, failures and cancels from the combo go to connOpenListener.
		m_connCombo.addConnectionOpenListener(connOpenListener, null);
		JComboBox combo = m_connCombo.getJComboBox();
                
		m_toolbar.add(combo);
		m_connCombo.getJComboBox().setKeySelectionManager(new ConnKeySelectionManager(combo));
	}

        @Override
	public void addActionProvider(ArrayList<ActionProvider> providers) {
		for (ActionProvider provider : providers) {
			int count = provider.getActionsCount();

			for (int i = 0; i < count; i++) {
				WorksheetAction action = provider.getActionAt(i);
				String[] ids = action.getIds();

				for (String id : ids) {
					m_idMap.put(id, provider);
					IdeAction ideAction = action.getIdeAction(id);
					m_actionMap.put(id, ideAction);
				}

				WorksheetAction.ActionType type = action.getType();

				if (type.isToolbarAction()) {
					m_toolbarActions.add(action);

					if (m_toolbar != null) {

					}
				}

				if (type.isContextMenuAction()) {
					m_ctxMenuActions.add(action);
				}
			}
		}
		m_toolbar = null;
		getToolbar();
		getGUI().repaint();
	}

	/**
	 * Built once by getFixedTopMargin.
	 */
	private JPanel topMargin = null;

        @Override
	public Component getFixedTopMargin() {
		if (null == topMargin) {
			topMargin = new JPanel();
			topMargin.setLayout(new BoxLayout(topMargin, BoxLayout.PAGE_AXIS));
			topMargin.add(getToolbar());
			topMargin.add(getFindToolbarComponent());
		}
		return topMargin;
	}

	/**
	 * Every GUI access goes through here so the GUI is built on first use.
	 */
	private WorksheetGUI getWorksheetGUI() {
		if (m_gui == null) {
			createGUI();
		}

		return m_gui;
	}

	/**
	 * Adds worksheet actions only when the editor pane holds focus; single-id actions become menu
	 * items and multi-id actions become a submenu.
	 */
	private void handleMenuPopup(ContextMenu menu) {
		JTextComponent component = getFocusedEditorPane();

		if (component == null || component.hasFocus() == false) {
			return;
		}

		// One hundredth below the dynamic context section, so these entries sort just ahead of it.
		float section = JDeveloperMenuConstants.SECTION_DYNAMIC_CTXT_MENU - 0.01f;

		for (WorksheetAction action : m_ctxMenuActions) {
			String[] ids = action.getIds();
			IdeAction ideAction = null;

			if (ids.length == 1) {
				ideAction = m_actionMap.get(ids[0]);

				if (ideAction != null) {
					menu.add(menu.createMenuItem(ideAction.newLocalAction(this)), section);
				}
			} else {
				String title = action.getMenuLabel();
				JMenu sub = menu.createSubMenu(StringUtils.stripMnemonic(title),
						StringUtils.getMnemonicKeyCode(title));
				// Whatever getMenuLabel returns, the submenu's shown text and icon are replaced
				// with the explain ones; the label still supplies the mnemonic.
				sub.setIcon(OracleIcons.getIcon("explain.png"));
				sub.setText(WorksheetResources.getString("EXPLAIN"));

				for (int i = 0; i < ids.length; i++) {
					String id = ids[i];
					ideAction = m_actionMap.get(id);

					if (ideAction != null) {
						sub.add(menu.createMenuItem(ideAction.newLocalAction(this)));
					}
				}

				menu.add(sub, section);
			}
		}
	}

	// TODO PROTECTED
	protected void initActions() {
		// Each registered provider class is instantiated and its actions indexed by id; a provider
		// that cannot be created is logged and skipped.
		Iterator<MetaClass> iter = WorksheetHook.getProviders();

		while (iter.hasNext()) {
			try {
				ActionProvider<?> provider = (ActionProvider<?>) iter.next().newInstance();
				m_providers.add(provider);
				int count = provider.getActionsCount();

				for (int i = 0; i < count; i++) {
					WorksheetAction action = provider.getActionAt(i);
					String[] ids = action.getIds();

					for (String id : ids) {
						// A repeated id maps to the provider loaded last.
						m_idMap.put(id, provider);
						IdeAction ideAction = action.getIdeAction(id);
						m_actionMap.put(id, ideAction);
					}

					WorksheetAction.ActionType type = action.getType();

					if (type.isToolbarAction()) {
						m_toolbarActions.add(action);
					}

					if (type.isContextMenuAction()) {
						m_ctxMenuActions.add(action);
					}
				}
			} catch (InstantiationException e) {
				LOGGER.log(Level.WARNING, e.getStackTrace()[0].toString(), e);
			} catch (IllegalAccessException e) {
				LOGGER.log(Level.WARNING, e.getStackTrace()[0].toString(), e);
			} catch (ClassNotFoundException e) {
				LOGGER.log(Level.WARNING, e.getStackTrace()[0].toString(), e);
			}
		}

		// Each worksheet attaches its own controller to commands 73 and 74 so tab navigation
		// reaches it.
		IdeAction previous = IdeAction.find(73);

		if (previous != null) {
			previous.addController(m_controller);
		}

		IdeAction next = IdeAction.find(74);

		if (next != null) {
			next.addController(m_controller);
		}

		IdeAction action = IdeAction.get(81);

		// The block-select controller is attached only once, by the first worksheet.
		if (null == s_blockSelectController) {
			s_blockSelectController = new BlockSelectController();
			action.addController(s_blockSelectController);
		}

		// Refreshes the find-next action's state.
		IdeAction findNext = IdeAction.find("oracle.ide.ceditor.find.next");
		findNext.updateAction();
	}

        @Override
	public boolean isExpandable(JComponent obj) {
		return false;
	}

        @Override
	public void open() {
		getDefaultFocusComponent().requestFocusInWindow();
	}

	/**
	 * Each perform method applies the Swing operation and then requests focus back on the
	 * component.
	 */
	private void performCopy(Component component) {
		if (component instanceof JTextComponent) {
			JTextComponent text = (JTextComponent) component;

			text.copy();
			component.requestFocusInWindow();
		}
	}

	private void performCut(Component component) {
		if (component instanceof JTextComponent) {
			JTextComponent text = (JTextComponent) component;

			text.cut();
			component.requestFocusInWindow();
		}
	}

	/**
	 * A BasicEditorPane runs its own "delete-next" action; another text component looks the same
	 * name up in its ActionMap and fires it with a synthetic event, doing nothing when the action
	 * is absent.
	 */
	private void performDelete(Component component) {
		if (component instanceof JTextComponent) {
			if (component instanceof BasicEditorPane) {
				BasicEditorPane pane = (BasicEditorPane) component;

				pane.invokeAction("delete-next");
			} else {
				JTextComponent text = (JTextComponent) component;
				ActionMap map = text.getActionMap();

				if (map != null) {
					Action action = map.get("delete-next");

					if (action != null) {
						ActionEvent event = new ActionEvent(text, ActionEvent.ACTION_PERFORMED, "delete-next");
						action.actionPerformed(event);
					}
				}
			}

			component.requestFocusInWindow();
		}
	}

	private void performPaste(Component component) {
		if (component instanceof JTextComponent) {
			JTextComponent text = (JTextComponent) component;

			text.paste();
			component.requestFocusInWindow();
		}
	}

	private void performSelectAll(Component component) {
		if (component instanceof JTextComponent) {
			JTextComponent text = (JTextComponent) component;

			text.selectAll();
			component.requestFocusInWindow();
		}
	}

	/**
	 * Tears down in order: stops key-map updates, closes a temporary connection in a background
	 * task, clears and disposes the combo, disposes the find controller and then the GUI;
	 * afterwards getWorksheetGUI would build a new GUI.
	 */
	private void releaseGUI() {
		if (m_gui != null) {
			KeyStrokeOptions kso = Ide.getSettings().getKeyStrokeOptions();

			kso.removeChangeListener(m_cl);

			if (m_connCombo != null) {
				String connName = m_connCombo.getCurrentConnectionName();
				if (Connections.isTemporaryConnection(connName)) {
					final String connNameArg = connName;
					RaptorTask<Void> closeTask = new RaptorTask<Void>(CommandsResources.format(
							"CLOSE_CONNECTION_TASK", connNameArg)) {
						@Override
						protected Void doWork() throws TaskException {
							Connections.getInstance().closeConnection(connNameArg, true);
							return null;
						}
					};
					RaptorTaskManager.getInstance().addTask(closeTask);
				}
				m_connCombo.setCurrentConnection(null);
				m_connCombo.removeConnectionOpenListener();
				m_connCombo.dispose();
			}

			// m_gui is still set here, so this returns the existing GUI rather than building one.
			FindToolbarController findController = AbstractFindToolbarController
					.getFindController(getWorksheetGUI().getEditorPane());

			if (findController != null) {
				findController.dispose();
			}

			m_gui.dispose();
			m_gui = null;
		}
	}

        /**
         * Replaces only the selection when there is one and the whole text otherwise; null text
         * does nothing.
         */
        @Override
	public void replaceText(String text) {
		if (text == null) {
			return;
		}

		JTextComponent component = getFocusedEditorPane();

		String selection = component.getSelectedText();

		if (selection != null) {
			component.replaceSelection(text);
		} else {
			component.setText(text);
		}
		component.requestFocusInWindow();
	}

        @Override
	synchronized public void setContext(Context ctx) {
		super.setContext(ctx);
	}

        @Override
	public void update(Object obj, UpdateMessage msg) {
	}

	/**
	 * Installs the user's local key map for the worksheet context into GUI input map 1; skipped
	 * when any of the options, context, map or GUI is missing.
	 */
	private void updateKeyMap(final KeyStrokeOptions kso) {
		if (null != kso) {
			KeyStrokeContext context = Ide.getKeyStrokeContextRegistry().getContext(ACCEL_FILE);

			if (null != context) {
				MultiInputMap map = MultiMapAdapter.getLocalMap(kso, context);

				if (null != m_gui && null != map) {
					m_gui.setInputMap(1, map);
				}
			}
		}
	}

	// TODO
	// PROTECTED
	public void updateTimer(long elapsed) {
		// Milliseconds become seconds, so elapsed 2345 shows as 2.345 through the timing format;
		// zero or negative shows 0. The panel's visibility is not changed here.
		if (m_progressPanel != null) {
			float elapsedTimeAsFloat = 0;

			if (elapsed > 0) {
				elapsedTimeAsFloat = Float.parseFloat(elapsed + "");
				elapsedTimeAsFloat = elapsedTimeAsFloat / 1000;
			}
			Object[] params = { new Float(elapsedTimeAsFloat) };
			MessageFormat form = new MessageFormat(WorksheetResources.getString("WORKSHEET_TIMING_FORMAT"));
			String elapsedTimeAsString = form.format(params);

			m_timingLable.setText(" " + elapsedTimeAsString);
			m_progressPanel.add(m_timingLable);
			m_toolbar.revalidate();
			m_toolbar.repaint();
		}
	}

	/**
	 * Uses the combo's connection, so the toolbar must be built; a DBException is logged and null
	 * returned.
	 */
	public Connection getConnection() {
		Connection connection = null;
		try {
			connection = Connections.getInstance().getConnection(m_connCombo.getCurrentConnectionName());
		} catch (DBException e) {
			Logger.getLogger(this.getClass().getName()).log(Level.WARNING, e.getStackTrace()[0].toString(), e);
		}
		return connection;
	}

	/**
	 * Same lookup as getConnection, returning the Database or null.
	 */
	public Database getDatabase() {
		Database database = null;
		try {
			database = Connections.getInstance().getDatabase(m_connCombo.getCurrentConnectionName());
		} catch (DBException e) {
			Logger.getLogger(this.getClass().getName()).log(Level.WARNING, e.getStackTrace()[0].toString(), e);
		}
		return database;
	}

	/**
	 * Handles connection events from the combo: an opened connection renames the tab, updates the
	 * GUI, installs a script-runner context on the editor pane, starts insight and refreshes
	 * toolbar and window title; failures and cancels report the error and reset the combo.
	 */
	private class ConnOpenListener implements IDBConnectionComboBoxListener {
		@Override
		public void connectionOpening() {
		}

		@Override
		public void connectionOpened(Connection c) {
			final String connName = Connections.getInstance().getConnectionName(c);

			if ((getContext().getNode() instanceof SqlNode)) {
				SqlNode sqlNode = (SqlNode) getContext().getNode();
				if (sqlNode != null) {
					WorksheetUtil.setWorksheetTabName(sqlNode.getURL(), Connections.getDisplayName(connName));
				}
			}

			if (m_gui != null) {
				m_gui.updateWorksheetConnection(connName);
				Properties connectionInfo = Connections.getInstance().getConnectionInfo(connName);
				GuiScriptRunnerContext property = null;
				if (connectionInfo != null) {
					// The connection's GLOGIN context is used as-is here, whereas
					// createWorksheetContext clones it.
					property = (GuiScriptRunnerContext) connectionInfo.get(GLOGIN);
				}

				if (property == null) {
					property = new GuiScriptRunnerContext(); // create a default context
					property.setPromptedFieldProvider(new GuiPromptedAcceptProvider());
					property.setSubstitutionFieldProvider(new GuiPromptedSubstitutionProvider());
					property.setPasswordFieldsProvider(new GuiPromptedPasswordFieldsProvider());
					property.setConnectFieldsProvider(new GuiPromptedConnectFieldsProvider());
					property.setHandlePauseProvider(new GuiHandlePauseProvider());
					property.setHandleSetPauseProvider(new GuiHandleSetPauseProvider());
				}
				m_gui.getEditorPane().putProperty(SCRIPRUNNERCONTEXT, property);

			}

			WorksheetGUI worksheetGui = (WorksheetGUI) getGUI();
			worksheetGui.invokeInsight(connName);

			View.updateToolbarActions(m_toolbar);

			Ide.getMainWindow().updateTitle();
		}

		@Override
		public void connectionFailed(RaptorTaskEvent event) {
			Throwable t = event.getThrowable();

			if (!(t instanceof ConnectionCanceledException)) {
				if (t instanceof Exception) {
					ExceptionHandler.handleException((Exception) t);
				}
			}

			resetConnCombo();
		}

		@Override
		public void connectionCanceled(RaptorTaskEvent event) {
			Throwable t = event.getThrowable();

			if (!(t instanceof ConnectionCanceledException)) {
				if (t instanceof Exception) {
					ExceptionHandler.handleException((Exception) t);
				}
			}

			resetConnCombo();
		}

		/**
		 * Restores the context's connection name, which may be null and then clears the combo.
		 */
		private void resetConnCombo() {
			String connName = getConnectionFromContext();
			m_connCombo.setCurrentConnection(connName);
		}
	}

	/**
	 * One listener per worksheet, passed to each combo created by initToolbar.
	 */
	private ConnOpenListener connOpenListener = new ConnOpenListener();

	private BasicFindToolbarController findToolbarController;

	static {
		// The shutdown hook is registered once when the class loads.
		ExitCommand.addShutdownHook(worksheetShutdownHook);
	}

        @Override
	public void goTo(int lineNum, int colNum) {
		BasicEditorPane editorPane = getFocusedEditorPane();
		LineMap lineMap = ((BasicDocument) editorPane.getDocument()).getLineMap();
		int lineCount = lineMap.getLineCount();

		--lineNum;
		if (lineNum < 0 || lineNum >= lineCount) {
			lineNum = lineNum < 0 ? 0 : lineCount - 1;
		}
		int lineStart = lineMap.getLineStartOffset(lineNum);
		int lineEnd = lineMap.getLineEndOffset(lineNum);
		colNum = Math.min(lineEnd, lineStart + colNum);
		editorPane.setCaretPositionCenter(lineEnd);
		editorPane.moveCaretPositionCenter(lineStart);
		editorPane.getCaret().setSelectionVisible(true);
		editorPane.requestFocusInWindow();
	}

	/**
	 * Created once for the GUI's editor pane and reused.
	 */
	private JComponent getFindToolbarComponent() {
		if (null == findToolbarController) {
			findToolbarController = UIUtils.createFindToolbarController(getWorksheetGUI().getEditorPane());
		}
		return findToolbarController.getToolbarsComponent();
	}

        @Override
	public BasicEditorOverview getEditorOverview() {
		return getWorksheetGUI().editorOverview;
	}

        @Override
        public LineGutterPlugin getGutter() {
                return getWorksheetGUI().m_sqlGutter;
        }

        
}
