/*
 * Shows one report in an IDE editor and keeps its toolbar, auto-refresh timer, back history and
 * connection choice consistent with the report being shown. setContext calls init, which creates
 * the DisplayPanel, finds the connection name and builds the toolbar. getGUI calls updateContent,
 * which ties the report to that connection and loads it into the panel when it has changed. The
 * field _timer is shared by the interval combo, the connection listeners,
 * enableDisableRefreshToolbar and close, and each of them can stop it. handleEvent treats actions
 * that carry an "ID" value as back-history jumps and any other action as the pin toggle.
 */
package oracle.dbtools.raptor.report.addin;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.IOException;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.AbstractAction;
import javax.swing.Box;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.RepaintManager;

import oracle.bali.ewt.dialog.JEWTDialog;
import oracle.bali.share.nls.StringUtils;
import oracle.dbtools.raptor.CommonArb;
import oracle.dbtools.raptor.ConnectionArb;
import oracle.dbtools.raptor.backgroundTask.RaptorTaskEvent;
import oracle.dbtools.raptor.backgroundTask.RaptorTaskUtils;
import oracle.dbtools.raptor.connections.ConnectionEvent;
import oracle.dbtools.raptor.connections.ConnectionListener;
import oracle.dbtools.raptor.controls.ConnectionSelectorUI;
import oracle.dbtools.raptor.controls.DBConnectionComboBox;
import oracle.dbtools.raptor.controls.IDBConnectionComboBoxListener;
import oracle.dbtools.raptor.controls.display.DisplayModel;
import oracle.dbtools.raptor.controls.display.DisplayModelCache;
import oracle.dbtools.raptor.controls.display.DisplayPanel;
import oracle.dbtools.raptor.editors.IDBEditor;
import oracle.dbtools.raptor.images.RaptorImage;
import oracle.dbtools.raptor.images.RaptorImagesArb;
import oracle.dbtools.raptor.report.Messages;
import oracle.dbtools.raptor.report.navigatorV2.ReportEditorNode;
import oracle.dbtools.raptor.report.navigatorV2.ReportNavigatorContextMenu;
import oracle.dbtools.raptor.report.navigatorV2.ReportNode;
import oracle.dbtools.raptor.utils.Connections;
import oracle.dbtools.raptor.utils.LicenseUtils;
import oracle.dbtools.worksheet.editor.OpenWorksheetWizard;
import oracle.dbtools.worksheet.extension.WorksheetConnectionListener;
import oracle.ide.Context;
import oracle.ide.Ide;
import oracle.ide.controller.Controller;
import oracle.ide.controller.IdeAction;
import oracle.ide.controls.MenuToolButton;
import oracle.ide.controls.ToggleToolButton;
import oracle.ide.controls.Toolbar;
import oracle.ide.editor.Editor;
import oracle.ide.help.HelpInfo;
import oracle.ide.model.Node;
import oracle.ide.model.UpdateMessage;
import oracle.javatools.db.DBException;
import oracle.javatools.db.Database;
import oracle.javatools.icons.OracleIcons;

