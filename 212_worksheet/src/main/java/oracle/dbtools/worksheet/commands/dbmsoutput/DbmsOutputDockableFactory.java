/*
 * Supplies the docking framework with one DBMS output dockable, its default view id and its
 * docking position.
 */
package oracle.dbtools.worksheet.commands.dbmsoutput;

import oracle.dbtools.raptor.view.AbstractDockableFactory;
import oracle.ide.docking.DockableView;
import oracle.ide.docking.DockingParam;
import oracle.ide.layout.ViewId;

public class DbmsOutputDockableFactory extends AbstractDockableFactory {
	private static DbmsOutputDockable _dockable = null;

	@Override
	public DockableView getDockableImpl() {
		return getDbmsDockable();
	}

	/**
	 * The first call creates the dockable and caches it in a static field; every later call, from
	 * any factory instance, returns that same one.
	 */
	public static DbmsOutputDockable getDbmsDockable() {
		if (_dockable == null) {
			_dockable = new DbmsOutputDockable();
		}
		return _dockable;
	}

	@Override
	protected ViewId getDefaultViewId() {
		return new ViewId(DbmsOutputDockable.getViewId());
	}

	@Override
	protected DockingParam createDockingParam() {
		DockingParam dockingParameters = new DockingParam();
		dockingParameters.setPosition(3);
		return dockingParameters;
	}
}
