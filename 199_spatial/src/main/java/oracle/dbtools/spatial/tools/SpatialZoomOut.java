/*
 * Defines the zoom-out tool in the RENDER group, keyed as ZOOM_OUT. Its lazily built IdeAction
 * carries the label, the icon and this controller.
 */
package oracle.dbtools.spatial.tools;

import oracle.dbtools.spatial.SpatialArb;
import oracle.ide.Context;
import oracle.ide.Ide;
import oracle.ide.controller.IdeAction;

public class SpatialZoomOut extends SpatialTool {
  public static final String TYPE =
      "ZOOM_OUT"; //$NON-NLS-1$ 
  public static int ACTION = Ide.findOrCreateCmdID("spatial_zoom_out"); //$NON-NLS-1$
  public SpatialZoomOut() {
    super(TYPE, RENDER);
  }

  @Override
  public boolean handleEvent(IdeAction action, Context context) {
    // Only its own command id counts as handled here. The zoom itself is done elsewhere.
    if(action.getCommandId()==ACTION){
      return true; 
    }
    return false;
  }

  @Override
  public boolean isAlwaysEnabled() {
    // Not always enabled, but as a RENDER tool it is skipped by toggleToolbar.
    return false;
  }

  @Override    
  public IdeAction getAction() {
    // Later calls return the cached action, so the controller is not registered twice.
    if (_action == null) {
      _action =
          IdeAction.get(ACTION, null, SpatialArb.getString("SPATIAL_ZOOM_OUT_LABEL"), null, //$NON-NLS-1$ 
                        null, SpatialArb.getIcon("ZOOM_OUT_BUTTON_ICON"), //$NON-NLS-1$ 
                        null, true);
      _action.addController(this); 
      setEnabled(true);
    }
    return _action;
    
  }
}
