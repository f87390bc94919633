/*
 * Re-synchronizes a relational design with the data dictionary of a live database connection.
 * syncDataDictionary picks one of the design's import connection stamps, asking the user when
 * there are several, and opens that connection. It gets an extraction handler for the connection
 * type and collects the database objects that match the model's own objects through
 * getSelectedObjects. It then hands that list to the extraction controller to regenerate the
 * design. The matching helpers fetch every object of one type from the handler and keep only those
 * whose uppercased name, with or without the schema, equals a name taken from the model.
 */
package oracle.dbtools.crest.imports;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;

import oracle.dbtools.crest.imports.metadata.AbstractDBMExtractionHandler;
import oracle.dbtools.crest.imports.metadata.DBMExtractionController;
import oracle.dbtools.crest.imports.metadata.DBObject;
import oracle.dbtools.crest.imports.metadata.oracle.DBMExtractionHandlerOracle;
import oracle.dbtools.crest.imports.metadata.sqlserver.DBUserSqlServer;
import oracle.dbtools.crest.model.ModelIDObject;
import oracle.dbtools.crest.model.ModelObject;
import oracle.dbtools.crest.model.design.DesignObject;
import oracle.dbtools.crest.model.design.relational.FKIndexAssociation;
import oracle.dbtools.crest.model.design.relational.RelationalDesign;
import oracle.dbtools.crest.model.design.relational.SchemaObject;
import oracle.dbtools.crest.model.design.storage.RDBMSSite;
import oracle.dbtools.crest.model.design.storage.StorageDesign;
import oracle.dbtools.crest.model.design.storage.oracle.StorageDesignOracle;
import oracle.dbtools.crest.model.design.storage.sqlserver.v2k.StorageDesignSqlServerv2k;
import oracle.dbtools.crest.model.design.storage.sqlserver.v2k5.SchemaSqlServerv2k5;
import oracle.dbtools.crest.model.design.storage.sqlserver.v2k5.StorageDesignSqlServerv2k5;
import oracle.dbtools.crest.util.MessageDialogs;
import oracle.dbtools.crest.util.gui.swing.JListDialog;
import oracle.dbtools.crest.util.logging.Logger;
import oracle.ide.Ide;
import oracle.jdeveloper.db.DatabaseConnections;

/**
 * Stateless static helpers; the only shared state they touch is the static FKIndexAssociation flag
 * changed during a sync.
 */
public class SyncUtils
{
    private static final Logger LOGGER = new Logger(SyncUtils.class);

