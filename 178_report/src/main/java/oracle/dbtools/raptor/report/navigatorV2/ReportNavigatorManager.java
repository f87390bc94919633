/*
 * Manages the reports navigator as a lazily created singleton built on DefaultNavigatorManager.
 * Its factory hooks tie together the other classes in this package: the show action is found by
 * ReportNavigatorViewController's command id, the navigator is built over the RootNode singleton,
 * and each window is a ReportNavigatorWindow keyed by the view id string. Creating the instance
 * also registers the package's keyboard accelerator file with the IDE.
 */
package oracle.dbtools.raptor.report.navigatorV2;

import oracle.dbtools.raptor.RaptorExtensionConstants;
import oracle.ide.Context;
import oracle.ide.Ide;
import oracle.ide.controller.IdeAction;
import oracle.ide.docking.DockableFactory;
import oracle.ide.docking.DockingParam;
import oracle.ide.help.HelpInfo;
import oracle.ide.layout.ViewId;
import oracle.ide.navigator.NavigatorWindow;
import oracle.ideri.navigator.DefaultNavigatorManager;
import oracle.ideri.navigator.DefaultNavigatorWindow;

public class ReportNavigatorManager extends DefaultNavigatorManager {

  private static final String REPORT_NAVIGATOR_WINDOW_ID = "ReportNavigatorWindow";
  private static final String REPORTLABEL = "Reports";
  private static final String PACKAGEDTITLENAME = "Database Reports";

  private static final String DEFAULT_NAME = "DatabaseReports";
  private static final String ACCEL_FILE = "/oracle/dbtools/raptor/report/navigatorV2/accelerators.xml";

  private static ReportNavigatorManager s_instance;

  /**
   * Synchronized so that concurrent first calls cannot create two instances, which would register
   * the accelerator file twice.
   */
  public static synchronized ReportNavigatorManager getInstance() {
    if (s_instance == null) {
      s_instance = new ReportNavigatorManager();
    }
    return s_instance;
  }

  private ReportNavigatorManager() {
    Ide.getKeyStrokeContextRegistry()
       .addAcceleratorDefinitionFile(getClass().getClassLoader(), ACCEL_FILE);
  }

  private static String getNavigatorLabel() {
    // Standalone products use the short Reports label; otherwise the longer Database Reports title
    // is used.
    return RaptorExtensionConstants.isStandAlone() ? REPORTLABEL : PACKAGEDTITLENAME;
  }

  protected IdeAction createShowNavigatorAction() {
    return IdeAction.find(ReportNavigatorViewController.RPT_NAV_CMD_ID);
  }

  protected NavigatorWindow createNavigatorWindow() {
    return createNavigatorWindow(RootNode.getInstance(), true,
      RaptorExtensionConstants.isStandAlone() ? 1 : 0);
  }

  @Override
  protected DefaultNavigatorWindow createNavigatorWindow(Context context,
                                                         ViewId viewId) {
    return new ReportNavigatorWindow(context, viewId.getId());
  }

  protected String getDefaultName() {
    return DEFAULT_NAME;
  }

  protected String getViewCategory() {
    return REPORT_NAVIGATOR_WINDOW_ID;
  }

  protected DockableFactory createDockableFactory() {
    return null;
  }

  protected DockingParam createNavigatorDockingParam() {
    return new DockingParam();
  }

  /** {@inheritDoc} */
  public HelpInfo getHelpInfo() {
    // The help topic id is fixed, so help requested from the navigator always opens the same page.
    return (new HelpInfo("f1_databasereports_html"));
  }

}
