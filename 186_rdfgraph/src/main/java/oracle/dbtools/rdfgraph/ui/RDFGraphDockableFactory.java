/*
 * Supplies the IDE docking framework with the SPARQL dockable window, its default view id and its
 * docking position. The window is created on first request and reused afterwards. The default view
 * id comes from SPARQLDockableWindow.getViewId, which builds on the same VIEW_TYPE prefix as the
 * window's own id.
 */
package oracle.dbtools.rdfgraph.ui;

import oracle.dbtools.raptor.view.AbstractDockableFactory;
import oracle.ide.docking.DockableView;
import oracle.ide.docking.DockableWindow;
import oracle.ide.docking.DockingParam;
import oracle.ide.layout.ViewId;

public class RDFGraphDockableFactory  extends AbstractDockableFactory{



	  // Unique identification for the viewtype
	  public static final String VIEW_TYPE = "MY_VIEW_TYPE"; // NOI18N
	  /**
	   * Evaluates to "MY_VIEW_TYPE_DOCKABLE_FACTORY".
	   */
	  public static final String VIEW_FACTORY_ID_TYPE = VIEW_TYPE + "_DOCKABLE_FACTORY"; // NOI18N

	  private DockableWindow dockable;

	/**
	 * Every call after the first returns the same window instance.
	 */
	protected DockableView getDockableImpl() {
		if (null == dockable) {
		      dockable = new SPARQLDockableWindow();
		    }
		    return dockable;
	}

	protected ViewId getDefaultViewId() {
		// the view id is defined by SPARQLDockableWindow
		    return  new ViewId(SPARQLDockableWindow.getViewId());
	}

	protected DockingParam createDockingParam() {
		DockingParam dockingParam = new DockingParam();
	     dockingParam.setPosition(4);
	     return dockingParam;
	}

}
