/*
 * Shows monitored SQL in an IDE editor whose content area switches between a list view and a
 * detail tree view, under a toolbar with refresh, back, an auto-refresh interval and save. The
 * `_listUI` flag records which view is showing. Refresh, the timer task and the save action's
 * enablement all branch on it. `updateList` runs inside a background database task whose
 * `getQuery` builds the list panel on first use before `doWork` swaps it in. `updateDetail` swaps
 * in a detail panel and stores its connection and session keys so later refreshes can repeat the
 * call. Switching views cancels any running timer and resets the interval to "0".
 */
package oracle.dbtools.sqlmonitor.editor;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.IOException;
import java.io.Writer;
import java.net.URL;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Timer;
import java.util.TimerTask;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.ScrollPaneConstants;

import oracle.dbtools.raptor.backgroundTask.IRaptorTaskRunMode;
import oracle.dbtools.raptor.backgroundTask.RaptorTaskManager;
import oracle.dbtools.raptor.backgroundTask.TaskException;
import oracle.dbtools.raptor.backgroundTask.utils.DatabaseQueryTask;
import oracle.dbtools.raptor.editors.IDBEditor;
import oracle.dbtools.raptor.ui.URLFileChooser;
import oracle.dbtools.raptor.utils.Connections;
import oracle.dbtools.raptor.utils.FileUtils;
import oracle.dbtools.sqlmonitor.SqlMonitorArb;
import oracle.dbtools.sqlmonitor.nodes.SqlMonitorEditorNode;
import oracle.dbtools.sqlmonitor.panels.DetailTreePanel;
import oracle.dbtools.sqlmonitor.panels.ListPanel;
import oracle.ide.Context;
import oracle.ide.Ide;
import oracle.ide.controller.Controller;
import oracle.ide.controller.IdeAction;
import oracle.ide.controls.Toolbar;
import oracle.ide.editor.Editor;
import oracle.ide.help.HelpInfo;
import oracle.ide.model.UpdateMessage;
import oracle.ide.net.DefaultURLFilter;
import oracle.javatools.db.DBException;
import oracle.javatools.db.Database;
import oracle.javatools.dialogs.MessageDialog;
import oracle.javatools.icons.OracleIcons;

public class SqlMonitorEditor extends Editor implements Controller, IDBEditor {

	private Toolbar _toolbar = new Toolbar();
	private JPanel _panel = new JPanel();
	/**
	 * Content area holding either the list or the detail panel; every view switch calls
	 * `removeAll()` first, so it has at most one child.
	 */
	private JPanel _ui = new JPanel();
	private JComboBox  _timerInterval;
	/**
	 * Null means auto-refresh is off. A cancelled `java.util.Timer` cannot schedule again, so
	 * every cancel is followed by setting this to null and a new Timer is made for the next
	 * interval.
	 */
	private Timer _timer;
	private TimerTask _tt;

	/**
	 * True while the list view is showing; it starts true, so the Back action is disabled when the
	 * toolbar is built.
	 */
	boolean _listUI = true;
	/**
	 * Lets anonymous and local classes pass the editor where `this` would name the inner class.
	 */
	SqlMonitorEditor editor = this;
	/**
	 * These three keys, with `_conn`, hold the detail currently shown, so refresh and the timer
	 * can call `updateDetail` again with the same values.
	 */
	public String _sqlId;
	public int _sessionId;
	public int _sessionSerial;

	private Connection _conn;

	AbstractAction back = null;

	private ListPanel _list;
	private DetailTreePanel _detailPanel;

	private IdeAction _saveAction;

	/**
	 * Instantiates a new SQL monitor editor.
	 */
	public SqlMonitorEditor() {
		_panel.setLayout(new BorderLayout());
		// The toolbar is built before it is added so all its actions are present when it is placed
		// at the top.
		buildToolbar();
		_panel.add(_toolbar, BorderLayout.PAGE_START);
		_ui.setLayout(new GridBagLayout());
		_panel.add(_ui);
	}

	/**
	 * Gets the help info.
	 *
	 * @return the help info
	 */
	public HelpInfo getHelpInfo() {
		return new HelpInfo("f1_monitorsql_html");
	}

