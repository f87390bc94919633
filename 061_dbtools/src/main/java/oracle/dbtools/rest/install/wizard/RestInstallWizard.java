/*
 * Launches the install or run-standalone wizard as a state-machine dialog and returns what its
 * panels collected. The static entry creates an instance, which puts a fresh map under KEY_PARAMS
 * in a Namespace, records INSTALL_ID in it, picks a state graph by install id and runs the dialog.
 * Panels share data through that map. On finish the map is returned; otherwise null is returned
 * and each directory named in "config.dir.created" is deleted. The TRANSITION_ and STATE_
 * constants name the graph's edges and nodes, and a panel's getExitTransition returns one of the
 * transition names.
 */
package oracle.dbtools.rest.install.wizard;

import java.io.File;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import oracle.dbtools.rest.RestArb;
import oracle.dbtools.rest.install.RestInstallController;
import oracle.ide.Ide;
import oracle.ide.dialogs.WizardLauncher;
import oracle.ide.util.Namespace;
import oracle.ide.wizard.FSM;
import oracle.ide.wizard.FSMBuilder;
import oracle.ide.wizard.FSMInvalidException;
import oracle.ide.wizard.FSMWizard;
import oracle.ide.wizard.Step;

public class RestInstallWizard {
	/**
	 * Each TRANSITION_ name pairs with a STATE_ name; addStateTrans attaches that edge to the
	 * state declared just before it.
	 */
	public static final String TRANSITION_WAR_FILE = "Transition.WarFile";
	public static final String STATE_WAR_FILE = "State.WarFile";
	public static final String TRANSITION_ORDS_SCHEMA = "Transition.DBConn";
	public static final String STATE_ORDS_SCHEMA = "State.DBConn";
	public static final String TRANSITION_ORDS_USERS = "Transition.ORDSUsers";
	public static final String STATE_ORDS_USERS = "State.ORDSUsers";
	public static final String TRANSITION_SYSDBA = "Transition.SYSDBA";
	public static final String STATE_SYSDBA = "State.SYSDBA";
	public static final String TRANSITION_PLSQL_GATEWAY = "Transition.PLSQLGateway";
	public static final String STATE_PLSQL_GATEWAY = "State.PLSQLGateway";
	public static final String TRANSITION_TABLESPACE = "Transition.Tablespace";
	public static final String STATE_TABLESPACE = "State.Tablespace";
	public static final String TRANSITION_FEATURES ="Transition.Features";
	public static final String STATE_FEATURES ="State.Features";
	public static final String TRANSITION_APEX_USERS = "Transition.APEXUsers";
	public static final String STATE_APEX_USERS = "State.APEXUsers";
	public static final String TRANSITION_MIGRATE = "Transition.Migrate";
	public static final String STATE_MIGRATE = "State.Migrate";
	public static final String TRANSITION_STANDALONE = "Transition.Standalone";
	public static final String STATE_STANDALONE = "State.Standalone";
	public static final String TRANSITION_CDB_OPTIONS = "Transition.CdbOptions";
	public static final String STATE_CDB_OPTIONS = "State.CdbOptions";
	public static final String TRANSITION_CDB_TABLESPACES = "Transition.CdbTablespaces";
	public static final String STATE_CDB_TABLESPACES = "State.CdbTablespaces";
	public static final String TRANSITION_FINISH = "Transition.Finish";
	public static final String STATE_FINISH = "State.Finish";
	
	/**
	 * Namespace key of the shared parameter map; panels read the same literal "ORDS_PARAMS".
	 */
	public static final String KEY_PARAMS = "ORDS_PARAMS";
	public static final String INSTALL_KEY_PARAMS = "INSTALL_KEY_PARAMS";
	public static final String INSTALL_ID = "INSTALL_ID";


	public RestInstallWizard() {

	}

	/**
	 * Returns the parameter map on finish, or null when the dialog is not finished.
	 */
	public static Map<String, Object> ORDSInstallWizard(int installID) {
		RestInstallWizard obj = new RestInstallWizard();

		return obj.launchORDSInstallWiz(installID);	
	}

	private Map<String, Object> launchORDSInstallWiz(int installID) {
		Map<String, Object> vars = null;

		Namespace namespace = new Namespace();
		namespace.put(KEY_PARAMS, new HashMap<String, Object>());
		Map<String, Object> params = (Map<String, Object>)namespace.get(KEY_PARAMS);
		params.put(INSTALL_ID, Integer.valueOf(installID));

		FSM fsm = null;
		// INSTALL_CMD_ID selects the full install graph; RUN_STANDALONE_CMD_ID and any other id
		// get the run-standalone graph.
		if( installID == RestInstallController.INSTALL_CMD_ID ) {
			fsm = getFSMforORDSDBInstall();
		} else if( installID == RestInstallController.RUN_STANDALONE_CMD_ID ) {
			fsm = getFSMforRunStandalone();
		} else {
			fsm = getFSMforRunStandalone();
		}

		/* Launch the wizard. */
		boolean finish = launchWizard(fsm, namespace, installID);
		// On finish, the map now holds every entry the panels added during the run.
		if (finish) {
			vars = (Map<String, Object>)namespace.get(KEY_PARAMS) ;
		} else {
			params = (Map<String, Object>)namespace.get(KEY_PARAMS);
			// Need to clean up directories created by the wizard.
			if( params != null ) {
				// The entry is cast to HashSet, so a panel storing it must use that type.
				// File.delete removes a directory only when it is empty, and its result is
				// ignored, so a non-empty directory remains.
				Set<String> configDirs = (HashSet<String>)params.get("config.dir.created");
				if( configDirs != null && configDirs.isEmpty() == false ) {
					for( String dname : configDirs ) {
						File dir = new File(dname);
						dir.delete();
					}
				}
			}
		}
		return vars;
	}

