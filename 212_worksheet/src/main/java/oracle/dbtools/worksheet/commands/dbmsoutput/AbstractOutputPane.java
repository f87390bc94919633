/*
 * Builds a Swing panel that shows DBMS output text per database connection in a tab window, with a
 * toolbar of New, Clear, Save and Print actions; subclasses supply the output enabling and
 * disabling, pane name, New label and buffer size text. The static current connection and the
 * name-to-enabled map are shared by every instance, so a connection chosen in one pane is the one
 * all panes read, save, print and clear. Calling init builds the toolbar and tab window and
 * installs the key map; until then the tab window is null. Connection close and remove events drop
 * the matching tab, and text is read and appended through the editor pane stored in a connection's
 * tab.
 */
package oracle.dbtools.worksheet.commands.dbmsoutput;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.io.BufferedOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.Hashtable;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.text.BadLocationException;

import oracle.bali.ewt.dialog.JEWTDialog;
import oracle.dbtools.raptor.CommonArb;
import oracle.dbtools.raptor.backgroundTask.IRaptorTaskRunMode;
import oracle.dbtools.raptor.backgroundTask.RaptorTaskManager;
import oracle.dbtools.raptor.config.DBConfig;
import oracle.dbtools.raptor.connections.ConnectionEvent;
import oracle.dbtools.raptor.connections.ConnectionListener;
import oracle.dbtools.raptor.controls.ConnectionSelectorUI;
import oracle.dbtools.raptor.controls.ControlsArb;
import oracle.dbtools.raptor.controls.DBConnectionComboBox;
import oracle.dbtools.raptor.controls.PropertyPanel;
import oracle.dbtools.raptor.dialogs.SQLErrorDialog;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;
import oracle.dbtools.raptor.ui.URLFileChooser;
import oracle.dbtools.raptor.utils.Connections;
import oracle.dbtools.util.Utility;
import oracle.dbtools.worksheet.Messages;
import oracle.ide.Context;
import oracle.ide.Ide;
import oracle.ide.controller.Controller;
import oracle.ide.controller.IdeAction;
import oracle.ide.controller.ToolbarManager;
import oracle.ide.controls.Toolbar;
import oracle.ide.dialogs.OnePageWizardDialogFactory;
import oracle.ide.keyboard.KeyStrokeContext;
import oracle.ide.keyboard.KeyStrokeOptions;
import oracle.ide.keyboard.KeyStrokes;
import oracle.ide.keyboard.MultiMapAdapter;
import oracle.ide.util.IdeUtil;
import oracle.ide.view.View;
import oracle.javatools.db.DBException;
import oracle.javatools.dialogs.MessageDialog;
import oracle.javatools.editor.BasicEditorPane;
import oracle.javatools.util.StringUtil;
import oracle.javatools.util.SwingUtils;

