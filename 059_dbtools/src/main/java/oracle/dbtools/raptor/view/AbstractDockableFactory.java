package oracle.dbtools.raptor.view;

import oracle.ide.docking.BaseDockableFactory;
import oracle.ide.docking.DockStation;
import oracle.ide.docking.Dockable;
import oracle.ide.docking.DockableView;
import oracle.ide.docking.DockingParam;
import oracle.ide.explorer.ExplorerManager;
import oracle.ide.layout.ViewId;
import oracle.ide.navigator.NavigatorManager;
import oracle.ide.view.View;

/**
 * Base factory that docks a single dockable view.
 */
public abstract class AbstractDockableFactory implements BaseDockableFactory {
	
	/**
	 * The same view instance is expected on every call, as docking status is checked against it.
	 */
	protected abstract DockableView getDockableImpl();

	protected abstract ViewId getDefaultViewId();
	
	protected DockingParam createDockingParam() {
		DockingParam param = new DockingParam();
		// If a navigator window is found, position relative to it
		Dockable dbNavigatorDock = findWindowToDockWith();
		if (null != dbNavigatorDock) {
			// Docked relative to the navigator window; the integer arguments are passed through
			// unchanged to DockingParam.
			param.setPosition(dbNavigatorDock, 4, 0);
		} else {
			// Otherwise set it up explicitly setting our position off the ExplorerManager's Dockable.
			ExplorerManager explorerManager = ExplorerManager.getExplorerManager();
			Dockable explorerDock = null;
			if (null != explorerManager) {
				ViewId explorerId = explorerManager.getDefaultViewId();
				explorerDock = DockStation.getDockStation().findDockable(explorerId);
			}
			// explorerDock may still be null here when no explorer manager exists.
			param.setPosition(explorerDock, 2, 0);
		}
		return param;
	}

	/**
	 * Locates the navigator window to dock with, taken from the application
	 * navigator manager or else the workspace navigator manager.
	 *
	 * @return the navigator's Dockable or null
	 */
	protected final Dockable findWindowToDockWith() {
		Dockable rv = null;
		NavigatorManager navMgr = NavigatorManager.getApplicationNavigatorManager();
		if (null == navMgr) {
			navMgr = NavigatorManager.getWorkspaceNavigatorManager();
		}
		if (null != navMgr) {
			// The cast assumes the navigator window is itself a Dockable.
			rv = (Dockable) navMgr.getNavigatorWindow();
		}
		return rv;
	}


	@Override
	public final Dockable getDockable(ViewId view) {
		DockStation dockStation = DockStation.getDockStation();
		DockableView impl = getDockableImpl();
		// A status of 0 is taken to mean not yet docked, so the view is docked only once.
		if (dockStation.getDockableStatus(impl) == 0) {
			DockingParam param = createDockingParam();
			dockStation.dock(impl, param);
		}
		return impl;
	}

	@Override
	public final View lookupView(ViewId view) {
		// Only the default view id resolves; any other id, or null, yields null.
		if (null != view && view.equals(getDefaultViewId())) {
			return (View) getDockableImpl();
		} else {
			return null;
		}
	}

	@Override
	public final void install() {
		DockableView dockable = getDockableImpl();
		// Subclasses may return null to skip installation.
		if (null == dockable) {
			return; //abort
		}
		DockingParam param = createDockingParam();
		DockStation.getDockStation().dock(dockable, param);
	}

}
