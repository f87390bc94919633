/*
 * Registers the spatial actions in grid context menus when the IDE initializes the addin. It also
 * lazily creates the single SpatialDockableView that both the dockable factory and the view
 * controller show. getSpatialDockable builds the view on its first call and returns that same
 * instance afterwards, without synchronization.
 */
package oracle.dbtools.spatial;

import oracle.dbtools.raptor.controls.grid.ResultSetTable;
import oracle.dbtools.spatial.actions.SpatialShowGeometriesInMap;
import oracle.dbtools.spatial.actions.SpatialShowGeometry;
import oracle.dbtools.spatial.dialogs.validate.model.SpatialValidationGrid;
import oracle.dbtools.spatial.dialogs.validate.view.ValidateErrors;
import oracle.dbtools.spatial.views.SpatialDockableView;
import oracle.ide.Addin;

public class SpatialAddinBeta implements Addin {
        
    /**
     * Command key that SpatialViewController passes to Ide.findOrCreateCmdID, so both classes
     * resolve to the same command id.
     */
    public static final String VIEW_TYPE = "SPATIAL_VIEW_TYPE";
    public static final String SPATIAL_ACCELERATORS_FILE = "oracle/dbtools/spatial/accelerators.xml";
    
    private static SpatialDockableView _dockable = null;
    
    public static SpatialDockableView getSpatialDockable(){
        if(_dockable == null){
            _dockable =  new SpatialDockableView(); 
        }
        return _dockable;
    }
    
    @Override
    public void initialize() {
        //add grids menu option into result set table context menu
        ResultSetTable.addGridContextMenu(SpatialShowGeometry.getInstance());
        ResultSetTable.addGridContextMenu(SpatialShowGeometriesInMap.getInstance());
        // ValidateErrors is added to the validation grid's menu rather than the result set table's
        // menu.
        SpatialValidationGrid.addGridContextMenu(ValidateErrors.getInstance());        
    }
    
    public static final String encoding = "UTF-8";
}
