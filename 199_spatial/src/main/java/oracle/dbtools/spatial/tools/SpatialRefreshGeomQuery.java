/*
 * Geometry-group tool whose command redraws the map view of the selected map viewer.
 */
package oracle.dbtools.spatial.tools;

import oracle.dbtools.spatial.mapviewer.components.MapGeometry;
import oracle.dbtools.spatial.views.SpatialUtil;
import oracle.dbtools.spatial.views.tables.SpatialReorderableTableModel;
import oracle.ide.Context;
import oracle.ide.Ide;
import oracle.ide.controller.IdeAction;

public class SpatialRefreshGeomQuery extends SpatialTool {
	public static final String TYPE = "REFRESH_QUERY_LAYER";
	protected static int ACTION = Ide.findOrCreateCmdID("spatial_refresh_query_layer");
	private SpatialReorderableTableModel targetTableModel;
	private MapGeometry[] mapGeometries;

	public SpatialRefreshGeomQuery() {
		super(TYPE, GEOMETRY);
	}

	/**
	 * Claims only its own command id, refreshing through the selected viewer; other ids return
	 * false for other controllers.
	 */
	public boolean handleEvent(IdeAction ideAction, Context context) {
		if (ideAction.getCommandId() == ACTION) {
			SpatialUtil.getSelectedMapViewer().refreshMapView();
			return true;
		}
		return false;
	}

	
	@Override
	public boolean isAlwaysEnabled() {
		return false;
	}
	
	/**
	 * Created once; registering this tool as controller routes the command to handleEvent, and
	 * _action is stored before setEnabled(true) calls getAction again.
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
