/*
 * Swing panel that shows the SQL monitor list in a grid. It runs a query loaded from
 * ListQueries.xml, bound to the given SQL_ID, SID and SERIAL values. A context-menu item on that
 * grid reads the clicked row's sql_id, sid and serial and queues a background task that asks the
 * owning editor to load the detail view. close() must be called to detach the menu controller from
 * the shared DETAILS action.
 */
package oracle.dbtools.sqlmonitor.panels;

import java.awt.BorderLayout;
import java.awt.event.MouseEvent;
import java.sql.Connection;
import java.util.HashMap;
import java.util.concurrent.ExecutionException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JPanel;
import javax.swing.JScrollPane;

import oracle.bali.share.nls.StringUtils;
import oracle.dbtools.common.utils.MetaResource;
import oracle.dbtools.raptor.backgroundTask.IRaptorTaskRunMode;
import oracle.dbtools.raptor.backgroundTask.RaptorTask;
import oracle.dbtools.raptor.backgroundTask.RaptorTaskManager;
import oracle.dbtools.raptor.backgroundTask.TaskException;
import oracle.dbtools.raptor.controls.grid.RaptorGridTable;
import oracle.dbtools.raptor.controls.grid.RaptorGridTaskWrapper;
import oracle.dbtools.raptor.controls.grid.ResultSetTable;
import oracle.dbtools.raptor.controls.grid.contextmenu.GridContextMenuItem;
import oracle.dbtools.raptor.query.QueryXMLSupport;
import oracle.dbtools.raptor.utils.Connections;
import oracle.dbtools.sqlmonitor.SqlMonitorArb;
import oracle.dbtools.sqlmonitor.editor.SqlMonitorEditor;
import oracle.ide.Context;
import oracle.ide.Ide;
import oracle.ide.controller.ContextMenu;
import oracle.ide.controller.IdeAction;
import oracle.javatools.db.DBException;
import oracle.sql.CHAR;
import oracle.sql.NUMBER;

public class ListPanel extends JPanel {
	private static final long serialVersionUID = 1L;
	/**
	 * Static, so it is shared by all panels; each constructor that gets a connection overwrites it
	 * for that connection.
	 */
	private static String LIST_SQL;
	ResultSetTable table = new ResultSetTable();
	Connection _conn;
	SqlMonitorEditor _editor = null;
	private ListMenuListener _menu;
	public static final String LIST_DETAIL_CMD = "SqlMonitor.DETAILS";

	/**
	 * Fetches the query named "list_sql" from the XML resource, choosing the variant for the given
	 * connection.
	 */
	private void getQueries(Connection conn){
		LIST_SQL = QueryXMLSupport.getQueryXMLSupport(new MetaResource(SqlMonitorEditor.class.getClassLoader(), "/oracle/dbtools/sqlmonitor/queries/ListQueries.xml")).getQuery("list_sql", conn).getSql();
	}
	
