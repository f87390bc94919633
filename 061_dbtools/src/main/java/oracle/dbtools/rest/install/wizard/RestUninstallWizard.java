/*
 * Builds and runs the ORDS uninstall wizard, then returns what its panels collected. The static
 * entry point creates a Namespace and puts a shared "ORDS_PARAMS" map in it, seeded with
 * INSTALL_ID. It builds a four-state machine: WAR file locations, schema connection, CDB options,
 * and a final summary. It then shows the dialog. The same map, which panels can fill in, is
 * returned only when the dialog reports success; otherwise the caller gets null.
 */
package oracle.dbtools.rest.install.wizard;

import java.util.HashMap;
import java.util.Map;

import oracle.dbtools.rest.RestArb;
import oracle.ide.Ide;
import oracle.ide.dialogs.WizardLauncher;
import oracle.ide.util.Namespace;
import oracle.ide.wizard.FSM;
import oracle.ide.wizard.FSMBuilder;
import oracle.ide.wizard.FSMInvalidException;
import oracle.ide.wizard.FSMWizard;
import oracle.ide.wizard.Step;

/**
 * Wizard for restinstall: Uninstall ORDS.
 */
public class RestUninstallWizard {

	/**
	 * Launch the uninstall wizard.
	 * 
	 * @return params from the wizard, or null if the wizard was cancelled.
	 */
	public static Map<String, Object> ORDSUninstallWizard(int installId) {
		return new RestUninstallWizard().launchORDSUninstallWiz(installId);
	}

    /**
	 * Uninstall wizard.
	 */
    private Map<String, Object> launchORDSUninstallWiz(int installId) {

		Namespace tmpNS = new Namespace();
		
		// The map is stored and then read back, so the instance that is filled and returned is the
		// one the wizard panels reach through the namespace.
		tmpNS.put("ORDS_PARAMS", new HashMap<String, Object>());
		
		Map<String, Object> tmpMap = (Map<String, Object>) tmpNS.get("ORDS_PARAMS");
		
		tmpMap.put("INSTALL_ID", new Integer(installId));

		// launchWizard passes on the boolean from WizardLauncher.runDialog; a false result
		// discards the collected parameters.
		if(launchWizard(getFSMforORDSUninstall(), tmpNS)) {
			return (Map<String, Object>) tmpNS.get("ORDS_PARAMS");
		}
		else {
			return null;
		}
	}

   	/*
	 * Launch wizard
	 */
	private boolean launchWizard(FSM fsm, Namespace ns) {
		final FSMWizard wizard = new FSMWizard(fsm, ns);
		wizard.setWizardTitle(RestArb.getString("WIZ_UNINSTALL_TITLE"));
		wizard.setLogoImage(RestArb.getImage("WIZ_LOGO_IMAGE"));
		wizard.setRoadmapVisible(true);
		wizard.setSize(800, 800);

		return WizardLauncher.runDialog(wizard.getDialog(Ide.getMainWindow()));
	}

	//
	// Uninstall ORDS wizard
	//
	private static FSM getFSMforORDSUninstall() {

		FSMBuilder builder = new FSMBuilder();

		// Start state
		builder.newStartState(new Step(RestArb.getString("WIZ_STEP_ORDS_LOCATIONS"), 
					UninstallWizWarFilePanel.class, 
					"f1_uninstall_ords_locations_html"), null);
		// Either transition can leave the start state; the one taken depends on the exit
		// transition the panel reports.
		builder.addStateTrans("Transition.DBConn", "State.DBConn");
		builder.addStateTrans("Transition.Finish", "State.Finish");

		// Database connection state
		builder.newState("State.DBConn", 
					 new Step(RestArb.getString("WIZ_STEP_ORDS_SCHEMA"),
							  UninstallWizSchemaPanel.class, 
							  "f1_rest_uninstall_ords_schema_html"), null);
		// The schema state can go to the CDB options step or jump directly to the summary.
		builder.addStateTrans("Transition.CdbOptions", "State.CdbOptions");
		builder.addStateTrans("Transition.Finish", "State.Finish");
		
		// Uninstall CDB options state
		builder.newState("State.CdbOptions", 
						new Step(RestArb.getString("WIZ_STEP_CDB_OPTIONS"),
								 UninstallWizCDBOptionsPanel.class, 
								 "f1_rest_uninstall_cdb_options_html"), null);
		// The CDB options panel always reports Transition.Finish, so this is its only way forward.
		builder.addStateTrans("Transition.Finish", "State.Finish");

		// Final state (uninstall summary)
		builder.newFinalState("State.Finish", 
							  new Step(RestArb.getString("WIZ_STEP_UNINSTALL_SUMMARY"),
									   WizSummaryPanel.class, 
									   "f1_rest_uninstall_summary_html"));
		FSM fsm = null;

		// If the builder rejects the state graph, this method returns null, and
		// launchORDSUninstallWiz hands that null directly to launchWizard.
		try {
			fsm = builder.getFSM();
		} catch (FSMInvalidException ex) {
			fsm = null;
		}

		return fsm;
	}
}
