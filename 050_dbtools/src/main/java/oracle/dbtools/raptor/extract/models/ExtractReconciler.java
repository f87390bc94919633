/*
 * Fills and checks the shared extract list model. reconcileTypesAndObjects walks each selected
 * object type for each schema and adds matching database objects, taken either from URLs already
 * picked in the model or from catalog queries on the chosen connection. reconcileObjects repeats
 * the constraint, trigger and index expansion for tables already in the list.
 * reconcileDestFromSource marks each listed entry with whether the object already exists on the
 * destination connection. The private query helpers lock the connection through Connections around
 * each bound query and turn every result row into a DBObject built from a navigator URL, while the
 * model passed to the constructor holds the state the methods read and write.
 */
package oracle.dbtools.raptor.extract.models;

import java.net.URL;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

import oracle.dbtools.db.DBUtil;
import oracle.dbtools.db.ResultSetWrapper;
import oracle.dbtools.raptor.ddl.DDLFormat;
import oracle.dbtools.raptor.ddl.DDLGenerator;
import oracle.dbtools.raptor.ddl.DDLTypes;
import oracle.dbtools.raptor.navigator.net.DBURLFormatHelper;
import oracle.dbtools.raptor.utils.Connections;
import oracle.dbtools.raptor.utils.DBObject;

/**
*  <p>
*  A class used for performing the reconicilation of filter objects
*  </p>
*
 */

public class ExtractReconciler {
	// Instance Variables
	ExtractListModel _listModel;
	/**
	 * Used only by isConnDba, to report SQL errors other than code 942.
	 */
	private final static Logger LOGGER =
		  Logger.getLogger(ExtractReconciler.class.getName());
		
	/**
	 * The model must already hold the type selections, formats and connections, because every
	 * reconcile method reads them and adds its results back into this same model.
	 */
	public ExtractReconciler(ExtractListModel listModel) {
		_listModel = listModel;
	}
	