	/**
	 * Builds the dialog over the shared namespace, with a title chosen by install id, and returns
	 * runDialog's result, which the caller treats as true on finish.
	 */
	private boolean launchWizard(FSM fsm, Namespace namespace, int installID) {
		FSMWizard wizard = new FSMWizard(fsm, namespace);
		wizard.setLogoImage(RestArb.getImage("WIZ_LOGO_IMAGE"));
		wizard.setRoadmapVisible(true);
		wizard.setSize(800, 800);
		if(installID == RestInstallController.INSTALL_CMD_ID) {
			wizard.setWizardTitle(RestArb.getString("WIZ_INSTALL_TITLE"));
		} else {
			wizard.setWizardTitle(RestArb.getString("WIZ_RUN_TITLE"));
		}

		return WizardLauncher.runDialog( wizard.getDialog(Ide.getMainWindow()));
	}

	/**
	 * Each newState opens a state, and the addStateTrans calls after it list that state's outgoing
	 * edges; the indentation mirrors this nesting. The start (war-file locations) leads to schema
	 * or finish; schema branches to CDB options, tablespace, PL/SQL gateway, standalone or finish.
	 * Every later state can reach STATE_FINISH. An invalid graph yields null, which is passed on
	 * to launchWizard.
	 */
	private static FSM getFSMforORDSDBInstall(){
		FSMBuilder builder = new FSMBuilder();
		// Set up the wizard steps
		builder.newStartState(new Step(RestArb.getString("WIZ_STEP_ORDS_LOCATIONS"), InstallWizWarFilePanel.class, "f1_install_ords_locations_html"), null);
		builder.addStateTrans(TRANSITION_ORDS_SCHEMA, STATE_ORDS_SCHEMA);
		builder.addStateTrans(TRANSITION_FINISH, STATE_FINISH);
			builder.newState(STATE_ORDS_SCHEMA, new Step(RestArb.getString("WIZ_STEP_ORDS_SCHEMA"), InstallWizSchemaPanel.class, "f1_rest_install_ords_schema_html"), null);
			builder.addStateTrans(TRANSITION_CDB_OPTIONS,STATE_CDB_OPTIONS);
			builder.addStateTrans(TRANSITION_TABLESPACE,STATE_TABLESPACE);
			builder.addStateTrans(TRANSITION_PLSQL_GATEWAY, STATE_PLSQL_GATEWAY);
			builder.addStateTrans(TRANSITION_STANDALONE, STATE_STANDALONE);
			builder.addStateTrans(TRANSITION_FINISH, STATE_FINISH);
				builder.newState(STATE_CDB_OPTIONS, new Step(RestArb.getString("WIZ_STEP_CDB_OPTIONS"), InstallWizCDBOptionsPanel.class, "f1_rest_install_cdb_options_html"), null);
				builder.addStateTrans(TRANSITION_CDB_TABLESPACES,STATE_CDB_TABLESPACES);
				builder.addStateTrans(TRANSITION_PLSQL_GATEWAY, STATE_PLSQL_GATEWAY);
				builder.addStateTrans(TRANSITION_STANDALONE, STATE_STANDALONE);
				builder.addStateTrans(TRANSITION_FINISH, STATE_FINISH);
				builder.newState(STATE_CDB_TABLESPACES, new Step(RestArb.getString("WIZ_STEP_CDB_TABLESPACES"), InstallWizCDBTablespacesPanel.class, "f1_rest_install_cdb_tablespaces_html"), null);
					builder.addStateTrans(TRANSITION_PLSQL_GATEWAY, STATE_PLSQL_GATEWAY);
					builder.addStateTrans(TRANSITION_STANDALONE, STATE_STANDALONE);
					builder.addStateTrans(TRANSITION_FINISH, STATE_FINISH);
			
				builder.newState(STATE_TABLESPACE, new Step(RestArb.getString("WIZ_STEP_TABLESPACE"), InstallWizTablespacePanel.class, "f1_rest_install_tablespace_html"), null);
				builder.addStateTrans(TRANSITION_PLSQL_GATEWAY, STATE_PLSQL_GATEWAY);
				builder.addStateTrans(TRANSITION_MIGRATE,STATE_MIGRATE);
				builder.addStateTrans(TRANSITION_STANDALONE, STATE_STANDALONE);
				builder.addStateTrans(TRANSITION_FINISH, STATE_FINISH);
			builder.newState(STATE_PLSQL_GATEWAY, new Step(RestArb.getString("WIZ_STEP_PLSQL_GATEWAY"), InstallWizPLSQLGatewayPanel.class, "f1_rest_install_plsql_gateway_html"), null);
			builder.addStateTrans(TRANSITION_APEX_USERS, STATE_APEX_USERS);
			builder.addStateTrans(TRANSITION_MIGRATE, STATE_MIGRATE);
			builder.addStateTrans(TRANSITION_FEATURES, STATE_FEATURES);
			builder.addStateTrans(TRANSITION_STANDALONE, STATE_STANDALONE);
			builder.addStateTrans(TRANSITION_FINISH, STATE_FINISH);
			builder.newState(STATE_APEX_USERS, new Step(RestArb.getString("WIZ_STEP_APEX_USERS"), InstallWizAPEXUsersPanel.class, "f1_rest_install_apex_users_html"), null);
			builder.addStateTrans(TRANSITION_FEATURES, STATE_FEATURES);
			builder.addStateTrans(TRANSITION_MIGRATE,STATE_MIGRATE);
			builder.addStateTrans(TRANSITION_STANDALONE, STATE_STANDALONE);
			builder.addStateTrans(TRANSITION_FINISH, STATE_FINISH);                 
			builder.newState(STATE_MIGRATE, new Step(RestArb.getString("WIZ_STEP_MIGRATE"), InstallWizMigrateAPEXPanel.class, "f1_rest_install_migrate_apex_rest_html"), null);
			builder.addStateTrans(TRANSITION_STANDALONE, STATE_STANDALONE);
			builder.addStateTrans(TRANSITION_FEATURES, STATE_FEATURES);
			builder.addStateTrans(TRANSITION_FINISH, STATE_FINISH);
			builder.newState(STATE_FEATURES, new Step(RestArb.getString("FEATURES"), InstallWizFeaturesPanel.class, "f1_rest_install_features_html"), null);
			builder.addStateTrans(TRANSITION_STANDALONE, STATE_STANDALONE);
			builder.addStateTrans(TRANSITION_FINISH, STATE_FINISH);
			builder.newState(STATE_STANDALONE,new Step(RestArb.getString("WIZ_STEP_STANDALONE"), InstallWizStandalonePanel.class, "f1_rest_install_standalone_html"), null );
			builder.addStateTrans(TRANSITION_ORDS_USERS,STATE_ORDS_USERS);
			builder.addStateTrans(TRANSITION_FINISH,STATE_FINISH);
			builder.newState(STATE_ORDS_USERS, new Step(RestArb.getString("WIZ_STEP_ORDS_USERS"), InstallWizORDSUsersPanel.class, "f1_rest_install_ords_users_html"),null );
			builder.addStateTrans(TRANSITION_FINISH,STATE_FINISH);
		// The summary panel is the single final state that all paths end in.
		builder.newFinalState(STATE_FINISH, new Step(RestArb.getString("WIZ_STEP_INSTALL_SUMMARY"), InstallWizSummaryPanel.class, "f1_rest_install_summary_html"));
		try {
			return builder.getFSM();
		} catch (FSMInvalidException e) {
			return null;
		}
	}

