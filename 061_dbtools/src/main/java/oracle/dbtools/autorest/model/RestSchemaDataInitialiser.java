/*
 * Loads a schema's current REST settings into a RestSchemaData. The constructor fills in the
 * schema name and database version at once and prepares a row task whose query is generated from
 * the SCHEMA_METADATA template for the object's owner and name. run submits that task to the
 * RaptorTaskManager, reads the returned column map and pushes the enabled, alias, authorisation
 * and per-operation flags into the model through its setters, so listeners hear about each value.
 * A failure inside run is printed and leaves the settings after the failing step unapplied.
 */
package oracle.dbtools.autorest.model;

import java.util.Map;

import oracle.dbtools.autorest.AutoRestArb;
import oracle.dbtools.autorest.generator.AutoRestCodeGenerator;
import oracle.dbtools.raptor.backgroundTask.RaptorTaskManager;
import oracle.dbtools.raptor.utils.DBObject;

public class RestSchemaDataInitialiser implements Runnable {

    private RestSchemaData restSchemaDataModel;
    private DBObject dbObj;
    private AutoRestRowTask ordsDetailsTask;
    
    public RestSchemaDataInitialiser(RestSchemaData restSchemaDataModel, DBObject dbObj) {
        this.restSchemaDataModel = restSchemaDataModel;
        this.dbObj = dbObj;
        try{
            // Prefers the connected user's name from JDBC metadata; if that throws anything, the
            // object's own schema name is used instead.
            this.restSchemaDataModel.setSchemaName(dbObj.getConnection().getMetaData().getUserName());
        } catch (Throwable t) {
            this.restSchemaDataModel.setSchemaName(dbObj.getSchemaName());
        }
        this.restSchemaDataModel.setVersion(dbObj.getDBVersion());
        // Anonymous subclass that fixes the template name; being an inner class, it builds its
        // query from this initialiser's dbObj.
        ordsDetailsTask = new TableRowMapTask(){
            public String getTemplatName() {
                return "SCHEMA_METADATA";
            }        
        };
    }

    public void run() {
        try{
	        RaptorTaskManager.getInstance().addTask(ordsDetailsTask);

	        restSchemaDataModel.setCommit(true);
	        
	        Map<String, String> result = ordsDetailsTask.getResult();	
	        
	        int opsAllowed;
			// An empty result falls back to defaults: disabled, alias equal to the lower-cased
			// schema name, authorisation required, and every operation allowed.
			if (result.size() == 0) {
                restSchemaDataModel.setEnabled(false);
		        restSchemaDataModel.setSchemaAlias(dbObj.getSchemaName().toLowerCase());
                restSchemaDataModel.setAuthorisationRequired(true);
                // 0xFFFFFF sets the low 24 bits, so each of the six operation bits tested below is
                // set.
                opsAllowed = 0xFFFFFF;
			} else {
				String statusStr = result.get("STATUS");
				String pattern = result.get("PATTERN");
				String autoRestAuthStr = result.get("AUTO_REST_AUTH");
			
                restSchemaDataModel.setEnabled(statusStr == null ? false : statusStr.equalsIgnoreCase("enabled"));
		        restSchemaDataModel.setSchemaAlias(pattern == null ? dbObj.getSchemaName().toLowerCase() : pattern);
		        restSchemaDataModel.setAuthorisationRequired(autoRestAuthStr == null ? true : autoRestAuthStr.equalsIgnoreCase("enabled"));	
                // A non-numeric OPS_ALLOWED makes Integer.valueOf throw; the catch below then
                // prints it and operations and allowed stay unset.
                opsAllowed = result.get("OPS_ALLOWED")== null ? 0xFFFFFF : Integer.valueOf(result.get("OPS_ALLOWED"));  
			}	
			
			String[] items = new String[RestSchemaData.operationNames.length];
            Boolean[] allowedState = new Boolean[RestSchemaData.operationNames.length];
			for (int i = 0; i < RestSchemaData.operationNames.length; i++)
			{
                items[i] = AutoRestArb.getString(RestSchemaData.operationNames[i]);
                // Bit i of opsAllowed decides operation i. Example: OPS_ALLOWED "5" (binary 101)
                // allows only operations 0 and 2. Bit 6 is never read here; authorisation comes
                // from AUTO_REST_AUTH instead.
                allowedState[i] = (opsAllowed & (1<<i)) != 0;
            }
                
            // Labels are set before the allowed flags, so a listener reacting to the allowed
            // change already finds the labels in place.
            restSchemaDataModel.setOperations(items);

	        restSchemaDataModel.setAllowed(allowedState); 
		
	
        } catch( Throwable t) {
            t.printStackTrace();
        }
    }    

    
    private abstract class TableColumnsListTask extends AutoRestListTask {

        public abstract String getTemplateName();
        
        
        /**
         * Returns an empty query when no template name is given; otherwise the template is filled
         * with the schema under "owner" and the object name under "connection".
         */
        public String getQuery() {
        	if (getTemplateName() == null) {
        		return "";
        	}
        	
            AutoRestCodeGenerator instance = AutoRestCodeGenerator.getInstance();
            
            String schema = dbObj.getSchemaName();
            String tablename = dbObj.getObjectName();
            String dbVersion = dbObj.getDBVersion();
            
            try
            {
                String query = instance.generate(dbVersion, getTemplateName(), "owner", schema, "connection", tablename);
                return query;            	
            }
            catch (Exception ex)
            {
            	throw ex;
            }
		}
        
        public DBObject getDBObject() {
            return dbObj;
        }

    };

    private abstract class TableRowMapTask extends AutoRestRowTask {

        public abstract String getTemplatName();

        public TableRowMapTask() {
        }

        /**
         * Fills the subclass's template with the object's schema under "owner" and its name under
         * "object", for the database version of dbObj.
         */
        public String getQuery() {
            String query = "";
            AutoRestCodeGenerator instance = AutoRestCodeGenerator.getInstance();

            String schema = dbObj.getSchemaName();
            String objectname = dbObj.getObjectName();

            String dbVersion = dbObj.getDBVersion();
            query = instance.generate(dbVersion, this.getTemplatName(), "owner", schema, "object", objectname);

            return query;
        }

        public DBObject getDBObject() {
            return dbObj;
        }
    }

}
