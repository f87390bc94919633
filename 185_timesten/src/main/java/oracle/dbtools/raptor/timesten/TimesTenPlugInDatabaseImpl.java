package oracle.dbtools.raptor.timesten;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import oracle.dbtools.raptor.timesten.connection.TTSQLExceptionListener;
import oracle.dbtools.raptor.timesten.ddlgen.TimesTenBundleGenerator;
import oracle.javatools.db.AbstractBuildableObject;
import oracle.javatools.db.DBException;
import oracle.javatools.db.DBObject;
import oracle.javatools.db.DBObjectCriteria;
import oracle.javatools.db.DBObjectProvider;
import oracle.javatools.db.DBUtil;
import oracle.javatools.db.NameBasedID;
import oracle.javatools.db.Schema;
import oracle.javatools.db.SchemaObject;
import oracle.javatools.db.SystemObject;
import oracle.javatools.db.datatypes.DataType;
import oracle.javatools.db.datatypes.DataTypeRegistry;
import oracle.javatools.db.ddl.UnsupportedDDLException;
import oracle.javatools.db.diff.DiffEngine;
import oracle.javatools.db.diff.Difference;
import oracle.javatools.db.diff.GenericDiffEngine;
import oracle.javatools.db.event.DBObjectChange;
import oracle.javatools.db.jdbc.JdbcDDLDatabase;
import oracle.javatools.db.property.PropertyManager;
import oracle.javatools.db.timesten.TimesTenDatabase;
import oracle.javatools.util.ModelUtil;

/**
 * This is the implementation of the TimesTenDatabase interface, which we need 
 * to allow IDE to behave as we need it to do.
 *
 */
public class TimesTenPlugInDatabaseImpl extends JdbcDDLDatabase implements TimesTenDatabase 
{
	private String TT_CONFIG_TYPE_MODE = "call ttconfiguration('TypeMode')";
	private String TT_CONFIG_TT_GRID = "call ttconfiguration('TTGrid')";
	public static int index_number=0;
	public static Collection <String> indexNames = new ArrayList<String>();
	private long t = 0;
    protected static final List theSupportedObjectTypes = Arrays.asList
            (new String[]{"TABLE", "VIEW", "MATERIALIZED VIEW", "SEQUENCE", "INDEX" ,"PACKAGE" ,
            		"PROCEDURE" , "FUNCTION", "TIMESTENELEMENT", "TTPrimaryKeyIndexType"});

    
    
    /**
     * The user to whom this connection is connected
     */
    protected String theConnectionUser;
    /**
     * The connection this database was created for
     */
    protected final Connection theConnection;
    /**
     * DatabaseMetaData
     */
    protected DatabaseMetaData theDatabaseMetaData;
    
    private Map <String,String> theConfiguration = new HashMap<String,String>(2);
    public static final String CHAR_SEMANTICS = "unit";
    
    private static Logger theLogger = 
        Logger.getLogger(TimesTenPlugInDatabaseImpl.class.getPackage().getName());
    /**
     * Global Configuration. Key = Connection, value = Configuration 
     */
    private static WeakHashMap<Connection, Map<String, String>> theGlobalConfiguration = 
        new WeakHashMap<Connection, Map<String, String>>();
	/**
	* This registers any predefined data types.
	*
	*/
	static class Registerer extends DataTypeRegistry.Registerer {
		
		public void registerDataTypes(DataTypeRegistry registry) {
		}

	}
	
	/**
	 * Cache of data types that are supported by the set of TimesTen drivers that 
	 * we support.
	 */
	private List<String> theSupportedDataTypes;

	private final TTSQLExceptionListener theSqlExceptionListener = TTSQLExceptionListener.getTheInstance();
	/**
	 * Catalog of the connection, or null if it could not be read.
	 */
	private String theCatalog;

	private PropertyManager thePropertyManager;

	private DataSheet theDataSheet = DataSheet.getInstance();
	
	public TimesTenPlugInDatabaseImpl(String connectionName, Connection connection) 
	{
	       super("IdeConnections", connectionName, connection);
	       theConnection = connection;
	       try {
	           theCatalog = theConnection.getCatalog();
	       } catch (SQLException e) {
	           /* No catalog */
	       }
	       getDatabaseConfiguration();
	       //Set the Property Manger for the Impl class.
	       thePropertyManager = new TimesTenBundleGenerator(this);
	}
	
	/**
	 * Reads and caches the configuration of the main connection.
	 */
	private void getDatabaseConfiguration() {
        // Called from the constructor, so both keys may be missing if the ttconfiguration calls
        // fail.
        theConfiguration = setConfigurationProperties(getConnection(), new HashMap <String,String> ());
        theGlobalConfiguration.put(theConnection, theConfiguration);
    }
	
	/**
	 * @param connection
	 */
	private void getDatabaseConfiguration(Connection connection) {
	    // The main connection's configuration was stored at construction and is not re-read here.
	    if(connection != theConnection) {
	        Map <String,String> newMap = new HashMap <String,String> (2);
	        setConfigurationProperties(connection, newMap);
	        theGlobalConfiguration.put(connection, newMap);
	    }
	}