	/**
	 * If the connection lookup fails, this returns before building anything, so the panel stays
	 * empty, _menu stays null and close() does nothing.
	 */
	public ListPanel(String connName, String sql_id, String sid, String serial, SqlMonitorEditor e) {
		_editor = e;
		try {
			_conn = Connections.getInstance().getConnection(connName);
		} catch (DBException e1) {
			_conn = null;
			Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, e1.getStackTrace()[0].toString(), e1);	
			return;
		}
		getQueries(_conn);
		HashMap<String,String> bindVariables = new HashMap<String,String>();
		Connection conn = null;	
		// Keys must match the bind names used in the list query text.
		bindVariables.put("SQL_ID", sql_id);
		bindVariables.put("SID", sid);
		bindVariables.put("SERIAL", serial);
		try {
			table.setQuery(connName, LIST_SQL, null, bindVariables);
			// canShow matches this exact name to limit the context menu to this grid.
			table.setName("LISTTABLE");
			table.setAutoResizeMode(ResultSetTable.AUTO_RESIZE_ALL_COLUMNS);
			// Opens the grid through a modal task wrapper labelled with the REFRESH string.
			table.open(new RaptorGridTaskWrapper(SqlMonitorArb.getString("REFRESH"), IRaptorTaskRunMode.MODAL, false, null, null, null));
			this.setLayout(new BorderLayout());
			JScrollPane sp = new JScrollPane();
			sp.setViewportView(table);
			this.add(sp, BorderLayout.CENTER);
			_menu = new ListMenuListener();
			// Registers the listener for grid context menus in general, which is why canShow
			// filters on the table name.
			RaptorGridTable.addGridContextMenu(_menu);
 
		} catch (Exception e1) {
			Logger.getLogger(this.getClass().getName()).log(Level.WARNING, e1.getStackTrace()[0].toString(), e1);
		}
		
	}
	
	
	/**
	 * Safe to call when construction stopped early, because the null check skips the missing
	 * listener.
	 */
	public void close(){
		if (_menu != null) {
			_menu.close();
		}
	}


	public String getSQL() {
		return LIST_SQL;
	}

	/**
	 * Re-runs the query already set on the grid; an ExecutionException is logged, not rethrown.
	 */
	public void refresh() {
		try {
			table.refresh();
			if (table.getRowCount()<2){
				
				LIST_SQL = LIST_SQL;
			}
		} catch (ExecutionException e1) {
			Logger.getLogger(this.getClass().getName()).log(Level.WARNING, e1.getStackTrace()[0].toString(), e1);
		}
	}

	


	class ListMenuListener extends GridContextMenuItem {
		
		
		private boolean _closed = false;
		/**
		 * Row under the last menu opening; -1 means no row, and handleEvent then does nothing.
		 */
		private int                 _currRow  = -1;
		
		/**
		 * Attaches itself as a controller of the static DETAILS action, which close() undoes.
		 */
		public ListMenuListener() {
			DETAILS.addController(this);
		}
		
		@Override
		public boolean handleEvent(IdeAction action, Context context){
			setTableFromContext(context);
			if (_currRow >= 0) {
				try { 
					final String sql_id = ((CHAR)_table.getModel().getValueAt(_currRow, 2)).stringValue();
					final int sid =  ((NUMBER)_table.getModel().getValueAt(_currRow, 3)).intValue();
					final int serial = ((NUMBER)_table.getModel().getValueAt(_currRow, 4)).intValue();
					// The detail load runs in a non-cancellable background task so the UI thread
					// is not held while the editor updates.
					RaptorTask task = new RaptorTask(SqlMonitorArb.getString("OPENING")) {
						protected Object doWork() throws TaskException {
							_editor.updateDetail(_conn, sql_id, sid, serial, _editor);
							return null;
						}
					};
					task.setCancellable(false);
					RaptorTaskManager.getInstance().addTask(task);
				} catch (Exception e) {
						return false;
				}
			}
			// Also returns true when no row was captured, even though nothing was done.
			return true;
		}

		@Override
		public boolean update(IdeAction action, Context context){
			return false;
		}
		
		@Override
		protected boolean canShow(ContextMenu menu) {
			// The context menu may come from any grid, so the table is taken from the menu's
			// context first.
			setTableFromContext(menu.getContext());
			if (_table != null && _table.getName() != null) {
				// show only for list grid not toolbar or explain grid
				return _table.getName().equals("LISTTABLE");
			}
			return false;

		}

		@Override
		protected void createAndShowMenu(ContextMenu menu) {
			// Once closed, the listener adds no item and keeps its last row.
			if (!_closed) {
				menu.add(menu.createMenuItem(ListPanel.DETAILS));
				// Saves the row under the click point for handleEvent; for a non-mouse event the
				// selected row is used.
				Object ev = menu.getContext().getEvent();
				_currRow = (ev instanceof MouseEvent) ? _table.rowAtPoint(((MouseEvent) ev).getPoint()) : _table.getSelectedRow();
			}
		}
		
		public void close() {
			DETAILS.removeController(this);
			_closed = true;
		}
	}
	
	/**
	 * The command ID and action are looked up or created by name, so every panel shares one
	 * DETAILS action; the mnemonic is taken from the same DETAIL_MENU string.
	 */
	public static final int LIST_DETAIL = Ide.findOrCreateCmdID(LIST_DETAIL_CMD);
	public static final IdeAction DETAILS = IdeAction.get(LIST_DETAIL, StringUtils.stripMnemonic(SqlMonitorArb.getString("DETAIL_MENU")), 
			new Integer(StringUtils.getMnemonicKeyCode(SqlMonitorArb.getString("DETAIL_MENU"))));
}