public abstract class AbstractOutputPane extends JPanel implements
		ConnectionListener {
	/**
	 * Shared by all instances because it is static; save, print, clear and getOutputText all act
	 * on this connection's tab.
	 */
	protected static Connection connLocal = null;
	/**
	 * Keyed by the string from ConnectionNameOrToString; an entry is set to true when a tab is
	 * opened through newTab, connect or the chooser dialog, and a missing key counts as disabled.
	 */
	protected static Hashtable<String, Boolean> m_connEnableHash = new Hashtable<String, Boolean>();
	protected DbmsOwaOutputTabWindow m_tabPane = null;
	protected View dockableParent;
	protected Toolbar _toolbar = new Toolbar();
	private URL m_lastUrl;
	private boolean _init;

	public AbstractOutputPane() {

	}

	/**
	 * Registering as a connection listener is what lets close and remove events reach the tab
	 * window; the no-argument constructor skips this and leaves dockableParent null.
	 */
	public AbstractOutputPane(View dockableParent) {
		this.dockableParent = dockableParent;
		Connections.getInstance().addConnectionListener(this);
	}

	/**
	 * Gives the map key for a connection: its registered name, or toString() when the registry
	 * knows no name, or null for a null connection.
	 */
	protected String ConnectionNameOrToString(Connection connection) {
		if (connection == null)

		{
			return null;
		}
		String connectionName = Connections.getInstance().getConnectionName(connection);
		if (connectionName == null) {
			connectionName = connection.toString();

		}
		return connectionName;
	}

	protected void initGUI() {
		// The toolbar is registered on demand for dockableParent, and removeAll keeps a repeated
		// call from adding the cached actions twice; the tab window, however, is replaced by a new
		// one on each call.
		ToolbarManager.getToolbarManager().registerOnDemandToolbar("Output.Toolbar", _toolbar, this.dockableParent);
		_toolbar.removeAll();
		_toolbar.add(getNewAction());
		_toolbar.add(getClearAction());
		_toolbar.add(getSaveAction());
		_toolbar.add(getPrintAction());

		setLayout(new BorderLayout());

		add(_toolbar, BorderLayout.PAGE_START);
		m_tabPane = new DbmsOwaOutputTabWindow(this);

		add(m_tabPane, BorderLayout.CENTER);
	}

	public abstract boolean enableOutput(Connection connection, boolean throwError);
	public abstract boolean disableOutput(Connection connection);

	/**
	 * The _init flag turns every call after the first into a no-op, so the listener is added once
	 * and the GUI is built once; the key map is installed before the GUI.
	 */
	public void init() {
		if (_init) {
			return;
		}
		_init = true;
		KeyStrokeOptions kso = Ide.getSettings().getKeyStrokeOptions();
		// Reapplies the local input map whenever the IDE keystroke options report a change, so
		// edited shortcuts take effect without reopening the pane.
		myKeystrokeChangeListener = new ChangeListener() {

			public void stateChanged(ChangeEvent e) {
				if (e.getSource() == kso) {
					updateKeyMap(kso);
				}
			}
		};
		kso.addChangeListener(myKeystrokeChangeListener);
		updateKeyMap(kso);
		initGUI();
	}

	/**
	 * Writes the current tab's text to the URL's path in the IDE encoding; on an IOException it
	 * shows the path in a dialog, logs, and returns false.
	 */
	public boolean saveFile(URL url) {
		final String encoding = getEncoding();
		OutputStreamWriter fw = null;
		try (FileOutputStream fos = new FileOutputStream(url.getPath());
				BufferedOutputStream bos = new BufferedOutputStream(fos);
				OutputStreamWriter foo = new OutputStreamWriter(bos, encoding);) {
			fw = foo;
			// If getOutputText() returns null because there is no current tab, an empty file
			// is written.
			String text = this.getOutputText();
			fw.write(text == null ? "" : text);
			// Closing here makes a flush failure land in the catch and return false; clearing fw
			// then stops the finally block from closing it again.
			fw.close();
			fw = null;
			return true;
		} catch (IOException ex) {
			MessageDialog
					.information(Ide.getMainWindow(), Messages.getString("AbstractOutputPane.0"), url.getPath(), null);
			Logger.getLogger(getClass().getName()).log(Level.WARNING, ex.getStackTrace()[0].toString(), ex);
			return false;
		} finally {
			if (fw != null) {
				try {
					fw.close();
				} catch (IOException ex) {
					Logger.getLogger(getClass().getName()).log(Level.WARNING, ex.getStackTrace()[0].toString(), ex);
				}
			}
		}
	}

	public boolean printOutput() {
		return Utility.printText(getPaneName(), this.getOutputText());
	}

	public abstract String getPaneName();

	public String getEncoding() {
		return IdeUtil.getIdeEncoding();
	}

	/**
	 * Reread from the configured script directory on every call, so it follows that setting and
	 * not the last file saved.
	 */
	public URL getLastUrl() {
		setLastUrl();
		return m_lastUrl;
	}

	protected void setLastUrl() {
		m_lastUrl = DBConfig.getInstance().getScriptDirectory();
	}

	/**
	 * True only when the map holds true under the connection's key; a null connection or an absent
	 * key gives false.
	 */
	public boolean isEnabled(Connection _currentConnection) {
		boolean isEnabled = false;
		if (m_connEnableHash != null && _currentConnection != null) {
			Boolean b = m_connEnableHash.get(this.ConnectionNameOrToString(_currentConnection));
			isEnabled = (b != null && b);
		}
		return isEnabled;
	}

	/**
	 * Shows a one-page dialog with a connection combo box; on OK the chosen name is resolved, made
	 * current, and marked enabled under its registry name. If the lookup fails, the exception is
	 * logged, an error is shown, and the dialog stays open.
	 */
	protected void launchConnectionChooseDialog() {
		final PropertyPanel panel = new PropertyPanel();
		String title = Messages.getString("DbmsOutputPane.6");

		final DBConnectionComboBox dbSelector = new DBConnectionComboBox();

		dbSelector.getJComboBox().setSize(3, 1);
		panel.add(dbSelector.getJComboBox());

		final JEWTDialog dlg = OnePageWizardDialogFactory.createJEWTDialog(panel, null, title, 10);
		dlg.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent ae) {

				String connName = dbSelector.getCurrentConnectionName();
				if (connName != null) {
					Connection c = null;
					try {
						c = Connections.getInstance().getConnection(connName);
					} catch (DBException e) {
						Logger.getLogger(getClass().getName()).log(Level.WARNING, e.getStackTrace()[0].toString(), e);

					}
					if (c != null) {
						setConnection(c);
						dlg.dispose();
						m_connEnableHash.put(Connections.getInstance().getConnectionName(c), true);
					} else {
						MessageDialog
								.error(Ide.getMainWindow(), Messages.getString("DbmsOutputPane.7"), Messages.getString("DbmsOutputPane.8"), "f1_connectionnamedup_html");
					}
				}
			}
		});
		Dimension dlgSize = panel.getPreferredSize();
		// The dialog is padded around the panel: a 200x40 preferred size gives a 300x120 dialog.
		int height = (int) dlgSize.getHeight() + 80;
		int width = (int) dlgSize.getWidth() + 100;
		dlg.setSize(width, height);

		dlg.setPreferredSize(width, height);
		IdeUtil.centerWindow(Ide.getMainWindow(), dlg);
		dlg.setVisible(true);
	}

	/**
	 * Stores the connection as the shared current one even when null, then queues an enable task;
	 * the last two boolean flags of the task are swapped depending on whether the map already
	 * marks this connection enabled.
	 */
	public void setConnection(Connection connection) {
		connLocal = connection;
		if (connLocal == null) {
			return;
		}
		if (isEnabled(connLocal)) {
			RaptorTaskManager.getInstance()
					.addTask(
							new DbmsOutputController.EnableDbmsOutputTask(connLocal, this, "Enable DBMS_OUTPUT", IRaptorTaskRunMode.MODAL_OPTIONAL, false,
									false, true, false));
		} else {
			RaptorTaskManager.getInstance()
					.addTask(
							new DbmsOutputController.EnableDbmsOutputTask(connLocal, this, "Enable DBMS_OUTPUT", IRaptorTaskRunMode.MODAL_OPTIONAL, false,
									false, false, true));
		}
	}

	public Connection getCurrentConnection() {
		return connLocal;
	}

	@Override
	public void connectionAdded(ConnectionEvent evt) {
	}

	@Override
	public void connectionClosed(ConnectionEvent evt) {
		if (m_tabPane != null) {
			m_tabPane.remove(evt);
		}
	}

	@Override
	public void connectionModified(ConnectionEvent evt) {
	}

	@Override
	public void connectionOpened(ConnectionEvent evt) {
	}

	@Override
	public void connectionRemoved(ConnectionEvent evt) {
		if (m_tabPane != null) {
			m_tabPane.remove(evt);
		}
	}

	@Override
	public void connectionRenamed(ConnectionEvent evt) {
	}

	/**
	 * Prompts for a connection name; a cancelled prompt, or a lookup that returns null, leaves the
	 * current connection unchanged. After a DBException the SQL error dialog is used when the
	 * cause is an SQLException, and setConnection is then still called with null, which clears the
	 * current connection.
	 */
	protected void newTab() {
		String connName = ConnectionSelectorUI.getConnectionForDbms(ControlsArb.getString("TITLE_CONNECTION"), ControlsArb
				.getString("MESSAGE_CONNECTION_PROMPT"), "", true);

		if (connName == null) {
			return;
		}
		Connection conn = null;
		try {
			conn = Connections.getInstance().getConnection(connName);
			if (conn == null) {
				return;
			}
			m_tabPane.getTabForConn(conn, connName);
			m_connEnableHash.put(connName, true);
		} catch (DBException ex) {
			if (ex.getCause() instanceof SQLException) {
				SQLErrorDialog.showErrorDialog(connName, SwingUtils.getMainWindow(), CommonArb.getString("ERROR_CONNECTING"),
						(SQLException) ex.getCause());
			} else {
				MessageDialog.error(SwingUtils.getMainWindow(), ex.getStackTrace()[0].toString(), CommonArb.getString("ERROR_CONNECTING"), null);
			}
		}
		setConnection(conn);
	}

	/**
	 * Same path as newTab but with the name given, so a tab is opened or reused and the name is
	 * marked enabled.
	 */
	public void connect(String connName) {
		Connection conn = null;
		try {
			conn = Connections.getInstance().getConnection(connName);
			if (conn == null) {
				return;
			}
			m_tabPane.getTabForConn(conn, connName);
			m_connEnableHash.put(connName, true);
		} catch (DBException ex) {
			if (ex.getCause() instanceof SQLException) {
				SQLErrorDialog.showErrorDialog(connName, SwingUtils.getMainWindow(), CommonArb.getString("ERROR_CONNECTING"),
						(SQLException) ex.getCause());
			} else {
				MessageDialog.error(SwingUtils.getMainWindow(), ex.getStackTrace()[0].toString(), CommonArb.getString("ERROR_CONNECTING"), null);
			}
		}
		setConnection(conn);
	}

	public void disableOutput() {
		disableOutput(connLocal);
	}

	/**
	 * Returns the stored flag for the connection's key, or false when nothing is stored.
	 */
	public boolean getState(Connection conn) {
		if (m_connEnableHash.get(ConnectionNameOrToString(conn)) == null) {
			return false;
		}
		return m_connEnableHash.get(ConnectionNameOrToString(conn));
	}

	public void enableOutput(ScriptRunnerContext ctx) {
		enableOutput(ctx.getCurrentConnection(), false);
	}

	/**
	 * Returns the editor of the current connection's tab, or null when there is no current
	 * connection or it has no tab.
	 */
	protected BasicEditorPane getTextPanelArea() {
		if (connLocal == null) {
			return null;
		}
		if (m_tabPane.getTabInfo(connLocal) != null) {
			return ((BasicEditorPane) m_tabPane.getTabInfo(connLocal)._data);
		}
		return null;
	}

	/**
	 * Removes the whole document from offset 0 to its length; with no tab it does nothing.
	 */
	public void clear() {
		try {
			if (getTextPanelArea() == null) {
				return;
			}
			getTextPanelArea().getDocument().remove(0, getTextPanelArea().getDocument().getLength());
		} catch (BadLocationException ble) {
		}
	}

	public void updateVisibleActions() {
		View.updateToolbarActions(this._toolbar);
	}

	public boolean isFocussed() {
		return this.getTextPanelArea().isFocusOwner();
	}

	public String getOutputText() {
		if (getTextPanelArea() == null) {
			return null;
		}
		return getTextPanelArea().getText();
	}

	/**
	 * Appends at the end of the tab for the context's connection, which need not be the current
	 * one, then highlights that tab; any failure is logged, not thrown.
	 */
	public void setOutputResult(ScriptRunnerContext ctx, String result) {
		try {
			if (getTextPanelArea(ctx.getCurrentConnection()) != null) {
				getTextPanelArea(ctx.getCurrentConnection()).getDocument().insertString(
						getTextPanelArea(ctx.getCurrentConnection()).getDocument().getLength(), result, null);
				int dbmsTabIndex = m_tabPane.getIndexOfTab(ctx.getCurrentConnection());
				m_tabPane.highlightTab(dbmsTabIndex);
			}
		} catch (Exception ex) {
			Logger.getLogger(getClass().getName()).log(Level.WARNING, ex.getStackTrace()[0].toString(), ex);
		}
	}

	/**
	 * Returns null when called before initGUI has created the tab window, so output arriving early
	 * is dropped.
	 */
	private BasicEditorPane getTextPanelArea(Connection conn) {
		if (m_tabPane == null) {
			return null;
		}

		if (m_tabPane.getTabInfo(conn) != null) {
			return ((BasicEditorPane) m_tabPane.getTabInfo(conn)._data);
		}
		return null;
	}

	public void enableOutput() {
		enableOutput(connLocal, true);
	}

	/**
	 * Uses the first key binding of the action's command in this pane's keystroke context; with
	 * none bound, the action is left unchanged.
	 */
	private void setupAcceleratorToolTip(IdeAction action) {
		KeyStrokeOptions kso = Ide.getSettings().getKeyStrokeOptions();
		List keyStrokesList = kso.getLocalKeyMap(getKeyStrokeContext()).getKeyStrokesFor(action.getCommandId());
		if (keyStrokesList != null && keyStrokesList.size() > 0) {
			String baseTip = StringUtil.textWithoutMnemonic(action);
			KeyStrokes accelObj = (KeyStrokes) keyStrokesList.get(0);

			// The label is prefixed only when the action has no text of its own; e.g. one binding
			// Ctrl+N gives the suffix " (Ctrl+N)".
			StringBuffer tooltipSb = new StringBuffer(20);
			if (baseTip.equals("")) {
				tooltipSb.append(this.getNewLabel());
			}

			tooltipSb.append(" (");
			// Keystrokes of a multi-stroke binding are appended back to back, and the accelerator
			// is left set to the last non-null one.
			for (int i = 0; i < accelObj.getLength(); i++) {
				// append each keystroke
				KeyStroke accel = accelObj.getKeyStroke(i);
				if (accel != null) {
					String modifiers = KeyEvent.getKeyModifiersText(accel.getModifiers());
					if (modifiers != null && modifiers.length() > 0) {
						tooltipSb.append(modifiers);
						tooltipSb.append("+");
					}
					tooltipSb.append(KeyEvent.getKeyText(accel.getKeyCode()));
					action.putValueDirectly(IdeAction.ACCELERATOR_KEY, accel);
				}
			}
			tooltipSb.append(")");
			action.putValueDirectly("last-tooltip-suffix", tooltipSb.toString());
			// Registering in the action map lets the input map installed by updateKeyMap find the
			// action by its command id.
			this.getActionMap().put(action.getCommandId(), action);
		}
	}

	private ChangeListener myKeystrokeChangeListener;
	private boolean updatingKeyMap;

	private void updateKeyMap(KeyStrokeOptions kso) {
		updateKeyMap(this, kso);
	}

	private void updateKeyMap(JComponent c, KeyStrokeOptions kso) {
		// The flag blocks a re-entrant call if setting the input map triggers another keystroke
		// change while one is in progress.
		if (!updatingKeyMap) {
			updatingKeyMap = true;
			// WHEN_ANCESTOR_OF_FOCUSED_COMPONENT makes the bindings fire while focus is in any
			// child, such as a tab's editor.
			c.setInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT, MultiMapAdapter.getLocalMap(kso, getKeyStrokeContext()));
			updatingKeyMap = false;
		}
	}

	private static KeyStrokeContext getKeyStrokeContext() {
		return Ide.getKeyStrokeContextRegistry().getContext(ACCEL_FILE);
	}

	/**
	 * Removing the context before adding it keeps a repeat registration from leaving two copies;
	 * solvePostponedMaps then resolves maps that were waiting on contexts.
	 */
	private static void registerKeyStrokeContext(KeyStrokeOptions kso) {
		KeyStrokeContext ksc = getKeyStrokeContext();
		kso.removeContext(ksc);
		kso.addContext(ksc);
		kso.solvePostponedMaps();

	}

	public static final String ACCEL_FILE = "oracle/dbtools/worksheet/commands/dbmsoutput/accelerators.xml";

	/**
	 * Get the user-visible name of the New action
	 */
	protected abstract String getNewLabel();

	private IdeAction m_newAction = null;

	private static final int NEW_CMD_ID;

	/**
	 * Created once per pane as a local action bound to dockableParent and labelled by the
	 * subclass; the controller handles and enables only its own command id.
	 */
	private IdeAction getNewAction() {
		if (m_newAction == null) {
			m_newAction = IdeAction.get(NEW_CMD_ID).newLocalAction(this.dockableParent);

			m_newAction.putValueDirectly(IdeAction.NAME, this.getNewLabel());
			setupAcceleratorToolTip(m_newAction);
			m_newAction.addController(new Controller() {
				@Override
				public boolean handleEvent(IdeAction action, Context context) {

					int id = action.getCommandId();

					if (NEW_CMD_ID == id) {
						newTab();
						return true;
					} else
						return false;
				}

				@Override
				public boolean update(IdeAction action, Context context) {
					int id = action.getCommandId();

					if (NEW_CMD_ID == id) {
						return true;
					}
					return false;
				}
			});
		}

		return m_newAction;
	}

	private IdeAction m_clearAction = null;

	private static final int CLEAR_CMD_ID;

	private IdeAction getClearAction() {
		if (m_clearAction == null) {
			m_clearAction = IdeAction.get(CLEAR_CMD_ID).newLocalAction(this.dockableParent);
			setupAcceleratorToolTip(m_clearAction);
			m_clearAction.addController(new Controller() {
				@Override
				public boolean handleEvent(IdeAction action, Context context) {

					int id = action.getCommandId();

					if (CLEAR_CMD_ID == id) {
						clear();
						return true;
					} else
						return false;
				}

				@Override
				public boolean update(IdeAction action, Context context) {
					int id = action.getCommandId();

					if (CLEAR_CMD_ID == id) {
						return true;
					}
					return false;
				}
			});
		}

		return m_clearAction;
	}

	private IdeAction m_saveAction = null;

	private static final int SAVE_CMD_ID;

	/**
	 * The save action does nothing unless a current connection is set; the chooser opens in the
	 * script directory when one is configured and writes only on approval.
	 */
	private IdeAction getSaveAction() {
		if (m_saveAction == null) {
			m_saveAction = IdeAction.get(SAVE_CMD_ID).newLocalAction(this.dockableParent);
			setupAcceleratorToolTip(m_saveAction);
			m_saveAction.addController(new Controller() {
				@Override
				public boolean handleEvent(IdeAction action, Context context) {

					int id = action.getCommandId();

					if (SAVE_CMD_ID == id) {
						if (connLocal != null) {
							int returnVal = 0;

							@SuppressWarnings("unused")
							Object frame = null;

							URL urlFileDir = getLastUrl();

							URLFileChooser dlg;

							if (urlFileDir != null)
								dlg = new URLFileChooser(urlFileDir);
							else
								dlg = new URLFileChooser();

							returnVal = dlg.showSaveDialog((Container) null);
							if (returnVal == JFileChooser.APPROVE_OPTION) {
								URL file = dlg.getSelectedURL();
								saveFile(file);
							}
						}
						// Returns true even when nothing was saved, so the command counts as
						// handled.
						return true;
					} else
						return false;
				}

				@Override
				public boolean update(IdeAction action, Context context) {
					int id = action.getCommandId();

					if (SAVE_CMD_ID == id) {
						return true;
					}
					return false;
				}
			});
		}

		return m_saveAction;
	}

	private IdeAction m_printAction = null;

	private static final int PRINT_CMD_ID;

	static {
		// Runs at class load, so the keystroke context exists before any instance looks up
		// accelerators; findOrCreateCmdID returns the same id for a name already known.
		registerKeyStrokeContext(Ide.getSettings().getKeyStrokeOptions());

		// create the static int cmdId's for the different toolbar actions
		NEW_CMD_ID = Ide.findOrCreateCmdID("Output.New");
		CLEAR_CMD_ID = Ide.findOrCreateCmdID("Output.Clear");
		SAVE_CMD_ID = Ide.findOrCreateCmdID("Output.Save");
		PRINT_CMD_ID = Ide.findOrCreateCmdID("Output.Print");
	}

	private IdeAction getPrintAction() {

		if (m_printAction == null) {

			m_printAction = IdeAction.get(PRINT_CMD_ID).newLocalAction(this.dockableParent);
			setupAcceleratorToolTip(m_printAction);
			m_printAction.addController(new Controller() {
				@Override
				public boolean handleEvent(IdeAction action, Context context) {

					int id = action.getCommandId();

					if (PRINT_CMD_ID == id) {
						// Printing sends the current tab's text under the subclass's pane name and
						// is skipped when no connection is current.
						if (connLocal != null) {
							printOutput();
						}
						return true;
					} else
						return false;
				}

				@Override
				public boolean update(IdeAction action, Context context) {
					int id = action.getCommandId();

					if (PRINT_CMD_ID == id) {
						return true;
					}
					return false;
				}
			});
		}

		return m_printAction;
	}

	public abstract String getBufferSizeText();

	public Toolbar getToolbar() {
		return _toolbar;
	}
}
