/*
 * Supplies a migration translator with lookups against the migration repository for one converted
 * connection. It resolves parsed object references to captured repository objects, finds their
 * converted copies and columns, maps source data types through the connection's persisted
 * conversion map, and reports how captured names were renamed. References are first completed
 * against the caller's captured object by completeSourceObject, and the target-side methods then
 * follow ConvertUtils.findPersistableCopy for the connection id given at construction.
 * Per-instance caches hold column lists and generated dynamic names. Translation preferences come
 * from the IDE preference store behind one static switch. It also keeps an ordered list of
 * converted view ids so that a view is generated after the views it reads.
 */
package oracle.dbtools.migration.convert;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.dbtools.metadata.persistence.CloseableIterator;
import oracle.dbtools.metadata.persistence.CloseableResultSet;
import oracle.dbtools.metadata.persistence.DBObjectHierarchy;
import oracle.dbtools.metadata.persistence.DBObjectId;
import oracle.dbtools.metadata.persistence.MdCatalog;
import oracle.dbtools.metadata.persistence.MdColumn;
import oracle.dbtools.metadata.persistence.MdConnection;
import oracle.dbtools.metadata.persistence.MdMigrParameter;
import oracle.dbtools.metadata.persistence.MdSchema;
import oracle.dbtools.metadata.persistence.MdStoredProgram;
import oracle.dbtools.metadata.persistence.MdView;
import oracle.dbtools.metadata.persistence.NoSuchObjectException;
import oracle.dbtools.metadata.persistence.ParameterIterator;
import oracle.dbtools.metadata.persistence.PersistableObject;
import oracle.dbtools.metadata.persistence.PersistenceException;
import oracle.dbtools.metadata.persistence.PersistenceManager;
import oracle.dbtools.metadata.persistence.PersistenceUtility;
import oracle.dbtools.migration.parser.defaults.DefaultTranslationContext;
import oracle.dbtools.migration.parser.ext.ExtStringTemplate;
import oracle.dbtools.migration.translation.api.IHierarchicalTranslationNameScope;
import oracle.dbtools.migration.translation.api.IStatementObjectNameScopeEntity;
import oracle.dbtools.migration.translation.api.ITranslationContext;
import oracle.dbtools.migration.translation.api.components.TranslationDataType;
import oracle.dbtools.migration.translation.api.components.TranslationParameter;
import oracle.dbtools.migration.translation.api.exceptions.TranslationObjectNotFoundException;
import oracle.dbtools.migration.translation.api.objects.TranslationColumn;
import oracle.dbtools.migration.translation.api.objects.TranslationDBObject;
import oracle.dbtools.migration.translation.api.objects.TranslationDBObjectReference;
import oracle.dbtools.migration.translation.api.objects.TranslationDatabase;
import oracle.dbtools.migration.translation.api.objects.TranslationObjectType;
import oracle.dbtools.migration.translation.api.prefs.TranslationPreferences;
import oracle.dbtools.migration.workbench.core.MigrationAddin;
import oracle.dbtools.migration.workbench.core.preferences.ConfigurationData;
import oracle.dbtools.migration.workbench.core.preferences.MigrationConfig;
import oracle.ide.config.Preferences;

public class TranslationContext implements ITranslationContext {
	/**
	 * Capacity passed to each of the three LRUCache instances below.
	 */
	public static final int DEFAULT_MAX_ENTRIES = 200;
	/**
	 * Target column lists keyed by a dotted string built in getTargetColumns from the object name
	 * and its owner, database or schema, so the same table name in two schemas gets separate
	 * entries.
	 */
	private LRUCache<String, ArrayList<TranslationColumn>>  _cached_Table_Cols =
        new LRUCache<String, ArrayList<TranslationColumn>>(DEFAULT_MAX_ENTRIES);  
    /**
     * Maps a captured object name to its converted name through mgv_derived_details. The five
     * capture-side parameters are bound upper-cased by fetchTransformedObjectIdentifier, and only
     * rows for this converted connection match.
     */
    private String CAPT_TO_CONV_NAME_QUERY = "select conschemaname, conmainobjname, conmainobjtype, conobjname, conobjtype from " +
                                              " mgv_derived_details " +
                                              "where conconnid = ? " +
											  "and capschemaname= ? and capmainobjtype = ? and capmainobjname = ? and capobjtype = ? and capobjname = ?";
	/**
	 * Lists the connection's transformed identifiers whose type did not change between source and
	 * derived object, ordered by source type.
	 */
	private static final String QUERY_TRANSFORMED_OBJECTS = "SELECT src_type, original_identifier, new_identifier FROM md_derivatives "  +  
	                                                        "WHERE transformed IS NOT NULL AND src_type = derived_type AND derived_connection_id_fk = ? " + 
															"ORDER BY src_type";
	/**
	 * Forward lookup run by mdQuery through findDerivedName: original identifier of a given type
	 * to its new identifier, restricted to transformed rows of this connection whose source and
	 * derived types match.
	 */
	private static final String QUERY_FIND_DERIVED_OBJECT = "SELECT new_identifier FROM md_derivatives " +
	                                                         "WHERE transformed IS NOT NULL AND src_type = derived_type AND derived_connection_id_fk = ? " + 
	                                                         "AND src_type = ? AND original_identifier = ?";	
	/**
	 * The reverse of QUERY_FIND_DERIVED_OBJECT: binds the new identifier and returns the original
	 * one. The parameter order is the same, so both queries share mdQuery.
	 */
	private static final String QUERY_REVERSE_FIND_DERIVED_OBJECT = "SELECT original_identifier FROM md_derivatives " +
													         "WHERE transformed IS NOT NULL AND src_type = derived_type AND derived_connection_id_fk = ? " + 
													         "AND src_type = ? AND new_identifier = ?";
	/**
	 * Converted connection to which every derived-object lookup in this class is restricted; set
	 * by the constructor.
	 */
	private DBObjectId m_connectionId = null;
	private String m_defaultSchema;
	private PersistenceManager m_persistenceManager = null;
	/**
	 * Loaded in the constructor; getTargetDataType relies on it being non-null.
	 */
	private DataTypeConversionMap m_conversionMap = null;
	/**
	 * Free-form key/value notes the translator stores and reads during a translation; clearInfoKey
	 * empties all of them at once.
	 */
	private HashMap<String, String> m_infoKeyValue = new HashMap<String, String>();
	/**
	 * Counts how many dynamic names have been handed out per generated base name, so repeats of a
	 * base name get a numeric suffix.
	 */
	private HashMap<String, Integer> m_dynamicObjectsIncrement = new HashMap<String, Integer>(); // when renaming an object as dynamic
	/**
	 * Remembers the dynamic name given to each identifier of each owning object, keyed by
	 * getDynamicKey, so asking again returns the same name.
	 */
	private HashMap<String, String> m_dynamicObjectOwners = new HashMap<String, String>(); // when renaming an object as dynamic
	/**
	 * Converted view ids in generation order, where a view comes after the views it references. It
	 * is null until determineViewGenerationOrder first runs, and again after
	 * setUseViewList(false).
	 */
	private LinkedList<Long> m_viewGenOrderList = null;
	private boolean m_useViewList = true;
	/**
	 * Created only by the constructor with createCache set; without it
	 * getTransformedObjectIdentifier throws.
	 */
	private ObjectIdentifierTranslationCache m_objectNameEntityCache = null;
		
	//emulation pkg
	private String EMULATIONPACKAGENAME = null;


