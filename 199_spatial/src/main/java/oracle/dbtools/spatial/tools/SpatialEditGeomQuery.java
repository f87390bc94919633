/*
 * Registers an "Edit Query" IDE action for query layers and answers events for its command id.
 */
package oracle.dbtools.spatial.tools;

import oracle.ide.Context;
import oracle.ide.Ide;
import oracle.ide.controller.IdeAction;
import oracle.javatools.icons.OracleIcons;

/**
 * Tool providing the "Edit Query" action for a query layer.
 */
public class SpatialEditGeomQuery extends SpatialTool {

  public static final String TYPE = "EDIT_QUERY_LAYER";
  /**
   * Looked up or created once when the class loads, so every instance compares against the same
   * id.
   */
  public static int ACTION = Ide.findOrCreateCmdID( "spatial_edit_query_layer" );

  public SpatialEditGeomQuery() {
    super( TYPE, 3 );
  }
  
  public boolean handleEvent(IdeAction ideAction, Context context) {
    if( ideAction.getCommandId() == ACTION ) {
      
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
    // Built on the first call only; later calls return the same action, already wired to this
    // controller.
    if( _action == null ) {
      _action = IdeAction.get( ACTION, null, "Edit Query", null, null, OracleIcons.getIcon("edit.png"), null, true );
      _action.addController( this );
      this.setEnabled(true);
    }
    return _action;
  }
}
