/*
 * Builds the dialog that runs one chain: a read-only text box with the quoted, schema-qualified
 * chain name and a message label. getScript puts that name, which createControls stores in
 * chainName, into the model for the CHAIN_RUN template, so createControls must run first.
 */
package oracle.dbtools.scheduler.panels.chain;

import java.sql.Connection;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.Vector;

import oracle.dbtools.raptor.ui.actions.ActionControl;
import oracle.dbtools.raptor.ui.actions.ActionDialog;
import oracle.dbtools.raptor.ui.controls.LabelActionControl;
import oracle.dbtools.raptor.ui.controls.TextBoxActionControl;
import oracle.dbtools.scheduler.SchedulerArb;
import oracle.dbtools.scheduler.generator.DBMSSchedulerCodeGenerator;

/**
 * Chain generator that is responsible for Run generation scripts. 
 */
public class ChainRunAction extends ActionDialog {
    private static final String CHAIN_NAME = "name";
    private static final String RUN_MSG = "msg";

    private String chainName;

    public ChainRunAction() {
		setScriptEditingEnabled(false);
	}
    
    @Override
    protected List<ActionControl> createControls(Connection conn) {
    	
    	try {
        	// Quoting keeps the stored name exact in the script; without an object name the method
        	// returns null rather than controls.
        	chainName = getObjectName();
        	chainName = "\"" + chainName + "\"";
        }
        catch (Exception e) {
        	// no object available
        	return null;
        }
	    try 
	    {
	    	String schema_str = getDBObjectSchemaName();
	    	if(schema_str==null){
	     		schema_str = getDBObject().getSchemaName();
	     	}
	    	schema_str = checkNull(schema_str);
	    	if(schema_str != null){
	    		// A non-empty schema gives "SCHEMA"."CHAIN"; when the schema is empty, missing or
	    		// throws, the quoted name stays unqualified.
	    		chainName = "\"" + schema_str + "\".".concat(chainName);
	    	}
	 
	    }
	    catch(Exception e){
	        //objects may not have a schema
	    }
	    
	    TextBoxActionControl 		nameCtl = new TextBoxActionControl(CHAIN_NAME, SchedulerArb.getString("CHAIN_RUN_NAME_LABEL"), chainName);
		LabelActionControl 			msgCtl = new LabelActionControl(RUN_MSG, SchedulerArb.getString("CHAIN_RUN_LABEL"));
        
        List<ActionControl> controls = new Vector<ActionControl>();
        nameCtl.setEditable(false);
        controls.add(nameCtl);
        controls.add(msgCtl);
        return controls;       		
    }

    @Override
    protected String getScript(Values values) {
        // get version
		final String version = getDBObject().getDBVersion();
        DBMSSchedulerCodeGenerator gen = DBMSSchedulerCodeGenerator.getInstance();
        
        Map<String, Object> model = new TreeMap<String, Object>();
        // The model carries only the name; the run dialog has no options to pass.
        model.put(CHAIN_NAME, chainName);

        Map<String,Object> parms = new TreeMap<String,Object>();
        parms.put("model", model);
        
        // generate script
        String comment = null;
        comment = gen.generate(version, "CHAIN_RUN", parms);
        return comment;

    }

    @Override
    protected String getTitle() {
        return SchedulerArb.getString("CHAIN_RUN_ACTION_TITLE");
    }
    
	/**
	 * An empty string becomes null; anything else is returned as given.
	 */
	public static String checkNull(String approachHandler) {
		if (approachHandler != null && approachHandler.length() == 0) {
			approachHandler = null;
		}
		return approachHandler;
	}
	
	/**
	 * Empty input yields null; otherwise single quotes are doubled, so a'b becomes a''b.
	 */
	public static String checkQuotes(String approachHandler) {
		approachHandler = checkNull(approachHandler);
		if (approachHandler!=null && approachHandler.length() > 0) {
			approachHandler = approachHandler.replace("'", "''");
		}
		return approachHandler;
	}
}
