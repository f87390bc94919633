/*
 * Supplies the IDE docking framework with the console dockable, its docking position and its
 * default view id, creating the single MetricsConsoleDockable lazily.
 */
package oracle.dbtools.raptor.metrics.viewer;

import oracle.dbtools.raptor.view.AbstractDockableFactory;
import oracle.ide.docking.DockableView;
import oracle.ide.docking.DockingParam;
import oracle.ide.layout.ViewId;

/**
 * Dockable factory for the FMDE Console view
 */
public class MetricsConsoleDockableFactory extends AbstractDockableFactory
{
    /**
     * Shared by the factory and by MetricsConsoleController through getDockable, so both work with
     * the same window; it is created on the first getDockable call.
     */
    private static MetricsConsoleDockable dockable;

    @Override
    protected DockingParam createDockingParam()
    {
        final DockingParam dockingParam = new DockingParam();
        dockingParam.setPosition(3);
        return dockingParam;
    }

    @Override
    protected DockableView getDockableImpl()
    {
        return getDockable();
    }

    @Override
    protected ViewId getDefaultViewId()
    {
        return new ViewId(MetricsConsoleDockable.VIEW_TYPE, MetricsConsoleDockable.VIEW_ID);
    }

    static DockableView getDockable()
    {
        if(dockable == null)
            dockable = new MetricsConsoleDockable();

        return dockable;
    }
}