	/**
	 * Upper bounds that getTargetDataType applies as precision when a source length is MAX or
	 * above 4000 and the mapped target type appears here. Lookup is by exact, case-sensitive type
	 * name.
	 */
	private static HashMap<String, String> dataTypeMaxValueMap = new HashMap<String, String>();
	static {
		dataTypeMaxValueMap.put("CHAR", "2000");
		dataTypeMaxValueMap.put("VARCHAR2", "4000");
		dataTypeMaxValueMap.put("NCHAR", "1000");
		dataTypeMaxValueMap.put("NVARCHAR2", "2000");
	}

	/**
	 * Progress counters held for the caller through the ITranslationContext getters and setters.
	 */
	private int _objCount = 0;
	private int _objIndex = 0;
	/**
	 * Source column lists keyed by the reference object itself; filled by getSourceColumns.
	 */
	LRUCache<TranslationDBObjectReference, ArrayList<TranslationColumn>> _cached_source_cols = new LRUCache<TranslationDBObjectReference, ArrayList<TranslationColumn>>(DEFAULT_MAX_ENTRIES);
	LRUCache<TranslationDBObjectReference, PersistableObject> _objectCache = new LRUCache<TranslationDBObjectReference, PersistableObject>(DEFAULT_MAX_ENTRIES);
	/**
	 * Static, so enablePreferences on any instance switches preference loading for every instance
	 * and for getStaticTranslationPreferences.
	 */
	private static boolean _preferencesOn = true;
	
    /**
     * Binds the context to a repository and converted connection, then loads that connection's
     * persisted data type conversion map. The map is loaded last because
     * ConvertUtils.getPersistedMap reads the manager and connection id just set.
     */
    public TranslationContext(PersistenceManager manager, DBObjectId connnectionId, int objCount, DBObjectId objectId) throws PersistenceException {
		super();
		
		setConnectionId(connnectionId);
		setPersistenceManager(manager);
		m_conversionMap = ConvertUtils.getPersistedMap(getPersistenceManager(), getConnectionId());
    }
    
	/**
	 * Same as the four-argument constructor. When createCache is true, it also builds and fills
	 * the identifier translation cache up front so that getTransformedObjectIdentifier can answer
	 * from memory.
	 */
	public TranslationContext(PersistenceManager manager, DBObjectId connnectionId, int objCount, DBObjectId objectId, boolean createCache) throws PersistenceException {
		this(manager, connnectionId, objCount, objectId);
		
		if (createCache) {
    		//Create the transformedIdentifiersCache
    		m_objectNameEntityCache = new ObjectIdentifierTranslationCache(connnectionId);
    		m_objectNameEntityCache.initCache();
		}
	}
	
	protected void setConnectionId(DBObjectId connnectionId) {
		m_connectionId = connnectionId;
	}

	protected void setPersistenceManager(PersistenceManager persistenceManager) {
		this.m_persistenceManager = persistenceManager;
	}

	public IHierarchicalTranslationNameScope newHierarchicalTranslationNameScope() {
		return new HierarchicalTranslationNameScope();
	}

	public IStatementObjectNameScopeEntity newStatementObjectNameScopeEntity(String schemaName, String objectName, String type, boolean derived) {
		return new StatementObjectNameScopeEntity(schemaName, objectName, type, derived);
	}

	/**
	 * Answers only from the identifier cache; a context built without createCache throws
	 * PersistenceException instead of querying.
	 */
	@Override
	public ObjectNameEntity getTransformedObjectIdentifier(String schemaName, String mainObjectType, String mainObjectName, String objectType, String objectName) throws Exception {
        if (m_objectNameEntityCache != null) {
        	return m_objectNameEntityCache.getTransformedObjectIdentifier(schemaName, mainObjectType, mainObjectName, objectType, objectName);
        }  
        else {
        	throw new PersistenceException("Not Supported Exception");
        }
	}
		
	// Falls back to the database when the cache has no entry
	@Override
	public ObjectNameEntity getTransformedObjectIdentifierForce(String schemaName, String mainObjectType, String mainObjectName, String objectType, String objectName) throws Exception {
		// The null check avoids the exception getTransformedObjectIdentifier throws when no cache
		// exists, so a cacheless context goes straight to the database. A cache miss that returns
		// null also falls through to the query.
		ObjectNameEntity retVal = (m_objectNameEntityCache != null) ? getTransformedObjectIdentifier(schemaName, mainObjectType, mainObjectName, objectType, objectName) : null;
		
		if (retVal == null) {
			retVal = fetchTransformedObjectIdentifier(schemaName, mainObjectType, mainObjectName, objectType, objectName);
		}
		
		return retVal;
	}
	
	/**
	 * Basically just like getTransformedObjectIdentifier, but it always goes to the database
	 * 
	 * @param schemaName Name of the Schema where the object is
	 * @param mainObjectType Type of the containing object
	 * @param mainObjectName Name of the containing object
	 * @param objectType Type of the Object
	 * @param objectName Name of the Object
	 * @return An ObjectNameEntity, or null if none was found
	 * @throws PersistenceException
	 */
	private synchronized ObjectNameEntity fetchTransformedObjectIdentifier(String schemaName, String mainObjectType, String mainObjectName, String objectType, String objectName) throws PersistenceException {
		ObjectNameEntity retVal = null;

		// Uses the add-in's shared persistence manager rather than the one this context was built
		// with. If it has no connection, the method returns null without querying.
		PersistenceManager persistenceManager = MigrationAddin.getPersistenceManager();
		PreparedStatement pstmt = null; 
        ResultSet rset = null;
        String conSchemaName = null;
        String conMainObjName = null;
        String conObjName = null;
        String conMainObjType = null;
        String conObjType = null;
		Connection a_conn =  persistenceManager.getConn();
        if (a_conn != null ) {     
            try {
	            	pstmt = a_conn.prepareStatement(CAPT_TO_CONV_NAME_QUERY);
	            	pstmt.setLong(1,m_connectionId.getId());
                    // All five inputs are upper-cased before binding, so the match is on
                    // upper-case names and none of them may be null.
                    pstmt.setString(2,schemaName.toUpperCase());
                    pstmt.setString(3,(mainObjectType.toUpperCase()));
                    pstmt.setString(4,mainObjectName.toUpperCase());
                    pstmt.setString(5,(objectType.toUpperCase()));
                    pstmt.setString(6,objectName.toUpperCase());
	            	
	            	rset = pstmt.executeQuery();
        	
	            	// Only the first matching row is used, and no row leaves the result null.
	            	if (rset.next()) {
		             	conSchemaName = rset.getString(1);
		             	conMainObjName = rset.getString(2);
		             	conMainObjType = rset.getString(3);
		             	conObjName = rset.getString(4);
		             	conObjType = rset.getString(5);
		             	
		             	retVal = new ObjectNameEntity(conSchemaName, conMainObjName, conMainObjType, conObjName, conObjType, true); 
	            	}
	            } catch (SQLException e) {
	            	throw new PersistenceException(e);
	            }
	            finally{
	            	// Errors while closing are swallowed, so they never replace the query result
	            	// or the wrapped SQLException.
	            	try{
	            		if (pstmt != null)
	                        pstmt.close();
	            		if (rset != null)
	                        rset.close();
	            	} catch (SQLException e) {}
	            }
	        }
		return retVal;
	}

	public DBObjectId getConnectionId() {
		return m_connectionId;
	}

	public PersistenceManager getPersistenceManager() {
		return m_persistenceManager;
	}
	
	/**
	 * Converted name of an original identifier, or null when the connection has no transformed
	 * entry for it.
	 */
	protected String findDerivedName(String origIdentifier, String derivedType) throws PersistenceException {
		 return mdQuery(origIdentifier, derivedType, QUERY_FIND_DERIVED_OBJECT);
	}	
	