	/**
	 * Adds extract entries for the given connection kind. For each schema and each type key, the
	 * first matching branch wins: DATA gathers table, view and materialized view rows; CONSTRAINT
	 * or REFCONSTRAINT, TRIGGER and INDEX expand the explicitly picked tables; a type with picked
	 * URLs uses those; otherwise the catalog is queried for every object of the type. Data entries
	 * are added with flags {101, connKind} and all others with {100, connKind}.
	 */
	public void reconcileTypesAndObjects(int connKind) {
		DDLTypes ddlTypes = _listModel.getDDLTypes();
		DDLFormat ddlFormat = _listModel.getDDLFormat();
		boolean isAborted = false;
		String connName = null;
		String owner = null;
		Connection conn = null;
		/*
		 *    1. for each type of object in the ddltypes,
		 *          a. checks to see if we are collection objects (TYPE_FILTER)
		 *          b. checks to see if we are collecting data (DATA)
		 *          c. checks to see if we are generating a named object
		 *          d. checks to see if we are generating all objects
		 *             first if.
		 *    2. for each schema in the ddltypes build select statement 
		 *    3. build object representation
		 *    4. add to extractList
		 */
		Map<String,String> types = ddlTypes.getTypes(_listModel.isDataEnabled());
		// These are the model's URL lists selected by codes 108 and 109. tableList is the TABLE
		// subset of the first list and drives the constraint, trigger and index branches below.
		ArrayList<?> objectList = (ArrayList<?>) _listModel.getListURLs(0,new int[]{108});
		ArrayList<?> dataExportedViewsList= (ArrayList<?>) _listModel.getListURLs(0,new int[]{109});
		ArrayList<?> tableList = (ArrayList<?>) _listModel.getURLListForType(objectList,"TABLE");
		String objectType = null;
		String schemaName = null;

		// 103 selects the source connection, 104 the destination connection
		if (103 == connKind) {
			connName = _listModel.getSourceConnName() ;
			owner = _listModel.getSourceConnUser();
			conn = _listModel.getSourceConn();
		} else if (104 == connKind) {
			// With no destination connection there is nothing to reconcile against, so the method
			// returns without adding anything.
			if (_listModel.getDestConn() == null) return;
			connName = _listModel.getDestConnName();
			owner = _listModel.getDestConnUser();
			conn = _listModel.getDestConn();
		}
		else return; // unknown connection kind
		// This is a one-slot default. It is replaced by the model's schemas when any schema or
		// tablespace is chosen; otherwise it holds the connection user, so a run with nothing
		// chosen covers only that user's objects.
		String[] schemaLoop = new String[]{""};
		if (_listModel.getSchemas().length > 0 || (_listModel.getTablespaces() != null
				&& _listModel.getTablespaces().length > 0)) {
			schemaLoop = (String[]) _listModel.getSchemas();
		} else {
			schemaLoop[0] = owner;
		}
		for (String schemaName1 : schemaLoop) {
			schemaName = schemaName1;
			// Types are visited in the map's key order. Each value (typeOf) is passed on unchanged
			// to getSchemaObjects.
			for (Iterator<String> iter = types.keySet().iterator(); iter.hasNext();) {
				if (isAborted) break;
				objectType = iter.next();
				String typeOf = types.get(objectType);
				if (objectType.equals("DATA")) {
					String exportViewToUse = objectType;
					// The array is sized to the full DATA_OBJECT_TYPES list but filled from the
					// front, and the loop below stops at the first null. With tables and views on
					// and materialized views off, it holds TABLE, VIEW and then nulls, so exactly
					// two types are visited.
					String[] dataObjectTypes = new String[DDLTypes.DATA_OBJECT_TYPES.length];
					int i =0;
					if (ddlTypes.getTable()) {
						dataObjectTypes[i++]= "TABLE";
					}
					// Views and materialized views join the data set only when isExportViews
					// allows them for the current data format.
					if (ddlTypes.getView()&& isExportViews(dataExportedViewsList, "VIEW")) {
						dataObjectTypes[i++]= "VIEW";
					}
					if (ddlTypes.getMatView()&& isExportViews(dataExportedViewsList, "MATERIALIZED VIEW")) {
						dataObjectTypes[i++]= "MATERIALIZED VIEW";
					}
					for (int k=0; k < dataObjectTypes.length; k++) {
						if (dataObjectTypes[k] == null) break;
						// Maps the data type back to its base object type, and to the matching
						// types-map value used by the catalog lookup.
						String dataBaseObjectType = "TABLE";
						String baseTypeOf = types.get("TABLE");
						if (dataObjectTypes[k].equals("VIEW")) {
							dataBaseObjectType= "VIEW";
							baseTypeOf = types.get("VIEW");			
						}
						else if (dataObjectTypes[k].equals("MATERIALIZED VIEW")) {
							dataBaseObjectType = "MATERIALIZED VIEW";
							baseTypeOf = types.get("MATERIALIZED VIEW");		
						}

						// If specific objects of this type were picked in the second URL list,
						// only those are added; otherwise every object of that type in the schema
						// is fetched.
						if (_listModel.isExistsForType(dataExportedViewsList, dataObjectTypes[k]))  {
							ArrayList<?> exportList = (ArrayList<?>) _listModel.getURLListForType(dataExportedViewsList,dataObjectTypes[k]);
							for (Iterator<?> iterExportList = exportList.iterator(); iterExportList.hasNext();) {
								URL url = (URL) iterExportList.next();
								DBObject val = getDBObject(url);
								// Unlike every other branch, data entries use flag 101 and do not
								// pull in dependents.
								_listModel.getOrAddExtractObject(val,new int[]{101,connKind});
							}
						}
						else {
							List<DBObject> result = DDLGenerator.getInstance().getSchemaObjects(conn,schemaName,dataBaseObjectType,baseTypeOf);
							if (result != null) {
								for (Iterator<DBObject> iter2 = result.iterator(); iter2.hasNext();) {
									DBObject val = iter2.next();
									_listModel.getOrAddExtractObject(val,new int[]{101,connKind});
								}
							}
						}
					}
				}
				else if (ddlFormat.isExtractEnabled() && (objectType.equals("CONSTRAINT")||objectType.equals("REFCONSTRAINT")) && tableList.size() > 0) { //filter select
					for (Iterator<?> iter2 = tableList.iterator(); iter2.hasNext();) {
						URL url = (URL) iter2.next();
						DBObject val = getDBObject(url);
						// In the nested calls, the inner one takes the connection name, schema and
						// type, and the outer one adds the object name.
						url = DBURLFormatHelper.getURL(DBURLFormatHelper.getURL("sqldev.nav"
								,connName,null,val.getSchemaName(),objectType),val.getObjectName());
						DBObject dbObject = new DBObject(url);
						_listModel.getOrAddExtractObject(dbObject,new int[]{100,connKind});
					}
				}
				else if (ddlFormat.isExtractEnabled() && objectType.equals("TRIGGER") && tableList.size() > 0) { //filter select
					for (Iterator<?> iter2 = tableList.iterator(); iter2.hasNext();) {
						URL url = (URL) iter2.next();
						DBObject val = getDBObject(url);
						// Triggers are looked up on this branch's connection by the table's owner
						// and name, and each trigger found is added together with its dependents.
						List<DBObject> result = getTriggerFilter(conn,val.getSchemaName(),val.getObjectName());
						for (Iterator<DBObject> iter3 = result.iterator(); iter3.hasNext();) {
							DBObject dbObject = iter3.next();
							_listModel.getOrAddExtractObject(dbObject,new int[]{100,connKind});
							addDependents(dbObject,connKind);
						}
					}
				}
				else if (ddlFormat.isExtractEnabled() && objectType.equals("INDEX")&& tableList.size() > 0) { //filter select
					for (Iterator<?> iter2 = tableList.iterator(); iter2.hasNext();) {
						URL url = (URL) iter2.next();
						DBObject val = getDBObject(url);
						// Same as the trigger branch, but for the picked table's indexes.
						List<DBObject> result = getIndexFilter(conn,val.getSchemaName(),val.getObjectName());
						for (Iterator<DBObject> iter3 = result.iterator(); iter3.hasNext();) {
							DBObject dbObject = iter3.next();
							_listModel.getOrAddExtractObject(dbObject,new int[]{100,connKind});
							addDependents(dbObject,connKind);
						}
					}
				}

				else if (_listModel.isExistsForType(objectList,objectType) && ddlFormat.isExtractEnabled()) {
					ArrayList<?> objectsOfType = (ArrayList<?>) _listModel.getURLListForType(objectList,objectType);
					for (Iterator<?> iterObjects = objectsOfType.iterator(); iterObjects.hasNext();) {
						URL url = (URL) iterObjects.next();
						DBObject val = getDBObject(url);
						_listModel.getOrAddExtractObject(val,new int[]{100,connKind});
						addDependents(val,connKind);
					}
				}
				else if (ddlFormat.isExtractEnabled()) { 
					List<DBObject> result = null;
					// With no tablespaces, every object of the type in the schema is fetched. With
					// tablespaces, getTablespaceScemaObjects keeps only objects that have a
					// segment in one of them.
					if (_listModel.getTablespaces() == null || _listModel.getTablespaces().length == 0){
						result = DDLGenerator.getInstance().getSchemaObjects(conn,schemaName,objectType,typeOf);
					} else {
						result = getTablespaceScemaObjects(conn,schemaName,objectType);
					}
					if (result != null) {
						Iterator<DBObject> iter2 = result.iterator();
						while (iter2.hasNext()) {
							DBObject val = iter2.next();
							_listModel.getOrAddExtractObject(val,new int[]{100,connKind});
							addDependents(val,connKind);
						}
					}
				}	
			}
		}
	}

