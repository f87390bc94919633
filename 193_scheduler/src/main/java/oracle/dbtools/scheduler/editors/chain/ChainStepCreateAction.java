/*
 * Builds a dialog that adds a step to a scheduler chain and produces the script for it.
 * setChainName, and optionally setStepType, must be called before createControls, which queries
 * the chain's owner under a connection lock. createControls then builds the form, leaving out
 * version-dependent controls on older databases, and adds a card panel with one card per step
 * type: program, schedule or chain. getScript reads the entered values back by control name,
 * reading each card's sub-control as TYPE + "/" + name. It trims and nulls blank or "NULL" text,
 * fills a model map, and asks the scheduler code generator for one of three templates, chosen by
 * the selected card.
 */
package oracle.dbtools.scheduler.editors.chain;

import java.sql.Connection;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.dbtools.db.DBUtil;
import oracle.dbtools.raptor.controls.sqldialog.ObjectAction;
import oracle.dbtools.raptor.ui.actions.ActionControl;
import oracle.dbtools.raptor.ui.actions.ActionDialog;
import oracle.dbtools.raptor.ui.controls.BooleanCheckBoxActionControl;
import oracle.dbtools.raptor.ui.controls.CardLayoutActionControl;
import oracle.dbtools.raptor.ui.controls.NameBoxActionControl;
import oracle.dbtools.raptor.ui.controls.PropertyPanelActionControl;
import oracle.dbtools.raptor.ui.controls.SqlComboBoxActionControl;
import oracle.dbtools.raptor.ui.panels.CardLayoutPanel;
import oracle.dbtools.raptor.utils.Connections;
import oracle.dbtools.raptor.query.QueryUtils;
import oracle.dbtools.raptor.utils.RaptorVersionTracker;
import oracle.dbtools.scheduler.SchedulerArb;
import oracle.dbtools.scheduler.generator.DBMSSchedulerCodeGenerator;
import oracle.dbtools.scheduler.panels.IdSqlComboBoxActionControl;
import oracle.dbtools.scheduler.panels.common.ObjectNameValidator;
import oracle.dbtools.scheduler.panels.common.repeatinterval.model.IdentifierImpl;

/**
 * Action to create a chain step.
 */
public class ChainStepCreateAction extends ActionDialog
{
	/**
	 * Constants for form fields
	 */
	private static final String STEP_NAME = "Step Name";
	/**
	 * Control names double as the keys that getScript reads from Values, so a control and its
	 * lookup must use the same constant.
	 */
	private static final String CHAIN_NAME = "Chain Name";
	public static final String PAUSE = "pause";
	public static final String SKIP = "skip";
	public static final String RESTART_ON_FAILURE = "restart_on_failure";
	public static final String RESTART_ON_RECOVERY = "restart_on_recovery";
	public static final String DESTINATION = "destination";
	public static final String CREDENTIAL_NAME = "credential_name";	
	
	/**
	 * Names the card control; values inside a card are read under this prefix, e.g.
	 * "TYPE/PROGRAM".
	 */
	private static final String TYPE = "TYPE";
	public static final String PROGRAM = "PROGRAM";
	public static final String SCHEDULE = "SCHEDULE";	
	public static final String CHAIN = "CHAIN";
	/**
	 * These localized labels are the card keys and the value read back for TYPE, so getScript
	 * compares against them rather than against the PROGRAM, SCHEDULE and CHAIN keywords.
	 */
	public static final String PROGRAM_NLS = Messages.getString("ChainStepCreateAction.Program");
	public static final String SCHEDULE_NLS = Messages.getString("ChainStepCreateAction.Schedule");
	public static final String CHAIN_NLS = Messages.getString("ChainStepCreateAction.Chain");
	
	/**
	 * Set through setChainName; it drives both the owner lookup and the read-only chain name
	 * field.
	 */
	private String chain_name;
	/**
	 * Filled by createControls from the first row of the owner query. It keeps its earlier value,
	 * null on the first call, if the lock is not obtained, no row is returned or the query fails.
	 */
	private String owner;
	/**
	 * Holds a card label, not a keyword, and selects the card shown when the form opens;
	 * setStepType maps keywords onto labels.
	 */
	private String type = PROGRAM_NLS;
	