	/**
	 * Original name behind a converted identifier, or null when none is recorded.
	 */
	protected String reverseLookup(String derivedIdentifier, String derivedType) throws PersistenceException {
		 return mdQuery(derivedIdentifier, derivedType, QUERY_REVERSE_FIND_DERIVED_OBJECT);
	}
	
	/**
	 * Binds the connection id, the type and the identifier in the order both derived-object
	 * queries expect, and returns the first column of the first row or null. The result set is
	 * wrapped in CloseableResultSet so the finally block can close it. The prepared statement
	 * comes from the persistence manager and is not closed here.
	 */
	protected String mdQuery(String identifier, String identifierType, String query) throws PersistenceException {
		CloseableResultSet cachedRs = null;
		String derivedName = null;
		try {
			PreparedStatement pstmt = getPersistenceManager().getPreparedStatement(query);
			pstmt.setLong(1, getConnectionId().getId());
			pstmt.setString(2, identifierType);
			pstmt.setString(3, identifier);
			ResultSet rs = pstmt.executeQuery();
			cachedRs = new CloseableResultSet(null, rs);
			if (rs.next()) {
				derivedName = rs.getString(1);
			}
		} catch (SQLException e) {
			throw new PersistenceException(e);
		} 
		finally {
			if (cachedRs != null) {
				cachedRs.close();
			}
		}
		
		return derivedName;
	}
	
	/**
	 * Resolves a parsed reference to a captured repository object, starting from omwbObject, the
	 * object whose code is being translated. Missing server, database and owner are first copied
	 * from that object's hierarchy. If database and owner match the caller's case-insensitively,
	 * the name is searched in the caller's schema. If only the database matches, the search uses
	 * the owner's schema in that catalog. Otherwise it uses the named catalog under the caller's
	 * connection. Any lookup error, or a caller object that is not persistable, becomes
	 * TranslationObjectNotFoundException.
	 */
	public void completeSourceObject(TranslationDBObjectReference objectReference, Object omwbObject) throws TranslationObjectNotFoundException {
		if (omwbObject instanceof PersistableObject) {
			DBObjectHierarchy hs = new DBObjectHierarchy((PersistableObject)omwbObject, getPersistenceManager());
			PersistableObject pObject = null;
			syncObjectWithCallerHierarchy(objectReference, hs);
			try {
				if ((objectReference.getDatabaseName() == null || hs.getCatalog().getCatalogName().equalsIgnoreCase(objectReference.getDatabaseName())) &&
					(objectReference.getOwnerName() == null || hs.getSchema().getName().equalsIgnoreCase(objectReference.getOwnerName())))  {
					pObject =  getPersistableObject(hs.getSchema(), objectReference);
				}
				else {
					if (hs.getCatalog().getCatalogName().equalsIgnoreCase(objectReference.getDatabaseName()))
						pObject = getPeristableObject(hs.getCatalog(), objectReference);
					else
						pObject = getPeristableObject(hs.getConnection(), objectReference);				
				}
			} catch (Exception e) {
				throw new TranslationObjectNotFoundException();
			}
			// The resolved object may be null, for an unsupported type or an unknown schema; the
			// reference's type is then left as it was.
			objectReference.setOMWBObj(pObject);
			// Narrows a combined type such as TABLE_OR_VIEW_TYPE to the concrete type of what was
			// found.
			TranslationObjectType objType = getRosettaObjectType(pObject);
			if (objType != null)
				objectReference.setType(objType);
		}
		else {
			throw new TranslationObjectNotFoundException();
		}
	}
	
	/**
	 * Fills only the parts the parsed text left out, so an explicit database.owner.name keeps its
	 * own qualifiers. If the hierarchy cannot be read, the reference is left partly unqualified.
	 */
	private void syncObjectWithCallerHierarchy (TranslationDBObjectReference objectReference, DBObjectHierarchy hs) {
		
		try {
			if (objectReference.getServerName() == null) {
				objectReference.setServerName(hs.getConnection().getHost());
			}
			if (objectReference.getDatabaseName() == null) {
				objectReference.setDatabaseName(hs.getCatalog().getCatalogName());
			}
			if (objectReference.getOwnerName() == null) {
				objectReference.setOwnerName(hs.getSchema().getName());
			}
			
		} catch (Exception e) {}
		
	}
	
	/**
	 * Finds the catalog named by the reference's database within the given connection, then
	 * continues the search in that catalog.
	 */
	private PersistableObject getPeristableObject(MdConnection connection, TranslationDBObjectReference objectReference) throws PersistenceException, NoSuchObjectException {
		PersistableObject obj = null;
		PersistenceUtility pu = PersistenceUtility.getInstance(getPersistenceManager());
		
		MdCatalog catalog = (MdCatalog)pu.loadPersistableObject(pu.getIdForCatalog(connection.getKey(), objectReference.getDatabaseName()), "MD_CATALOGS");
		obj = getPeristableObject(catalog, objectReference);
		
		return obj;
	}
	
	/**
	 * Looks up the owner's schema in the catalog; when no such schema exists, the result is null
	 * rather than an exception.
	 */
	private PersistableObject getPeristableObject(MdCatalog catalog, TranslationDBObjectReference objectReference) throws PersistenceException, NoSuchObjectException {
		PersistableObject obj = null;
		DBObjectId schemaId = null; 
		PersistenceUtility pu = PersistenceUtility.getInstance(getPersistenceManager());
		
		schemaId = pu.getIdForSchema(catalog.getKey(), objectReference.getOwnerName());
		
		if (schemaId != null) {
			MdSchema schema = ((MdSchema)pu.loadPersistableObject(schemaId, "MD_SCHEMAS"));

			obj = getPersistableObject(schema, objectReference);
		}
		return obj;
	}
	