	/**
	 * Connection ok.
	 *
	 * @param conn the conn
	 * @return true, if successful
	 */
	private boolean connectionOK(Connection conn) {
		// Runs a one-row query against dual. Any exception, such as a closed connection, yields
		// false, and failures while closing are ignored so they do not change the result.
		PreparedStatement ps = null;
		ResultSet rs = null;
		boolean ret = false;
		try {
			ps = conn.prepareCall("select '1' from dual");
			rs = ps.executeQuery();
			if (rs.next()) {
				ret = true;
			}
		} catch (Exception e) {
			ret = false;
		} finally {
			try {
				rs.close();
			} catch (Exception e) {
				// ignore
			}
			try {
				ps.close();
			} catch (Exception e) {
				// ignore
			}
		}
		return ret;

	}

	private void buildToolbar() {

		// Refresh repeats whichever view is current, using the stored detail keys when the detail
		// view is showing.
		AbstractAction action = new AbstractAction(SqlMonitorArb.getString("REFRESH"), SqlMonitorArb.getIcon("REFRESH_ICON")) {
			private static final long serialVersionUID = 1L;

			@Override
			public void actionPerformed(ActionEvent e) {
				if (_listUI) {
					updateList();
				} else {
					updateDetail(_conn, _sqlId, _sessionId, _sessionSerial, editor);
				}
			}

		};
		action.putValue(Action.SHORT_DESCRIPTION, SqlMonitorArb.getString("REFRESH"));
		_toolbar.add(action);
		_toolbar.addSeparator();

		// Back always returns to the list view, reusing the existing list panel if there is one.
		back = new AbstractAction(SqlMonitorArb.getString("BACK"), OracleIcons.getIcon("navigateBack.png")) {

			private static final long serialVersionUID = 1L;

			@Override
			public void actionPerformed(ActionEvent e) {
				updateList();

			}
		};
		back.putValue(Action.SHORT_DESCRIPTION, SqlMonitorArb.getString("BACK"));
		if (_listUI) {
			back.setEnabled(false);
		} else {
			back.setEnabled(true);
		}
		_toolbar.add(back);

		_toolbar.addSeparator();

		// Add refresh combobox
		JLabel l = new JLabel(SqlMonitorArb.getString("REFRESH"));
		// Items are seconds as strings, and "0" means auto-refresh is off.
		_timerInterval = new JComboBox();
		DefaultComboBoxModel dtcbm = (DefaultComboBoxModel) _timerInterval.getModel();
		dtcbm.addElement("0");
		dtcbm.addElement("5");
		dtcbm.addElement("10");
		dtcbm.addElement("15");
		dtcbm.addElement("20");
		dtcbm.addElement("25");
		dtcbm.addElement("30");
		dtcbm.addElement("60");
		dtcbm.addElement("120");
		// Capping the maximum size at the minimum keeps the toolbar layout from stretching the
		// combo box.
		_timerInterval.setMaximumSize(_timerInterval.getMinimumSize());
		_timerInterval.addItemListener(new ItemListener() {
			@Override
			public void itemStateChanged(ItemEvent e) {
				// A selection change also fires DESELECTED for the old item, so acting only on
				// SELECTED schedules once per change.
				if (e.getStateChange() == ItemEvent.SELECTED) {
					// Any running timer is cancelled first, so at most one timer refreshes the
					// editor.
					if (_timer != null) {
						_timer.cancel();
						_timer = null;
					}
					if (!_timerInterval.getSelectedItem().equals("0")) {
						_timer = new Timer();
						_tt = new TimerTask() {
							@Override
							public void run() {
								Connection conn = null;
								try {
									// The connection is looked up by the node's connection name on
									// every tick. A failed lookup leaves conn null and takes the
									// stop branch below.
									conn = Connections.getInstance().getConnection(((SqlMonitorEditorNode) getContext().getNode()).getConn());
								} catch (DBException ex) {
									// ignore
								}
								if(conn != null) {
									if(connectionOK(conn)) {
										if (_listUI) {
											updateList();
											} else {
												updateDetail(_conn, _sqlId, _sessionId, _sessionSerial, editor);

											}
										} else {
											// The check failed, so auto-refresh stops. Setting "0"
											// fires the listener again; it finds `_timer` null and
											// schedules nothing.
											_timer.cancel();
											_timer = null;
											_timerInterval.setSelectedItem("0");
										}
								} else {
									_timer.cancel();
									_timer = null;
									_timerInterval.setSelectedItem("0");
								}
							}
						};
						// Delay 0 refreshes at once, then the period is seconds times 1000; for
						// example, "15" gives a tick every 15000 ms.
						_timer.scheduleAtFixedRate(_tt, 0, Long.parseLong((String)_timerInterval.getSelectedItem())*1000);
					}
				}
			}
		});
		_toolbar.add(l);
		_toolbar.add(_timerInterval);

		// Local copy of an IDE action with this editor as a controller, so `handleEvent` and
		// `update` below receive its command.
		_saveAction = IdeAction.get(11).newLocalAction(this);
		_saveAction.addControllerLast(this);
		_toolbar.add(_saveAction);

	}

