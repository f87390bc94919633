/*
 * Supplies the docking framework with the shared listener window, a view id built from
 * ListenerWindow.getViewId, and a docking parameter with a fixed position.
 */
package oracle.dbtools.listener;

import oracle.dbtools.raptor.view.AbstractDockableFactory;
import oracle.ide.docking.DockableView;
import oracle.ide.docking.DockingParam;
import oracle.ide.layout.ViewId;

public class ListenerDockableFactory extends AbstractDockableFactory {
	public ListenerDockableFactory() {
		super();
	}

	/**
	 * Returns the shared instance rather than a new window, so repeated requests dock the same
	 * view.
	 */
	protected DockableView getDockableImpl(){
		return ListenerAddin.getListenerWindow();
	}
	
	protected ViewId getDefaultViewId(){
		return new ViewId(ListenerWindow.getViewId());

	}
	
	protected DockingParam createDockingParam() {
		DockingParam dp = new DockingParam();
		dp.setPosition(3);
		return dp;
	}
}