    /**
     * Runs one sync and returns without a result: every failure is shown in an error dialog and
     * logged, never rethrown. A null syncReferencedObjects means a full sync; a non-null map
     * limits tables and views to those whose object ID is a key. useCommon is passed to generation
     * and also clears the static FK flag for its duration.
     */
    public static void syncDataDictionary(RelationalDesign relationalDesign, boolean useCommon, Map syncReferencedObjects)
    {
        try {
            // The design is registered and made current in the app view before any early return,
            // so even a design with no stamps becomes current.
            relationalDesign.getDesign().setRelationalDesign(relationalDesign);
            relationalDesign.getAppView().setCurrentDesign(relationalDesign.getDesign());
            // With no import connection stamps there is nothing to sync against, so the method
            // stops here.
            if (relationalDesign.getImportConnectionStamps().isEmpty()) {
                return;	
            }
            // Stamp 0 is the default choice and is also preselected in the dialog when there are
            // several stamps.
            int connStampIndex = 0;
            DBConnectionStamp stamp = relationalDesign.getImportConnectionStamp(connStampIndex);
            if (relationalDesign.getImportConnectionStamps().size() > 1) {
                Object[] stamps = relationalDesign.getImportConnectionStamps().toArray();
                stamp = (DBConnectionStamp) JListDialog.showDialog(Ide.getMainWindow(),
                        oracle.dbtools.crest.swingui.relational.Messages.getString("ControllerRelational.SelectConnection"), //$NON-NLS-1$
                        oracle.dbtools.crest.swingui.relational.Messages.getString("ControllerRelational.DataDictionaryConnections"), //$NON-NLS-1$
                        stamps, stamp);
                // A null result means the user cancelled the dialog, which ends the sync.
                if (stamp == null) {
                    return;
                }
                // The chosen stamp's index is looked up again by connection name, so the design
                // remembers which stamp was used.
                connStampIndex = relationalDesign.findImportConnectionStamp(stamp.getConnName());
            }
            // Only connection types 1 through 4 are synced; any other type returns silently,
            // before the stamp index is stored.
            if( !(stamp.getConnType() == 1 || stamp.getConnType() == 2 || stamp.getConnType() == 3 || stamp.getConnType() == 4)) {
                return;
            }
            relationalDesign.setImportConnectionStampIndex(connStampIndex);
            String connName = stamp.getConnName();
            int connType = stamp.getConnType();
            // An empty connection name skips the whole database step, leaving only the
            // current-design changes made above.
            if (!"".equals(connName)) {
                Connection conn = null;
                try {
                    // The connection is closed in the finally block below, whether generation
                    // succeeds, fails or is never reached.
                    conn = DatabaseConnections.getInstance().getUniqueConnection(connName);
                    if (conn != null) {
                        Properties properties = new Properties();
                        DBMExtractionController dbmec = new DBMExtractionController(relationalDesign.getAppView());
                        // The handler is chosen by the stamp's connection type and must be
                        // initialised with the connection before it can list or extract objects.
                        AbstractDBMExtractionHandler dbmeh = dbmec.getDBMExtractionHandler(connType);
                        dbmeh.init(conn);
                        // Oracle handlers need an extra call on the same connection before
                        // extraction.
                        if (dbmeh instanceof DBMExtractionHandlerOracle) {
                            ((DBMExtractionHandlerOracle) dbmeh).setDBAUser(conn);
                        }
                        // The site reported by the handler is stored on the design before the
                        // objects are selected and is passed to generation as well.
                        RDBMSSite site = dbmeh.getRDBMSSite();
                        relationalDesign.setSelectedRDBMSSite(site);
                        List objectList = getSelectedObjects(relationalDesign, syncReferencedObjects, stamp.getConnName(),
                                stamp.getConnType(), conn, dbmeh);
                        // The current value is saved so the finally block can restore it whatever
                        // generation does.
                        boolean resetColumns = FKIndexAssociation.RESET_COLUMNS_IN_RESETMANDATORY_FROM_COLUMNS;
                        try {
                        	if (useCommon) {
                        		// This is a static flag, so its previous value is restored
                        		// once generation for this sync ends.
                        		FKIndexAssociation.RESET_COLUMNS_IN_RESETMANDATORY_FROM_COLUMNS = false;
                        	}
                            // The selected DBObject list, not the whole schema, drives generation,
                            // and the referenced-object map is passed on as well.
                            dbmec.generateDesign(conn, properties, objectList, relationalDesign, useCommon, site, true,
                                    syncReferencedObjects);
                        } catch (Throwable th) {
                            MessageDialogs.showErrorMessage(th.getMessage());
                            LOGGER.error(th);
                        } finally {
                            FKIndexAssociation.RESET_COLUMNS_IN_RESETMANDATORY_FROM_COLUMNS = resetColumns;
                        }
                    } else {
                        // If no connection could be obtained, the sync ends without a message.
                        String msg = "";
                    }
                } catch (SQLException sqle) {
                    String msg = "";
                    MessageDialogs.showErrorMessage(sqle.getMessage());
                    LOGGER.error(sqle);
                } finally {
                    if (conn != null) {
                        try {
                            conn.close();
                        } catch (SQLException e) {
                            LOGGER.error(e);
                        }
                    }
                }
            }
        } catch (Throwable th) {
            MessageDialogs.showErrorMessage(th.getMessage());
            LOGGER.error(th);
        }
    }
    