	/* (non-Javadoc)
	 * @see oracle.ide.editor.Editor#open()
	 */
	@Override
	public void open() {

	}

	/* (non-Javadoc)
	 * @see oracle.ide.editor.Editor#close()
	 */
	@Override
	public void close() {
		if (_list != null) {
			// Only the list panel is closed here; the detail panel and any timer are left as they
			// are.
			_list.close();
		}
	}

	/* (non-Javadoc)
	 * @see oracle.ide.editor.Editor#getGUI()
	 */
	public Component getGUI() {
		return _panel;
	}

	/* (non-Javadoc)
	 * @see oracle.ide.editor.Editor#update(java.lang.Object, oracle.ide.model.UpdateMessage)
	 */
	@Override
	public void update(Object newValue, UpdateMessage message) {
	}

	@Override
	public void editorShown() {
		// Showing and hiding both re-run action updates, which re-evaluate the save action through
		// `update(IdeAction, Context)`.
		updateToolbarActions(_toolbar);
	}

	@Override
	public void editorHidden() {
		updateToolbarActions(_toolbar);
	}

	/**
	 * Save active report.
	 */
	public void saveActiveReport() {
		URLFileChooser chooser = null;
		int choice = JFileChooser.CANCEL_OPTION;
		URL url;

		chooser = new URLFileChooser();

		// Limits the chooser to `.html` files.
		chooser.setURLFilter(new DefaultURLFilter("HTML", ".html"));

		choice = chooser.showSaveDialog(getGUI());
		if (JFileChooser.APPROVE_OPTION == choice) {
			url = chooser.getSelectedURL();

			// persist the details as html
			Writer writer = null;
			try {
				// Writes to the file path of the chosen URL.
				writer = FileUtils.getEncodedFileWriter(url.getFile(), null);

				// The page head sets a base href from which the viewer scripts load. The detail
				// model's XML is then embedded between FXTMODEL markers inside a text/xml script
				// block.
				writer.write("<?xml version = '1.0' encoding = 'UTF-8'?>\r\n"
						+ "<html><head><meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\"/><base href=\"http://download.oracle.com/otn_software/\"/><script language=\"javascript\" type=\"text/javascript\" src=\"emviewers/scripts/flashver.js\"><!--Test flash version--></script><style>\r\n"
						+ "      body { margin: 0px; overflow:hidden }\r\n" + "    </style></head><body scroll=\"no\"><script type=\"text/xml\"><!--FXTMODEL-->");
				// Needs a detail panel, which exists only after `updateDetail`; the save action is
				// enabled only on the detail view.
				writer.write(this._detailPanel.getModel().getXML());
				writer.write("<!--FXTMODEL--></script><script language=\"JavaScript\" type=\"text/javascript\" src=\"emviewers/scripts/loadswf.js\"><!--Load report viewer--></script><iframe name=\"_history\" frameborder=\"0\" scrolling=\"no\" width=\"22\" height=\"0\"><html><head><meta http-equiv=\"Content-Type\" content=\"text/html; charset=iso-8859-1\"/><script type=\"text/javascript\" language=\"JavaScript1.2\" charset=\"utf-8\">\r\n"
						+ "                var v = new top.Vars(top.getSearch(window));\r\n"
						+ "                var fv = v.toString('$_');\r\n"
						+ "              </script></head><body><script type=\"text/javascript\" language=\"JavaScript1.2\" charset=\"utf-8\" src=\"emviewers/scripts/document.js\"><!--Run document script--></script></body></html></iframe></body></html>");
				writer.close();
			} catch (IOException e) {
				MessageDialog.error(Ide.getMainWindow(), e.getLocalizedMessage(), e.getLocalizedMessage(), null);
			}

		}
	}