    /**
     * @param connection
     * @param newConfiguration
     * @return Configuration
     */
    private Map<String, String> setConfigurationProperties(Connection connection,
            Map<String, String> newConfiguration) {
        try (CallableStatement callableStatement = connection
                .prepareCall(TT_CONFIG_TYPE_MODE)) {
            ResultSet rs = callableStatement.executeQuery();
            if (rs.next()) {
                // Only the first row is used; the first column is the key, such as TypeMode, and
                // the second is its value.
                newConfiguration.put(rs.getString(1), rs.getString(2));
            }
        } catch (SQLException e1) {
            theLogger.log(Level.WARNING, e1.getMessage(), e1);
        }
        try (CallableStatement callableStatement = connection
                .prepareCall(TT_CONFIG_TT_GRID)) {
            ResultSet rs = callableStatement.executeQuery();
            if (rs.next()) {
                newConfiguration.put(rs.getString(1), rs.getString(2));
            }
        } catch (SQLException e1) {
            theLogger.log(Level.WARNING, e1.getMessage(), e1);
        }
        return newConfiguration;
    }
	
	/**
	 * We need to save this Properties so we know if we are in TimesTen Native 
	 * or Oracle TypeMode.  This will affect what datatypes we display in the 
	 * various GUI's.
	 */
	public TypeMode getTypeMode() { 
	    // "0" means Oracle type mode and "1" means TimesTen type mode; any other value throws.
	    // This expects TypeMode to have been read, otherwise the equals call fails on null.
	    String typeMode = theConfiguration.get("TypeMode");
	    if(typeMode.equals("0")) {
	        return TypeMode.ORACLE_TYPE_MODE;
	    }
	    if(typeMode.equals("1")) {
	        return TypeMode.TIMESTEN_TYPE_MODE;
	    }
	    throw new RuntimeException(Messages.getString("TimesTenPlugInDatabaseImpl.UnknownTypeMode") + typeMode); //$NON-NLS-1$
	}
	
	/*
	 * (non-Javadoc)
	 * @see oracle.javatools.db.DBObjectProvider#getDataType(java.lang.String)
	 */
	@Override
	public DataType getDataType(String intype) {
	    // The lookup and the supported-type check below both use the trimmed name in upper case.
	    DataType dt = super.getDataType(intype.trim().toUpperCase());
        if(null != dt){
            if(!isDataTypeSupported(intype.trim().toUpperCase())){
               //This is so IDE will not display the TABLETYPE in the data type list
               return null; 
            }
        }
	    return dt;
	}

	/**
	 * Allows creation of any object type.
	 */
    public boolean canCreateDBObject(Schema schema, DBObjectProvider provider, String type) {
        return true;
    }
    
	/**
	 * TimesTen implementation of createObject() 
	 * 
	 * @see oracle.javatools.db.AbstractDatabase#createObject()
	 * @DBTools Allow creation of any object type, need to define each new Builder
	 */
    public void createObject(SchemaObject object, boolean replace) throws DBException {
        if (object == null) {
            throw new DBException(null, Messages.getString("TimesTenPlugInDatabaseImpl.NULLObjectInCreateObject")); //$NON-NLS-1$
        }
        String type = object.getType();
        // The old instance is looked up before creation so finishCreate can copy the new details
        // into it and keep existing references valid.
        SchemaObject previousObject = replace ? getObject(type, object.getSchema(), object.getName()) : null;
        if (theSupportedObjectTypes.contains(object.getType())) 
        {
        	try 
        	{
        		createObjects(new SchemaObject[]{object}, replace);
            } 
        	catch (DBException e) 
        	{
        		Throwable cause = e.getCause();
        		if (cause instanceof SQLException) 
        		{
        			int code = ((SQLException)cause).getErrorCode();
        			//We received ORA-00955: name is already used by an existing object
        			//We received ORA-12000: a materialized view log already exists on table
        			//We received ORA-12006: a trigger name () must be unique 
        			//In such a case we must not delete the object.
        			if (code != 955 && code != 12000 && code != 12006) 
        			{
        				try 
        				{
        					// A failure while cleaning up is swallowed so the caller sees the
        					// creation error, not the cleanup error.
        					deleteObject(object, true);
        
        				} 
        				catch (DBException ex) 
        				{
        					//Continue to rethrow e below.
        				}
        			}
        			//Now we need to actually rethrow the exception.
        			throw e;
        		}
        		throw e;
        	}
            // Runs only when createObjects succeeded.
            finishCreate(new SchemaObject[]{object}, new SchemaObject[]{previousObject});
        } 
        else 
        {
        	// A type outside theSupportedObjectTypes never reaches the database.
        	throw new DBException(new UnsupportedOperationException());
        }
    }
    
