/*
 * Gives the docking system a lazily created, shared TaskProgressDockable, with its docking
 * position set to 3 and its default view id built from the dockable's type and id constants.
 */
package oracle.dbtools.raptor.standalone.tasks;

import oracle.dbtools.raptor.view.AbstractDockableFactory;
import oracle.ide.docking.DockableView;
import oracle.ide.docking.DockingParam;
import oracle.ide.layout.ViewId;

public class TaskProgressDockableFactory extends AbstractDockableFactory {
    private static TaskProgressDockable s_dockable = null;

    protected DockingParam createDockingParam() {
        DockingParam param = new DockingParam();
        param.setPosition(3);
        return param;
    }

    protected DockableView getDockableImpl() {
        return getTaskProgressDockable();
    }

    /**
     * Package-private, so TaskProgressAddin's double-click and command paths and this factory all
     * show the same window object. Creation is not synchronized.
     */
    static DockableView getTaskProgressDockable() {
        if (s_dockable == null) {
            s_dockable = new TaskProgressDockable();
        }
        return s_dockable;
    }

    protected ViewId getDefaultViewId() {
        // The type and id, as the dockable's own id joins them by a dot.
        return new ViewId(TaskProgressDockable.VIEW_TYPE, TaskProgressDockable.VIEW_ID);
    }

}