	private BooleanCheckBoxActionControl pauseCtl = null;	
	private BooleanCheckBoxActionControl skipCtl = null;	
	private BooleanCheckBoxActionControl restart_on_failureCtl = null;	
	private BooleanCheckBoxActionControl restart_on_recoveryCtl = null;
	private IdSqlComboBoxActionControl destinationCtl = null;
	private IdSqlComboBoxActionControl credential_nameCtl = null;
	
	public ChainStepCreateAction()
	{
		// After the script runs, the object itself is reloaded but its parent is not.
		ObjectAction a = new ObjectAction();
		a.setReloadParent(false);
		a.setReload(true);
		setObjectAction(a);
	}
	
	@Override
	protected List<ActionControl> createControls(Connection conn)
	{
		HashMap<String, String> bindParams = new HashMap<String, String>();
		String chain_name = this.chain_name;
		// Compared by string prefix below to decide which optional controls exist.
		String dbVersion = this.getDBObject().getDBVersion();
		
		// The owner query runs only if the lock is obtained, and only that branch unlocks, in
		// finally, so every successful lock is released even when the query throws.
		if (Connections.getInstance().lock(conn)) {
			ResultSet rs = null;
			try {
				Map<String, String> qparams = new HashMap<String, String>();
				qparams.put("CHAIN_NAME", chain_name);
				DBUtil dbutil = DBUtil.getInstance(conn);
				// Makes query failures throw, so they reach the catch below instead of yielding an
				// empty result.
				dbutil.setRaiseError(true);
				rs = dbutil.executeOracleQuery(getQuery(conn, "getChainOwner"), qparams);
				if (rs != null && rs.next()){
					owner = rs.getString("owner");
				}
			} catch (Exception e) {
				// The failure is logged with its first stack frame as the message, and the form is
				// still built, with owner unchanged.
				Logger.getLogger(this.getClass().getName()).log(Level.WARNING, e.getStackTrace()[0].toString(), e);
			} finally { 
				DBUtil.closeResultSet(rs);
				Connections.getInstance().unlock(conn);
			}
		}
		
		// Binds the owner for the destination and credential list queries.
		bindParams.put("OBJECT_OWNER", owner);
		
		NameBoxActionControl chainNameCtl = new NameBoxActionControl(CHAIN_NAME, Messages.getString("ChainStepCreateAction.6"), this.chain_name);
		chainNameCtl.setEditable(false);
		
		NameBoxActionControl nameCtl = new NameBoxActionControl(STEP_NAME, Messages.getString("ChainStepCreateAction.7"), null);
		
		SqlComboBoxActionControl progListCtl = new SqlComboBoxActionControl(PROGRAM, Messages.getString("ChainStepCreateAction.8"), conn, getQuery(conn,"getPrograms"), null, null);
		
		pauseCtl = new BooleanCheckBoxActionControl(PAUSE, Messages.getString("ChainStepCreateAction.pause"), false);
		skipCtl = new BooleanCheckBoxActionControl(SKIP, Messages.getString("ChainStepCreateAction.skip"), false);
		
		if (!dbVersion.startsWith("11.1.") && !dbVersion.startsWith("10.") && !dbVersion.startsWith("9.") && !dbVersion.startsWith("8.")) {
			restart_on_failureCtl = new BooleanCheckBoxActionControl(RESTART_ON_FAILURE, Messages.getString("ChainStepCreateAction.restart_on_failure"),false);
		}
		restart_on_recoveryCtl = new BooleanCheckBoxActionControl(RESTART_ON_RECOVERY, Messages.getString("ChainStepCreateAction.restart_on_recovery"), false);
		
		if (!dbVersion.startsWith("10.") && !dbVersion.startsWith("9.") && !dbVersion.startsWith("8.")) { 
			if (!dbVersion.startsWith("11.1.")) {
				destinationCtl = new IdSqlComboBoxActionControl(DESTINATION, SchedulerArb.getString("CHAIN_STEP_CREATE_DESTINATION_LABEL"), conn,
					getQueryFromTemplate(conn,"CHAIN_STEP_DB_DEST_LIST"), bindParams, null);		
			}
			credential_nameCtl = new IdSqlComboBoxActionControl(CREDENTIAL_NAME, SchedulerArb.getString("CHAIN_STEP_CREATE_CREDENTIAL_LABEL"), conn,
    				getQueryFromTemplate(conn,"CHAIN_STEP_CRED_LIST"), bindParams, null);					
		}
		
		SqlComboBoxActionControl eventListCtl = new SqlComboBoxActionControl(SCHEDULE, Messages.getString("ChainStepCreateAction.9"), conn, getQuery(conn,"getSchedulerEvents"), null, null);
		
		// Owner and chain name are bound into the chain list query.
		Map<String, String> params = new HashMap<String, String>();
		params.put("OWNER", owner);
		params.put("CHAIN_NAME", chain_name);
		
		SqlComboBoxActionControl chainListCtl = new SqlComboBoxActionControl(CHAIN, Messages.getString("ChainStepCreateAction.9"), conn, getQuery(conn,"getChains"), params, null);		
		
		ArrayList<ActionControl> progControls = new ArrayList<ActionControl>();
		progControls.add(progListCtl);
		PropertyPanelActionControl progPanel = new PropertyPanelActionControl();
		progPanel.addChildControls(progControls);
		
		ArrayList<ActionControl> schedControls = new ArrayList<ActionControl>();
		schedControls.add(eventListCtl);
		PropertyPanelActionControl eventPanel = new PropertyPanelActionControl();
		eventPanel.addChildControls(schedControls);
		
		ArrayList<ActionControl> chainControls = new ArrayList<ActionControl>();
		chainControls.add(chainListCtl);
		PropertyPanelActionControl events = new PropertyPanelActionControl();
		events.addChildControls(chainControls);		
		
		// A TreeMap orders the cards by label text, not by insertion order.
		Map<String, PropertyPanelActionControl> types = new TreeMap<String, PropertyPanelActionControl>();
		types.put(PROGRAM_NLS, progPanel);
		types.put(SCHEDULE_NLS, eventPanel);
		types.put(CHAIN_NLS, events);		
		
		CardLayoutActionControl typeControls = new CardLayoutActionControl(TYPE, null, CardLayoutPanel.Type.PLAIN, types);
		// Preselects the card whose label equals type; the default is the program card.
		typeControls.setSelected(type);
		
		ArrayList<ActionControl> controls = new ArrayList<ActionControl>();
		controls.add(chainNameCtl);
		controls.add(nameCtl);
		controls.add(pauseCtl);
		controls.add(skipCtl);
		// Controls left null for the connected version are not added, so the form shows only the
		// options that version supports.
		if (restart_on_failureCtl != null) {
			controls.add(restart_on_failureCtl);
		}
		if (restart_on_recoveryCtl != null) {
			controls.add(restart_on_recoveryCtl);
		}
		if (credential_nameCtl != null) {
			controls.add(credential_nameCtl);
		}
		if (destinationCtl != null) {
			controls.add(destinationCtl);
		}
		controls.add(typeControls);
	
		return controls;
	}