    /**
     * TimesTen implementation of finishCreate
     * @param objects
     * @param previousObjects
     * @throws DBException
     * 
     * @DBTools We need to get the reference for this to use for our sequence and index.
     */
    protected void finishCreate(SystemObject[] objects, SystemObject[] previousObjects) throws DBException {
        List<SystemObject> added = new ArrayList<SystemObject>();
        DBException ke = null;
        for (int index = 0; index < objects.length; index++) {
            SystemObject o = objects[index];
            // previousObjects, when given, must be at least as long as objects and line up index
            // by index.
            SystemObject preexisting = previousObjects == null ? null : previousObjects[index];
            Schema s = DBUtil.getSchema(o);
            String schemaName = s.getName();
            if (preexisting != null) {
                /*
                 * we're replacing an existing one, get rid of it from the
                 * cache
                 */
                uncacheObject(preexisting);
            }
            SystemObject updated =null;
			// Sequences and indexes are checked against the SYS tables directly; every other type
			// goes through the generic lookup.
			if (o.getType().equals("SEQUENCE"))
			{
				updated = getCreatedSequenceObject(schemaName, o.getName()); 
			}
			else if (o.getType().equals("INDEX") )
			{
				updated = getCreatedIndexObject(schemaName, o.getName()); 
			}
			else
			{
				updated = getCreatedObject(o.getType(), s, o.getName());
			}
            if (updated == null) {
                // re-query failed, this is odd.
                DBException e = new DBException(o, Messages.getString("TimesTenPlugInDatabaseImpl.ErrorFetchingNewObjectBackFromTheDatabase")); //$NON-NLS-1$
                /* catch the error, still do the rest of the objects */
                if (ke == null) {
                    ke = e;
                } else {
                    ke.setNextException(e);
                }
            } else {
                if (preexisting != null) {
                    /*
                     * we were replacing, copy all details from the newly
                     * updated object to our existing one, and cache it as
                     * the object in the database
                     */
                    DBUtil.updateObjectAndIDs(preexisting, updated);
                    cacheObject(preexisting, false);
                    /* let anyone know the object has actually changed */
                    DBObjectChange.fireObjectUpdated(preexisting);
                } else {
                    /*
                     * just cache the new object, and add it to list for
                     * firing later
                     */
                    added.add(updated);
                    cacheObject(updated, false);
                }
            }
        }
        if (added.size() > 0) {
            /* tell anyone who's interested */
            SchemaObject[] newObjs = added.toArray(new SchemaObject[added.size()]);
            // All added objects are reported under the schema of the first one; this assumes one
            // call creates objects in a single schema.
            fireObjectsAdded(newObjs[0].getSchema(), newObjs);
        }
        if (ke != null) {
            // Thrown only after caching and events for the objects that did succeed.
            throw ke;
        }
    }

	private SchemaObject getCreatedSequenceObject(String schemaName, String seqName) throws DBException {
        Statement statement = null;
        ResultSet rs = null;

        try {
            statement = getConnection().createStatement();
            // Names are quoted with escapeLiteral before being placed in the literal; the row is
            // then matched exactly, after trimming, against the requested name and owner.
            rs = statement.executeQuery("SELECT NAME,OWNER FROM "+"SYS"+".SEQUENCES WHERE OWNER='"+escapeLiteral(schemaName)+"' AND NAME='"+escapeLiteral(seqName)+"'");
        	while(rs.next()) {
        		String objectName = rs.getString(1);
        		String owner = rs.getString(2);
        		// Only the name is null-checked; a null owner with a non-null name, or a null
        		// name, would fail on the next comparison.
        		if(objectName!=null){
	        		objectName = objectName.trim();
	        		owner = owner.trim();
        		}
        		if(objectName.equals(seqName)&&owner.equals(schemaName))
        			return createSchemaObject(schemaName, seqName, "SEQUENCE");
        	}

        } catch (SQLException se) {
        	// A query failure is reported as "not found", which finishCreate turns into a fetch
        	// error.
        	return null;
        } finally {
            try {
                if (rs != null) { rs.close(); }
                if (statement != null) { statement.close(); }
        	} catch (SQLException se) { }
        }
		return null;
    }

	    
		private SchemaObject getCreatedIndexObject(String schemaName, String indexName) throws DBException {
	        Statement statement = null;
	        ResultSet rs = null;

	        try {
	            statement = getConnection().createStatement();
	            // Same lookup as for sequences, against the index catalog columns IXNAME and
	            // IXOWNER.
	            rs = statement.executeQuery("SELECT IXNAME,IXOWNER FROM "+"SYS"+".INDEXES WHERE IXOWNER='"+escapeLiteral(schemaName)+"' AND IXNAME='"+escapeLiteral(indexName)+"'");
	        	while(rs.next()) {
	        		String objectName = rs.getString(1);
	        		String owner = rs.getString(2);
	        		if(objectName!=null){
		        		objectName = objectName.trim();
		        		owner = owner.trim();
	        		}
	        		if(objectName.equals(indexName)&&owner.equals(schemaName))
	        			return createSchemaObject(schemaName, indexName, "INDEX");
	        	}

	        } catch (SQLException se) {
	        	return null;
	        } finally {
	            try {
	                if (rs != null) { rs.close(); }
	                if (statement != null) { statement.close(); }
	        	} catch (SQLException se) { }
	        }
			return null;
	    }



	/*
	 * (non-Javadoc)
	 * @see oracle.sql.connector.database.Database#getUniqueName(java.lang.String, oracle.sql.connector.database.schema.DBObject, java.lang.String)
	 */
	public String getUniqueName(String type, DBObject owner, String baseName) 
	{
		long t = System.currentTimeMillis();
		Collection<String> usedNames = new ArrayList<String>();
		type = normaliseType(type);
		// Without a base name the type plus "1" is used, for example "TABLE1".
		if (!ModelUtil.hasLength(baseName))
			baseName = type + "1"; //$NON-NLS-1$
		if (owner instanceof Schema) 
		{
			SchemaObject [] ownedObjects = null;
			try {
				// For a schema owner, names of all listed object types count as taken, since
				// object names share one namespace per schema.
				ownedObjects = listObjects(listObjectTypes(), (Schema)owner);
			} catch (DBException e) {
				/* If we couldn't go get names for the types than they will
				 * be treated as unique later in this method.
				 */
			}
			// If listing failed, no names are treated as used and the base name may come back
			// unchanged.
			if (ownedObjects != null) {
				for (int i = 0 ; i < ownedObjects.length; i++)
					usedNames.add(ownedObjects[i].getName());
			}
		}
		else if (owner instanceof SchemaObject) 
		{
			addChildrenNames(owner.getOwnedObjects(new String [] {type}), usedNames);
		}
		String nueName = DBUtil.getUniqueName(usedNames,baseName);
		long t2 = System.currentTimeMillis();
		theLogger.log(Level.FINEST, "Elapsed time for unique name " + (t2 - t) + " ms"); //$NON-NLS-1$ //$NON-NLS-2$
		return nueName;
	}

