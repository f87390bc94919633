/*
 * Supplies the IDE docking framework with the shared spatial view. getDockableImpl returns
 * SpatialAddinBeta's singleton, the default view id comes from SpatialDockableView, and docking
 * uses a DockingParam set to position 3.
 */
package oracle.dbtools.spatial;

import oracle.dbtools.raptor.view.AbstractDockableFactory;
import oracle.dbtools.spatial.views.SpatialDockableView;
import oracle.ide.docking.DockableView;
import oracle.ide.docking.DockingParam;
import oracle.ide.layout.ViewId;

public class SpatialDockableFactory extends AbstractDockableFactory {

    protected DockableView getDockableImpl() {
        return SpatialAddinBeta.getSpatialDockable();
    }
    @Override
    protected ViewId getDefaultViewId() {
        return new ViewId(SpatialDockableView.getViewId());
    }
    
    @Override
    protected DockingParam createDockingParam() {
        DockingParam param = new DockingParam();
        param.setPosition(3);
        return param;
    }
}
