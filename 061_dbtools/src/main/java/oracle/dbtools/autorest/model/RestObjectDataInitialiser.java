/*
 * Fills a RestObjectData for one DBObject. The constructor sets owner, object name and version at
 * once, then builds three tasks bound to the same dbObj: one lists the members, one finds columns
 * that REST cannot use, and one reads the object's REST metadata row. run() attaches finish
 * listeners to the two list tasks, submits all three to RaptorTaskManager, then reads the metadata
 * result to set type, alias, status, authorisation and allowed operations. Every change reaches
 * the view through the model's setters and their property change events.
 */
package oracle.dbtools.autorest.model;

import java.sql.Connection;
import java.sql.SQLSyntaxErrorException;
import java.util.List;
import java.util.Map;

import oracle.dbtools.autorest.AutoRestArb;
import oracle.dbtools.autorest.generator.AutoRestCodeGenerator;
import oracle.dbtools.raptor.backgroundTask.RaptorTaskAdapter;
import oracle.dbtools.raptor.backgroundTask.RaptorTaskEvent;
import oracle.dbtools.raptor.backgroundTask.RaptorTaskManager;
import oracle.dbtools.raptor.utils.DBObject;

/*
 * Initialiser for table object data. This is done using Task instances that execute 
 * queries generating additional information about the table represented by the object.
 */

public class RestObjectDataInitialiser implements Runnable {
	private RestObjectData objectDataModel;
	private DBObject dbObj;
	private AutoRestListTask membersMapTask;
	private AutoRestListTask invalidColumnsTask;
	private AutoRestRowTask objectDataMapTask;

	public RestObjectDataInitialiser(RestObjectData objectDataModel, DBObject dbObj) {
		this.objectDataModel = objectDataModel;
		this.dbObj = dbObj;
		
		// Set the schema name to the current schema if it is available. Otherwise,
		// the parent schema of the table object will be used.
		try {
			// Any failure here, such as a null connection or a driver that does not implement
			// getSchema, falls back to the object's own schema name.
			Connection conn = dbObj.getConnection();
			objectDataModel.setOwner(conn.getSchema());
		} catch (Throwable e) {
			objectDataModel.setOwner(dbObj.getSchemaName());
		}
		
		objectDataModel.setObjectName(dbObj.getObjectName());
		objectDataModel.setVersion(dbObj.getDBVersion());
	
		// Tasks retrieving the member list, the columns that are not available for REST data
		// services and the object metadata. The setter methods on the model object will cause
		// the view to be updated (i.e. for the member list and checkboxes).
		
		membersMapTask = new TableColumnsListTask() {		
			
			// The template name picks the query the generator builds; the result column names must
			// match that query's column labels, or AutoRestListTask fails.
			public String getTemplateName() { return "MEMBER_LIST"; }
			public String[] getResultColumnNames() { return new String[] {"MEMBER_NAME", "MEMBER_ALIAS", "VISIBLE", "TYPE"}; }
			
		};

		invalidColumnsTask = new TableColumnsListTask() {		
			
			public String getTemplateName() { return "OBJECT_INVALID_MEMBERS"; }
			public String[] getResultColumnNames() { return new String[] {"ATTR_ID", "ATTR_NAME", "DATA_TYPE"}; }
			// Only this task passes false to DBUtil.setRaiseError; the other two keep the default
			// of true.
			public boolean getRaiseError() { return false; }
			
		};
		
		// No column list is needed, because AutoRestRowTask keeps every column the query returns.
		objectDataMapTask = new TableRowMapTask() {
			public String getTemplateName() { return "OBJECT_METADATA"; }
		};

	}
	
