/*
 * Adds a query layer to the selected spatial tab. handleEvent makes sure the tab has a connection,
 * showNewQueryDialog collects the query and its styling from a dialog into fields, and a
 * background task builds a QueryObject from those fields. When the task finishes, the object is
 * inserted into the tab's table on the event thread. The fields are shared state between these
 * steps: the dialog must fill them before the task starts, and createQueryObject reads them off
 * the event thread.
 */
package oracle.dbtools.spatial.tools;

import java.awt.Color;
import java.sql.Connection;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import oracle.dbtools.raptor.ConnectionArb;
import oracle.dbtools.raptor.backgroundTask.IRaptorTaskRunMode;
import oracle.dbtools.raptor.backgroundTask.RaptorTask;
import oracle.dbtools.raptor.backgroundTask.RaptorTaskAdapter;
import oracle.dbtools.raptor.backgroundTask.RaptorTaskEvent;
import oracle.dbtools.raptor.backgroundTask.RaptorTaskManager;
import oracle.dbtools.raptor.controls.ConnectionSelectorUI;
import oracle.dbtools.raptor.utils.Connections;
import oracle.dbtools.spatial.dialogs.newquery.controller.NewQueryController;
import oracle.dbtools.spatial.dialogs.newquery.model.NewQueryModel;
import oracle.dbtools.spatial.dialogs.newquery.view.NewQueryDialog;
import oracle.dbtools.spatial.views.SpatialUtil;
import oracle.dbtools.spatial.views.SpatialViewController;
import oracle.dbtools.spatial.views.tables.QueryObject;
import oracle.dbtools.spatial.views.tables.SpatialListReorderableTableWithTitleBar;
import oracle.dbtools.spatial.views.tables.SpatialReorderableTableModel;
import oracle.ide.Context;
import oracle.ide.Ide;
import oracle.ide.controller.IdeAction;
import oracle.javatools.db.DBException;

public class SpatialAddGeomQuery extends SpatialTool {

	public static final String TYPE = "ADD_QUERY_LAYER";
	/**
	 * Command id looked up or created by name; handleEvent acts only when the incoming action
	 * carries this id.
	 */
	protected static int ACTION = Ide.findOrCreateCmdID("spatial_add_query_layer");	
	String queryTitle,queryText,annoTatedColumn;
	Color lblColor,markerColor, markerFill;
	int markerSize,markerType;
	Color curveColor;
	int curveWidth;
	Color borderColor,areaFillColor;
	Connection cnx;
	/**
	 * String form of the table model's identifier, taken when the dialog opens and stamped on the
	 * new query object.
	 */
	String tabIdentifier;
	SpatialReorderableTableModel targetTabModel;
	SpatialListReorderableTableWithTitleBar targetTab;
	QueryObject queryObj;

	public SpatialAddGeomQuery() {
		super(TYPE, GEOMETRY);
	}
	
	@Override
	public boolean isAlwaysEnabled() {
		return true;
	}

	/**
	 * Picks one of three paths for the add-query command and returns true whichever path runs; any
	 * other command returns false so other controllers can handle it.
	 */
	public boolean handleEvent(IdeAction ideAction, Context context) {
		if (ideAction.getCommandId() == ACTION) {
			String currentConnectionName = SpatialUtil.getPanel().getSelectedTabPage().getCombobox().getCurrentConnectionName();
			if (!SpatialUtil.getPanel().getSelectedTabPage().isConnectionSet() && currentConnectionName != null && currentConnectionName.length() > 0) {
				// the tab has no connection yet: set it from the combobox and come back to this tool
				SpatialUtil.getPanel().getSelectedTabPage().setConnectionAndReturnToTool(currentConnectionName, this);
				return true;
			}
			// Only a non-empty combobox name on a tab whose connection is already set leads
			// straight to the dialog.
			if (currentConnectionName != null && currentConnectionName.length() >= 1 && !currentConnectionName.equals("")
					&& SpatialUtil.getPanel().getSelectedTabPage().isConnectionSet()) {
				showNewQueryDialog();
				return true;
			}
			// no usable connection: let the user pick one
			String selectedConnectionName = ConnectionSelectorUI.getConnection(
					ConnectionArb.getString("SQL_VIEWER_CONNECTION_CHOICE_TITLE"),
					ConnectionArb.getString("SQL_VIEWER_CONNECTION_CHOICE_LABEL"), null, true, true);
			// A cancelled or empty choice leaves the tab unchanged; the command still counts as
			// handled.
			if (selectedConnectionName != null && selectedConnectionName.length() > 0) {
				SpatialUtil.getPanel().getSelectedTabPage().setConnectionAndReturnToTool(selectedConnectionName, this);
			}
			return true;
		}
		return false;

	}	
	
