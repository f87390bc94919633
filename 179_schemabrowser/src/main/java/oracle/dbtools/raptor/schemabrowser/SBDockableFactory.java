/*
 * Schema browser dockable factory whose overrides return null for both the dockable view and the
 * default view id.
 */
package oracle.dbtools.raptor.schemabrowser;

import oracle.dbtools.raptor.view.AbstractDockableFactory;
import oracle.ide.docking.DockableView;
import oracle.ide.layout.ViewId;

/**
 * The DockableFactory for the Schema Browser.
 */
public class SBDockableFactory extends AbstractDockableFactory {
  protected DockableView getDockableImpl() {
    return null;
  }

  protected ViewId getDefaultViewId() {
    return null;
  }
}