	public void run() {
		
		try {
			// Retrieve member names, aliases, visibility and types.
			membersMapTask.getDescriptor().addListener(new RaptorTaskAdapter() {
				public void taskFinished(RaptorTaskEvent e) {
					try {
						Map<String, List<String>> map = membersMapTask.getResult();
						List<String> names = map.get("MEMBER_NAME");
						// If a key is missing or a value is bad, the exception is swallowed below,
						// and the model keeps whatever setters already ran.
						objectDataModel.setMemberNames(names.toArray(new String[names.size()]));
						{ 
							List<String> aliases = map.get("MEMBER_ALIAS");
							objectDataModel.setMemberAliases(aliases.toArray(new String[aliases.size()]));
						}
						{
							List<String> visible = map.get("VISIBLE");
							Boolean[] visibleArray = new Boolean[visible.size()];
							for (int i = 0; i < visibleArray.length; i++) {
								// A member is visible only when the value is exactly "ENABLED". A
								// null value throws here, which leaves names and aliases set but
								// visibility and types unset.
								visibleArray[i] = visible.get(i).equals("ENABLED");
							}
							objectDataModel.setVisible(visibleArray);
						}
						{
							List<String> types = map.get("TYPE");
							objectDataModel.setMemberTypes(types.toArray(new String[types.size()]));
						}

					} catch (Throwable ex) {
						// leave gracefully
					} 
				}
			});

			// Retrieve the list of invalid columns.
			invalidColumnsTask.getDescriptor().addListener(new RaptorTaskAdapter() {
				public void taskFinished(RaptorTaskEvent e) {
					try {
						Map<String, List<String>> map = invalidColumnsTask.getResult();
						List<String> names = map.get("ATTR_NAME");
						List<String> ids = map.get("ATTR_ID");
						List<String> dataTypes = map.get("DATA_TYPE");
						// Example: names [A, B] with types [BLOB, LONG] give "\n    A BLOB,\n    B
						// LONG", one indented line per member.
						if (names.size() > 0) {
							String delimiter = "\n    ", invalidMembers = "";
							for (int i = 0; i < names.size(); i++) {
								invalidMembers += delimiter + names.get(i) + " " + dataTypes.get(i);
								delimiter = ",\n    ";
							}
							objectDataModel.setInvalidMembers(invalidMembers);
							// The member text is stored before the flag, so a listener reacting to
							// the invalid flag can already read the list.
							objectDataModel.setInvalidObject(true);
						} else {
							// An empty result clears the flag but leaves any earlier
							// invalidMembers text as it was.
							objectDataModel.setInvalidObject(false);
						}
					} catch (Throwable ex) {
						// leave gracefully
					}
				}
				// A failed query marks the object invalid and shows the exception message as the
				// member text.
				public void taskFailed(RaptorTaskEvent e) {
					objectDataModel.setInvalidObject(true);
					objectDataModel.setInvalidMembers(e.getThrowable().getMessage());
					// Set the status to valid in the event that the exception was generated by an 
					// invalid identifier or datatype error (ORA-00904 / ORA-00902).
			    	if (e.getThrowable() instanceof AutoRestTaskException) {
			    		Throwable cause = e.getThrowable().getCause();
			    		if ((cause instanceof SQLSyntaxErrorException))
			    		{
			    			SQLSyntaxErrorException sqlEx = (SQLSyntaxErrorException) cause;
			    			if (sqlEx.getErrorCode() == 904 || sqlEx.getErrorCode() == 902) {
								// Listeners first see invalid set to true above and then see it
								// set back to false here.
								objectDataModel.setInvalidObject(false);
			    				objectDataModel.setInvalidMembers("");
			    			}
			    		}
					}
				}
			});
		
			// Query the database for the invalid columns.
			RaptorTaskManager.getInstance().addTask(invalidColumnsTask);
	
			// The following will cause the initial view to display the table object metadata for REST data services.
			RaptorTaskManager.getInstance().addTask(objectDataMapTask);
			// The member task is submitted last; its listener fills the member arrays whenever it
			// finishes.
			RaptorTaskManager.getInstance().addTask(membersMapTask);

			objectDataModel.setCommit(true);

			// Initialise the table object properties from context.
			Map<String, String> objectDataMap = objectDataMapTask.getResult();
			int opsAllowed;
			// An empty map means no REST metadata row was returned, so defaults apply: a disabled
			// TABLE that requires authorisation and allows every operation.
			if (objectDataMap.size() == 0) {
				objectDataModel.setObjectType("TABLE");
				objectDataModel.setObjectAlias(objectDataModel.getObjectName().toLowerCase());
				objectDataModel.setEnabled(Boolean.FALSE);
				objectDataModel.setAuthorisationRequired(Boolean.TRUE);
				objectDataModel.setAllowedSchemaDefault(true);
				// 0xFFFFFF has every low bit set, so each of the six operation bits tests true
				// below.
				opsAllowed = 0XFFFFFF;
			} else {
				// Each missing column falls back to the same default used when no row is returned.
				objectDataModel.setObjectType(objectDataMap.get("TYPE") == null ? "TABLE" : objectDataMap.get("TYPE"));
				objectDataModel.setObjectAlias(objectDataMap.get("OBJECT_ALIAS") == null ? objectDataModel.getObjectName().toLowerCase() : objectDataMap.get("OBJECT_ALIAS"));
				// STATUS must match "ENABLED" exactly, while AUTO_REST_AUTH on the next line is
				// compared ignoring case.
				objectDataModel.setEnabled(objectDataMap.get("STATUS") == null ? Boolean.FALSE : objectDataMap.get("STATUS").equals("ENABLED"));
				objectDataModel.setAuthorisationRequired(objectDataMap.get("AUTO_REST_AUTH") == null ? true : objectDataMap.get("AUTO_REST_AUTH").equalsIgnoreCase("enabled"));	
				objectDataModel.setAllowedSchemaDefault(objectDataMap.get("OPS_ALLOWED") == null);
				// A non-numeric value throws NumberFormatException. It is caught at the end of
				// run(), leaving operations and allowed unset. Example: "5" sets bits 0 and 2,
				// allowing schema metadata and row insert only.
				opsAllowed = objectDataMap.get("OPS_ALLOWED") == null ? 0XFFFFFF : Integer.valueOf(objectDataMap.get("OPS_ALLOWED"));
			}
			
			// Both arrays take their length from operationNames, so they stay aligned with
			// getAllowedMask's bit positions.
			String[] operations = new String[RestObjectData.operationNames.length];
			Boolean[] allowed = new Boolean[RestObjectData.operationNames.length];
			for (int i = 0; i < RestObjectData.operationNames.length; i++) {
				operations[i] = AutoRestArb.getString(RestObjectData.operationNames[i]);
				// Bit 6, the authorisation bit in getAllowedMask, is not read here; authorisation
				// comes only from AUTO_REST_AUTH.
				allowed[i] = (opsAllowed & (1 << i)) != 0;
			}
			objectDataModel.setOperations(operations);
			objectDataModel.setAllowed(allowed);


		} catch (Throwable ex) {
			// Any failure is only printed, and the model keeps whatever values were already set.
			ex.printStackTrace();
		} 
	}