	/**
	 * This is a second pass over entries already in the list. For each table entry with flag 100,
	 * it adds constraint entries, triggers and indexes, using that entry's own source connection
	 * and connection name rather than one fixed connection. Unlike the first pass, no dependents
	 * are added, and triggers also require the format's trigger option.
	 */
	public void reconcileObjects(int connKind) {
		Connection conn = null;
		DDLTypes ddlTypes = _listModel.getDDLTypes();
		DDLFormat ddlFormat = _listModel.getDDLFormat();
		boolean isAborted = false;
		Map<String,String> types = ddlTypes.getTypes(_listModel.isDataEnabled());
		// getList yields ExtractObject entries rather than URLs, which is why the loops below cast
		// each element to ExtractObject.
		ArrayList<?> tableList = (ArrayList<?>) _listModel.getListForType(_listModel.getList(0,new int[]{100}),"TABLE");
		String objectType = null;

		for (Iterator<String> iter = types.keySet().iterator(); iter.hasNext();) {
			if (isAborted) break;
			objectType = iter.next();
			if (ddlFormat.isExtractEnabled() && (objectType.equals("CONSTRAINT")||objectType.equals("REFCONSTRAINT")) && tableList.size() > 0) { //filter select
				Iterator<?> iter2 = tableList.iterator();
				while (iter2.hasNext()) {
					ExtractObject exObject = (ExtractObject) iter2.next();
					String connName = exObject.getSourceConnName();
					DBObject val = getDBObject(exObject.getUrl());
					URL url = DBURLFormatHelper.getURL(DBURLFormatHelper.getURL("sqldev.nav"
							,connName,null,val.getSchemaName(),objectType),val.getObjectName());
					DBObject dbObject = new DBObject(url);
					_listModel.getOrAddExtractObject(dbObject,new int[]{100,connKind});
				}
			}
			else if (ddlFormat.isExtractEnabled() && ddlFormat.getTrigger() && objectType.equals("TRIGGER") && tableList.size() > 0) { //filter select
				Iterator<?> iter2 = tableList.iterator();
				while (iter2.hasNext()) {
					ExtractObject exObject = (ExtractObject) iter2.next();
					conn = exObject.getSourceConn();
					DBObject val = getDBObject(exObject.getUrl());
					List<DBObject> result = getTriggerFilter(conn,val.getSchemaName(),val.getObjectName());
					for (Iterator<DBObject> iter3 = result.iterator(); iter3.hasNext();) {
						DBObject dbObject = iter3.next();
						_listModel.getOrAddExtractObject(dbObject,new int[]{100,connKind});
					}
				}
			}
			else if (ddlFormat.isExtractEnabled() && objectType.equals("INDEX")&& tableList.size() > 0) { //filter select
				Iterator<?> iter2 = tableList.iterator();
				while (iter2.hasNext()) {
					ExtractObject exObject = (ExtractObject) iter2.next();
					conn = exObject.getSourceConn();
					DBObject val = getDBObject(exObject.getUrl());
					List<DBObject> result = getIndexFilter(conn,val.getSchemaName(),val.getObjectName());
					for (Iterator<DBObject> iter3 = result.iterator(); iter3.hasNext();) {
						DBObject dbObject = iter3.next();
						_listModel.getOrAddExtractObject(dbObject,new int[]{100,connKind});
					}
				}

			}
		}
	}