	/**
	 * Dispatches on the reference type to the matching repository lookup and returns null for a
	 * missing or unsupported type. As a side effect, the reference records this schema's id. For a
	 * column reference, the object name is the table or view and the part name is the column.
	 */
	private PersistableObject getPersistableObject(MdSchema schema, TranslationDBObjectReference objectReference) throws PersistenceException, NoSuchObjectException {
		PersistableObject obj = null;
		DBObjectId objId = null;
		PersistenceUtility pu = PersistenceUtility.getInstance(getPersistenceManager());
		
		if (objectReference.getType() == null)
			return null;
		
		objectReference.setSchemaId(schema.getKey().getId());
		if (objectReference.getType().equals(TranslationObjectType.PROCEDURE_OR_FUNCTION_TYPE) ||
			objectReference.getType().equals(TranslationObjectType.PROCEDURE_TYPE) ||
			objectReference.getType().equals(TranslationObjectType.FUNCTION_TYPE)) {
			objId = pu.getIdForStoredProgram(schema.getKey(), objectReference.getObjName());
			obj = pu.loadPersistableObject(objId, "MD_STORED_PROGRAMS");
		}
		else if (objectReference.getType().equals(TranslationObjectType.TABLE_OR_VIEW_TYPE) ||
				objectReference.getType().equals(TranslationObjectType.TABLE_TYPE) ||
				objectReference.getType().equals(TranslationObjectType.VIEW_TYPE)) {
			DBObjectId tableId = null;
			DBObjectId viewId = null;
			
			// A failed table or view lookup counts as not found, so a name that exists only as one
			// kind still resolves.
			try {tableId = pu.getIdForTable(schema.getKey(), objectReference.getObjName());} catch (Exception e) {}
			try {viewId = pu.getIdForView(schema.getKey(), objectReference.getObjName());} catch (Exception e) {}
			
			if (tableId != null && viewId == null) {
				objId = tableId;
				obj = pu.loadPersistableObject(objId, "MD_TABLES");
			}
			else if (tableId == null && viewId != null) {
				objId = viewId;
				obj = pu.loadPersistableObject(objId, "MD_VIEWS");
			}
			else if (tableId == null && viewId == null) {
				throw new NoSuchObjectException(null, null);
			}
			else if (tableId != null && viewId != null) {
				// When the name exists as both a table and a view, the one whose stored name
				// matches exactly, with case, wins, and the table is checked first. If neither
				// matches exactly, the table is used. For example, a table Orders, a view ORDERS
				// and the reference ORDERS give the view.
				PersistableObject tableObj = pu.loadPersistableObject(tableId, "MD_TABLES");
				PersistableObject viewObj = pu.loadPersistableObject(viewId, "MD_VIEWS");
				if (tableObj.getObjectName().equals(objectReference.getObjName())) {
					obj = tableObj;
					objId  = tableId;
				}
				else if (viewObj.getObjectName().equals(objectReference.getObjName())) {
					obj = viewObj;
					objId  = viewId;
				}
				else 
					obj = tableObj;
			}
		}
		else if (objectReference.getType().equals(TranslationObjectType.TRIGGER_TYPE)) {
			objId = pu.getIdForTrigger(schema.getKey(), objectReference.getObjName());
			obj = pu.loadPersistableObject(objId, "MD_TRIGGERS");
		}
		else if (objectReference.getType().equals(TranslationObjectType.COLUMN_TYPE)) {
			if (objectReference.getObjName() == null)
				obj = null;
			else {
				DBObjectId tableId = null;
				DBObjectId viewId = null;
				
				try {tableId = pu.getIdForTable(schema.getKey(), objectReference.getObjName());} catch (Exception e) {}
				try {viewId = pu.getIdForView(schema.getKey(), objectReference.getObjName());} catch (Exception e) {}
				
				if (tableId != null && viewId == null) {
					objId = tableId;
					obj = pu.loadPersistableObject(objId, "MD_TABLES");
				}
				else if (tableId == null && viewId != null) {
					objId = viewId;
					obj = pu.loadPersistableObject(objId, "MD_VIEWS");
				}
				else if (tableId == null && viewId == null) {
					throw new NoSuchObjectException(null, null);
				}
				else if (tableId != null && viewId != null) {
					PersistableObject tableObj = pu.loadPersistableObject(tableId, "MD_TABLES");
					PersistableObject viewObj = pu.loadPersistableObject(viewId, "MD_VIEWS");
					if (tableObj.getObjectName().equals(objectReference.getObjName())) {
						obj = tableObj;
						objId  = tableId;
					}
					else if (viewObj.getObjectName().equals(objectReference.getObjName())) {
						obj = viewObj;
						objId  = viewId;
					}
					else 
						obj = tableObj;
				}
				
				if (obj.getObjectType() == "MD_TABLES") {
					// If the column named by the part name cannot be found, the exception is
					// dropped and the table itself stays the result.
					try {
						objId = pu.getIdForColumn(objId, objectReference.getPartName());
						obj = pu.loadPersistableObject(objId, "MD_COLUMNS");	
					} catch (Exception e) {}
				}
				if (obj.getObjectType() == "MD_VIEWS") {
					obj = pu.loadPersistableObject(objId, "MD_VIEWS");	
				}
			}
		}
		else if (objectReference.getType().equals(TranslationObjectType.SCHEMA_TYPE)) {
			// A schema reference looks up the owner name in the given schema's catalog instead of
			// returning the schema passed in.
			DBObjectId id = pu.getIdForSchema(schema.getCatalogId(), objectReference.getOwnerName());
			obj = pu.loadPersistableObject(id, "MD_SCHEMAS");			
		}
		else
			obj = null;
		return obj;
	}
	/**
	 * Maps a source reference to a reference for its converted counterpart under this connection.
	 * Returns null when the type is unknown, when a column has no table, or when the table is
	 * INSERTED or DELETED, the trigger pseudo-tables that have no repository object. A star column
	 * is widened to its table or view. The caller's aliases are carried over after
	 * createValidIdentifier makes them usable identifiers.
	 */
	public TranslationDBObjectReference getTargetDBObjectReference(TranslationDBObjectReference objectReference, Object omwbObject) throws TranslationObjectNotFoundException {
		if (objectReference.getType() == null ||
		   (objectReference.getType().equals(TranslationObjectType.COLUMN_TYPE) && ((objectReference.getObjName() == null) || 
				                                                                   (objectReference.getObjName() != null && (objectReference.getObjName().equalsIgnoreCase("INSERTED") ||
				                                                                   objectReference.getObjName().equalsIgnoreCase("DELETED")))))) {
			return null;
		}
		if (objectReference.getType().equals(TranslationObjectType.COLUMN_TYPE) && objectReference.getPartName().equals("*")) {
			objectReference.setType(TranslationObjectType.TABLE_OR_VIEW_TYPE);
		}
		
		// Resolution is skipped when an earlier call already attached the repository object.
		if(objectReference.getOMWBObj() == null) {
			completeSourceObject(objectReference, omwbObject);
		}
		
		PersistableObject pObject = null;
		PersistableObject obj = (PersistableObject)objectReference.getOMWBObj();
		// Any failure to find the converted copy is treated like having none, so the method
		// returns null instead of throwing.
		try {
			pObject = ConvertUtils.findPersistableCopy(getPersistenceManager(), obj, getConnectionId());
		}
		catch (Exception e) {
			
		}
		if (pObject == null) {
			return null;
		}
		DBObjectHierarchy hs = new DBObjectHierarchy(pObject, getPersistenceManager());
		TranslationDBObjectReference targetObjRef = hs.getTranslationDBObjectReference();
		targetObjRef.setAlias(DefaultTranslationContext.createValidIdentifier(objectReference.getAlias(), "object"));
		targetObjRef.setObjectAlias(DefaultTranslationContext.createValidIdentifier(objectReference.getObjectAlias(), "object"));
		
		// After completeSourceObject, a column reference into a view carries VIEW_TYPE. The column
		// name is therefore copied across and the target reference is turned back into a column
		// reference.
		if (objectReference.getPartName() != null && objectReference.getType() == TranslationObjectType.VIEW_TYPE) {
			targetObjRef.setPartName(DefaultTranslationContext.createValidIdentifier(objectReference.getPartName(), "object"));
			targetObjRef.setType(TranslationObjectType.COLUMN_TYPE);
		}
		return targetObjRef;
	}
	
	/**
	 * Same resolution as getTargetDBObjectReference, but returns the converted repository object
	 * itself, or null when there is none or the lookup fails.
	 */
	public Object  getPersistableCopy(TranslationDBObjectReference objectReference, Object omwbObject) throws TranslationObjectNotFoundException {
		if (objectReference.getType().equals(TranslationObjectType.COLUMN_TYPE) && objectReference.getObjName() == null) {
			return null;
		}
		if (objectReference.getType().equals(TranslationObjectType.COLUMN_TYPE) && objectReference.getPartName().equals("*")) {
			objectReference.setType(TranslationObjectType.TABLE_OR_VIEW_TYPE);
		}
		if(objectReference.getOMWBObj() == null) {
			completeSourceObject(objectReference, omwbObject);
		}
		
		PersistableObject pObject = null;
		PersistableObject obj = (PersistableObject)objectReference.getOMWBObj();
		try {
			pObject = ConvertUtils.findPersistableCopy(getPersistenceManager(), obj, getConnectionId());
		}
		catch (Exception e) {
			
		}
		return pObject;
		
	}
	