	/* (non-Javadoc)
	 * @see oracle.ide.controller.Controller#handleEvent(oracle.ide.controller.IdeAction, oracle.ide.controller.Context)
	 */
	@Override
	public boolean handleEvent(IdeAction ideAction, Context context) {
		// Save commands are matched by command id and open the save dialog.
		if (ideAction.getCommandId() == this._saveAction.getCommandId()) {
			saveActiveReport();
			return true;
		}
		return true;
	}

	/* (non-Javadoc)
	 * @see oracle.ide.controller.Controller#update(oracle.ide.controller.IdeAction, oracle.ide.controller.Context)
	 */
	@Override
	public boolean update(IdeAction ideAction, Context context) {
		if (ideAction.getCommandId() == this._saveAction.getCommandId()) {
			// only enable if on detail page
			_saveAction.setEnabled(_listUI == false);
			return true;
		}
		// Actions other than save are not handled here.
		return false;
	}

	/**
	 * Stop timer.
	 */
	public void stopTimer() {
		// Dereferences `_timer` without a null check, so call it only while a timer is running.
		_timer.cancel();
		_timer = null;
		_timerInterval.setSelectedItem("0");
	}

	/**
	 * Update list.
	 */
	// the list is built inside a background database task
	public void updateList() {

		// Runs the list update inside a database query task. `getQuery` creates the list panel if
		// needed so its SQL is available, and `doWork` then installs or refreshes the panel.
		class LazyMonitorListGuiFactory extends DatabaseQueryTask<Object> {

			public LazyMonitorListGuiFactory(String name,
					IRaptorTaskRunMode runMode,
					boolean pausable,
					boolean cancellable) {
				super(name, runMode, pausable, cancellable);
			}

			@Override
			protected Object doWork() throws TaskException {
				updateListImpl();
				return null;
			}

			@Override
			public String getConnectionName() {
				return ((SqlMonitorEditorNode) SqlMonitorEditor.this.getContext().getNode()).getConn();
			}

			@Override
			public String getQuery() {
				// On first use `_list` is null, so `initList` takes its build branch and adds the
				// new panel to the content area.
				if (_list == null) {
					initList();
				}
				return _list.getSQL();
			}
		}

		DatabaseQueryTask<Object> task;
		// The task is cancellable, not pausable, and uses optional modal run mode.
		task = new LazyMonitorListGuiFactory(SqlMonitorArb.getString("OPENING"), IRaptorTaskRunMode.MODAL_OPTIONAL, false, true);
		RaptorTaskManager.getInstance().addTask(task);

	}

