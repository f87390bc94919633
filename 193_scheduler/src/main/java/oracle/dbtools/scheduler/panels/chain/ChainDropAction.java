/*
 * Builds the dialog that drops one chain: a read-only text box with the quoted, schema-qualified
 * name, a force checkbox and a message label. createControls must run first, because it sets
 * chainName, which getScript places with the force value into the model for the CHAIN_DROP
 * template.
 */
package oracle.dbtools.scheduler.panels.chain;

import java.sql.Connection;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.Vector;

import oracle.dbtools.raptor.ui.actions.ActionControl;
import oracle.dbtools.raptor.ui.actions.ActionDialog;
import oracle.dbtools.raptor.ui.controls.BooleanCheckBoxActionControl;
import oracle.dbtools.raptor.ui.controls.LabelActionControl;
import oracle.dbtools.raptor.ui.controls.TextBoxActionControl;
import oracle.dbtools.scheduler.SchedulerArb;
import oracle.dbtools.scheduler.generator.DBMSSchedulerCodeGenerator;

/**
 * Chain generator that is responsible for Drop generation scripts. 
 */
public class ChainDropAction extends ActionDialog {
    private static final String CHAIN_NAME = "name";
    private static final String FORCE = "force";
    private static final String DROP_MSG = "msg";

    /**
     * Holds the quoted, possibly schema-qualified name built in createControls.
     */
    private String chainName;
    private boolean force = false;

    public ChainDropAction() {
		setScriptEditingEnabled(false);
	}
    
    @Override
    protected List<ActionControl> createControls(Connection conn) {
    	
    	try {
        	// The name is wrapped in double quotes so the generated script uses it exactly as
        	// stored; if no object name can be read, null is returned instead of controls.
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
	    		// A non-empty schema is added as a quoted prefix, so schema HR and chain MY_CHAIN
	    		// become "HR"."MY_CHAIN"; an empty or missing schema leaves the name unqualified.
	    		chainName = "\"" + schema_str + "\".".concat(chainName);
	    	}
	 
	    }
	    catch(Exception e){
	        //objects may not have a schema
	    }
	    
	    TextBoxActionControl 		nameCtl = new TextBoxActionControl(CHAIN_NAME, SchedulerArb.getString("CHAIN_DROP_NAME_LABEL"), chainName);
		LabelActionControl 			msgCtl = new LabelActionControl(DROP_MSG, SchedulerArb.getString("CHAIN_DROP_LABEL"));
        BooleanCheckBoxActionControl forceCtl = new BooleanCheckBoxActionControl(FORCE, SchedulerArb.getString("CHAIN_DROP_FORCE_LABEL"), force);       
        
        List<ActionControl> controls = new Vector<ActionControl>();
        nameCtl.setEditable(false);
        controls.add(nameCtl);
        controls.add(forceCtl);
        controls.add(msgCtl);
        return controls;       		
    }

    @Override
    protected String getScript(Values values) {
        // get version
		final String version = getDBObject().getDBVersion();
        DBMSSchedulerCodeGenerator gen = DBMSSchedulerCodeGenerator.getInstance();
        
        // The checkbox value goes into the model as the control's string, without conversion.
        String forceStr = values.get(FORCE);
                
        Map<String, Object> model = new TreeMap<String, Object>();
        model.put(CHAIN_NAME, chainName);
        model.put(FORCE, forceStr);

        Map<String,Object> parms = new TreeMap<String,Object>();
        parms.put("model", model);
        
        // generate script
        String drop = null;
        drop = gen.generate(version, "CHAIN_DROP", parms);
        return drop;

    }

    @Override
    protected String getTitle() {
        return SchedulerArb.getString("CHAIN_DROP_ACTION_TITLE");
    }
    
	/**
	 * Turns an empty string into null; other values, including null, are returned unchanged.
	 */
	public static String checkNull(String approachHandler) {
		if (approachHandler != null && approachHandler.length() == 0) {
			approachHandler = null;
		}
		return approachHandler;
	}
	
	/**
	 * Applies checkNull, then doubles single quotes for a SQL literal, so it's becomes it''s.
	 */
	public static String checkQuotes(String approachHandler) {
		approachHandler = checkNull(approachHandler);
		if (approachHandler!=null && approachHandler.length() > 0) {
			approachHandler = approachHandler.replace("'", "''");
		}
		return approachHandler;
	}
}
