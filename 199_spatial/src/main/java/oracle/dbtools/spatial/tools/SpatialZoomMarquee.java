/*
 * Defines the marquee-zoom tool in the RENDER group, under the type key ZOOM_MARQUEE and an IDE
 * command id. handleEvent only claims that command. getAction builds the toolbar action once and
 * registers this tool as its controller.
 */
package oracle.dbtools.spatial.tools;

import oracle.dbtools.spatial.SpatialArb;
import oracle.ide.Context;
import oracle.ide.Ide;
import oracle.ide.controller.IdeAction;

public class SpatialZoomMarquee extends SpatialTool {
  public static final String TYPE =
      "ZOOM_MARQUEE"; //$NON-NLS-1$ 
  /**
   * The id comes from findOrCreateCmdID, so lookups with the same string share one command id.
   */
  public static int ACTION = Ide.findOrCreateCmdID("spatial_zoom_marquee"); //$NON-NLS-1$
  public SpatialZoomMarquee() {
    super(TYPE, RENDER);
  }

  @Override
  public boolean handleEvent(IdeAction action, Context context) {
    // Returning true claims the command. Any other command id returns false so other controllers
    // can handle it.
    if (action.getCommandId() == ACTION) {        
      return true; 
    }
    return false;
  }

  @Override
  public boolean isAlwaysEnabled() {
    // Because this is false and the group is RENDER, toggleToolbar leaves this tool's enabled
    // state unchanged.
    return false;
  }

  @Override
  public IdeAction getAction() {
    // The action is built only once, so this tool is added as a controller a single time.
    if (_action == null) {
      _action =
          IdeAction.get(ACTION, null, SpatialArb.getString("SPATIAL_ZOOM_MARQUEE_LABEL"), null, //$NON-NLS-1$ 
                        null, SpatialArb.getIcon("MARQUEE_ZOOM_BUTTON_ICON"), //$NON-NLS-1$ 
                        null, true);
      _action.addController(this);
      setEnabled(true);
    }
    return _action;
  }
}