	/**
	 * Translates the repository table name stored as an object's type into the translator's object
	 * type; unknown kinds give null. Stored programs whose program type is FN, IF or TF are
	 * functions; every other value, including null, gives a procedure.
	 */
	public static TranslationObjectType getRosettaObjectType(PersistableObject obj) {
		TranslationObjectType objType = null;
		if (obj == null)
			return null;
		String objectType = obj.getObjectType(); 
		if (objectType.equalsIgnoreCase("MD_TABLES")) {
			objType = TranslationObjectType.TABLE_TYPE;
		} 
		else if (objectType.equalsIgnoreCase("MD_VIEWS")) {
			objType = TranslationObjectType.VIEW_TYPE;
		} 
		else if (objectType.equalsIgnoreCase("MD_TRIGGERS")) {
			objType = TranslationObjectType.TRIGGER_TYPE;
		} 
		else if (objectType.equalsIgnoreCase("MD_INDEXES")) {
			objType = TranslationObjectType.INDEX_TYPE;
		} 
		else if (objectType.equalsIgnoreCase("MD_SEQUENCES")) {
			objType = TranslationObjectType.SEQUENCE_TYPE;
		} 
		else if (objectType.equalsIgnoreCase("MD_STORED_PROGRAMS")) {
			if (((MdStoredProgram)obj).getProgramtype() == null) {
				objType = TranslationObjectType.PROCEDURE_TYPE;
			} 
			else if(((MdStoredProgram)obj).getProgramtype().equalsIgnoreCase("FN")) {
				objType = TranslationObjectType.FUNCTION_TYPE;
			}
			else if(((MdStoredProgram)obj).getProgramtype().equalsIgnoreCase("IF")) {
				objType = TranslationObjectType.FUNCTION_TYPE;
			}
			else if(((MdStoredProgram)obj).getProgramtype().equalsIgnoreCase("TF")) {
				objType = TranslationObjectType.FUNCTION_TYPE;
			}
			else if(((MdStoredProgram)obj).getProgramtype().startsWith("P")) {
				objType = TranslationObjectType.PROCEDURE_TYPE;
			} 
			else {
				objType = TranslationObjectType.PROCEDURE_TYPE;
			}
		} 
		else if (objectType.equalsIgnoreCase("MD_CONSTRAINTS")) {
			objType = TranslationObjectType.CONSTRAINT_TYPE;
		} 
		else if (objectType.equalsIgnoreCase("MD_COLUMNS")) {
			objType = TranslationObjectType.COLUMN_TYPE;
		} 
		else if (objectType.equalsIgnoreCase("MD_SCHEMAS")) {
			objType = TranslationObjectType.SCHEMA_TYPE;
		}
		return objType;
	}
	public void completeSourceColumn(TranslationColumn c, Object omwbObject) throws TranslationObjectNotFoundException {
		return;		
	}

	public TranslationDatabase getExpectedTargetDatabase(Object omwbObject) {
		return null;
	}

	public ArrayList<TranslationDBObjectReference> getObjectsDependentOnThisSource(TranslationDBObjectReference obj1) throws TranslationObjectNotFoundException {
		return null;
	}

	public ArrayList<TranslationDBObjectReference> getObjectsDependentOnThisTarget(TranslationDBObjectReference obj1) throws TranslationObjectNotFoundException {
		return null;
	}

	/**
	 * Returns the captured object's columns, with name and type only, cached per reference.
	 * Returns null for a column reference without a table, or when the column list cannot be read.
	 */
	public ArrayList<TranslationColumn> getSourceColumns(TranslationDBObjectReference obj) throws TranslationObjectNotFoundException {
		ArrayList<TranslationColumn> columns = null;
		if (_cached_source_cols.containsKey(obj)) {
			columns = _cached_source_cols.get(obj);
			return columns;
		}
		
		if (obj.getType().equals(TranslationObjectType.COLUMN_TYPE) && obj.getObjName() == null) {
			return null;
		}
		
		// Passes the reference's own attached object as the starting point, so a reference with
		// nothing attached fails here with TranslationObjectNotFoundException.
		completeSourceObject(obj, obj.getOMWBObj());
		
		PersistableObject pObject = (PersistableObject)obj.getOMWBObj();
		
		TranslationColumn tc;
		columns = new ArrayList<TranslationColumn>();
		CloseableIterator<MdColumn> ci;
		try {
			ci = PersistenceUtility.getInstance(getPersistenceManager()).getColumnsForTableId(pObject.getKey());
		} catch (PersistenceException e1) {
			Logger.getLogger(this.getClass().getName()).log(Level.WARNING,e1.getStackTrace()[0].toString(),e1);
			return null;
		}
		try {
		while (ci.hasNext()) {
			MdColumn col = ci.next();
			tc =  new TranslationColumn(new TranslationDBObjectReference(null, null, null, null, col.getColumnName(), TranslationObjectType.COLUMN_TYPE, null),
					                    new TranslationDataType(col.getColumnType()));
						
			columns.add(tc);
		}
		} finally {
			// Closes the column iterator even if building a column throws.
			ci.close();
		}
		// Only successful reads are cached; null results are not stored, so they are retried on
		// the next call.
		_cached_source_cols.put(obj,  columns);
		return columns;
	}

	public TranslationDatabase getSourceDatabase(Object omwbObject) throws TranslationObjectNotFoundException {
		return null;
	}

	public ArrayList<TranslationDBObjectReference> getSourceObjectsThisDependsOn(TranslationDBObjectReference obj) throws TranslationObjectNotFoundException {
		return null;
	}

	/**
	 * Source and target parameters are read the same way, from the repository object attached to
	 * the reference.
	 */
	public ArrayList<TranslationParameter> getSourceParameters(TranslationDBObjectReference obj) throws TranslationObjectNotFoundException {
		return getParameters(obj);
	}

	public ArrayList<TranslationParameter> getTargetParameters(TranslationDBObjectReference obj) throws TranslationObjectNotFoundException {
		return getParameters(obj);
	}
	