	/**
	 * Runs one dba_segments and dba_objects join per chosen tablespace and appends the rows in
	 * tablespace order. A tablespace whose lock is refused or whose query fails contributes no
	 * rows, and the method carries on with the next one.
	 */
	private List<DBObject> getTablespaceScemaObjects(Connection conn,String aSchema,
			String aType) {
		ArrayList<DBObject> result = new ArrayList<DBObject>();
		ResultSetWrapper rs = null;
		String plsql = "select o.owner,o.object_name,o.object_type from dba_segments s, dba_objects o where s.segment_type = o.object_type and s.segment_name = o.object_name and s.tablespace_name = :TABLESPACE and o.owner = :OWNER and o.object_type = :TYPE ";
		for (String tableSpace : _listModel.getTablespaces()) {
			Map<String,Object> map = new HashMap<String,Object>();
			// rs is reset on each pass so that the finally block closes only the result set opened
			// in this iteration.
			rs = null;
			map.put("OWNER", aSchema);
			map.put("TABLESPACE", tableSpace);
			map.put("TYPE", aType);
			// If the lock is refused, this tablespace is skipped without a retry.
			if (Connections.getInstance().lock(conn)) {
				try {
					rs = DBUtil.getInstance(conn).executeQuery(plsql, map);
					String connName = Connections.getInstance().getConnectionName(conn);
					ResultSet rsSet = rs.getResultSet();
					while (rsSet.next()) {
						URL url = DBURLFormatHelper.getURL(DBURLFormatHelper.getURL("sqldev.nav"
								,connName,null,rsSet.getString(1),rsSet.getString(3)),rsSet.getString(2));
						result.add(new DBObject(url));
					}
				} catch (Exception e) {
					// ignore
				} finally {
					if (rs != null) {
						rs.close();
					}
					Connections.getInstance().unlock(conn);
				}
			}
		}
		return result;
	}