	/**
	 * Runs inside the background task and returns null when no tab page is selected, which makes
	 * the later insert step skip; the object is built with an empty column array.
	 */
	private QueryObject createQueryObject(){
		String[] cols = new String[0];
		QueryObject obj = null;
		
		targetTab = SpatialUtil.getPanel().getSelectedTabPage();
		if (targetTab != null) {
			obj = new QueryObject(queryTitle, queryText, annoTatedColumn, lblColor, markerColor, markerFill, markerSize, markerType, curveColor, curveWidth, borderColor, areaFillColor, cols, cnx);
			obj.setNewlyCreated();
			obj.setPreselected(true);
			obj.setConnectionSourceName(targetTab.getCurrentConnectionName());
			obj.setTabIdentifier(tabIdentifier);
		}
		return obj; 
	}
	
	private void insertQueryObjectOnTable(){

		// Both are null when createQueryObject found no selected tab page.
		if ((targetTab != null) && (queryObj != null)) {
			targetTab.setConnectionAndInsertQuery(queryObj, queryObj.getConnectionSourceName());
		}
	}	
	
	
	private void insertQueryObjectTask() {
	    // Builds the query object in the background; Swing changes are left to the listener, which
	    // posts them to the event thread.
	    final RaptorTask task = new RaptorTask<Object>("Inserting new query object", true, IRaptorTaskRunMode.IDE_STATUSBAR)
	        {
	            @Override
	            protected Object doWork() {
	            		queryObj = createQueryObject();
	                	return null;
	              }
	       };
	    // Whether the task fails, is cancelled or finishes, toggleToolbar runs on the event
	    // thread, so the toolbar is refreshed after lockUI in each case; only a finished task
	    // inserts the object first.
	    task.getDescriptor().addListener(new RaptorTaskAdapter() {
	      @Override
	      public void taskFailed(RaptorTaskEvent taskEvent) {
	          SwingUtilities.invokeLater(new Runnable() {
	            public void run() {
	            		SpatialViewController.getInstance().toggleToolbar();
	             }
	          });
	        }
	      @Override
	      public void taskCancelled(RaptorTaskEvent taskEvent) {
	          SwingUtilities.invokeLater(new Runnable() {
	            public void run() {
	             	SpatialViewController.getInstance().toggleToolbar();
	            }
	          });
	        }   
	      @Override
	      public void taskFinished(RaptorTaskEvent taskEvent) {
	          SwingUtilities.invokeLater(new Runnable() {
	            public void run() {
	            	insertQueryObjectOnTable();
	             	SpatialViewController.getInstance().toggleToolbar();
	            }
	          });
	        } 
	      });
	    	RaptorTaskManager.getInstance().addTask(task);
	}	
	
	/**
	 * Reads the connection, shows the dialog, copies the dialog model's values into fields, and
	 * starts the insert task only when both title and query text are non-empty; a blank title, for
	 * example, ends here without locking the UI.
	 */
	private void showNewQueryDialog(){
		targetTabModel = SpatialUtil.getTableModel();
	    tabIdentifier = targetTabModel.getIdentifier().toString();
		lblColor = Color.black;
		try {
			cnx = Connections.getInstance().getConnection(SpatialUtil.getPanel().getSelectedTabPage().getCombobox().getCurrentConnectionName());
		} catch (DBException e) {
			// Without a connection the dialog is not shown; the error is logged and the action ends.
			Logger.getLogger(SpatialAddGeomQuery.class.getName()).log(Level.WARNING, e.getMessage(), e);
			return;
		}
		NewQueryModel mdl = new NewQueryModel(cnx,targetTabModel);
		// A new frame serves as the dialog owner and is disposed in finally, so it is released
		// even if showing the dialog throws.
		JFrame owner = new JFrame();
		NewQueryDialog dg = new NewQueryDialog(owner, false, mdl);
		try {
			new NewQueryController(mdl, dg).showDialog();
		} finally {
			owner.dispose();
		}
		queryTitle = mdl.getQueryTitle();
		queryText = mdl.getQueryText();
		annoTatedColumn = mdl.getLabelColumn();
		markerColor = mdl.getMarker_color(); 
		markerFill = mdl.getMarkerFillColor();
		markerSize = mdl.getMarker_size();
		markerType = mdl.getMarkerStyle();
		
		curveColor = mdl.getLine_color();
		curveWidth = mdl.getLine_width();
		
		borderColor= mdl.getArea_border_color();
		areaFillColor= mdl.getArea_fill_color();
		
		lblColor = mdl.getLabelColor();
		
		if (queryTitle.length() > 0 && queryText.length() > 0){
			SpatialViewController.getInstance().lockUI();
			insertQueryObjectTask();
		}
	}
	

	/**
	 * Fetches the IDE action once and registers this tool as its controller so handleEvent
	 * receives its commands; _action is assigned before setEnabled(true), which matters because
	 * setEnabled calls getAction and a null field there would recurse.
	 */
	@Override
	public IdeAction getAction() {
		if (_action == null) {
			_action = IdeAction.get(ACTION);
			_action.addController(this);
			setEnabled(true);
		}
		return _action;
	}
	


}