	@Override
	protected String getScript(Values values)
	{
		// Passed to the generator so it can pick the template variant for the database version.
		String dbVersion = this.getDBObject().getDBVersion();
		String script = null;
        DBMSSchedulerCodeGenerator generator = DBMSSchedulerCodeGenerator.getInstance();
        
        String schemaName;
        // Prefers the action's schema and falls back to the object's schema; any exception yields
        // null.
        try {
        	schemaName = getDBObjectSchemaName();
        	if (schemaName == null) {
        		schemaName = getDBObject().getSchemaName();
        	}
        } catch (Exception e) {
        	schemaName = null;
        }
        
		// An empty schema is treated the same as no schema.
		if (schemaName != null && schemaName.length() == 0) {
			schemaName = null;
		}        
        
		// The step name is trimmed and null-checked before validation, so input such as "  NULL "
		// reaches validateName as null.
		String name = ObjectNameValidator.validateName(checkNull(values.get(STEP_NAME)));
		String chain = checkNull(values.get(CHAIN_NAME));
		
		// Holds the selected card's label; unlike the other values it is not passed through
		// checkNull.
		String sType = values.get(TYPE);
		String program = checkNull(values.get(TYPE + "/" + PROGRAM));
		String event = checkNull(values.get(TYPE + "/" + SCHEDULE));
		String chain_name = checkNull(values.get(TYPE + "/" + CHAIN));
		
		// The flag values go into the model as read, without trimming or null mapping.
		String pause = values.get(PAUSE);
		String skip = values.get(SKIP);
		String restart_on_failure = values.get(RESTART_ON_FAILURE);
		String restart_on_recovery = values.get(RESTART_ON_RECOVERY);
		String credential_name = checkNull(values.get(CREDENTIAL_NAME));
		String destination = checkNull(values.get(DESTINATION));
		
		if (credential_name != null) {
			credential_name = (new IdentifierImpl(credential_name)).getId();
		}
		
		if (destination != null) {
			destination = (new IdentifierImpl(destination)).getId();
		}		
		
		// Keys are the template's variable names; the two reference fields that do not belong to
		// the chosen type are typically null here.
		Map<String, String> model = new TreeMap<String, String>();
		model.put("schema", schemaName);
		model.put("step_name", name);
		model.put("ref_program_name", program);
		model.put("ref_chain_name", chain_name);
		model.put("chain_name", chain);
		model.put("ref_event_schedule_name", event);
		
		model.put("pause", pause);
		model.put("skip", skip);	
		
		model.put("restart_on_failure", restart_on_failure);
		model.put("restart_on_recovery", restart_on_recovery);
		
		model.put("credential_name", credential_name);
		model.put("destination", destination);
		
		Map<String, Object> params = new TreeMap<String, Object>();
		// The generator receives the whole model under the single key "model".
		params.put("model", model);

        // The schedule label selects the event step template and the chain label selects the chain
        // step template; any other value, including the program label, falls through to
        // CHAIN_STEP_CREATE.
        if (sType.equals(SCHEDULE_NLS))
        	script = generator.generate(dbVersion, "CHAIN_EVENT_STEP_CREATE", params);
        else if (sType.equals(CHAIN_NLS)) {
        	script = generator.generate(dbVersion, "CHAIN_CHAIN_STEP_CREATE", params);
        }  else
        	script = generator.generate(dbVersion, "CHAIN_STEP_CREATE", params);  

		return script;
	}
	
