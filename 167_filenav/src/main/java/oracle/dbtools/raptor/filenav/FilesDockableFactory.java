/*
 * Hands the docking framework the file navigator's window and default view id, both taken from the
 * manager singleton.
 */
package oracle.dbtools.raptor.filenav;

import oracle.dbtools.raptor.view.AbstractDockableFactory;
import oracle.ide.docking.DockableView;
import oracle.ide.layout.ViewId;

public class FilesDockableFactory extends AbstractDockableFactory {

	protected DockableView getDockableImpl() {
		return FileNavigatorManager.getInstance().getNavigatorWindow();
    }

	protected ViewId getDefaultViewId() {
		return FileNavigatorManager.getInstance().getDefaultViewId();
    }

}