	private abstract class TableColumnsListTask extends AutoRestListTask {
		public TableColumnsListTask() {
	    	super();				
		}
		public abstract String getTemplateName();

		/**
		 * A null template gives an empty query string.
		 */
		public String getQuery() {
			if (getTemplateName() == null) {
				return "";
			}
			AutoRestCodeGenerator instance = AutoRestCodeGenerator.getInstance();
			String schemaName = dbObj.getSchemaName();
			String objectName = dbObj.getObjectName();
			String objectType = dbObj.getObjectType();
			String version = dbObj.getDBVersion();
			try {
				// The generator receives the template name followed by key/value pairs for owner,
				// object and type.
				return instance.generate(version, getTemplateName(), "owner", schemaName, "object", objectName, "type", objectType);
			} catch (Exception e) {
				throw e;
			}
		}
		
	    /**
	     * Each task uses dbObj for its connection as well as for the names in its query.
	     */
	    public DBObject getDBObject() {
	    	return dbObj;
	    }

	}

	private abstract class TableRowMapTask extends AutoRestRowTask {
		public TableRowMapTask() {
	    	super();				
		}
		public abstract String getTemplateName();
		
		@Override
		public String getQuery() {
			AutoRestCodeGenerator instance = AutoRestCodeGenerator.getInstance();
			String schemaName = dbObj.getSchemaName();
			String objectName = dbObj.getObjectName();
			// Unlike the list tasks, this query is generated without the object type.
			return instance.generate(dbObj.getDBVersion(), getTemplateName(), "owner", schemaName, "object", objectName);
		}
		
	    public DBObject getDBObject() {
	    	return dbObj;
	    }

	}

}
