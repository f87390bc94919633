/*
 * Base-group tool that opens a new tab in the spatial panel when its command fires; it reports
 * itself always enabled.
 */
package oracle.dbtools.spatial.tools;

import oracle.dbtools.spatial.views.SpatialUtil;
import oracle.ide.Context;
import oracle.ide.Ide;
import oracle.ide.controller.IdeAction;

public class SpatialNewTool extends SpatialTool {

	public static final String TYPE = "NEW";
	protected static int ACTION = Ide.findOrCreateCmdID("spatial_new");	

	public SpatialNewTool() {
		super(TYPE, BASE);
	}
	
	@Override
	public boolean isAlwaysEnabled() {
		return true;
	}

	public boolean handleEvent(IdeAction ideAction, Context context) {
		if (ideAction.getCommandId() == ACTION) {
			SpatialUtil.getPanel().addTab();
			return true;
			}
		return false;
	}	
	
	/**
	 * _action is set before setEnabled(true), which calls back into getAction, so the nested call
	 * returns the stored action.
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