	/**
	 * Inits the list.
	 */
	private void initList() {
		// If the list is already showing, it refreshes in place. Otherwise the area is cleared and
		// the list is re-added, and it is created only once, so returning via Back reuses the same
		// panel.
		if (_list != null && _listUI) {
			_list.refresh();
			updateToolbarActions(_toolbar);
		} else {
			_ui.removeAll();
			if (_list == null) {
				_list = new ListPanel(((SqlMonitorEditorNode) getContext().getNode()).getConn(), (String) null, (String) null, (String) null, editor);
			}
			_ui.add(_list, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
		}
	}

	/**
	 * Update list impl.
	 */
	private void updateListImpl() {
		// Leaving the detail view cancels its timer, so a detail refresh interval does not carry
		// over to the list.
		if (_listUI == false && _timer != null) {// on a different panel so cancel timer
			_timer.cancel();
			_timer = null;
			_timerInterval.setSelectedItem("0");
		}
		back.setEnabled(false);
		initList();
		// Set only after `initList`, which must still see the previous view: coming from the
		// detail view, a false flag forces a re-add rather than a refresh.
		_listUI = true;

		updateToolbarActions(_toolbar);
		_panel.validate();
	}

	/**
	 * Update detail.
	 *
	 * @param conn the conn
	 * @param sql_id the sql_id
	 * @param sid the sid
	 * @param serial the serial
	 * @param sqlMonitorEditor the sql monitor editor
	 */
	public void updateDetail(Connection conn, String sql_id, int sid, int serial, SqlMonitorEditor sqlMonitorEditor) {
		// Mirrors `updateListImpl`: a timer started on the list view is cancelled when switching
		// to a detail.
		if (_listUI && _timer != null) {// switching from a list to something else so cancel timer
			_timer.cancel();
			_timer = null;
			_timerInterval.setSelectedItem("0");
		}
		back.setEnabled(true);
		_conn = conn;
		_sqlId = sql_id;
		_sessionId = sid;
		_sessionSerial = serial;
		// A new detail panel is built on first use or when coming from the list, where the
		// selected SQL may differ. On the detail view, refresh reloads the existing panel.
		if (_detailPanel == null || _listUI) {
			_ui.removeAll();
			_detailPanel = new DetailTreePanel(conn, sql_id, sid, serial);
			_detailPanel.expandTree();
			_ui.add(_detailPanel, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
		} else {
			_detailPanel.refresh();
		}
		// Cleared after the branch above, which depends on the previous view.
		_listUI = false;
		_panel.validate();
		updateToolbarActions(_toolbar);
	}

	/* (non-Javadoc)
	 * @see oracle.ide.editor.Editor#getEditorAttribute(java.lang.String)
	 */
	@Override
	public Object getEditorAttribute(String property) {
		// `scroll` is always 0, so each condition below reduces to a match on the property name.
		int scroll = 0;
		Object attribute;

		// Handle any other Properties, like those defined for Scrollbars
		if ("horizontal_scrollbar_policy".equals(property) && scroll == 0) {
			// For the two scrollbar policies and "scrollable", the editor reports no scrollbars
			// and not scrollable; other properties go to the superclass.
			attribute = new Integer(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
		} else if ("vertical_scrollbar_policy".equals(property) && scroll == 0) {
			attribute = new Integer(ScrollPaneConstants.VERTICAL_SCROLLBAR_NEVER);
		} else if ("scrollable".equals(property) && scroll == 0) {
			attribute = Boolean.FALSE;
		} else {
			attribute = super.getEditorAttribute(property);
		}

		return attribute;
	}


	/* (non-Javadoc)
	 * @see oracle.dbtools.raptor.editors.IDBEditor#getConnection()
	 */
	@Override
	public Connection getConnection() {
		try {
			return Connections.getInstance().getConnection(getConnectionName());
		} catch (DBException ex) {
			// Logs the top stack frame as the message and returns null, so callers must handle a
			// missing connection.
			Logger.getLogger(getClass().getName()).log(Level.WARNING, ex.getStackTrace()[0].toString(), ex);
			return null;
		}
	}

	/* (non-Javadoc)
	 * @see oracle.dbtools.raptor.editors.IDBEditor#getDatabase()
	 */
	@Override
	public Database getDatabase() {
		try {
			return Connections.getInstance().getDatabase(getConnectionName());
		} catch (DBException ex) {
			Logger.getLogger(getClass().getName()).log(Level.WARNING, ex.getStackTrace()[0].toString(), ex);
			return null;
		}
	}

	/* (non-Javadoc)
	 * @see oracle.dbtools.raptor.editors.IDBEditor#getConnectionName()
	 */
	@Override
	public String getConnectionName() {
		// Assumes the context node is a `SqlMonitorEditorNode`; the connection name comes from
		// that node.
		return ((SqlMonitorEditorNode) getContext().getNode()).getConn();
	}

	/* (non-Javadoc)
	 * @see oracle.ide.editor.Editor#getController()
	 */
	@Override
	public Controller getController()
	{
	  // Returns the shared controller instance rather than this editor.
	  return SqlMonitorController.getInstance();
	}

}