    /**
     * Method which safely fetches to names from a list of children and adds them to
     * the passed collection
     * @param children
     * @param names Set of unique names
     */
    private void addChildrenNames(DBObject [] children, Collection names) {
        for (int i = 0;i < children.length; i++) 
            names.add(children[i].getName());
    }


	/* (non-Javadoc)
	 * @see oracle.sql.connector.database.AbstractDatabase#listObjectsImpl(oracle.sql.connector.database.DBObjectCriteria)
	 */
	protected <T extends SystemObject> Collection<T> listObjectsImpl(DBObjectCriteria<T> criteria)
			throws DBException {
		// The SCHEMA pseudo-type is split off because DatabaseMetaData.getTables does not know it;
		// for ["SCHEMA","TABLE"] types2 becomes ["TABLE"] and needSchema is 1.
		String [] types = criteria.getTypeArray();
		String target = criteria.getSchemaName(); 
		String nameLike = criteria.getNameLike();
		int size = 0;
		int needSchema = 0;
		StringBuffer sb = new StringBuffer(128);
		for (String type : types) {
			sb.append(type + " ");
		    if("SCHEMA".equalsIgnoreCase(type)) {
			    needSchema = 1;
		    } else {
		    	size++;
		    }
		}
		//Need to remove SCHEMA type before sending down to database meta data
		String [] types2 = new String[size];
		int i = 0;
		for (String type : types) {
		    if(!"SCHEMA".equalsIgnoreCase(type)) {
		        types2[i++] = type;
		    }
		}
		//We will need to convert this object to a List to add the schema object to it and then later when
		// we have the cached Tables the do the same as for other non-schema objects.
		List<SystemObject> clist = new ArrayList<SystemObject>();
		try 
		{
			ResultSet tables = null;
			SchemaObject table = null;
            boolean more;
			DatabaseMetaData metaData = getConnection().getMetaData();
            if(needSchema != 0) {

                clist.addAll(listSchema(metaData,criteria));

            }
            // i counts the non-SCHEMA types copied into types2; when it is zero only schemas were
            // asked for.
            if(i == 0) return (Collection<T>)clist;
			//If AllObjects technique is supported by DataSheet use it
            if(theDataSheet.isCapable(getConnection(), DataSheet.FeatureType.AllObjects)) {

                addAllObjects(clist, types2,target,nameLike);
                return (Collection<T>)clist;

            }
            // Index, sequence and PL/SQL objects are added by their own queries before the
            // metadata pass; getTables handles the remaining table-like types.
            for (int j=0; j < types2.length; j++) {
                /* These are being added separately from ALL_ ... tables, 
                 * because they are not used when showing the underlying object */
            	if(types2[j].equalsIgnoreCase("INDEX")){

            		addIndexObjects(clist, target,nameLike);

                }else if(types2[j].equalsIgnoreCase("SEQUENCE")){

                	addSequenceObjects(clist, target,nameLike);

                } else if(types2[j].equalsIgnoreCase("FUNCTION") || 
                		types2[j].equalsIgnoreCase("PROCEDURE") || types2[j].equalsIgnoreCase("PACKAGE"))
                	addPlSqlObjects(clist, target,nameLike, types2[j]);
            }
			try {
				tables = metaData.getTables(theCatalog, isUseSchema() ? target : null, nameLike, types2);
	            more = tables.next();
			} catch (UnsupportedDDLException e) {
				// On the fallback path schema and name filters are dropped from the call, so rows
				// are filtered by the match helpers below.
				tables = metaData.getTables(theCatalog, null, null, types2);
	            more = tables.next();
			} catch (SQLException e) {
				throw e;
			}
			while (more) {
				table = null;
				String theCatalogName = tables.getString(1);
				String theSchemaName = tables.getString(2);
				String tableName  = tables.getString(3);
				String type = tables.getString(4);
				// When nameLike is non-null, the name pattern is not checked here; the filter then
				// relies on getTables having applied it.
				if(_catalogMatches(theCatalogName) && _schemaMatches(target, theSchemaName) && 
						(nameLike != null || _tableMatches(nameLike, tableName)))
					table = createSchemaObject(theSchemaName, tableName, type);
				if(table!=null){
					// Objects are only shells marked for lazy loading, so listing stays cheap;
					// details are read when first used.
					markForLazyInit((AbstractBuildableObject) table);
					cacheObject(table, true);
					clist.add(table);
				}
				more = tables.next();
			}
		} 
		catch (SQLException e) 
		{
			throw new DBException(e);
		}
		return (Collection<T>) clist;
	}