public class ReportEditor extends Editor implements Controller,
		IDBEditor
{
	private DisplayPanel _panel;
	private Toolbar _toolbar;
	private DBConnectionComboBox _dbConns;
	/**
	 * Name of the connection the report runs on; while it is null or empty, auto-refresh cannot be
	 * switched on.
	 */
	private String _dbName;
	
	JEWTDialog dlg;
	private boolean _isPinned = false;
	private IdeAction pinAction;
	private JComboBox _timerInterval;
	/**
	 * Non-null only while auto-refresh is scheduled; code that stops it cancels it and usually
	 * also sets it back to null.
	 */
	private Timer _timer;
	private TimerTask _tt;

	/**
	 * Back-navigation actions, oldest first; updateContent appends to it and handleEvent cuts it
	 * back to the entries before the one chosen.
	 */
	private ArrayList<IdeAction> history = new ArrayList<IdeAction>();
	MenuToolButton historyButton;
	public static final String HISTOY_CMD = "ReportEditor.HISTORY_CMD";
	public static final int HISTORY_CMD_ID = Ide.findOrCreateCmdID(HISTOY_CMD);

	AbstractAction sqlWorksheet;
	AbstractAction run;
	private ToggleToolButton _pinToggle;
	static final int PIN_EDITOR_CMD_ID = Ide.findOrCreateCmdID("VE_Pin_Editor");
	public final static String REPORT_CONN_NAME = "report.conn.name";
	public final static String REPORT_PROG_BINDS = "report.prog.binds";

	/**
	 * Registers this editor as controller of the shared pin action, so pressing pin reaches
	 * handleEvent here.
	 */
	public ReportEditor()
	{
		pinAction = IdeAction.get(PIN_EDITOR_CMD_ID);
		pinAction.addController(this);
	}

	public HelpInfo getHelpInfo()
	{
		return new HelpInfo("f1_reporteditor_html");

	}

	public Object getPrintable()
	{
		return _panel;
	}

	public JComboBox getTimer()
	{
		return this._timerInterval;
	}

	/**
	 * The flag is set on the RepaintManager returned for c, so it affects every component painted
	 * through that manager, not only c.
	 */
	public static void disableDoubleBuffering(Component c)
	{
		RepaintManager currentManager = RepaintManager.currentManager(c);
		currentManager.setDoubleBufferingEnabled(false);
	}

	public static void enableDoubleBuffering(Component c)
	{
		RepaintManager currentManager = RepaintManager.currentManager(c);
		currentManager.setDoubleBufferingEnabled(true);
	}
	
	public DisplayPanel getPanel()
	{
		return this._panel;
	}
		
	/**
	 * init runs after super.setContext so that getContext() inside init already returns the new
	 * context; init does nothing once the panel exists.
	 */
	public void setContext(Context context)
	{
		  super.setContext(context);
		  init();
	}

	public Component getGUI()
	{
		// Refreshes the model first so that the returned panel shows the report of the current
		// node.
		updateContent();
		return _panel;
	}

	public void update(Object o,
			oracle.ide.model.UpdateMessage updateMessage)
	{
	}

	public Component getFixedTopMargin()
	{
		// disable default margin 
		return null;
	}

	/**
	 * The SQL comes from the panel model's query for this editor's connection, and the worksheet
	 * opens on the connection selected in the combo.
	 */
	public void openSQLEditor()
	{
	  final DisplayModel dadvm = _panel.getModel();
	  
	  String sql = dadvm.getQuery(this.getConnection()).getSql();
   	  OpenWorksheetWizard.openNewTempWorksheet(_dbConns.getCurrentConnectionName(), sql);	
	}
	
	/**
	 * updateContent calls this again on every report change, so the component-count check makes
	 * sure the buttons are added only to an empty toolbar.
	 */
	private void buildToolbar()
	{
		if (_toolbar.getComponentCount() == 0) {
    		_pinToggle = _toolbar.addToggleButton(pinAction);

    		run =  new AbstractAction(Messages.getString("ReportEditor.3"),OracleIcons.getIcon("run.png"))
    		{
    			private static final long serialVersionUID = 1L;
    		
    			public void actionPerformed(ActionEvent e)
    			{
    				// An explicit run always asks for bind values again before the full refresh.
    				_panel.promptForBindsOnNextRun(true);
    				_panel.refresh(true);
    			}
    		};
    		run.putValue(AbstractAction.SHORT_DESCRIPTION, Messages.getString("ReportEditor.4")); 
			_toolbar.add(run);

			_toolbar.addSeparator();

    		sqlWorksheet = new AbstractAction(Messages.getString("ReportEditor.5"),CommonArb.getIcon("SQLWORKSHEET_ICON"))
    		{
    			private static final long serialVersionUID = 1L;
    		
    			public void actionPerformed(ActionEvent e)
    			{
    				openSQLEditor();
    			}
    		};
    		sqlWorksheet.putValue(AbstractAction.SHORT_DESCRIPTION, Messages.getString("ReportEditor.6"));
    		_toolbar.add(sqlWorksheet);
			
    		// limit the size of the db connection combobox
    		_dbConns.getJComboBox().setSize(50,20);

    		// time interval for refresh
    		JLabel timeLabel = new JLabel(Messages.getString("ReportEditor.7"));
    		// Values are refresh periods in seconds, and "0" means auto-refresh is off.
    		this._timerInterval = new JComboBox();
    		DefaultComboBoxModel model = (DefaultComboBoxModel) _timerInterval.getModel();
    		model.addElement("0");
    		model.addElement("5");
    		model.addElement("10");
    		model.addElement("15");
    		model.addElement("20");
    		model.addElement("25");
    		model.addElement("30");
    		model.addElement("60");
    		model.addElement("120");
    		// Capping the maximum size at the minimum size keeps the combo from stretching across
    		// the toolbar.
    		_timerInterval.setMaximumSize(_timerInterval.getMinimumSize());
    		_timerInterval.addItemListener(new ItemListener()
    		{
				
				@Override
				public void itemStateChanged(ItemEvent event)
				{
					// Only SELECTED events are handled, so the DESELECTED event for the old item
					// does not start or stop anything.
					if (event.getStateChange() == ItemEvent.SELECTED)
					{
						// The old timer is always cancelled first, so at most one refresh timer
						// runs per editor.
						if (_timer != null)
						{
							_timer.cancel();
							_timer = null;
						}
						// Without a connection the choice is reset to "0", so the check below
						// finds "0" and schedules nothing.
						if (_dbName == null || _dbName.length() <= 0){
							_timerInterval.setSelectedItem("0");
						}
						if (!_timerInterval.getSelectedItem().equals("0") &&
								  _dbName != null && _dbName.length() > 0)
						{
							_timer = new Timer();
							_tt = new TimerTask()
							{
								// Runs on the Timer thread, not the Swing event thread; after each
								// refresh a failed connection test stops the timer and puts the
								// interval back to "0".
								@Override
								public void run()
								{
									// run the query
									_panel.refresh(false, true);
									// stop the timer if the connection has died
									if (!connectionOK(_panel.getConnection()))
									{
										// turn off the timer
										_timer.cancel();
										_timer = null;
										_timerInterval.setSelectedItem("0");

									}
								}
							};
							
							// The first refresh runs at once and then repeats every period; for
							// example "15" gives 15 * 1000 = 15000 ms.
							_timer.scheduleAtFixedRate(_tt,0, Long.parseLong((String) _timerInterval.getSelectedItem()) * 1000);	

						}
					}
					
				}
    		});
    		_panel.setTimerInterval(this._timerInterval);
    		
    		// add the time label and then the interval picker
    		_toolbar.add(timeLabel);
    		_toolbar.add(_timerInterval);

    		_toolbar.addSeparator();
			
			// The back button starts disabled; updateToolbar fills its popup from history and
			// enables it when history is not empty.
			IdeAction backAction = IdeAction.get(Ide.findOrCreateCmdID("DRILL_UP.Back"));
			historyButton = new MenuToolButton(backAction);
			historyButton.setEnabled(false);
			
			historyButton.setIcon(RaptorImage.getIcon(
					"navigate_back.gif"));
			_toolbar.add(historyButton);

			// The glue pushes the connection combo to the right end of the toolbar.
			_toolbar.add(Box.createHorizontalGlue());
			_toolbar.add(_dbConns.getJComboBox(),BorderLayout.CENTER);
		}
	}
	
	/**
	 * Returns true only when the test query returns a row; any exception, including a null
	 * connection, gives false.
	 */
	private boolean connectionOK(java.sql.Connection connection){
		boolean result = false;
		// check current connection is valid
		java.sql.PreparedStatement st = null;
		java.sql.ResultSet rs = null;

		try {
			st = connection.prepareCall("select \'1\' from dual");
			rs = st.executeQuery();
			if (rs.next()) {
				result = true; 
			}
		} catch (Exception ee) {
			result = false;
		} finally {
			// rs or st may still be null if preparing or executing failed, so each close ignores
			// its own exception.
			try { rs.close(); } catch (Exception e) { /* Ignore */ }
			try { st.close(); } catch (Exception e) { /* Ignore */ }
		}
		return result; 
	}
	
	/**
	 * The action stores the report's ID and bind map, so that handleEvent can look the report up
	 * again and restore its binds when it is picked from history.
	 */
	private IdeAction getAction(final DisplayModel panel)
	{
		IdeAction historyAction = null;
		String name = panel.getName();
		historyAction = IdeAction.get(Ide.findOrCreateCmdID("DRILL_UP."+name));
		historyAction.putValue(IdeAction.NAME,StringUtils.stripMnemonic(name));
		historyAction.putValue(IdeAction.MNEMONIC_KEY, new Integer(
				StringUtils.getMnemonicKeyCode(name)));
		historyAction.putValue("ID", panel.getID());
		historyAction.putValue("BINDS", panel.getQueriesBindMap());
		historyAction.addController(this);
		return historyAction;
	}
	/**
	 * Rebuilds the popup from history in list order, then enables the button only when there is
	 * something to go back to.
	 */
	private void updateToolbar()
	{
		historyButton.removeAllPopupItems();
		Iterator<IdeAction> iterator = history.iterator();
		while(iterator.hasNext())
		{
			historyButton.addPopupItem(iterator.next());
			
		}
			
		if(history.size() > 0)
		{
			historyButton.setEnabled(true);
		}else
		{
			historyButton.setEnabled(false);
		}
		historyButton.setIcon(RaptorImagesArb.getIcon("NAVIGATE_BACK"));
	}



	/**
	 * Gives null when there is no context, no property, or a value that is not a Map.
	 */
	private Map<String, Object> getProgBinds()
	{
		Map<String, Object> progBinds = null;
		Context ctx = getContext();
		if (ctx != null)
		{
			Object o = ctx.getProperty(REPORT_PROG_BINDS);
			if (o != null && o instanceof Map<?, ?>)
			{
				progBinds = (Map<String, Object>) o;
			}
		}
		return progBinds;
	}
	
	/**
	 * If the context names no connection the user is prompted; if that still gives null the editor
	 * closes and no toolbar or combo is created.
	 */
	private void init()
	{
		if (this._panel == null)
		{
			this._panel = new DisplayPanel(null);
			this._panel.setMainPanelBinds(getProgBinds());
			if (getContext() != null){
				this._dbName = (String) getContext().getProperty(REPORT_CONN_NAME);
			}
			if (this._dbName == null)
			{
				this._dbName = ConnectionSelectorUI.getConnection(ConnectionArb.getString("SQL_VIEWER_CONNECTION_CHOICE_TITLE"), ConnectionArb.getString("SQL_VIEWER_CONNECTION_CHOICE_LABEL"),
						  this._dbName, true);
			}
			if (this._dbName == null){
				close();
				return;
			}
			_toolbar = _panel.getToolbar();
			_dbConns = new DBConnectionComboBox();
			buildToolbar();
			// The toolbar is built before the connection is selected, and the open listener is
			// attached only after that selection.
			_dbConns.setCurrentConnection(this._dbName);
			_dbConns.addConnectionOpenListener(connectionComboBoxListener, null);
			// Only removals are acted on: removing the connection this editor uses clears _dbName
			// and cancels the timer.
			Connections.getInstance().addConnectionListener(new ConnectionListener()
			{
				
				@Override
				public void connectionModified(ConnectionEvent e)
				{
					
				}
				
				@Override
				public void connectionRenamed(ConnectionEvent e)
				{
				
					
				}
				
				@Override
				public void connectionRemoved(ConnectionEvent e)
				{
					if (e.getConnectionName().equalsIgnoreCase(_dbName))
					{
						_dbName = null;
					}
					if (_timer != null && _dbName == null)
					{
						_timer.cancel();
					}
					
				}
				
				@Override
				public void connectionOpened(ConnectionEvent e)
				{
					

					
					
				}
				
				@Override
				public void connectionClosed(ConnectionEvent e)
				{
					
				}
				
				@Override
				public void connectionAdded(ConnectionEvent e)
				{
					
				}
			});

		}
	}
	
	/**
	 * When the panel does not allow refresh, the interval is forced to "0", disabled and any
	 * running timer is stopped; otherwise the combo is enabled again.
	 */
	public void enableDisableRefreshToolbar()
	{
		if (_panel.isEnableRefresh())
		{
			if ((this._timerInterval != null) && (!this._timerInterval.isEnabled()))
			{
				this._timerInterval.setEnabled(true);
			}
		}
		else if (this._timerInterval != null)
		{
			if (!this._timerInterval.getSelectedItem().equals("0")){
				this._timerInterval.setSelectedItem("0");
			}
			this._timerInterval.setEnabled(false);
			if (this._timer != null)
			{
				this._timer.cancel();
				this._timer = null;
			}
		}
	}

	/**
	 * Returns early when there is no connection or no report, which leaves whatever the panel
	 * showed before.
	 */
	public void updateContent()
	{
		Context context = this.getContext();
		Node node = context.getNode();
		ReportNode rn = ((ReportEditorNode) node).getReportNode();
		try
		{
			if (_dbName == null)
				return;
			if (rn == null || rn.getReport() == null)
				return;
			// The connection name is pushed into the report and each child report so they all run
			// on this editor's connection.
			rn.getReport().setConnName(_dbName);

			if (rn.getReport().hasChildren())
			{
				for (DisplayModel m : (List<DisplayModel>) (List) rn.getReport().getChildren())
				{
					m.setConnName(this._dbName);
				}
			}

			// The panel is reloaded only when its model is not the same object as the node's
			// report.
			if (_panel.getModel() == null
					|| (_panel.getModel() != null && _panel.getModel() != rn
							.getReport()))
			{

				// Record the parent report so the user can navigate back to it.
				if (rn.getReport().getParent() != null)
				{
					// Opening a child report C of parent P appends a back action for P, so P
					// appears in the back popup; a report without a parent starts a fresh, empty
					// history.
					history.add(getAction(rn.getReport().getParent()));
					
					updateToolbar();

				}
				else{
					history.clear();
					updateToolbar();

				}
				_panel.close();

				final DisplayModel dadvm = rn.getReport();
				// A report with no query for its connection cannot be run, opened in a worksheet
				// or auto-refreshed, so those three controls are disabled.
				if (dadvm.getQuery(dadvm.getConnection()) == null){
					sqlWorksheet.setEnabled(false);					
					run.setEnabled(false);
					this._timerInterval.setEnabled(false);
				}
				else{
					sqlWorksheet.setEnabled(true);
					run.setEnabled(true);
					this._timerInterval.setEnabled(true);
				}
				_panel.setMainPanelBinds(getProgBinds());

				_panel.setModel(rn.getReport());
				buildToolbar();
				updateToolbar();
			}
			
		}
		catch (Exception e)
		{
			// Failures are logged with the first stack frame as the message instead of being
			// thrown to the caller.
			Logger.getLogger(getClass().getName()).log(Level.WARNING, e.getStackTrace()[0]
					.toString(), e);
		}
	}
	/**
	 * Stops the timer, closes the node if it is open, and releases the panel and the combo's open
	 * listener; afterwards getPanel returns null.
	 */
	public void close()
	{

		super.close();
		history = new ArrayList<IdeAction>();
		if (_timer != null)
		{
			_timer.cancel();
			_timer = null;
		}
		try
		{
			Context ctx = this.getContext();
			if (ctx != null)
			{
				Node n1 = ctx.getNode();
			
				if (n1 != null)
				{
					// Only an open node is closed; an IOException from closing is logged and the
					// rest of the cleanup still runs.
					if (n1.isOpen())
					{
						n1.close();
					}
				}
			}
		}
		catch (IOException e)
		{
			Logger.getLogger(getClass().getName()).log(Level.WARNING, e.getStackTrace()[0]
					.toString(), e);
		}
		if (this._panel != null)
		{
			this._panel.close();
			this._panel = null;
		}
		if (this._dbConns != null)
		{
			this._dbConns.removeConnectionOpenListener();
		}


	}

	public Toolbar getToolbar()
	{
		return _toolbar;
	}
	
	public void setPinned(boolean b)
	{
		_isPinned = b;
	}
	
	public boolean getPinned()
	{
		return _isPinned;
	}
	
	public boolean update(IdeAction ideAction, Context ctx)
	{
		return false;
	}

	/**
	 * Actions built by getAction carry an "ID" value; any other action reaching here is taken as
	 * the pin toggle.
	 */
	public boolean handleEvent(IdeAction ideAction, Context ctx)
	{
		if(ideAction.getValue("ID") != null)
		{
			// The report is fetched from DisplayModelCache by the stored ID, and its saved binds
			// are put back before it is reopened.
			final DisplayModel panel = DisplayModelCache.getDisplayModel((String)ideAction.getValue("ID"));
			if(ideAction.getValue("BINDS") != null){
				panel.setQueriesBindMap((HashMap<String, Object>)ideAction.getValue("BINDS"));
			}
			// Keeps only the entries before the one chosen; with history [A, B, C], choosing B
			// leaves [A] and choosing A leaves an empty list.
			int index = history.indexOf(ideAction);
			if(index == 0)
			{
				history = new ArrayList<IdeAction>();
			}else
			{
				ArrayList<IdeAction> subList = new ArrayList<IdeAction>();
				for(int i = 0;i < index; i++)
				{
					subList.add(history.get(i));	
				}
				
				history = subList;
			}
			//pop items off array if we have cycled back
	
			updateToolbar();
			// The report is reopened through the navigator menu with the connection name held in
			// the context property "ObjectAction.CONN_NAME".
			ReportNavigatorContextMenu.getInstance().openReport(panel, false,(String) getContext().getProperty("ObjectAction.CONN_NAME"));
			return true;
		}
		// Flips the pin flag and brings the action state and the toggle icon in line with it.
		setPinned(!getPinned());
		pinAction.setState(getPinned());
		if (!getPinned())
		{
			this._pinToggle.setIcon(OracleIcons.getIcon("pin.png"));
		}
		else
		{
			this._pinToggle.setIcon(RaptorImagesArb.getIcon("PINNED"));
		}
		return true;
	}

	/**
	 * Brings toolbar actions, the pin icon and the refresh controls in line with the current state
	 * each time the editor becomes visible.
	 */
	public void editorShown()
	{
		updateToolbarActions(_toolbar);
		pinAction.setState(getPinned());
		if (!getPinned())
		{
			this._pinToggle.setIcon(OracleIcons.getIcon("pin.png"));
		}
		else
		{
			this._pinToggle.setIcon(RaptorImagesArb.getIcon("PINNED"));
		}
		enableDisableRefreshToolbar();

	}

	public void editorHidden()
	{
		updateToolbarActions(_toolbar);
		pinAction.setState(getPinned());
		enableDisableRefreshToolbar();

	}

	public void open()
	{

	}

	public Database getDatabase()
	{
		try
		{
			// On DBException the error is logged and null is returned.
			return Connections.getInstance().getDatabase(getConnectionName());
		}
		catch (DBException e)
		{
			Logger.getLogger(getClass().getName()).log(Level.WARNING, e.getStackTrace()[0].toString(), e);
		}
		return null;
	}

	public Connection getConnection()
	{
		Connection  jdbcConnection = null;
		try
		{
			jdbcConnection = Connections.getInstance().getConnection(getConnectionName());
		}
		catch (DBException e)
		{
			Logger.getLogger(getClass().getName()).log(Level.WARNING, e.getStackTrace()[0].toString(), e);
		}
		return jdbcConnection;
	}

	/**
	 * Reads the combo, not _dbName, so the two can differ, for example after the connection is
	 * removed and _dbName is cleared.
	 */
	public String getConnectionName()
	{
		return _dbConns.getCurrentConnectionName();
	}

	/**
	 * Sets both the combo and _dbName so later refreshes and updateContent use the new name.
	 */
	public void setConnectionName(String name)
	{
		this._dbConns.setCurrentConnection(name);
		this._dbName = name;
	}

	public Controller getController()
	{
		return ReportEditorController.getInstance();
	}

	@Override
	public Object getEditorAttribute(String key)
	{
    	// vert is always false here, so each branch depends only on the key; keys not listed here
    	// go to the superclass.
    	boolean vert = false;
    	if ("horizontal_scrollbar_policy".equals(key) && !vert)
		{
    		return new Integer(31);
    	}if ("vertical_scrollbar_policy".equals(key) && !vert)
		{
    		return new Integer(21);
    	}
    	else if ("scrollable".equals(key) && !vert)
		{
    		return Boolean.FALSE;
    	}
		return super.getEditorAttribute(key);
	}


	@Override
	public DBConnectionComboBox getDBSelector()
	{
		return _dbConns;
	}

	/**
	 * Reacts to connection changes made through the editor's connection combo.
	 */
	private class ConnectionComboBoxListener implements IDBConnectionComboBoxListener
	{
		String currentDb = _dbName;
		@Override
		public void connectionOpening()
		{
			// Auto-refresh is stopped and the interval reset to "0" before the new connection is
			// used, so the timer never refreshes on a connection in the middle of switching.
			WorksheetConnectionListener.isOpenable = false;
			if (_timer != null)
			{
				_timer.cancel();
				_timer = null;
				_timerInterval.setSelectedItem("0");
			}
		}
		@Override
		public void connectionOpened(Connection conn)
		{
			run.setEnabled(true);
			// The name is taken from the opened JDBC connection, not from the combo text.
			_dbName = Connections.getInstance().getConnectionName(conn);
			Context ctx = ReportEditor.this.getContext();
			if (ctx.getNode() != null){
				if (ctx.getNode() instanceof ReportEditorNode) {
					boolean isOracleSpecific = false;
					Map<String, Object> extAtrrs = ((ReportEditorNode)ctx.getNode()).getReportNode().getReport().getExtAttributes();
					if (extAtrrs != null && extAtrrs.get("connType") != null){
						// this is a oracle specific btw
						isOracleSpecific = (((String)extAtrrs.get("connType")).equals("Oracle"));
					}
					// For a report whose "requiredLic" is "diagnostics", the handler stops here
					// when LicenseUtils.requiresDiag returns false for the connection, so the
					// report is not reloaded.
					if (extAtrrs != null && extAtrrs.get("requiredLic") != null) {
						// check right license and connection
						if (((String)extAtrrs.get("requiredLic")).equals("diagnostics")){
							if (!LicenseUtils.requiresDiag(_dbName)) {
								return;
							}
							
						}
					}
					if (_dbName != null && !_dbName.equals("")){
						// check and fail on wrong connection
						if (!Connections.getInstance().isOracle(_dbName) && isOracleSpecific){
							_dbName = currentDb;
							_dbConns.setCurrentConnection(_dbName);
							ReportAddin.showOracleOnlyReportMessage(_panel);
							return;
						}
					};
					if (currentDb != _dbName){
						// clear the panel before the content is reloaded for the new connection
						_panel.setModel(null);
					}
				}
			};
			if (currentDb != _dbName){
				updateContent();
			}
		}

		@Override
		public void connectionFailed(RaptorTaskEvent event)
		{
			
			// select the current item 
			_dbConns.setCurrentConnection(currentDb);
			run.setEnabled(currentDb != null);
			RaptorTaskUtils.showErrorMessage(currentDb, _panel, event.getTaskDescriptor(), true);

		}
		@Override
		public void connectionCanceled(RaptorTaskEvent event)
		{
			// select the current item 
			_dbConns.setCurrentConnection(currentDb);
			run.setEnabled(currentDb != null);
			RaptorTaskUtils.showErrorMessage(currentDb, _panel, event.getTaskDescriptor(), true);
			
		}
	}
	private IDBConnectionComboBoxListener connectionComboBoxListener = new ConnectionComboBoxListener();

	public void onCloseConnection()
	{
		this._dbConns.setCurrentConnection(null);
		run.setEnabled(false);
	}

}