	/**
	 * A shorter chain: war-file locations, then standalone, then ORDS users, with finish reachable
	 * from each step; it reuses the install panels for the later steps.
	 */
	private FSM getFSMforRunStandalone(){
		FSMBuilder builder = new FSMBuilder();
		// Set up the wizard steps
		builder.newStartState(new Step(RestArb.getString("WIZ_STEP_ORDS_LOCATIONS"), RunWizWarFilePanel.class, "f1_install_ords_locations_html"), null);
		builder.addStateTrans(TRANSITION_STANDALONE, STATE_STANDALONE);
		builder.addStateTrans(TRANSITION_FINISH, STATE_FINISH);
		builder.newState(STATE_STANDALONE,new Step(RestArb.getString("WIZ_STEP_STANDALONE"), InstallWizStandalonePanel.class, "f1_rest_install_standalone_html"), null );
		builder.addStateTrans(TRANSITION_ORDS_USERS,STATE_ORDS_USERS);
		builder.addStateTrans(TRANSITION_FINISH,STATE_FINISH);
		builder.newState(STATE_ORDS_USERS, new Step(RestArb.getString("WIZ_STEP_ORDS_USERS"), InstallWizORDSUsersPanel.class, "f1_rest_install_ords_users_html"),null );
		builder.addStateTrans(TRANSITION_FINISH,STATE_FINISH);
		builder.newFinalState(STATE_FINISH, new Step(RestArb.getString("WIZ_STEP_INSTALL_SUMMARY"), InstallWizSummaryPanel.class, "f1_rest_install_summary_html"));

		try {
			return builder.getFSM();
		} catch (FSMInvalidException e) {
			return null;
		}
	}

}