    private <T extends SystemObject> Collection<T> listSchema(DatabaseMetaData metaData, DBObjectCriteria<T> criteria) throws DBException {
        List <SystemObject> clistSchema = new ArrayList<SystemObject>();
        try {
            ResultSet tables = metaData.getSchemas();
            String schemaName=null;
            Schema sobj;
            while(tables.next()){
                schemaName = tables.getString(1);
                sobj = new Schema(schemaName);
                if (criteria.accept(sobj)) {
                    // An already cached schema object is reused so callers share one instance per
                    // name.
                    SystemObject schema = findObject("SCHEMA",null,schemaName);
                    if (schema == null) {
                        sobj.setID(new NameBasedID("SCHEMA", null, schemaName, this));
                        cacheObject(sobj, true);
                        schema = sobj;
                    }
                    clistSchema.add(schema);
                }
            }
            return (Collection<T>)clistSchema;

        } catch (SQLException e) {
            throw new DBException(e);
        }
    }
    
    /**
     * Match catalog name.
     * @param name the catalog name to check
     * @return true if catalog name matches the target.
     */
    private boolean _catalogMatches (String name) {
        // A missing catalog on either side counts as a match.
        return theCatalog == null || name == null || theCatalog.equals(name);
    }
    
    /**
     * Match schema name. Schema matches if schemas are not used, if the target is 
     * empty, or if the source schema name equals the target schema name.
     * @param targetName the target schema name
     * @param sourceName the source schema name
     */
    private boolean _schemaMatches (String targetName, String sourceName) {
        return !isUseSchema() || !ModelUtil.hasLength(targetName) || ModelUtil.areEqual(targetName, sourceName);
    }
    /**
     * Table name matching helper used to check if tableName matches pattern;
     * a null pattern matches everything.
     * @param tableNamePattern SQL pattern (with % as wildcard)
     * @param tableName name to check
     */
    private boolean _tableMatches (String tableNamePattern,String tableName) { 
        
    	if(tableNamePattern == null) return true;
    	// Converts the SQL wildcard % into the regex .*, e.g. "EMP%" becomes "EMP.*". Only % is
    	// handled; _ and other regex characters in the pattern keep their regex meaning.
    	String pt = tableNamePattern.replaceAll("%", ".*");
    	// A $ in a name such as "A$B" is escaped so the regex matches the literal character
    	// instead of the end of input.
    	if (pt.contains("$")) pt = pt.replaceAll(Pattern.quote("$"), Matcher.quoteReplacement("\\$"));
        return tableName.matches(pt); 
    }

    /**
     * Doubles single quotes so the value can be embedded in a SQL string literal.
     */
    private static String escapeLiteral(String value) {
        // Doubling quotes keeps a value like O'Neil inside the literal as O''Neil; null stays
        // null.
        return value == null ? null : value.replace("'", "''");
    }
	
	private void addIndexObjects(List<SystemObject> clist, String target,String namePattern) throws DBException{
		// indexNames is static and is cleared on every call, so it only holds names from the most
		// recent index listing across all instances.
		indexNames.clear();
		Statement statement = null;
        ResultSet rs = null;
        try {
            statement = getConnection().createStatement();
            // rtrim strips the blank padding of the catalog columns so the owner compares equal to
            // the plain schema name.
            rs = statement.executeQuery("SELECT rtrim(IXNAME) FROM "+"SYS"+".INDEXES WHERE rtrim(IXOWNER)='"+escapeLiteral(target)+"'");
            SchemaObject index=null;
            while(rs.next()) {
            	index = null;
        		String objectName = rs.getString(1);
        		// Every index name of the owner is recorded, even those filtered out by the
        		// pattern.
        		indexNames.add(objectName);
        		if(_tableMatches(namePattern,objectName))
        			index = createSchemaObject(target, objectName,"INDEX");
	            if(index!=null){
	            	markForLazyInit((AbstractBuildableObject) index);
	                cacheObject(index, true);
	                clist.add(index);
	            }
        	}
        } catch (SQLException e) {
        	theLogger.log(Level.SEVERE, "Select on indexes failed", e); //$NON-NLS-1$
        	
        } finally {
            try {
                if (rs != null) { rs.close(); }
                if (statement != null) { statement.close(); }
        	} catch (SQLException se) { }
        }
	}
	
	private void addAllObjects(List<SystemObject> clist, String[] types2, String target, String namePattern) throws DBException{
		Statement statement = null;
        ResultSet rs = null;
        boolean includeIndex = false;
        int size = 0;
        long t = System.currentTimeMillis();
		StringBuffer sb = new StringBuffer(128);
        // INDEX is taken out of the OBJECT_TYPE filter and listed through the index catalog
        // instead; the rest are joined with OR, e.g. TABLE and VIEW give " OBJECT_TYPE = 'TABLE'
        // OR  OBJECT_TYPE = 'VIEW'".
        for (int i = 0;i<types2.length; i++) {
            if(!types2[i].equalsIgnoreCase("INDEX")){
            	if (++size > 1)sb.append(" OR ");
                sb.append(" OBJECT_TYPE = '");
                sb.append(escapeLiteral(types2[i]));
                sb.append("'");
            } else includeIndex = true;
        }
        
        if(includeIndex){
        	index_number++;
        addIndexObjects(clist,target,namePattern);
        }
        // With only INDEX requested the OR clause would be empty, so no ALL_OBJECTS query is
        // issued.
        if(size==0) return; //Only index
        try {
            statement = getConnection().createStatement();
            rs = statement.executeQuery("SELECT OBJECT_NAME, OBJECT_TYPE FROM "+"SYS"+".ALL_OBJECTS WHERE OWNER='"+escapeLiteral(target)+"' and " +
            		"(" +sb.toString() + ")");
            SchemaObject index=null;
            while(rs.next()) {
            	index = null;
        		String objectName = rs.getString(1);
        		if(_tableMatches(namePattern,objectName))
        			index = createSchemaObject(target, objectName,rs.getString(2));
	            if(index!=null){
	            	markForLazyInit((AbstractBuildableObject) index);
	                cacheObject(index, true);
	                clist.add(index);
	            }
        	}
        } catch (SQLException e) {
        	// A failed query is logged and leaves an empty or partial result rather than failing
        	// the listing.
        	theLogger.log(Level.SEVERE, "Select on all_objects failed", e); //$NON-NLS-1$
        } finally {
            try {
                if (rs != null) { rs.close(); }
                if (statement != null) { statement.close(); }
        	} catch (SQLException se) { }
        }
        long t2 = System.currentTimeMillis();
		theLogger.log(Level.FINEST, "Elapsed time for all objects " + (t2 - t) + " ms"); //$NON-NLS-1$ //$NON-NLS-2$
	}
	