	/**
	 * Builds translator parameters from the repository parameters of the object already attached
	 * to the reference, in the iterator's order. Returns null if the iterator cannot be created. A
	 * stored existing-flag of 1 marks the parameter as extra.
	 */
	public ArrayList<TranslationParameter> getParameters(TranslationDBObjectReference obj) throws TranslationObjectNotFoundException {
		TranslationParameter tp;
		ArrayList<TranslationParameter> parameters = new ArrayList<TranslationParameter>();
		ParameterIterator pi = null;
		try {
			pi = new ParameterIterator(this.getPersistenceManager(), ((PersistableObject)obj.getOMWBObj()).getKey());
		} catch (PersistenceException e1) {
			Logger.getLogger(this.getClass().getName()).log(Level.WARNING,e1.getStackTrace()[0].toString(),e1);
		}
		if (pi == null)
			return null;

		MdMigrParameter param = null;
		while (pi.hasNext()) {
			param = pi.next();
			tp = new TranslationParameter();
			tp.setExtra(param.getParamExisting().intValue() == 1);
			
			
			tp.setName(param.getParamName());
			tp.setParamPosition(param.getParamOrder());
			tp.setParamType(param.getParamType());
			tp.setDataType(new TranslationDataType(param.getParamDataType()));
			tp.setDefaultValueStr(param.getDefaultValue());
			
			parameters.add(tp);
		}
		return parameters;
	}
	/**
	 * Returns the converted object's columns with their order and identity clause, cached under a
	 * dotted name key. Returns null when a column has no table, when the converted copy is
	 * missing, or when its columns cannot be read.
	 */
	public ArrayList<TranslationColumn> getTargetColumns(TranslationDBObjectReference obj) throws TranslationObjectNotFoundException {
		if (obj.getType().equals(TranslationObjectType.COLUMN_TYPE) && obj.getObjName() == null) {
			return null;
		}
		
		// The cache key begins as the bare name and is qualified by the owner and database, or by
		// the attached schema's name and catalog id, so same-named tables in different schemas
		// stay apart.
		String key = obj.getObjName();
		if (obj.getOwnerName() != null) {
			key = obj.getOwnerName() + "." + key;
			if (obj.getDatabaseName() != null) {
				key = obj.getDatabaseName() + "." + obj.getOwnerName() + "." + key;
			}
		} else {
			if (obj.getOMWBObj() != null && obj.getOMWBObj() instanceof MdSchema) {
				String items = ((MdSchema)obj.getOMWBObj()).getName();
				if (items != null)
					key = items + "." + key;
				DBObjectId objId = ((MdSchema)obj.getOMWBObj()).getCatalogId();
				if (objId != null) 
					key = objId.getId() + "." + items + "." + key;
			}
		}

		if (_cached_Table_Cols.containsKey(key)) {
			ArrayList<TranslationColumn> columns = _cached_Table_Cols.get(key);

			return columns;
		}
		
		completeSourceObject(obj, obj.getOMWBObj());
		
		PersistableObject pObject = null;
		try {
			pObject = ConvertUtils.findPersistableCopy(getPersistenceManager(), (PersistableObject)obj.getOMWBObj(), getConnectionId());
		}
		catch (Exception e) {
			Logger.getLogger(this.getClass().getName()).log(Level.WARNING,e.getStackTrace()[0].toString(),e);			
		}
		if (pObject == null) {
			return null; 
		}
		
		TranslationColumn tc;
		ArrayList<TranslationColumn> columns = new ArrayList<TranslationColumn>();
		CloseableIterator<MdColumn> ci;
		try {
			ci = PersistenceUtility.getInstance(getPersistenceManager()).getColumnsForTableId(pObject.getKey());
		} catch (PersistenceException e1) {
			Logger.getLogger(this.getClass().getName()).log(Level.WARNING,e1.getStackTrace()[0].toString(),e1);
			return null;
		}
		try {
		while (ci.hasNext()) {
			MdColumn col = ci.next();
			String identity = col.getIdentityClause();
			tc =  new TranslationColumn(new TranslationDBObjectReference(null, null, null, null, col.getColumnName(), TranslationObjectType.COLUMN_TYPE, null),
					                    new TranslationDataType(col.getColumnType()));
			if (identity != null) {
				// An identity clause is carried as the column's default value so the generator
				// sees it.
				tc.setDefaultValue(identity);
			}
			tc.setColumnIndex(col.getColumnOrder());
			columns.add(tc);
		}
		} finally {
			ci.close();
		}
		// Only complete column lists reach the cache; the early null returns leave it untouched.
		_cached_Table_Cols.put(key,  columns);
		
		return columns;
	}

	/**
	 * Maps a source data type to its target through the connection's conversion map, or returns
	 * null when the map has no rule. Precision and scale that are not integers, such as MAX,
	 * become null before mapping.
	 */
	public TranslationDataType getTargetDataType(TranslationDataType tdataType, Object omwbObject) {
		
		String name = tdataType.getDataType();
		Integer precision, scale;
		try {
			precision = Integer.valueOf(tdataType.getPrecision());
		}
		catch (Exception e) {
			precision = null;
		}
		try {
			scale = Integer.valueOf(tdataType.getScale());
		}
		catch (Exception e) {
			scale = null;
		}
		
		// A varchar longer than 4000 is looked up as text with no size; for example, varchar(8000)
		// maps as text.
		if (name.equalsIgnoreCase("varchar") && precision != null && precision > 4000) {
			name = "text";
			precision = null;
			scale = null;
		}

		DataTypeSpecification srcSpec = new DataTypeSpecification(name, precision, scale);
		DataTypeSpecification targetSpec = m_conversionMap.mapDataType(srcSpec);
		if (targetSpec == null)
			return null;
		
		TranslationDataType tpDataType = new TranslationDataType(targetSpec.getName());
		if (targetSpec.getPrecision() != null) {
			tpDataType.setPrecision(targetSpec.getPrecision().toString());
		}
		if (targetSpec.getScale() != null) {
			tpDataType.setScale(targetSpec.getScale().toString());
		}
		// A MAX length takes the target type's upper bound: varchar(max) mapped to VARCHAR2 gets
		// precision 4000. Targets absent from dataTypeMaxValueMap keep the mapped precision.
		if (tdataType.getPrecision() != null && tdataType.getPrecision().toUpperCase().equals("MAX")) {
			String maxTypeSize = dataTypeMaxValueMap.get(tpDataType.getDataType());
			if (maxTypeSize != null) {
				tpDataType.setPrecision(maxTypeSize);
			}
		}
		
		// Other types whose length exceeds 4000 are capped the same way; for example,
		// nvarchar(5000) mapped to NVARCHAR2 gets 2000. A varchar rewritten above never reaches
		// here because its precision was cleared.
		if (precision != null && precision > 4000) {
			String maxTypeSize = dataTypeMaxValueMap.get(tpDataType.getDataType());
			if (maxTypeSize != null) {
				tpDataType.setPrecision(maxTypeSize);
			}
		}
		tpDataType.setSchema(tdataType.getSchema());
		return tpDataType;
	}

	public ArrayList<TranslationDBObjectReference> getTargetObjectsThisDependsOn(TranslationDBObjectReference obj)
			throws TranslationObjectNotFoundException {
		return null;
	}

	public TranslationPreferences getTranslationPreferences(Object omwbObject) {
	    return getStaticTranslationPreferences(omwbObject);
	}
	
	   /**
	    * Builds preferences from the IDE store unless enablePreferences(false) was called. In that
	    * case, a default TranslationPreferences is returned untouched.
	    */
	   public static TranslationPreferences getStaticTranslationPreferences(Object omwbObject) {
	        TranslationPreferences translationPreferences = new TranslationPreferences();
	        if (_preferencesOn) {
	            translationPreferences.setFormatMask(getFormatMaskPreference());
	            translationPreferences.setQueryAssignmentPreference(getQueryAssignmentPreference());
	            translationPreferences.setGenerateEntireEmulationPkg(getGenerateEntireEmulationPkg());
	            translationPreferences.setIsQuotedIdentifierOnSQLServer(getIsQuotedIdentifierOnSQLServer());
	            translationPreferences.setIsQuotedIdentifierOnSybase(getIsQuotedIdentifierOnSybase());
	            translationPreferences.setIsOracle128ByteIdentifier(getIsOracle128ByteIdentifier());
	            translationPreferences.setUseCompoundTrigger(getUseCompoundTrigger());
	            setup12cPrefs(translationPreferences);
	        }
	        return translationPreferences;
	    }	
	
    /**
     * Reads the 12c target options. Unlike most of the other readers, it does not catch a failure
     * to load the preference store, so such a failure propagates to the caller.
     */
    private static void setup12cPrefs(TranslationPreferences translationPreferences) {
    	Preferences p = Preferences.getPreferences();
    	MigrationConfig m = MigrationConfig.getInstance(p);
    	ConfigurationData config = ConfigurationData.getInstance(p);
    	translationPreferences.setTarget12c(m.getTarget12c());
    	translationPreferences.set32Chars(config.get32kChars());
    	translationPreferences.setFetchFirst(config.getFetchFirst());
    	translationPreferences.setIdentityCols(config.getIdentityCols());
    	translationPreferences.setImplicitResultSets(config.getImplicitResultSets());
    	translationPreferences.setNativeJoins(config.getNativeJoins());
    }