    /**
     * Builds the list of database objects to extract, one object type at a time, by passing model
     * object sets to the two matching helpers and concatenating their results. Which types are
     * queried depends on whether syncReferencedObjects is null, on the connection type and on
     * whether the storage design is an Oracle one. The result can contain the same object kind
     * more than once, because types are gathered independently.
     */
    public static List getSelectedObjects(RelationalDesign relationalDesign, Map syncReferencedObjects,
            String connName,
            int connType,
            Connection connection,
            AbstractDBMExtractionHandler dbmeh) throws Exception {
        // The sync settings iterator is only read in the full-sync Oracle branch below.
        Iterator it = relationalDesign.getDesign().getAppView().getSettings().getSyncObjects().iterator();

        List list = new ArrayList();
        StorageDesign storage = relationalDesign.getStorageDesign();
        // Referenced-object mode: tables and views are filtered by object ID, and on Oracle
        // storage all tablespaces are added unfiltered by the map.
        if(syncReferencedObjects != null)
        {
        	//limit sync to the referenced objects
            List sub = new ArrayList();
            for(Iterator iter = relationalDesign.getTableSet().iterator(); iter.hasNext();)
            {
                ModelIDObject d = (ModelIDObject)iter.next();
                if(syncReferencedObjects.containsKey(d.getObjectID()))
                    sub.add(d);
            }

            list.addAll(getSelectedObjects(connName, connType, connection, dbmeh, sub.iterator(), "TABLE"));
            // The same scratch list is reused for views, so it must be cleared after the table
            // query.
            sub.clear();
            for(Iterator iter = relationalDesign.getTableViewSet().iterator(); iter.hasNext();)
            {
                ModelIDObject d = (ModelIDObject)iter.next();
                if(syncReferencedObjects.containsKey(d.getObjectID()))
                    sub.add(d);
            }

            list.addAll(getSelectedObjects(connName, connType, connection, dbmeh, sub.iterator(), "VIEW"));
            if(storage != null && (storage instanceof StorageDesignOracle))
            {
                StorageDesignOracle s = (StorageDesignOracle)storage;
                list.addAll(getSelectedObjectsNoSchema(connName, connType, connection, dbmeh, s.getTableSpaceSet().iterator(), "TABLESPACE"));
            }
        } else
        {
        	// Full sync: every table and view of the design is matched, whatever the settings say.
        	list.addAll(getSelectedObjects(connName, connType, connection, dbmeh, relationalDesign.getTableSet().iterator(), "TABLE"));
            list.addAll(getSelectedObjects(connName, connType, connection, dbmeh, relationalDesign.getTableViewSet().iterator(), "VIEW"));
            // Type 4 also queries SUMMARY TABLE and TYPED TABLE, matched against the same table
            // set.
            if(connType == 4)
            {
	            list.addAll(getSelectedObjects(connName, connType, connection, dbmeh, relationalDesign.getTableSet().iterator(), "SUMMARY TABLE"));
	            list.addAll(getSelectedObjects(connName, connType, connection, dbmeh, relationalDesign.getTableSet().iterator(), "TYPED TABLE"));
            }
            // For Oracle storage each settings entry whose database is "Oracle" and which is
            // marked used adds exactly one object type; the else-if chain means one entry can
            // never add two types.
            if(storage != null && (storage instanceof StorageDesignOracle))
            {
                List oracleObjectList;
                StorageDesignOracle s = (StorageDesignOracle)storage;
                while(it.hasNext()) 
                {
                    SyncObject o = (SyncObject)it.next();
                    if(o.getDatabase().equals("Oracle")) 
                    {
                        // Tablespaces, temporary and undo tablespaces, roles, users, directories
                        // and contexts are matched by name only through the no-schema helper.
                        if(o.getType().equals("TABLESPACE") && o.isUsed()) 
                        {
                            oracleObjectList = getSelectedObjectsNoSchema(connName, connType, connection, dbmeh, s.getTableSpaceSet().iterator(), "TABLESPACE");
                            list.addAll(oracleObjectList);
                        } else
                        if(o.getType().equals("TEMP TABLESPACE") && o.isUsed()) 
                        {
                            oracleObjectList = getSelectedObjectsNoSchema(connName, connType, connection, dbmeh, s.getTemporaryTablespaceSet().iterator(), "TEMP TABLESPACE");
                            list.addAll(oracleObjectList);
                        } else
                        if(o.getType().equals("UNDO TABLESPACE") && o.isUsed()) 
                        {
                            oracleObjectList = getSelectedObjectsNoSchema(connName, connType, connection, dbmeh, s.getUndoTablespaceSet().iterator(), "UNDO TABLESPACE");
                            list.addAll(oracleObjectList);
                        } else
                        if(o.getType().equals("ROLE") && o.isUsed()) 
                        {
                            oracleObjectList = getSelectedObjectsNoSchema(connName, connType, connection, dbmeh, s.getRoleSet().iterator(), "ROLE");
                            list.addAll(oracleObjectList);
                        } else
                        if(o.getType().equals("USER") && o.isUsed()) 
                        {
                            oracleObjectList = getSelectedObjectsNoSchema(connName, connType, connection, dbmeh, s.getUserSet().iterator(), "USER");
                            list.addAll(oracleObjectList);
                        } else
                        if(o.getType().equals("DIRECTORY") && o.isUsed()) 
                        {
                            oracleObjectList = getSelectedObjectsNoSchema(connName, connType, connection, dbmeh, s.getDirectorySet().iterator(), "DIRECTORY");
                            list.addAll(oracleObjectList);
                        } else
                        if(o.getType().equals("EXTERNAL TABLE") && o.isUsed()) 
                        {
                            // External tables, clusters, sequences, synonyms, dimensions,
                            // packages, procedures and functions are matched by schema and name.
                            oracleObjectList = getSelectedObjects(connName, connType, connection, dbmeh, s.getExternalTableSet().iterator(), "EXTERNAL TABLE");
                            list.addAll(oracleObjectList);
                        } else
                        if(o.getType().equals("CONTEXT") && o.isUsed()) 
                        {
                            oracleObjectList = getSelectedObjectsNoSchema(connName, connType, connection, dbmeh, s.getContextSet().iterator(), "CONTEXT");
                            list.addAll(oracleObjectList);
                        } else
                        if(o.getType().equals("CLUSTER") && o.isUsed()) 
                        {
                            oracleObjectList = getSelectedObjects(connName, connType, connection, dbmeh, s.getClusterSet().iterator(), "CLUSTER");
                            list.addAll(oracleObjectList);
                        } else
                        if(o.getType().equals("SEQUENCE") && o.isUsed()) 
                        {
                            oracleObjectList = getSelectedObjects(connName, connType, connection, dbmeh, s.getSequenceSet().iterator(), "SEQUENCE");
                            list.addAll(oracleObjectList);
                        } else
                        if(o.getType().equals("SYNONYM") && o.isUsed()) 
                        {
                            oracleObjectList = getSelectedObjects(connName, connType, connection, dbmeh, s.getSynonymSet().iterator(), "SYNONYM");
                            list.addAll(oracleObjectList);
                        } else
                        if(o.getType().equals("DIMENSION") && o.isUsed()) 
                        {
                            oracleObjectList = getSelectedObjects(connName, connType, connection, dbmeh, s.getDimensionSet().iterator(), "DIMENSION");
                            list.addAll(oracleObjectList);
                        } else
                        if(o.getType().equals("PACKAGE") && o.isUsed()) 
                        {
                            oracleObjectList = getSelectedObjects(connName, connType, connection, dbmeh, s.getPackageSet().iterator(), "PACKAGE");
                            list.addAll(oracleObjectList);
                        } else
                        if(o.getType().equals("PROCEDURE") && o.isUsed()) 
                        {
                            oracleObjectList = getSelectedObjects(connName, connType, connection, dbmeh, s.getStoredProcedureSet().iterator(), "PROCEDURE");
                            list.addAll(oracleObjectList);
                        } else
                        if(o.getType().equals("FUNCTION") && o.isUsed()) 
                        {
                            oracleObjectList = getSelectedObjects(connName, connType, connection, dbmeh, s.getFunctionSet().iterator(), "FUNCTION");
                            list.addAll(oracleObjectList);
                        }
                    }
                }
                // Collection and structured type proxies are merged into one list and queried as
                // OBJECT whenever the storage is Oracle, independent of the settings entries.
                List sub = new ArrayList();
                s.getCollectionTypeProxySet().addAllElementsTo(sub);
                s.getStructuredTypeProxySet().addAllElementsTo(sub);
                list.addAll(getSelectedObjects(connName, connType, connection, dbmeh, sub.iterator(), "OBJECT"));
                
            }
            // Types 2, 3 and 4 also query distinct data types as DATATYPE; type 4 additionally
            // queries distinct and structured types under TYPE.
            if(connType == 2) {
            	list.addAll(getSelectedObjects(connName, connType, connection, dbmeh, relationalDesign.getDesign().getDataTypesDesign().getDistinctTypeSet().iterator(), "DATATYPE"));
            } else if(connType == 3) {
            	list.addAll(getSelectedObjects(connName, connType, connection, dbmeh, relationalDesign.getDesign().getDataTypesDesign().getDistinctTypeSet().iterator(), "DATATYPE"));
            } else if(connType == 4) {
            	list.addAll(getSelectedObjects(connName, connType, connection, dbmeh, relationalDesign.getDesign().getDataTypesDesign().getDistinctTypeSet().iterator(), "DATATYPE"));
                list.addAll(getSelectedObjects(connName, connType, connection, dbmeh, relationalDesign.getDesign().getDataTypesDesign().getDistinctTypeSet().iterator(), "TYPE"));
                list.addAll(getSelectedObjects(connName, connType, connection, dbmeh, relationalDesign.getDesign().getDataTypesDesign().getStructuredTypeSet().iterator(), "TYPE"));
            }
        }
        
        return list;
    }
    
