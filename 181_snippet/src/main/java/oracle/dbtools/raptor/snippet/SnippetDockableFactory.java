/*
 * Supplies the docking setup for the snippet window: its view id from `SnippetWindow`, a docking
 * parameter with position 1, and the shared `SnippetWindow` instance as the dockable.
 */
package oracle.dbtools.raptor.snippet;

import oracle.dbtools.raptor.view.AbstractDockableFactory;
import oracle.ide.docking.DockableView;
import oracle.ide.docking.DockingParam;
import oracle.ide.layout.ViewId;

/**
 * Dockable for Snippet View.
 */
public class SnippetDockableFactory extends AbstractDockableFactory {

	@Override
	protected ViewId getDefaultViewId() {
		return new ViewId(SnippetWindow.getViewId());
	}

	@Override
	protected DockingParam createDockingParam() {
		DockingParam defaultDockingParam = new DockingParam();
		defaultDockingParam.setPosition(1);
		return defaultDockingParam;
	}

	@Override
	protected DockableView getDockableImpl() {
		return SnippetWindow.getInstance();
	}	
}