	/**
	 * For every entry in list 0, records whether an object with the same name and type exists on
	 * the destination. The schema checked is the entry's own when schemas are set and the schema
	 * option is on, the destination user when the ignore-schema option is on, and otherwise again
	 * the entry's own.
	 */
	public void reconcileDestFromSource() {
		if (_listModel.getDestConn() == null) return;
		DBObject dbObject = null;
		Iterator<ExtractObject> iter = _listModel.getList(0).iterator();
		while (iter.hasNext()) {
			ExtractObject exObject = iter.next();
			dbObject = exObject.getDBObject();
			// The privilege probe runs once per entry. Its result decides whether isExistsObject
			// reads dba_objects or all_objects.
			boolean isdba = isConnDba(_listModel.getDestConn());
			if (_listModel.getSchemas() != null &&
				_listModel.getDDLFormat() != null && _listModel.getDDLFormat().getSchema()) {
				exObject.isExistsDest(isExistsObject(_listModel.getDestConn(),isdba,exObject.getDBObject().getSchemaName(),dbObject.getObjectName(),dbObject.getObjectType()) );
			}
			else if (_listModel.getDDLFormat().getIgnoreSchema()) {
				exObject.isExistsDest(isExistsObject(_listModel.getDestConn(),isdba,_listModel.getDestConnUser(),dbObject.getObjectName(),dbObject.getObjectType()) );
			}
			else {
				exObject.isExistsDest(isExistsObject(_listModel.getDestConn(),isdba,dbObject.getSchemaName(),dbObject.getObjectName(),dbObject.getObjectType()) );
			}
		}
	}

	/**
	 * Prefers the DBObject the model already holds for this URL, so its existing state is reused.
	 * A URL the model does not know gets a new DBObject.
	 */
	private DBObject getDBObject(URL url) {
		DBObject val = _listModel.getDBObject(url);
		return (val != null ? val : new DBObject(url));
	}


	/**
	 * Tests whether DBA_OBJECTS can be queried; the where 1=2 condition returns no rows, so only
	 * access to the view is checked. Error code 942 yields false without logging, while any other
	 * SQL error is logged as severe and also yields false.
	 */
	public boolean isConnDba(Connection conn) {
		String query  = "select 1 from DBA_OBJECTS where 1=2";
		boolean isDBA = false;
		Statement stmt = null;

		try {
			if (conn != null) {
				stmt = conn.createStatement();
				stmt.execute(query);
			}
			isDBA = true;
		}
		catch(SQLException se) {
			if (se.getErrorCode() != 942) {
				LOGGER.severe(se.getMessage());
			}
			isDBA =  false;
		}
		finally {
			if (stmt != null) {
				try {
					stmt.close();
				}
				catch(Exception e){}
			}
		}
		return isDBA;
	}