    /**
     * Matches model objects against the database objects of db_type by "SCHEMA.NAME" in upper
     * case. It collects one key per eligible model object plus one DBObject per distinct schema,
     * asks the handler for all objects of those schemas at once, and keeps those whose rebuilt key
     * is among the collected ones. Model objects from other databases are ignored.
     */
    public static List getSelectedObjects(String connName, int connType, Connection connection, 
            AbstractDBMExtractionHandler dbmeh, Iterator it, String db_type) throws Exception
    {
        List dbObjects = new ArrayList();
        Map schemaDBObjects = new java.util.TreeMap();
        List list = new ArrayList();
        List sis = new ArrayList();
        
        while (it.hasNext()) 
        {
            ModelObject mo = (ModelObject)it.next();
            RelationalDesign rd = mo.getDesign().getRelationalDesign();
            // Every schema placeholder is created with this value set to true.
            boolean system = true;
            // Objects never imported, with an empty source connection, or imported from the same
            // database as connName are eligible; all others are skipped.
            if("".equals(mo.getSourceConnName()) || 
            		rd.isSameDB(connName, mo.getSourceConnName()))
            {
                String schema = "";
            	String tname = "";
                // For objects never imported, the model name is used, with the design object's
                // schema if it has one, otherwise the user of the stamp found for connName. For
                // example, a table "orders" with no schema on a connection whose user is "sales"
                // gives the key "SALES.ORDERS".
                if("".equals(mo.getSourceConnName()))
                {
                	tname = mo.getName().toUpperCase();
                	if(mo instanceof DesignObject)
                		schema = !"".equals(((DesignObject)mo).getSchema())?((DesignObject)mo).getSchema().toUpperCase():"";
                	if("".equals(schema))
                		schema = rd.getImportConnectionStamp(rd.findImportConnectionStamp(connName)).getConnUser().toUpperCase();
                } else
                {
                	// Imported objects are matched by the name and schema recorded at import, not
                	// by their current model name.
                	tname = mo.getSourceObjName().toUpperCase();
                	schema = !"".equals(mo.getSourceObjSchema())?mo.getSourceObjSchema().toUpperCase():"";
                }
                // The TreeMap keeps one entry per uppercased schema and yields them in sorted
                // order; an empty schema never becomes an entry.
                if(!"".equals(schema) && !schemaDBObjects.containsKey(schema))
                {
	            	// For type 2 a schema entry is made only when the storage design holds a
	            	// schema of that name. Without one, objects in that schema are never fetched,
	            	// so their keys never match.
	            	if(connType != 2) {
	            		schemaDBObjects.put(schema, new DBObject(system, schema));
	            	} else if(connType == 2) {
	            		StorageDesign storage = rd.getStorageDesign();
	            		if(storage != null && (storage instanceof StorageDesignSqlServerv2k5)) {
	            			SchemaSqlServerv2k5 p = (SchemaSqlServerv2k5)((StorageDesignSqlServerv2k5) storage).getSchemaSet().getByName(schema);
	            			if(p != null) {
		            			String db = p.getSourceObjSchema();
		            			// The 2005 storage schema supplies its uid as the id, while the
		            			// 2000 branch below uses the schema object's model ID instead.
		            			String id = p.getUid();
		            			DBUserSqlServer user = new DBUserSqlServer(system, schema, "Schema");
		            			user.setDb(db);
		            			user.setId(id);
		            			user.setUid(id);
		            			schemaDBObjects.put(schema, user);
	            			}
	            		} else if(storage != null && (storage instanceof StorageDesignSqlServerv2k)) {
	            			SchemaObject p = (SchemaObject)rd.getSchemaObjectSet().getByName(schema);
	            			if(p != null) {
		            			String db = p.getSourceObjSchema();
		            			String id = p.getObjectID();
		            			DBUserSqlServer user = new DBUserSqlServer(system, schema, "Schema");
		            			user.setDb(db);
		            			user.setId(id);
		            			user.setUid(id);
		            			schemaDBObjects.put(schema, user);
	            			}
	            		}
	            	}
                }
                // The key omits the dot when the schema is empty, matching how the handler's
                // results are keyed below.
                sis.add((!"".equals(schema) ? schema + "." : "") + tname);
            }
        }
        // If no schema was collected, the handler is not called and the result is empty.
        if(!schemaDBObjects.isEmpty())
        {
            dbObjects = dbmeh.getDBObjects(connection, new ArrayList(schemaDBObjects.values()), db_type);
            for (Iterator iter = dbObjects.iterator(); iter.hasNext();) {
                DBObject o = (DBObject)iter.next();
            	String schema = o.getSchema().toUpperCase();
                // Rebuilds the same uppercased key from the returned object; for example, schema
                // "sales" and name "Orders" give "SALES.ORDERS".
                String stable = (!"".equals(schema) ? schema + "." : "") + o.getName().toUpperCase();
                if(sis.contains(stable))
                    list.add(o);
            }
            
        }
        return list;
    }


