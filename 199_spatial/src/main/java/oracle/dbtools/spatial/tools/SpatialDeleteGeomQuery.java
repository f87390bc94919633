/*
 * Deletes the query layer of the selected table row: removes it from the map viewer, clears
 * selections, drops the row and resets the tab label from the table's SRID.
 */
package oracle.dbtools.spatial.tools;

import oracle.dbtools.spatial.SpatialArb;
import oracle.dbtools.spatial.views.SpatialUtil;
import oracle.dbtools.spatial.views.SpatialViewController;
import oracle.ide.Context;
import oracle.ide.Ide;
import oracle.ide.controller.IdeAction;

public class SpatialDeleteGeomQuery extends SpatialTool  {

	public static final String TYPE = "DELETE_QUERY_LAYER";
	protected static int ACTION = Ide.findOrCreateCmdID("spatial_delete_query_layer");

	public SpatialDeleteGeomQuery() {
		super(TYPE, GEOMETRY);
		
	}

	public boolean handleEvent(IdeAction ideAction, Context context) {
		if (ideAction.getCommandId() == ACTION) {	
			// A negative row index skips the removal, but the toolbar is still refreshed and the
			// command counts as handled.
			int currentSelection = SpatialUtil.getTableModel().getSelectedRow();
			if (currentSelection >=0){
				// The same index selects both the map layer and the table row.
				SpatialUtil.getSelectedMapViewer().getMapViewerContoller().removeLayer(currentSelection);  // delete layer
				SpatialUtil.getSelectedMapViewer().getMapViewerContoller().clearAllSelections(); // clear selections
				SpatialUtil.getTableModel().removeRow(currentSelection); // remove row from table
				// An SRID of -10 gives the tab its default label; any other SRID is appended to
				// the ActiveSRID text.
				if (SpatialUtil.getTableModel().getTableSRID() == -10){
					SpatialUtil.getPanel().getSelectedTabPage().setDefaultLabel();
				}else{
					SpatialUtil.getPanel().getSelectedTabPage().setTabLabel(SpatialArb.getString("ActiveSRID")+SpatialUtil.getTableModel().getTableSRID());} //reset Tab label
				}
				SpatialViewController.getInstance().toggleToolbar();
			return true;
			}
		return false;
	}
	
	@Override
	public boolean isAlwaysEnabled() {
		return false;
	}
	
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