	/**
	 * The three unioned branches cover objects of the given type in the chosen view, database
	 * links by name when the type is DATABASE LINK, and snapshot logs matched on owner and master
	 * name only. Any row means the object exists. A refused lock or a query error returns false,
	 * the same as absence.
	 */
	private boolean isExistsObject(Connection conn,boolean isDba,String aSchema,String anObjectName,String anObjectType) {
		String plsql = " select 1 from "+(isDba ? "dba_objects" : "all_objects")+
		" where owner = :OWNER "+
		" and object_type = :TYPE "+
		" and object_name = :NAME "+
		" union all "+
		" select 1 from all_db_links where owner = :OWNER "+
		" and :TYPE = 'DATABASE LINK' "+
		" and db_link = :NAME" +
		" union all "+
		" select 1 from all_snapshot_logs where log_owner = :OWNER "+
		" and master = :NAME";

		Map<String,Object> map = new HashMap<String,Object>();
		ResultSetWrapper rs = null;
		map.put("OWNER", aSchema);
		map.put("NAME", anObjectName);
		map.put("TYPE", anObjectType);
		if (Connections.getInstance().lock(conn)) {
			try {
				rs = DBUtil.getInstance(conn).executeQuery(plsql, map);
				boolean isExists = rs.getResultSet().next();
				if (!isExists) return false;
				return true;
			} catch (Exception e) {
				return false;
			} finally {
				if (rs != null) {
					rs.close();
				}
				Connections.getInstance().unlock(conn);
			}
		}
		return false;
	}


	/**
	 * Lists what the object depends on, as owner, name and type rows: ALL_DEPENDENCIES entries
	 * outside SYS, with QUEUE looked up as UNDEFINED; for a table, the tables its foreign keys
	 * reference; for a materialized view log, its master; for an index, its table. An object count
	 * of 1 types that table TABLE, 2 types it MATERIALIZED VIEW, and any other count UNKNOWN.
	 * Errors or a refused lock give an empty list.
	 */
	private List<DBObject> getObjectDeps(Connection conn,String aSchema,
			 String anObjectName, String anObjectType) {
		String plsql = 	"\tselect referenced_owner, referenced_name, referenced_type from ALL_DEPENDENCIES where owner = :OWNER and name = :NAME and type = decode(:TYPE,'QUEUE','UNDEFINED',:TYPE) and referenced_owner != 'SYS' "+
		 " union "+
		 " select b.owner, b.table_name,'TABLE' type from ALL_CONSTRAINTS a, all_constraints b "+
		 " where a.owner = :OWNER "+
		 " and a.table_name = :NAME "+
		 " and a.constraint_type = 'R' "+
		 " and a.r_constraint_name = b.constraint_name "+
		 " and a.r_owner = b.owner "+
		 " and :TYPE='TABLE' "+
		 " union "+
		 " select log_owner,master,'TABLE' from all_snapshot_logs where master = :NAME and :TYPE='MATERIALIZED VIEW LOG' "+
		 " union "+
		 " select table_owner owner,table_name name, "+
		 " case (select count(*) from all_objects where object_name = table_name and owner = :OWNER \t)"+
		 " when 1 then 'TABLE' "+
		 " when 2 then 'MATERIALIZED VIEW' "+
		 " else 'UNKNOWN' "+
		 " end as type "+
		 " from all_indexes where index_name = :NAME and owner = :OWNER and :TYPE = 'INDEX' ";

		List<DBObject> result = new ArrayList<DBObject>();
		Map<String,Object> map = new HashMap<String,Object>();
		ResultSetWrapper rs = null;
		map.put("OWNER", aSchema);
		map.put("NAME", anObjectName);
		map.put("TYPE", anObjectType);

		if (Connections.getInstance().lock(conn)) {
			try {
				rs = DBUtil.getInstance(conn).executeQuery(plsql, map);
				String connName = Connections.getInstance().getConnectionName(conn);
				ResultSet rsSet = rs.getResultSet();
				while (rsSet.next()) {
					URL url = DBURLFormatHelper.getURL(DBURLFormatHelper.getURL("sqldev.nav"
							,connName,null,rsSet.getString(1),rsSet.getString(3)),rsSet.getString(2));
					result.add(new DBObject(url));
				}
			} catch (Exception e) {
				// ignore
			} finally {
				if (rs != null) {
					rs.close();
				}
				Connections.getInstance().unlock(conn);
			}
		}

		return result;
	}