	private void addSequenceObjects(List<SystemObject> clist, String target, String namePattern) throws DBException{
		Statement statement = null;
        ResultSet rs = null;
        try {
            statement = getConnection().createStatement();
            // rtrim on name and owner for the same padding reason as the index query.
            rs = statement.executeQuery("SELECT rtrim(NAME) FROM "+"SYS"+".SEQUENCES WHERE rtrim(OWNER)='"+escapeLiteral(target)+"'");
            SchemaObject index=null;
            while(rs.next()) {
            	index = null;
        		String objectName = rs.getString(1);
        		if(_tableMatches(namePattern,objectName))
        			index = createSchemaObject(target, objectName,"SEQUENCE");
	            if(index!=null){
	            	markForLazyInit((AbstractBuildableObject) index);
	                cacheObject(index, true);
	                clist.add(index);
	            }
        	}
        } catch (SQLException e) {
        	theLogger.log(Level.SEVERE, "Select on sequences failed", e); //$NON-NLS-1$
        } finally {
            try {
                if (rs != null) { rs.close(); }
                if (statement != null) { statement.close(); }
        	} catch (SQLException se) { }
        }
	}
	
    private void addPlSqlObjects(List<SystemObject> clist, String target,
            String nameLike, String type) throws DBException {
        Statement statement = null;
        ResultSet rs = null;
        try {
            statement = getConnection().createStatement();
            // One query per PL/SQL type; callers pass PACKAGE, PROCEDURE or FUNCTION.
            String sql = "SELECT OBJECT_NAME FROM ALL_OBJECTS WHERE OWNER = '"
                    + escapeLiteral(target) + "' AND OBJECT_TYPE='" + escapeLiteral(type) + "'";
            rs = statement.executeQuery(sql);
            SchemaObject index = null;
            while (rs.next()) {
                index = null;
                String objectName = rs.getString(1);
                if (_tableMatches(nameLike, objectName))
                    index = createSchemaObject(target, objectName, type);
                if (index != null) {
                    markForLazyInit((AbstractBuildableObject) index);
                    cacheObject(index, true);
                    clist.add(index);
                }
            }
        } catch (SQLException e) {
            theLogger.log(Level.SEVERE, "Select on all_objects failed", e); //$NON-NLS-1$

        } finally {
            try {
                if (rs != null) {
                    rs.close();
                }
                if (statement != null) {
                    statement.close();
                }
            } catch (SQLException se) {
            }
        }

    }

	public SchemaObject createSchemaObject(String schemaName, String objectName, String type) throws DBException
	{
		// Types without a registered builder produce no object, so callers skip them instead of
		// failing.
		if (getBuilderForType(type) == null)
			return null;
		else
			return (SchemaObject) findOrCreateObject(type, null, findSchema(schemaName), objectName, null, null);
	}


	/* (non-Javadoc)
	 * @see oracle.sql.connector.database.AbstractDatabase#canEditDBObject(oracle.sql.connector.database.DBObject, oracle.sql.connector.database.DBObjectProvider)
	 */
	protected boolean canEditDBObject(DBObject object, DBObjectProvider parent) {
		return true;
	}

	/**
	 * Delegates the update check to the superclass.
	 */
	@Override
	public void canUpdate(Difference diff, boolean trustFlag, boolean silentFlag) throws DBException 
	{
		super.canUpdate(diff, trustFlag, silentFlag);
	}
	
	/**
	 * Register the supported builders
	 */
	@Override
	protected void registerBuilders() 
	{
		super.registerBuilders();
		registerBuilder("TABLE", new TTTableBuilder(this,theCatalog));
		registerBuilder("MATERIALIZED VIEW", new TTTableBuilder(this,theCatalog));
		registerBuilder("INDEX", new TTIndexBuilder(this,theCatalog));
		registerBuilder("SEQUENCE", new TTSequenceBuilder(this, theCatalog));
		registerBuilder("PROCEDURE", new TTProcedureBuilder(this,"PROCEDURE"));
		registerBuilder("FUNCTION", new TTProcedureBuilder(this,"FUNCTION"));
		registerBuilder("PACKAGE", new TTPackageBuilder(this, "PACKAGE"));
		registerBuilder("PACKAGE BODY", new TTPackageBuilder(this, "PACKAGE BODY"));
		
	}