	@Override
	protected String getTitle()
	{
		return Messages.getString("ChainStepCreateAction.15");
	}

	@Override
	protected boolean isCloseOnError()
	{
		return false;
	}

	/**
	 * Returns the query data given a template name.  The database connection is used to determine which
	 * Oracle database version is being used.
	 * @param conn the database connection
	 * @param templateName the name of the template.
	 * @return the query.
	 */
	protected String getQueryFromTemplate(Connection conn, String templateName)
	{
		// The version comes from the connection, not from the database object as in getScript. The
		// template is generated with no parameters, and the text is then passed through
		// QueryUtils.promoteToDba with the same connection.
		String dbVersion = RaptorVersionTracker.getDbVersion(conn).toCanonicalString();
		return QueryUtils.promoteToDba(DBMSSchedulerCodeGenerator.getInstance().generate(dbVersion, templateName, null), conn);
	}	
	
	/**
	 * Sets the step type.  Known types are program, schedule and chain.
	 * @param type
	 */
	public void setStepType(String type)
	{
		// Matching is exact and case-sensitive, so "program" is stored unchanged and then matches
		// no card label. type must not be null, because equals is called on it.
		if(type.equals("PROGRAM")) {
			this.type = PROGRAM_NLS;
		} else if(type.equals("SCHEDULE")) {
			this.type = SCHEDULE_NLS;
		} else if(type.equals("CHAIN")) {
			this.type = CHAIN_NLS;
		} else {
			this.type = type;
		}
	}

	/**
	 * Sets the chain name.
	 * @param chain_name
	 */
	public void setChainName(String chain_name)
	{
		this.chain_name = chain_name;
	}	
	
	/**
     * Returns null if the trimmed value is "NULL" or empty.
     * @param name - the value to check.
     * @return the trimmed value, or null.
     */
    private String checkNull(String name) {
    	// Examples: "  step1 " returns "step1"; "", " null " and "\"NULL\"" each return null; null
    	// stays null.
    	if (name != null) {
        	name = name.trim();
	    	if (name.length() == 0 || name.equalsIgnoreCase("NULL") || name.equalsIgnoreCase("\"NULL\""))
	        	name = null;
    	}
        return name;
    }	
}