	   /**
	    * Falls back to false when the preference store or configuration cannot be read.
	    */
	   private static boolean getUseCompoundTrigger() { 
    	boolean retVal = false;
        Preferences p = null;
        try {
        p = Preferences.getPreferences();

			ConfigurationData config = ConfigurationData.getInstance(p);
			retVal = config.useCompoundTrigger();
			
        } catch(Exception e) {
        	return retVal;
        }

        return retVal;
 
	   }
	
	/**
	 * When the preference store cannot be loaded, including by an Error, quoted identifiers on SQL
	 * Server default to true.
	 */
	private static boolean getIsQuotedIdentifierOnSQLServer() {
            Preferences p = null; 
            try {
                p = Preferences.getPreferences();
            } catch (Exception e) {
                return true;
            } catch (Error e) {
            	return true;
            }
            return MigrationConfig.getInstance(p).isQuotedIdentifierOnSQLServer();
        }
	
	private static boolean getIsOracle128ByteIdentifier() {
	            Preferences p = null;    
	            try {
	                p = Preferences.getPreferences();
	            } catch (Exception e) {
	                return true;
	            } catch (Error e) {
	            	return true;
	            }
	            return MigrationConfig.getInstance(p).isQuotedIdentifierOnSybase();
	        }
	
	/**
	 * When the preference store cannot be loaded, quoted identifiers on Sybase default to false.
	 */
	private static boolean getIsQuotedIdentifierOnSybase() {
            Preferences p = null; 
            try {
                p = Preferences.getPreferences();
            } catch (Exception e) {
                return false;
            } catch (Error e) {
            	return false;
            }
            return MigrationConfig.getInstance(p).isQuotedIdentifierOnSybase();
        }

	/**
	 * Date format mask from the migration configuration, or null when preferences cannot be
	 * loaded; Error is caught as well as Exception.
	 */
	private static String getFormatMaskPreference() {
		Preferences p = null;
		try {
			p = Preferences.getPreferences();
		} catch (Exception e) {
			return null;
		} catch (Error e) {
			return null;
		}

		ConfigurationData config = ConfigurationData.getInstance(p);
				
		return config.getDateFormat();
	}

	private static String getQueryAssignmentPreference() {
		Preferences p = null;
		try {
			p = Preferences.getPreferences();
		} catch (Exception e) {
			return null;
		} catch (Error e) {
			return null;
		}

		ConfigurationData config = ConfigurationData.getInstance(p);
				
		return config.getQueryAssignment();
	}

	/**
	 * Read through the add-in's global configuration, with no fallback if it is unavailable.
	 */
	public static boolean getGenerateEntireEmulationPkg() {
		return MigrationAddin.getMigrationConfig().getGenerateEntireEmulationPkg();
	}

	/**
	 * Emulation function names for a schema id; a repository error yields null, and the argument
	 * must be a DBObjectId.
	 */
	public ArrayList<String> getEmulationFuncsForSchema(Object id) {
		PersistenceUtility pu = PersistenceUtility.getInstance(getPersistenceManager());
		
		try {
			return pu.getEmulationFuncsForSchema((DBObjectId)id);
		} catch (PersistenceException e) {
			return null;
		}

	}

	/**
	 * Same as getEmulationFuncsForSchema, but for a connection id.
	 */
	public ArrayList<String> getEmulationFuncsForConnection(Object id) {
		PersistenceUtility pu = PersistenceUtility.getInstance(getPersistenceManager());
		
		try {
			return pu.getEmulationFuncsForConnection((DBObjectId)id);
		} catch (PersistenceException e) {
			return null;
		}
	}

	/**
	 * Returns null for a key never added or removed by clearInfoKey.
	 */
	public String getInfoKeyValue(String key) {
		return m_infoKeyValue.get(key);
	}
	
	@Override
	public void addInfoKeyValue(String key, String value) {
		m_infoKeyValue.put(key, value);		
	}
	
	@Override
	public void clearInfoKey() {
		m_infoKeyValue.clear();	
	}

	// Returns the dynamic name already assigned for this identifier and object, or assigns a new one
	public String getExistingDynamicName(String identifierName, TranslationDBObjectReference objRef) {
		String name = null;
		if (m_dynamicObjectOwners.containsKey(getDynamicKey(identifierName, objRef))) {
			name = m_dynamicObjectOwners.get(getDynamicKey(identifierName, objRef));
		} else {
			return getNewDynamicName(identifierName, objRef);
		}
		return name;
	}

	/**
	 * Strips a leading double quote together with the last character, then any leading #
	 * characters, and keeps at most 27 characters; for example, #temp gives temp.
	 */
	private String getDecentName(String identifierName) {
		if (identifierName.startsWith("\"")) {
			identifierName = identifierName.substring(1,identifierName.length() - 1);
		}
		return subStringUpTo(identifierName.replaceFirst("^#+", ""),27);
	}
	
	/**
	 * Get a unique derived identifier name in a manner consistent with the OMWB
	 * tt_basename_nn
	 * @param identifierName the original identifier
	 * @param objRef the object the identifier belongs to
	 * @return the new dynamic name
	 */
	public String getNewDynamicName(String identifierName, TranslationDBObjectReference objRef) {
		objRef.getIdentifierName();
		String prefix = "tt";
		String name = identifierName;
		name = prefix + "_" + subStringUpTo(getDecentName(name),24);
		
		int no = getUniqueNumber(name);
		if (no != 1) {
			name = name+"_"+no;
		}
		m_dynamicObjectOwners.put(getDynamicKey(identifierName, objRef), name);
		return name;
	}
	
	/**
	 * Keys by the attached repository object's key and the identifier, lower-cased so identifier
	 * case does not matter. References with no attached object share an UNKNOWN: prefix.
	 */
	private String getDynamicKey(String identifierName, TranslationDBObjectReference objRef) {
		String key = "UNKNOWN:" + identifierName; 
		if (((PersistableObject)objRef.getOMWBObj()) != null)
			key = ((PersistableObject)objRef.getOMWBObj()).getKey() + ":" + identifierName; 
		
		return key.toLowerCase();
	}
	
	private String subStringUpTo(String name, int num) {
		String value;
		if (name.length() > num) {
			value = name.substring(0, num);
		}
		else value = name;
		
		return value;
	}
	
	/**
	 * The first request for a base name returns 1, and each later one the previous count plus one;
	 * the count is stored back before returning.
	 */
	private int getUniqueNumber(String identifierName) {
		int identifierTimes = 1;
		if (getDynamicObjects().containsKey(identifierName)) {
			identifierTimes = Integer.valueOf(getDynamicObjects().get(identifierName));
			identifierTimes++;
		}
		setDynamicObjects(identifierName, identifierTimes);
		
		return identifierTimes;
	}

	private HashMap<String, Integer> getDynamicObjects() {
		return m_dynamicObjectsIncrement;
	}

	private void setDynamicObjects(String identifierName, int times) {
		if (m_dynamicObjectsIncrement.containsKey(identifierName)) {
			m_dynamicObjectsIncrement.remove(identifierName);
		}
		getDynamicObjects().put(identifierName,  times);
	}

	@Override
	public LinkedList<Long> getViewGenOrderList() {
		return m_viewGenOrderList;
	}
	
	/**
	 * Replaces the list as given, regardless of m_useViewList.
	 */
	public void setViewGenOrderList(LinkedList<Long> viewGenOrderlist) {
		m_viewGenOrderList = viewGenOrderlist;
	}	
	
	/**
	 * @param useViewList if FALSE the view generation order list is dropped.
	 */
	public void setUseViewList(boolean useViewList) {
		m_useViewList = useViewList;
		if (!useViewList) {
			m_viewGenOrderList = null;
		}
	}
	