	/*
     * @see oracle.dbtools.raptor.timesten.TimesTenDatabase#getSchema(java.lang.String, boolean)
     */
    public Schema getSchema(String name, boolean forceload) throws DBException {
        // Unknown names still yield a schema object; the forceload flag is not used.
        Schema schema = super.getSchema(name);
        if(schema == null)
        	schema = new Schema(name);
        return schema;
    }

	/**
     * Return replacement property manager
     * @see oracle.javatools.db.AbstractDatabase#getPropertyManager()
     */
    @Override
    public PropertyManager getPropertyManager() {
    	return this.thePropertyManager;
    }
    
    /*
     * @see oracle.javatools.db.AbstractDatabase#getDiffEngine()
     * We don't have any subclassed differences to handle so use generic
     */
    public DiffEngine getDiffEngine() {
        return GenericDiffEngine.getDiffEngine(false);
    }
	
    public String getConnectionUser() throws SQLException {
        // User name and metadata are fetched once and then cached for this instance.
        if(theConnectionUser == null) {
            if(theDatabaseMetaData == null) {
                theDatabaseMetaData = getConnection().getMetaData();
            }
            theConnectionUser = theDatabaseMetaData.getUserName();
        }
        return theConnectionUser;
    }
    
    /*
     * @see oracle.dbtools.raptor.timesten.TimesTenDatabase#hasPriviledge(java.lang.String, oracle.javatools.db.Schema, java.lang.String)
     */
    public boolean hasPriviledge(String type, Schema schema, String priviledge) {
        try {
        	long t = System.currentTimeMillis();
            String user = schema.getName();
            theLogger.log(Level.INFO,"Check privilege type "+type+" schema "+user+" privilege "+priviledge); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
            // System schemas are reported as having no privilege before any query is made.
            if(TimesTenUtil.isSystemSchema(user)) {
                   return false;
            }
            Connection conn = getConnection();
        	// If the server cannot report object-level privileges, everything is allowed.
        	if (!theDataSheet.isCapable(conn, DataSheet.FeatureType.ObjectLevelPrivilege))
        		return true;
            boolean rs = hasPrivilege(conn, getConnectionUser(), user, type, priviledge); 
        	long t2 = System.currentTimeMillis();
    		theLogger.log(Level.FINEST, "Elapsed time for hasPrivilege " + (t2 - t) + " ms"); //$NON-NLS-1$ //$NON-NLS-2$
    		return rs;
        } catch (SQLException se) {
        	theLogger.log(Level.SEVERE, "Cannot get connection user ", se); //$NON-NLS-1$
        	return false;
        }
    }
    
    /*
     * @see oracle.dbtools.raptor.timesten.TimesTenDatabase#hasPriviledge(java.lang.String, oracle.javatools.db.Schema, java.lang.String)
     */
    public boolean hasSystemPrivilege(String type, Schema schema, String priviledge) {
        return hasPriviledge(type, schema, priviledge);
    }
    
    /**
     * This method is used to determine whereas a connection user username can perform an action of priviledge on a particular type in a particular schema.
     * For DDL, these can be composed as: CREATE, ALTER, DROP
     * The source for this is user_sys_privs.  
     */
    public static boolean hasPrivilege(Connection connection, String schema, String type, String priviledge) {
        try {
            return hasPrivilege(connection, connection.getMetaData().getUserName(), schema, type, priviledge);
        } catch (SQLException e) {
            theLogger.log(Level.SEVERE, "Cannot get privileges", e);
            return false;
        }
    }
    
    /**
     * This method is used to determine whereas a connection user username can perform an action of priviledge on a particular type in a particular schema.
     * For DDL: CREATE, ALTER, DROP
     * The source for this is user_sys_privs.  
     */
    public static boolean hasPrivilege(Connection connection, String username, String owner, String type, String priviledge) {
        Statement statement = null;
        ResultSet rs = null;
        try {
            StringBuffer sb = new StringBuffer(64);
            StringBuffer sbAny = new StringBuffer(64);
            // Functions and packages are checked under the PROCEDURE privilege names.
            String nType = isPlSqlObject(type) ? "PROCEDURE" : type;
            if(priviledge.equals("CREATE")) { //For CREATE priviledge, on all objects
                /* Build the created clause */
                sb.append("CREATE ");
            } else {
                /* We don't split DDL between CREATE, ALTER, DROP in code
                 * Any ALTER ANY <type> should do.
                 */
                if(isPlSqlObject(nType) ) {
                    sb.append("CREATE ");
                } else {
                    sb.append("ALTER ");
                }
            }
            sbAny.append(sb);
            sbAny.append("ANY ");
            // For one's own schema the plain privilege is tried, e.g. "CREATE TABLE"; for another
            // owner the ANY form, e.g. "ALTER ANY TABLE". sbAny always holds the ANY form and
            // ADMIN matches in every case.
            if(username.equalsIgnoreCase(owner)) {
                sb.append(nType);
                
                //Actually, any user can create an Index on any Table
                if(nType.equalsIgnoreCase("INDEX")) {
                	// Own-schema index checks return true without querying.
                	return true;
                }
            } else {
                sb.append("ANY ");
                sb.append(nType);
            }
            sbAny.append(nType);
            /* Issue the select */
            String sql = "select * from sys.user_sys_privs where privilege = 'ADMIN' OR privilege = '"+escapeLiteral(sb.toString())+"' OR privilege = '"+escapeLiteral(sbAny.toString())+"'";
            theLogger.log(Level.INFO, sql);
            statement = connection.createStatement();
            rs = statement.executeQuery(sql);
            /* if we have a result, the strings are valid, and return true, otherwise return false */
            if (rs.next()) {
                return true;
            }
        } catch (SQLException se) {
            theLogger.log(Level.SEVERE, "Cannot get privileges", se); //$NON-NLS-1$
        } finally {
            try {if (rs != null) { rs.close(); }} catch (SQLException se) { }
            try {if (statement != null) { statement.close(); }} catch (SQLException se) { }
        }
        return false;
    }
    
