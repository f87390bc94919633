/*
 * Supplies the IDE docking system with the grid navigator window and its default view id, both
 * taken from the singleton GridNavigatorManager.
 */
package oracle.dbtools.raptor.timesten.grid.navigator;

import oracle.dbtools.raptor.view.AbstractDockableFactory;
import oracle.ide.docking.DockableView;
import oracle.ide.layout.ViewId;

/**
 * Provides the grid navigator window as a dockable view
 *
 */
public class GridNavigatorDockableFactory extends AbstractDockableFactory {

    @Override
    protected DockableView getDockableImpl() {
        return GridNavigatorManager.getInstance().getNavigatorWindow();
    }

    @Override
    protected ViewId getDefaultViewId() {
        return GridNavigatorManager.getInstance().getViewId();
    }

}
