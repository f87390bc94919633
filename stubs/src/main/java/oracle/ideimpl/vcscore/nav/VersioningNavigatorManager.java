/* Stand-in for the IDE platform's versioning navigator: a navigator window over the versioning
   systems' connections. This host adds no system's connections to it, so its tree is empty. */
package oracle.ideimpl.vcscore.nav;

import oracle.ide.Context;
import oracle.ide.Ide;
import oracle.ide.controller.IdeAction;
import oracle.ide.docking.DockableFactory;
import oracle.ide.docking.DockingParam;
import oracle.ide.layout.ViewId;
import oracle.ide.model.DefaultContainer;
import oracle.ide.navigator.NavigatorWindow;
import oracle.ideri.navigator.DefaultNavigatorManager;
import oracle.ideri.navigator.DefaultNavigatorWindow;

public final class VersioningNavigatorManager extends DefaultNavigatorManager {
  private static final VersioningNavigatorManager INSTANCE = new VersioningNavigatorManager();
  private final DefaultContainer root = new DefaultContainer();

  public static VersioningNavigatorManager getInstance() {
    return INSTANCE;
  }

  protected IdeAction createShowNavigatorAction() {
    return IdeAction.get(Ide.findOrCreateCmdID("VersioningNavigator.SHOW_NAVIGATOR"), "Versioning Navigator", (Integer) null);
  }

  protected NavigatorWindow createNavigatorWindow() {
    return createNavigatorWindow(root, false, 0);
  }

  protected NavigatorWindow createNavigatorWindow(Context context, ViewId viewId) {
    return new DefaultNavigatorWindow(context, viewId.getId()) {
    };
  }

  protected DockingParam createNavigatorDockingParam() {
    return new DockingParam();
  }

  protected DockableFactory createDockableFactory() {
    return null;
  }

  protected String getDefaultName() {
    return "Versioning";
  }

  protected String getViewCategory() {
    return "VersioningNavigatorWindow";
  }
}
