/*
 * Runs the repair wizard and returns the parameters its panels collected. It sets up the same kind
 * of Namespace with an "ORDS_PARAMS" map holding INSTALL_ID as the install wizard does, builds a
 * fixed graph and shows the dialog. The graph runs from war-file locations through the database
 * connection and container options to a summary. The map is returned on finish and null otherwise,
 * with no directory cleanup.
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

public class RestRepairWizard {
	
	public RestRepairWizard() {
	}

	public static Map<String, Object> ORDSRepairWizard(int installID) {
		RestRepairWizard obj = new RestRepairWizard();
				
		return obj.launchORDSRepairWiz(installID);	
	}
	
	private Map<String, Object> launchORDSRepairWiz(int installID) {
    	Map<String, Object> vars = null;
        
    	Namespace namespace = new Namespace();
		namespace.put("ORDS_PARAMS", new HashMap());
		Map<String, Object> params = (Map<String, Object>)namespace.get("ORDS_PARAMS");
		params.put("INSTALL_ID", Integer.valueOf(installID));
    	
        FSM fsm = getFSMforORDSRepair();

        /* Launch the wizard. */
        boolean finish = launchWizard(fsm, namespace);
        if (finish) {
            vars = (Map<String, Object>) namespace.get("ORDS_PARAMS");
        } 
        return vars;
    }

    private boolean launchWizard(FSM fsm, Namespace namespace) {
        FSMWizard wizard = new FSMWizard(fsm, namespace);
        wizard.setWizardTitle(RestArb.getString("WIZ_REPAIR_TITLE"));
        wizard.setLogoImage(RestArb.getImage("WIZ_LOGO_IMAGE"));
        wizard.setRoadmapVisible(true);
        wizard.setSize(800, 800);
        return WizardLauncher.runDialog(
                wizard.getDialog(Ide.getMainWindow()));
    }

    /**
     * Start leads to "State.DBConn" or finish, DBConn to "State.CdbOptions" or finish, and
     * CdbOptions only to finish. That last edge matches RepairWizCDBOptionsPanel's exit
     * transition, whose value is "Transition.Finish". An invalid graph returns null.
     */
    private static FSM getFSMforORDSRepair(){
    	FSMBuilder builder = new FSMBuilder();
    	// Set up the wizard steps
        builder.newStartState(new Step(RestArb.getString("WIZ_STEP_ORDS_LOCATIONS"), RepairWizWarFilePanel.class, "f1_repair_ords_locations_html"), null);
            builder.addStateTrans("Transition.DBConn", "State.DBConn");
            builder.addStateTrans("Transition.Finish", "State.Finish");
            builder.newState("State.DBConn", new Step(RestArb.getString("WIZ_STEP_ORDS_SCHEMA"), RepairWizSchemaPanel.class, "f1_rest_repair_ords_schema_html"),null);
                builder.addStateTrans("Transition.CdbOptions", "State.CdbOptions");
                builder.addStateTrans("Transition.Finish", "State.Finish");
                builder.newState("State.CdbOptions", new Step(RestArb.getString("WIZ_STEP_CDB_OPTIONS"), RepairWizCDBOptionsPanel.class, "f1_rest_repair_cdb_options_html"), null);
                builder.addStateTrans("Transition.Finish", "State.Finish");
        builder.newFinalState("State.Finish", new Step(RestArb.getString("WIZ_STEP_REPAIR_SUMMARY"), WizSummaryPanel.class,"f1_rest_repair_summary_html"));
		try {
			return builder.getFSM();
		} catch (FSMInvalidException e) {
			return null;
		}
    }
}
