/*
 * Visualization-group tool for the zoom-in command; handleEvent claims only that command id and
 * returns false for any other.
 */
package oracle.dbtools.spatial.tools;

import oracle.dbtools.spatial.SpatialArb;
import oracle.ide.Context;
import oracle.ide.Ide;
import oracle.ide.controller.IdeAction;

public class SpatialZoomIn extends SpatialTool {

	public static final String TYPE = "ZOOM_IN";
	public static int ACTION = Ide.findOrCreateCmdID("spatial_zoom_in");

	public SpatialZoomIn() {
		super(TYPE, VISUALIZATION);
	}

	public boolean handleEvent(IdeAction ideAction, Context context) {
		if (ideAction.getCommandId() == ACTION) {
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
			// The action is made once with a label and icon from SpatialArb, and stored before
			// setEnabled(true), which calls back into getAction.
			_action = IdeAction.get(ACTION, null, SpatialArb.getString("SPATIAL_ZOOM_IN_LABEL"), null, null,
					SpatialArb.getIcon("ZOOM_IN_BUTTON_ICON"), null, true);
			_action.addController(this);
			setEnabled(true);
		}
		return _action;
	}

}