	/**
	 * Lists triggers defined on a table. The trigger URL uses the trigger's own owner as schema.
	 */
	private List<DBObject> getTriggerFilter(Connection conn,String aSchema,String aTableName) {
		// Binds the table's owner and name. Column 1 of each row is the trigger name and column 2
		// is the trigger's owner.
		String plsql = "Select trigger_name, owner from all_triggers where table_owner = :OWNER and table_name = :NAME";

		List<DBObject> result = new ArrayList<DBObject>();
		Map<String,Object> map = new HashMap<String,Object>();
		ResultSetWrapper rs = null;
		map.put("OWNER", aSchema);
		map.put("NAME", aTableName);
		if (!Connections.getInstance().lock(conn))
			return result;
		rs = DBUtil.getInstance(conn).executeQuery(plsql, map);
		// The name is read from the connection itself, so every built URL points back to the
		// connection that was queried.
		String connName = Connections.getInstance().getConnectionName(conn);
		try {
			ResultSet rsSet = rs.getResultSet();
			while (rsSet.next()) {
				URL url = DBURLFormatHelper.getURL(DBURLFormatHelper.getURL("sqldev.nav"
						,connName,null,rsSet.getString(2),"TRIGGER"),rsSet.getString(1));
				result.add(new DBObject(url));
			}
		} catch (Exception e) {
			// ignore
		} finally {
			if (rs != null) {
				rs.close();
			}
			Connections.getInstance().unlock(conn);
		}
		return result;
	}

	/**
	 * Lists indexes on a table; as with triggers, the index is entered under its own owner's
	 * schema.
	 */
	private List<DBObject> getIndexFilter(Connection conn,String aSchema,String aTableName) {
		// Follows the same pattern as getTriggerFilter, with column 1 as the index name and column
		// 2 as its owner.
		String plsql = "Select index_name, owner from all_indexes where table_owner = :OWNER and table_name = :NAME";
		List<DBObject> result = new ArrayList<DBObject>();
		Map<String,Object> map = new HashMap<String,Object>();
		ResultSetWrapper rs = null;
		map.put("OWNER", aSchema);
		map.put("NAME", aTableName);
		if (!Connections.getInstance().lock(conn))
			return result;
		rs = DBUtil.getInstance(conn).executeQuery(plsql, map);
		String connName = Connections.getInstance().getConnectionName(conn);
		try {
			ResultSet rsSet = rs.getResultSet();
			while (rsSet.next()) {
				URL url = DBURLFormatHelper.getURL(DBURLFormatHelper.getURL("sqldev.nav"
						,connName,null,rsSet.getString(2),"INDEX"),rsSet.getString(1));
				result.add(new DBObject(url));
			}
		} catch (Exception e) {
			// ignore
		} finally {
			if (rs != null) {
				rs.close();
			}
			Connections.getInstance().unlock(conn);
		}
		return result;
	}

	/**
	 * Adds one level of direct dependencies from getObjectDeps, with flags {100, connKind}. It
	 * acts only when the format's dependency option is on and data or metadata is selected.
	 * Dependencies are always looked up on the source connection, even when connKind selects the
	 * destination, and the added dependents are not expanded further.
	 */
	private void addDependents(DBObject aDBObject, int connKind) {
		if (_listModel.getDDLFormat() == null || !_listModel.getDDLFormat().getDep()) return;
		if (!_listModel.isSelectedData() && !_listModel.isSelectedMetaData()) return;
		List<DBObject> result = getObjectDeps(_listModel.getSourceConn(),aDBObject.getSchemaName(),aDBObject.getObjectName(),aDBObject.getObjectType());
		for (Iterator<DBObject> iter3 = result.iterator(); iter3.hasNext();) {
			DBObject dbObject = (DBObject) iter3.next();
			_listModel.getOrAddExtractObject(dbObject,new int[]{100,connKind});
		}
	}

	/**
	 * Decides whether a view type joins the data export. The answer is never for loader format,
	 * always for any other format that is not insert, and for insert format only when that type
	 * was explicitly picked in the given list.
	 */
	private boolean isExportViews(ArrayList<?> urls, String dataObjectType) {
		if (this._listModel.getDataFormat().isLoader()){
			return false;
		}
		if (!this._listModel.getDataFormat().isInsert()){
			return true;
		}
		return this._listModel.isExistsForType(urls, dataObjectType);
	}

}
