/*
 * Plugs application scanning into the IDE. initialize registers the rules XML package with
 * RulesRegistry and registers the scan command with the migration command registry. Only when a
 * main window exists does it also add a context menu listener to the migration project navigator
 * and attach the shared controller to the scan action. The command ID, the action and the
 * controller are static fields created when the class initializes. Package registration and
 * listing are synchronized static methods that delegate to RulesRegistry.
 */
package oracle.dbtools.raptor.migration.applications.addin;

import java.util.List;

import oracle.dbtools.migration.command_line.MigrationCmdRegistry;
import oracle.dbtools.migration.workbench.core.navigator.MigrationProjectNavigatorManager;
import oracle.dbtools.raptor.migration.applications.AppScanArb;
import oracle.dbtools.raptor.migration.applications.cmdline.ScannerCmd;
import oracle.dbtools.raptor.migration.applications.rules.RulesRegistry;
import oracle.dbtools.raptor.migration.applications.ui.ApplicationController;
import oracle.dbtools.raptor.migration.applications.ui.MigrateApplicationContextMenuListener;
import oracle.dbtools.raptor.navigator.core.NavigatorManager;
import oracle.ide.Addin;
import oracle.ide.Ide;
import oracle.ide.controller.IdeAction;
import oracle.javatools.icons.OracleIcons;

public class ApplicationAddin  implements Addin{



	/**
	 * Looking the ID up by name means repeated lookups of the same name share one ID.
	 */
	public static final int SCANAPP_ID = Ide.findOrCreateCmdID( "MigrationProject.ApplicationScan" );
	/**
	 * The action's title comes from AppScanArb's APPSCAN_TITLE key, and its icon is the search
	 * image.
	 */
	public static final IdeAction m_action = IdeAction.findOrCreate(SCANAPP_ID,
    		null, AppScanArb.getString(AppScanArb.APPSCAN_TITLE), null, null,
    		OracleIcons.getIcon( "search.png" ), null, true);
	/**
	 * A single controller instance is obtained from getInstance and kept statically.
	 */
	private static final ApplicationController m_appCtrl = ApplicationController.getInstance();

	@Override
	public void initialize() {
	    // Runs before the main-window check, so rules and the command are registered even when no
	    // main window exists.
	    registerPackage("oracle.dbtools.raptor.migration.applications.rules.xml");
		// Maps the command name "scan" to the ScannerCmd class.
		MigrationCmdRegistry.registerMigrationCmd(ScannerCmd.CMDNAME, ScannerCmd.class);

		// the context menu and action are only wired up when the IDE has a main window
		if (Ide.getMainWindow() != null ) {
			((NavigatorManager) MigrationProjectNavigatorManager
					.getInstance()).getContextMenu().addContextMenuListener(
					new MigrateApplicationContextMenuListener(), null);
			// Adding the controller is skipped without a main window, so the action has no
			// controller in that case.
			m_action.addController(m_appCtrl);
		}
    }

	/**  
     * add package to rules registry
     * @param packageName
     */
    public static synchronized void registerPackage(String packageName){
    	// Serialized on the class lock together with getRegisteredPackages.
    	RulesRegistry.registerPackage(packageName);
    }

    public static synchronized List<String> getRegisteredPackages(){
    	return RulesRegistry.getRegisteredPackages();
    }
}