    /**
     * Same matching as the schema-aware overload, but by uppercased object name alone, for object
     * types that are not matched by schema. Two database objects with the same name both match a
     * single model name.
     */
    public static List getSelectedObjectsNoSchema(String connName, int connType, Connection connection, 
            AbstractDBMExtractionHandler dbmeh, Iterator it, String type) throws Exception
    {
        List dbObjects = new ArrayList();
        // Nothing is ever put into this map, so the handler always receives an empty schema list
        // and selects by type alone.
        Map schemaDBObjects = new java.util.TreeMap();
        List list = new ArrayList();
        List sis = new ArrayList();
        while (it.hasNext()) 
        {
            ModelObject mo = (ModelObject)it.next();
            RelationalDesign rd = mo.getDesign().getRelationalDesign();
            // The same eligibility rule as the schema-aware overload: only objects with no source
            // connection or from the same database are considered.
            if("".equals(mo.getSourceConnName()) || 
            		rd.isSameDB(connName, mo.getSourceConnName()))
            {
                String schema = "";
            	String tname = "";
                // Objects never imported are matched by model name, imported ones by the name
                // recorded at import.
                if("".equals(mo.getSourceConnName()))
                {
                	tname = mo.getName().toUpperCase();
                } else
                {
                	tname = mo.getSourceObjName().toUpperCase();
                }
                    sis.add(tname);
            }
        }
        
        // Unlike the schema-aware overload, the handler is queried even when no model object
        // qualified; the result is then empty because nothing can match.
        dbObjects = dbmeh.getDBObjects(connection, new ArrayList(schemaDBObjects.values()), type);
        for(Iterator iter = dbObjects.iterator(); iter.hasNext();) 
        {
            DBObject o = (DBObject)iter.next();
            // The key is the name alone, upper-cased, so case differences between model and
            // dictionary do not prevent a match.
            String stable = o.getName().toUpperCase();
            if(sis.contains(stable))
                list.add(o);
        }

        return list;
    }
}
