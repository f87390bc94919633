/*
 * Adds a publish-to-REST entry to the context menu of a query result grid and, when it is chosen,
 * passes the grid's connection name, SQL text, bind map and bind list to the publish wizard. One
 * shared instance builds the action once, and update enables that action only while the grid's
 * named connection can be obtained and is Oracle.
 */
package oracle.dbtools.rest2.grid.contextmenu;

import java.sql.Connection;
import java.util.List;
import java.util.Map;

import oracle.dbtools.raptor.controls.grid.AbstractRaptorGridModel;
import oracle.dbtools.raptor.controls.grid.ResultSetTable;
import oracle.dbtools.raptor.controls.grid.ResultSetTableModel;
import oracle.dbtools.raptor.controls.grid.contextmenu.GridContextMenuItem;
import oracle.dbtools.raptor.utils.Connections;
import oracle.dbtools.rest.RestArb;
import oracle.dbtools.rest.utils.RestUtils;
import oracle.dbtools.rest.wizard.RestPublishWizard;
import oracle.ide.Context;
import oracle.ide.Ide;
import oracle.ide.controller.ContextMenu;
import oracle.ide.controller.IdeAction;
import oracle.javatools.db.DBException;

public class RestGrid extends GridContextMenuItem {
	public static final int PUBLISH_TO_REST_ID = Ide.findOrCreateCmdID("rest2.PUBLISH_REST");
	/**
	 * Shared instance, created on the first getInstance call and reused after that.
	 */
	private static RestGrid _instance = null;
	private IdeAction _actionPublishRest;
	
	private RestGrid(){
		initAction();
	}
	public static RestGrid getInstance(){
		if (_instance==null){
			_instance = new RestGrid();
		} 
		return _instance;
	}
	
	private void initAction(){
		if (_actionPublishRest==null){
			_actionPublishRest = createAction(PUBLISH_TO_REST_ID, RestArb.getString("REST_MENU_PUBLISH"),null);
		}
	}
	
	@Override
	protected boolean canShow(ContextMenu popup) {
       return true;
	}

	@Override
	protected void createAndShowMenu(ContextMenu popup) {
		popup.add(popup.createMenuItem(_actionPublishRest));
	}

	@Override
	public boolean handleEvent(IdeAction action, Context context) {
		// Any other command id returns false so that other handlers can take it. This id returns
		// true even when nothing is launched, such as for a grid that is not a ResultSetTable, a
		// null connection name or empty SQL.
		if (action.getCommandId()==PUBLISH_TO_REST_ID){
			if (_table instanceof ResultSetTable){
				String connName = ((ResultSetTable)_table).getGridModel().getConnectionName();
				String sql = ((ResultSetTable)_table).getGridModel().getSql();
				if (connName!=null && !RestUtils.nullOrEmpty(sql)){
					Map binds = ((ResultSetTableModel)_table.getGridModel()).getBindMap();
					List range = ((ResultSetTableModel)_table.getGridModel()).getBindList();
					RestPublishWizard.getInstance().launchPublishToRest(connName, sql, binds, range);
				}
			}
			return true;
	    }
			
		return false;
	}

	@Override
	public boolean update(IdeAction action, Context context) {
		boolean roraConnected = false;
		if (_table != null) {
			AbstractRaptorGridModel model = _table.getGridModel();
			if (model != null && model instanceof ResultSetTableModel) {
	       		String name = ((ResultSetTableModel)model).getConnectionName();
				if (name != null) {
		       		Connection c = null;
		    		try {
		    			// A DBException is swallowed and leaves c null, so the action ends up
		    			// disabled instead of the update failing.
		    			c = Connections.getInstance().getConnection(name, false);
		    		} catch (DBException e) {
		    		}
		    		if (c != null) {
		    			roraConnected = Connections.getInstance().isOracle(name);
		    		}
				}
			}
			// When no table is attached, the enabled state is left as it was, and update returns
			// true either way.
			if (!roraConnected) {
				action.setEnabled(false);
			} else {
				action.setEnabled(true);
			}
		}
		return true;
	}

	
}