    /**
     * Is this object type a PlSql object
     * @param type
     * @return true or false
     */
    public static boolean isPlSqlObject (String type) {
    	return (type.equalsIgnoreCase("PACKAGE") || type.equalsIgnoreCase("PROCEDURE") || type.equalsIgnoreCase("FUNCTION")) ;
    }

    /**
     * @param conn
     * @param name
     * @return String
     */
    public static String getX10Configuration(Connection conn, String name) {
        String result = null;
        Map <String,String> map = theGlobalConfiguration.get(conn);
        // Returns null when the connection was never configured or the key is absent.
        if(map != null) { result = map.get(name); }
        return result;
    }
    
    @Override
	protected SystemObject findObject(String type, Schema schema, String name) {
        return super.findObject(type, schema, name);
    }
    
    @Override
    protected void cacheObject(SystemObject object, boolean markAsLazy) {
            super.cacheObject(object, markAsLazy);
    }
    
    public boolean isDataTypeSupported(String dataTypeName){
    	try {
    		// Type names are read from getTypeInfo once and cached in upper case; on error the
    		// cache is reset so the next call tries again.
    		if(theSupportedDataTypes==null){
    			theSupportedDataTypes = new ArrayList<String>(32);
    			ResultSet typeinfoRS = getConnection().getMetaData().getTypeInfo();
    			while(typeinfoRS.next()){
    				theSupportedDataTypes.add(typeinfoRS.getString(1).toUpperCase());
    			}
    		}
		} catch (SQLException e) {
			theSupportedDataTypes=null;
			return false;
		}
		if(theSupportedDataTypes.contains(dataTypeName)){
    		return true;
    		}	
    	return false;
    }

	Connection getTheConnection() {
		return theConnection;
	}
	
	/**
	 * @param connection
	 * @return For "grid" database, it returns true.
	 */
	public static boolean isGridDatabase(Connection connection){
		boolean isGridDB=false;
		String value= getX10Configuration(connection, "TTGrid");
		// Only the value "1" marks a grid database; a missing setting counts as not grid.
		if((value!=null) && value.equals("1"))
			isGridDB=true;
		return isGridDB;
	}

    /* (non-Javadoc)
     * @see oracle.javatools.db.AbstractDatabase#reconnected()
     */
    @Override
    protected void reconnected(Connection conn) {
        super.reconnected(conn);
        // A new connection gets its configuration read under its own key; an error there must not
        // stop the reconnect.
        if(conn != null) {
            try {
                getDatabaseConfiguration(conn);
            } catch(Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Check if the connection passed in is still alive by querying DUAL,
     * retrying while an automatic client failover is in progress.
     */                                                                    
    protected boolean isConnectionAliveImpl(Connection connection) throws SQLException, DBException {

        if (theLogger.isLoggable(Level.FINEST)) {
            theLogger.log(Level.FINEST, "Checking if the connection is alive?");//$NON-NLS-1$
        }

        //try at-most 3 times or 3 seconds (1 sec sleep each time)
        int retries=3;

    	boolean isClosed = false;

    	for (int i=1; i<=retries; i++ ){

        	Statement statement=null;
        	try{
        		statement = connection.createStatement();
        		// Any row proves the connection answers; the first successful query returns at
        		// once, so the loop only repeats after a transient failover error.
        		statement.executeQuery( "select 1 from dual" ).next(); //$NON-NLS-1$ 
        		return true;
        	}
        	catch (SQLException e){
        		// Only failover errors are retried; any other SQL error ends the check immediately
        		// with false.
        		if( theSqlExceptionListener.isTransientFailoverException( e , connection) ){
        			theLogger.log( Level.WARNING, "Automatic client failover in progress, retrying attempt: " + i); //$NON-NLS-1$
        			try {
						// One second between attempts, so three failover retries wait about three
						// seconds before giving up.
						Thread.sleep( 1000 );
					} catch (InterruptedException e1) {
						// just retry
					}
        			//Got a transientFailure.Retry to check if connection is alive.
        			continue;
        		}
        		else{
        			//We got non-transientFailure exception. no need to try more. return.
        			return false;
        		}
        	}
        	finally{
        		if (statement!=null){
        			try {
        				statement.close();	
        			} catch (SQLException eIgnore) { /* */ }
        		}
        	} 
    	}
        // Reached only when every attempt hit a transient failover error; isClosed is never
        // changed, so this reports the connection as not alive.
        return isClosed;
    }
    /**
     * @param ex
     * @param connection
     * @return True if connection is closed, false if connection is alive, 
     * null if the exception or the connection is missing
     * */
    protected Boolean isConnectionClosedImpl(SQLException ex, Connection connection) {
        // Without both an exception and a connection, null means unknown.
        if(ex != null && connection != null) {
        	return !TTSQLExceptionListener.getTheInstance().isConnectionAliveHelper( ex , connection);
        }
        return null;
    }
}