	/**
	 * @return whether the view generation order list is in use.
	 */
	public boolean getUseViewList() {
		return m_useViewList;
	}
	
    /**
     * Records that the view being translated reads another view, so the referenced view is
     * generated first. tableRefsStr is a reference such as schema.view; a different schema, or no
     * name part, leaves the list unchanged. The stored ids are those of the converted copies found
     * by ConvertUtils.findViewCopy. If a copy cannot be found, or the new order would contradict
     * what is already recorded, the whole list is dropped through setUseViewList(false).
     */
    public void determineViewGenerationOrder(TranslationDBObject srcObj,
                                       ExtStringTemplate tableRefsStr) {
        PersistenceManager pm = getPersistenceManager();
        PersistenceUtility pu = PersistenceUtility.getInstance(pm);
        LinkedList<Long> viewList = getViewGenOrderList();
        DBObjectId connId = getConnectionId();
        if (viewList == null) {
            // Created lazily, so the first dependency recorded starts a new list.
            viewList = m_viewGenOrderList = new LinkedList<Long>();
        }
        MdView mdView = (MdView)srcObj.getOMWBObj();
        MdView viewWithDuplicate;
        try {
            viewWithDuplicate = ConvertUtils.findViewCopy(mdView, pm, connId);    
        }
        catch (Exception e) {
            setUseViewList(false);
            return;
        }
        MdView duplicateView = null;
        MdSchema mdSchemaSource = MdSchema.getExistingInstance(mdView.getSchemaId());
        // The schema part, second from the right, is compared case-insensitively with the view's
        // own schema; an unqualified reference gives null and is accepted.
        String schemaName = getQualifiedPartName(tableRefsStr.toString(), 1);
        if (schemaName != null && !schemaName.equalsIgnoreCase(mdSchemaSource.getName())) {
            return;
        }
        MdSchema mdSchemaTarget = mdSchemaSource;
        String duplicateViewName = getQualifiedPartName(tableRefsStr.toString(), 0);
        if (duplicateViewName == null) {
            return;
        }
        DBObjectId id = null;
        try {
            id = pu.getIdForView(mdSchemaTarget.getKey(), duplicateViewName);
        }
        catch (PersistenceException e) {
            // When the referenced name cannot be looked up as a view, only the current view is
            // added; -1 means no referenced view.
            long viewId = viewWithDuplicate.getKey().getId();
            insertIntoList(viewList, viewId, -1);
            return;
        }
        try {
            // The referenced view's converted copy is needed to express the order; without it, the
            // list is abandoned.
            MdView viewDuplicate = MdView.getExistingInstance(id);
            duplicateView = ConvertUtils.findViewCopy(viewDuplicate, pm, connId);
        }
        catch (Exception e) {
            setUseViewList(false);
            return;
        }
        long viewId = viewWithDuplicate.getKey().getId();
        long duplicatedViewId = duplicateView.getKey().getId();
        boolean insertSuccess = insertIntoList(viewList, viewId, duplicatedViewId);
        if (!insertSuccess) {
            setUseViewList(false);
        }
    }
	
	/**
	 * Keeps refViewId ahead of targetViewId, returning false when both are already listed in the
	 * wrong order. For example, on an empty list, target 5 with ref 3 gives [3, 5]. Then target 7
	 * with ref 3 gives [3, 7, 5]. Then target 3 with ref 5 returns false, because 3 already
	 * precedes 5. A refViewId of 0 or less adds only the target.
	 */
	private boolean insertIntoList(LinkedList<Long> viewList, long targetViewId,
                                   long refViewId) {
        int targetViewIdIndex = -1;
        int refViewIdIndex = -1;
        // empty list: add the target, with the referenced view ahead of it
        if (viewList.isEmpty()) {
            viewList.addFirst(targetViewId);
            if (refViewId > 0) {
                viewList.addFirst(refViewId);
            }
            return true;
        }
        
        for (long s : viewList) {
            // position of the target view, if present
            if (s == targetViewId) {
                targetViewIdIndex = viewList.indexOf(s);
            }
        }
        for (long s : viewList) {
            // position of the referenced view, if present
            if (s == refViewId) {
                refViewIdIndex = viewList.indexOf(s);
            }
        }
        if (targetViewIdIndex < 0 && refViewIdIndex < 0) {
            // neither present: add both, referenced view first
            viewList.addFirst(targetViewId);
            if (refViewId > 0) {
                viewList.addFirst(refViewId);
            }
            return true;
        } else if (targetViewIdIndex < 0 && refViewIdIndex >= 0) {
            // only the referenced view present: place the target after it
            viewList.add(refViewIdIndex + 1, targetViewId);
            return true;
        } else if (targetViewIdIndex >= 0 && refViewIdIndex < 0) {
            // only the target present: place the referenced view first
            if (refViewId > 0) {
                viewList.addFirst(refViewId);
            }
            return true;
        } else if (targetViewIdIndex >= 0 && refViewIdIndex >= 0
                   && targetViewIdIndex > refViewIdIndex) {
            // both present and already in order
            return true;
        } else {
            return false;
        }
    }
	
	/**
	 * Returns the index-th dot-separated part counting from the right, or null when there are too
	 * few parts. For dbo.v1, index 0 gives v1 and index 1 gives dbo; for v1, index 1 gives null.
	 */
	private String getQualifiedPartName(String qualifiedPartName, int index) {
		String[] parts = qualifiedPartName.split("\\.");
		if (parts.length == 0 && index == 0) {
			return qualifiedPartName;
		}
		if (index > parts.length - 1)
			return null;
		
		String part = parts[parts.length - 1 - index];
		
		return part;
	}

	public String getChangedIdentifierName(String name) {
		// Double quotes become spaces, which trim removes at the ends, and the name is upper-cased
		// before the lookup; for example, "my t" in quotes is looked up as MY T.
		return ConvertUtils.getChangedIdentifierNameExceptConn(name.replaceAll("\"", " ").trim().toUpperCase(), getPersistenceManager(), getConnectionId());
	}
	
	public String getEmulationPackageName() {
		return EMULATIONPACKAGENAME;
	}
	public void setEmulationPackageName(String s) {
		EMULATIONPACKAGENAME = s;
	}

	public String getDefaultSchema() {
		return m_defaultSchema;
	}

	@Override
	public void setDefaultSchema(String defaultSchemaName) {
		this.m_defaultSchema = defaultSchemaName;
	}

	@Override
	public String toString() {
		return "TranslationContext";
	}
	
	/**
	 * Changes the static switch, affecting every instance and the static preference builder.
	 */
	public void enablePreferences(boolean on) {
		_preferencesOn = on;
	}
	
	@Override
	public int getObjIndex() {
		return _objIndex;
	}
	
	@Override
	public void setObjIndex (int objIndex) {
		_objIndex = objIndex;
	}
	
	@Override
	public int getObjCount() {
		return _objCount;
	}

	@Override
	public void setObjCount(int objCount) {
		_objCount = objCount;
	}
	
	/**
	 * Turning the repository cache off also calls resetCache on the same PersistenceUtility
	 * instance.
	 */
	public void setPersistenceUtilityCache(boolean onOff) {
		if (onOff) {
			PersistenceUtility.getInstance(getPersistenceManager()).setCacheOn(true);
		}
		else {
			PersistenceUtility pu = PersistenceUtility.getInstance(getPersistenceManager()); 
			pu.setCacheOn(false);
			pu.resetCache();
		}
	}

	public void setPreferences(TranslationPreferences preferences) {
		
	}
}
