/*
 * Holds the migration workbench's options as typed keys inside one HashStructure, which
 * getInstance looks up or creates in a PropertyStorage under a single fixed key. Each getter reads
 * its key with a fallback, so an option that was never stored reports a default, and each setter
 * writes the key back. Many setters drop null or out-of-range input, leaving the previous value in
 * place. Repository names are kept in a nested ListStructure that the add and remove methods
 * reset, so they leave it holding at most one name. Bridge bind values are kept in a nested
 * HashStructure, and change listeners are registered directly on the backing structure.
 */
package oracle.dbtools.migration.workbench.core.preferences;

import java.util.HashMap;

import oracle.javatools.data.HashStructure;
import oracle.javatools.data.HashStructureAdapter;
import oracle.javatools.data.ListStructure;
import oracle.javatools.data.PropertyStorage;
import oracle.javatools.data.StructureChangeListener;

/**
 * Typed wrapper over the inherited _hash; all state lives in that structure, and the wrapper
 * itself holds no fields of its own.
 */
public final class MigrationConfig extends HashStructureAdapter {

    /**
     * Storage key for the whole option set; changing it makes getInstance find or create a
     * different structure, so options saved under the old key would no longer be read.
     */
    private static final String DATA_KEY = "oracle.dbtools.migration.workbench.core.preferences.MigrationWorkbenchOptions";

    /**
     * Private, so instances come only from getInstance.
     */
    private MigrationConfig(HashStructure hash) {
        super(hash);
    }

    /**
     * Each call builds a new wrapper around the structure that findOrCreate returns for DATA_KEY.
     */
    public static MigrationConfig getInstance(PropertyStorage prefs) {
        return new MigrationConfig(findOrCreate(prefs, DATA_KEY));
    }

    private static final String KEY_END_ROW_DELIMITER = "EndRowDelimiter";
    private static final String DEFAULT_END_ROW_DELIMITER = "<EORD>";
    
    private static final String KEY_NAME_PREFIX = "NamePrefix";
    private static final String DEFAULT_NAME_PREFIX = "";
    
    private static final String KEY_END_COLUMN_DELIMITER = "EndColumnDelimiter";
    private static final String DEFAULT_END_COLUMN_DELIMITER = "<EOFD>";
    private static final String KEY_GENERATION_DIRECTORY = "OfflineGenerationDirectory";
    
    private static final String KEY_OFFLINE_DATAMOVE_SCRIPT_DIRECTORY = "DataMoveScriptDirectory";
    
    private static final String KEY_DATAMOVE_PARALLELISM = "DataMoveParallelism";
    private static final int DEFAULT_DATA_MOVE_PARALLELISM = 5;
    private static final String KEY_DATAMOVE_COMMITINTERVAL = "DataMoveCommitInterval";
    private static final int DEFAULT_DATA_MOVE_COMMIT_INTERVAL = 100;
    
    /**
     * FILE_OUTPUT_SINGLE through FILE_OUTPUT_PER_OBJECT (0 to 2) is the exact range
     * setFileOutputOption accepts, and UNLIMITED_LINES (-1) is the value stored for "no line
     * limit".
     */
    public static final int FILE_OUTPUT_SINGLE = 0;
    public static final int FILE_OUTPUT_PER_OBJECTTYPE = 1;
    public static final int FILE_OUTPUT_PER_OBJECT = 2;
    public static final int UNLIMITED_LINES = -1;
    private static final String KEY_FILE_OUTPUT_OPTION = "FileOutputOption";
    private static final int DEFAULT_FILE_OUTPUT_OPTION = FILE_OUTPUT_SINGLE;
    private static final String KEY_OUTPUT_FILE_OR_DIR = "FileOutputTarget";
    private static final String KEY_GENERATE_CREATE_OR_REPLACE = "GenerateCreateOrReplace";
    private static final String KEY_GENERATE_COMMENTS = "GenerateComments";
    private static final String KEY_GENERATE_CONTROLLING_SCRIPT = "GenerateControllingScript";
    private static final String KEY_MAX_LINES = "MaxLinesPerFile";
    
    /**
     * Public, unlike most keys, so code outside this class can name the repository entries
     * directly.
     */
    public static final String KEY_MIGRATION_REPOSITORIES = "MigrationRepositories";
    public static final String KEY_DEFAULT_REPOSITORY = "DefaultRepository";
    private static final String EMPTY_REPOSITORY = "";

    private static final String KEY_UA_CODE = "UserAgentCode";    
    private static final String KEY_SINGLE_SCHEMA_LEAST_PRIVILEGE = "SingleSchemaLeastPrivilege";
    private static final String DEFAULT_DATE_OFFLINE_DATA_MOVE_DATEMASK ="yyyy-mm-dd HH24:mi:ss";
    private static final String DEFAULT_TIMESTAMP_OFFLINE_DATA_MOVE_DATEMASK ="yyyy-mm-dd HH24:mi:ss.ff3";
    private static final String KEY_DATE_OFFLINE_DATA_MOVE_DATEMASK = "OfflineDateMask";
    private static final String KEY_TIMESTAMP_OFFLINE_DATA_MOVE_DATEMASK = "OfflineTimestampMask";
    private static final String KEY_GENERATE_FAILED_OBJECTS = "GeneratedFailedObjects";
    private static final String KEY_DATA_MOVE_ZERO_LENGTH_STRING_IS_SPACE = "DataMoveZeroLengthStringIsSpace";
    private static final String KEY_GENERATE_CLOB_TO_BLOB = "OfflineClobToBlob";
	
	public static final boolean DEFAULT_ISQUOTEDIDENTIFIERONSQLSERVER = true;
	private static final String KEY_ISQUOTEDIDENTIFIERONSQLSERVER = "ISQUOTEDIDENTIFIERONSQLSERVER";
	
	public static final boolean DEFAULT_ISQUOTEDIDENTIFIERONSYBASE = false;
	private static final String KEY_ISQUOTEDIDENTIFIERONSYBASE = "ISQUOTEDIDENTIFIERONSYBASE";
	
	public static final boolean DEFAULT_ISORACLE128BYTEIDENTIFIER = true;
	private static final String KEY_ISORACLE128BYTEIDENTIFIER = "ISORACLE128BYTEIDENTIFIER";
	
	private static final String KEY_SOURCECONN = "SOURCECONN";
	private static final String KEY_TARGETCONN = "TARGETCONN";
	
	private static final String KEY_SOURCEMODELID = "SOURCEMODELID";
	
	private static final String KEY_TARGETMODELID = "TARGETMODELID";
	
	private static final String GENERATEENTIREEMULATIONPKG = "GENERATEENTIREEMULATIONPKG";

	private static final String TARGET12C = "TARGET12C";	
	private static final String CREATE_USER = "CREATE_USER";
	
    /**
     * Key and the three int choices for the clustered-to-IOT option; getIOTOption falls back to
     * IOT_NONE_INT (0) when nothing is stored.
     */
    public static final String CLUSTERED_TO_IOT = "CLUSTERED_TO_IOT";	
    public static final int IOT_NONE_INT = 0;
    public static final int IOT_PROMOTE_UNIQUE_INT = 1;
    public static final int IOT_PRIMARY_KEYS_INT = 2;
	
	//generate empty string dates
	private static final String KEY_GENERIC_DATE_MASK = "GENERIC_DATE_MASK";
	private static final String DEFAULT_GENERIC_DATE_MASK = "";
	
	public static final boolean DEFAULT_USECOMPOUNDTRIGGER = false;
	

	/**
	 * A null mask is ignored, keeping any stored mask, or else the default "yyyy-mm-dd
	 * HH24:mi:ss.ff3" that getTimeStampOfflineDateMask falls back to.
	 */
	public void setTimestampOfflineDateMask(String newOfflineDateMask) {
		if (newOfflineDateMask != null) {
			_hash.putString(KEY_TIMESTAMP_OFFLINE_DATA_MOVE_DATEMASK,newOfflineDateMask);
		}
	}
	/**
	 * Returns "yyyy-mm-dd HH24:mi:ss" until setDateOfflineDateMask stores something else.
	 */
	public String getDateOfflineDateMask() {
		return _hash.getString(KEY_DATE_OFFLINE_DATA_MOVE_DATEMASK,DEFAULT_DATE_OFFLINE_DATA_MOVE_DATEMASK);
	}
	/**
	 * Per-object-type generation flags; every matching getter below falls back to true, so all
	 * types are selected until a flag is stored as false.
	 */
	private static final String KEY_OBJECTTYPE_CHECLALL = "ObjectType_CheclAll";
	private static final String KEY_OBJECTTYPE_TABLES = "ObjectType_Tables";
	private static final String KEY_OBJECTTYPE_VIEWS = "ObjectType_Views";
	private static final String KEY_OBJECTTYPE_SEQUENCES = "ObjectType_Sequences";
	private static final String KEY_OBJECTTYPE_PROCEDURES = "ObjectType_Procedures";
	private static final String KEY_OBJECTTYPE_FUNCTIONS = "ObjectType_Functions";
	private static final String KEY_OBJECTTYPE_PACKAGES = "ObjectType_Packages";
	private static final String KEY_OBJECTTYPE_SYNONYMNS = "ObjectType_Synonyms";
	private static final String KEY_OBJECTTYPE_TRIGGERS = "ObjectType_Triggers";	
	private static final String KEY_OBJECTTYPE_INDEXES = "ObjectType_Indexes";

	
	/**
	 * Store the generic date empty string date mask.
	 * A null value stores the default "".
	 */
	public void setGenericDateOfflineDateMask(String newGenericDateOfflineDateMask) {
		// Unlike the other string setters here, a null does not leave the old value in place: it
		// overwrites any earlier mask with the empty default.
		if (newGenericDateOfflineDateMask != null) {
			_hash.putString(KEY_GENERIC_DATE_MASK,newGenericDateOfflineDateMask);
		} else {
			_hash.putString(KEY_GENERIC_DATE_MASK,DEFAULT_GENERIC_DATE_MASK);
		
		}
	}
	
	/**
	 * Get the generic date empty string date mask.
	 * If not set then return ""
	 * 
	 * @return generic empty string date mask.
	 */
	public String getGenericDateOfflineDateMask() {
		return _hash.getString(KEY_GENERIC_DATE_MASK,DEFAULT_GENERIC_DATE_MASK);
	}	
	
	
	
	/**
	 * Null is ignored; an empty string is accepted and stored as given.
	 */
	public void setDateOfflineDateMask(String newOfflineDateMask) {
		if (newOfflineDateMask != null) {
			_hash.putString(KEY_DATE_OFFLINE_DATA_MOVE_DATEMASK,newOfflineDateMask);
		}
	}
	public String getTimeStampOfflineDateMask() {
		return _hash.getString(KEY_TIMESTAMP_OFFLINE_DATA_MOVE_DATEMASK,DEFAULT_TIMESTAMP_OFFLINE_DATA_MOVE_DATEMASK);
	}
	
		
	
	/**
	 * Falls back to "<EOFD>" when no column delimiter has been stored.
	 */
	public String getEndColumnDelimiter() {
		return _hash.getString(KEY_END_COLUMN_DELIMITER,
								DEFAULT_END_COLUMN_DELIMITER);
	}
	
	/**
	 * Null leaves the current delimiter unchanged; any non-null string, even an empty one,
	 * replaces it.
	 */
	public void setEndColumnDelimiter(String newEOFD) {
		if (newEOFD != null) {
			_hash.putString(KEY_END_COLUMN_DELIMITER,
							newEOFD);
		}
	}
	
	/**
	 * Falls back to "<EORD>" when no row delimiter has been stored.
	 */
	public String getEndRowDelimiter() {
		return _hash.getString(KEY_END_ROW_DELIMITER, 
								DEFAULT_END_ROW_DELIMITER);
	}
	
	
	/**
	 * Same rule as the column delimiter: a null is dropped and anything else is stored.
	 */
	public void setEndRowDelimiter(String newEORD) {
		if (newEORD != null) {
			_hash.putString(KEY_END_ROW_DELIMITER, newEORD);
		}
	}
	
	/**
	 * Falls back to the empty prefix; setNamePrefix ignores null.
	 */
	public String getNamePrefix() {
		return _hash.getString(KEY_NAME_PREFIX, 
								DEFAULT_NAME_PREFIX);
	}
	public void setNamePrefix(String newPrefix) {
		if (newPrefix != null) {
			_hash.putString(KEY_NAME_PREFIX, newPrefix);
		}
	}	
	
	/**
	 * The defaults differ by source: SQL Server quoting falls back to true, and Sybase quoting,
	 * below, falls back to false.
	 */
	public boolean isQuotedIdentifierOnSQLServer(){
		return _hash.getBoolean(KEY_ISQUOTEDIDENTIFIERONSQLSERVER,DEFAULT_ISQUOTEDIDENTIFIERONSQLSERVER);
	}	
	public void setisQuotedIdentifierOnSQLServer(boolean flag){
		_hash.putBoolean(KEY_ISQUOTEDIDENTIFIERONSQLSERVER, flag);
	}
	
	public boolean isQuotedIdentifierOnSybase(){
		return _hash.getBoolean(KEY_ISQUOTEDIDENTIFIERONSYBASE,DEFAULT_ISQUOTEDIDENTIFIERONSYBASE);
	}	
	public void setisQuotedIdentifierOnSybase(boolean flag){
		_hash.putBoolean(KEY_ISQUOTEDIDENTIFIERONSYBASE, flag);
	}	
	
	/**
	 * Falls back to true when the flag was never stored.
	 */
	public boolean isOracle128ByteIdentifier(){
		return _hash.getBoolean(KEY_ISORACLE128BYTEIDENTIFIER,DEFAULT_ISORACLE128BYTEIDENTIFIER);
	}	
	public void setisOracle128ByteIdentifier(boolean flag){
		_hash.putBoolean(KEY_ISORACLE128BYTEIDENTIFIER, flag);
	}
	

	public int getFileOutputOption() {
		return _hash.getInt(KEY_FILE_OUTPUT_OPTION, DEFAULT_FILE_OUTPUT_OPTION);
	}
	
	/**
	 * Values outside 0 to 2 are dropped without error; for example, 3 or -1 leaves the stored
	 * option, or the FILE_OUTPUT_SINGLE default, unchanged.
	 */
	public void setFileOutputOption(int newOption) {
		if ((newOption >= FILE_OUTPUT_SINGLE) &&
					(newOption <= FILE_OUTPUT_PER_OBJECT)) {
			_hash.putInt(KEY_FILE_OUTPUT_OPTION, newOption);
		}
	}
	/**
	 * Falls back to true, as do the controlling-script and create-or-replace flags below.
	 */
	public boolean getGenerateComments() {
		return _hash.getBoolean(KEY_GENERATE_COMMENTS, true);
	}
	
	public void setEmptyStringIsSpace(boolean flag) {
		
		_hash.putBoolean(KEY_DATA_MOVE_ZERO_LENGTH_STRING_IS_SPACE, flag);
	}
	/**
	 * Falls back to true, so a zero-length string is treated as a space unless this flag is stored
	 * as false.
	 */
	public boolean getEmptyStringIsSpace() {
		
		return _hash.getBoolean(KEY_DATA_MOVE_ZERO_LENGTH_STRING_IS_SPACE, true);
	}
	
	public void setGenerateComments(boolean flag) {
		_hash.putBoolean(KEY_GENERATE_COMMENTS, flag);
	}
	
	public boolean getGenerateControllingScript() {
		return _hash.getBoolean(KEY_GENERATE_CONTROLLING_SCRIPT, true);
	}
	
	public void setGenerateControllingScript(boolean flag) {
		_hash.putBoolean(KEY_GENERATE_CONTROLLING_SCRIPT, flag);
	}
	
	public boolean getCreateOrReplaceFlag() {
		return _hash.getBoolean(KEY_GENERATE_CREATE_OR_REPLACE, true);
	}
	
	public void setCreateOrReplaceFlag(boolean flag) {
		_hash.putBoolean(KEY_GENERATE_CREATE_OR_REPLACE, flag);
	}
	
	
	/**
	 * Returns UNLIMITED_LINES (-1) when no limit has been stored.
	 */
	public int getMaxNumberOfLines() {
		return _hash.getInt(KEY_MAX_LINES, UNLIMITED_LINES);
	}
	
	/**
	 * Any non-positive input collapses to the unlimited value, so 0 or -7 stores -1, while 500
	 * stores 500.
	 */
	public void setMaxNumberOfLines(int newLimit) {
		if (newLimit <= 0) {
			_hash.putInt(KEY_MAX_LINES, UNLIMITED_LINES);
		} else {
			_hash.putInt(KEY_MAX_LINES, newLimit);
		}
	}
	
	
	
	/**
	 * Falls back to the empty string, which is also what removeRepository stores.
	 */
	public String getDefaultRepository() {
		return _hash.getString(KEY_DEFAULT_REPOSITORY, EMPTY_REPOSITORY);
	}
	
	/**
	 * Locks on this wrapper instance, not on the backing structure; a null name is ignored.
	 */
	public synchronized void setDefaultRepository(String repositoryName) {
		if (repositoryName != null) {
			_hash.putString(KEY_DEFAULT_REPOSITORY, repositoryName);
		}
	}
	
	/**
	 * Falls back to 5 threads; the setter ignores zero and negative counts, keeping the previous
	 * value.
	 */
	public int getNumDataMoveThreads() {
		return _hash.getInt(KEY_DATAMOVE_PARALLELISM, DEFAULT_DATA_MOVE_PARALLELISM);
	}
	
	public void setNumDataMoveThreads(int newParallelism) {
		if (newParallelism > 0) {
			_hash.putInt(KEY_DATAMOVE_PARALLELISM, newParallelism);
		}
	}
		
	
	/**
	 * The fallback, the user.home system property, is read on each call rather than stored, so the
	 * stored key stays absent until a directory is set.
	 */
	public String getOfflineDataMoveScriptDirectory() {
		return _hash.getString(KEY_OFFLINE_DATAMOVE_SCRIPT_DIRECTORY, System.getProperty("user.home"));
	}
	
	/**
	 * A null directory is ignored.
	 */
	public void setOfflinedataMoveScriptDirectory(String newDirectory) {
		if (newDirectory != null) {
			_hash.putString(KEY_OFFLINE_DATAMOVE_SCRIPT_DIRECTORY, newDirectory);
		}
	}
	
	/**
	 * Creates the nested list on first use and stores it under KEY_MIGRATION_REPOSITORIES, so
	 * later calls find the stored list.
	 */
	private ListStructure getRepositoryListStructure() {
		ListStructure repositories = _hash.getListStructure(KEY_MIGRATION_REPOSITORIES);
		if (repositories == null) {
			repositories = ListStructure.newInstance();
			_hash.putListStructure(KEY_MIGRATION_REPOSITORIES, repositories);
		}
		return repositories;
	}
	/**
	 * Clears before adding, so the new name replaces any earlier one; for example, adding "A" and
	 * then "B" leaves only "B".
	 */
	public void addRepository(String repositoryName) {
		ListStructure repositories = getRepositoryListStructure();

		
		repositories.clear();
		repositories.add(repositoryName);
	}
	/**
	 * Empties the whole list, whatever name is passed, then sets the default repository back to
	 * the empty string.
	 */
	public void removeRepository(String repositoryName) {
		ListStructure repositories = getRepositoryListStructure();
		
		repositories.clear();
		
		setDefaultRepository(EMPTY_REPOSITORY);
	}
	/**
	 * Builds an array sized to the current list; an empty list yields a zero-length array.
	 */
	public String[] getRepositories() {
		ListStructure repositories = getRepositoryListStructure();
		if (repositories == null) {
			return new String[0];
		}
		return repositories.toArray(new String[repositories.size()]);
	}

	
	
	/**
	 * Stores the name as given, with no null check, unlike most string setters here.
	 */
	public void setTargetConn(String name) {
		_hash.putString(KEY_TARGETCONN, name);
	}
	
	public void setSourceConn(String name) {
		_hash.putString(KEY_SOURCECONN, name);
	}
	
	/**
	 * Reads with no fallback value, so the result depends on what getString returns for a missing
	 * key.
	 */
	public String getTargetConn() {
		return _hash.getString(KEY_TARGETCONN);
	}
	
	public String getSourceConn() {
		return _hash.getString(KEY_SOURCECONN);
	}

	/**
	 * Key of a nested HashStructure that maps bind names to values.
	 */
	private static final String KEY_BRIDGE_REPLACE = "BridgeReplace";

	/** The values the data quality and model compare bridges' queries bind, by name. */
	public HashMap<String, Object> getBridgeReplace() {
		// Copies each nested entry into a new HashMap, so adding to or removing from the returned
		// map does not touch the stored structure; it is empty when nothing was ever set.
		HashMap<String, Object> binds = new HashMap<String, Object>();
		HashStructure h = _hash.getHashStructure(KEY_BRIDGE_REPLACE);
		if (h != null) {
			for (String key : h.keySet()) {
				binds.put(key, h.get(key));
			}
		}
		return binds;
	}

	/**
	 * getOrCreateHashStructure creates the nested structure on the first call; later calls add to
	 * or overwrite entries by name.
	 */
	public void setBridgeReplace(String name, Object value) {
		_hash.getOrCreateHashStructure(KEY_BRIDGE_REPLACE).put(name, value);
	}
	
	
	/**
	 * Linear scan over getRepositories with equals, so a null argument yields false.
	 */
	public boolean isRepository(String repositoryName) {
		String[] repos = getRepositories();
		for (String curName : repos) {
			if (curName.equals(repositoryName)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Listeners attach to the backing structure itself, so they outlive this wrapper and see
	 * changes made through any wrapper over it.
	 */
	public void addStructureChangeListener(StructureChangeListener changeListener) {
		_hash.addStructureChangeListener(changeListener);
	}
	public void removeStructureChangeListener(StructureChangeListener changeListener) {
		_hash.removeStructureChangeListener(changeListener);
	}

	/**
	 * Falls back to 100 when no interval has been stored.
	 */
	public int getDataMoveCommitInterval() {
		return _hash.getInt(KEY_DATAMOVE_COMMITINTERVAL, DEFAULT_DATA_MOVE_COMMIT_INTERVAL);
	}
	/**
	 * Clamps at the low end, so 0 or -5 is stored as 1, while 250 is stored as 250.
	 */
	public void setDataMoveCommitInterval(int newInterval) {
		if (newInterval < 1) {
			_hash.putInt(KEY_DATAMOVE_COMMITINTERVAL, 1);
		} else {
			_hash.putInt(KEY_DATAMOVE_COMMITINTERVAL, newInterval);
		}
	}
	
 	/**
 	 * Falls back to 0, meaning no flag bits are set.
 	 */
 	public int getUACode() {
		return _hash.getInt(KEY_UA_CODE, 0);
	}
	public void setUACode(int newUACode) {
		_hash.putInt(KEY_UA_CODE, newUACode);
	}		
    /**
     * ORs the flag into the stored mask, so bits only accumulate here; for example, a stored 5
     * (0101) updated with 2 (0010) becomes 7 (0111), and only setUACode can clear bits.
     */
    public void updateUACode(int ivUACodeFlag) {
		int lvMask = getUACode();
		setUACode(lvMask | ivUACodeFlag);
	}  
    
    /**
     * Falls back to false, unlike the create-user and CLOB-to-BLOB flags, which fall back to true.
     */
    public boolean getSingleSchemaLeastPrivilege() {
    	return _hash.getBoolean(KEY_SINGLE_SCHEMA_LEAST_PRIVILEGE, false);
   }
    public void setSingleSchemaLeastPrivilege(boolean flag) {
        _hash.putBoolean(KEY_SINGLE_SCHEMA_LEAST_PRIVILEGE, flag);
    }    
    
    public boolean getGenerateClobToBlob() {
    	return _hash.getBoolean(KEY_GENERATE_CLOB_TO_BLOB, true);
   }
    public void setGenerateClobToBlob(boolean flag) {
        _hash.putBoolean(KEY_GENERATE_CLOB_TO_BLOB, flag);
    }    
	
	/**
	 * Stores any int as given; the meaningful values are IOT_NONE_INT, IOT_PROMOTE_UNIQUE_INT and
	 * IOT_PRIMARY_KEYS_INT.
	 */
	public void setIOTOption(int option) {
        _hash.putInt(CLUSTERED_TO_IOT, option);
    }
    
    public int getIOTOption() {
        return _hash.getInt(CLUSTERED_TO_IOT, IOT_NONE_INT);
    } 		
	
	/**
	 * Generic accessors for arbitrary keys in the same structure: the boolean getter falls back to
	 * false, and the string getter uses the fallback passed in by the caller.
	 */
	public boolean getBooleanProperty(String key) {
		return _hash.getBoolean(key, false);
	}
	
	public void setBooleanProperty(String key, boolean value) {
		_hash.putBoolean(key, value);
	}
	
	/**
	 * A null value is ignored, matching the typed string setters.
	 */
	public void setStringProperty(String key   ,String value) {
		if (value != null) {
			_hash.putString(key, value);
		}
	}
	public String getStringProperty(String key,String def) {
		return _hash.getString(key, def);
		
	}	
	
    /**
     * Falls back to false when the flag was never stored.
     */
    public boolean getGenerateFailedObjects() {
       	return _hash.getBoolean(KEY_GENERATE_FAILED_OBJECTS, false);
   	}
    public void setGenerateFailedObjects(boolean flag) {
        _hash.putBoolean(KEY_GENERATE_FAILED_OBJECTS, flag);
    }   
    
    /**
     * The model ids are read with no fallback and written with no null check, just like the
     * connection names.
     */
    public String getCapturedModelId(){
    	return _hash.getString(KEY_SOURCEMODELID);
    }
    
    public String getConvertedModelId(){
    	return _hash.getString(KEY_TARGETMODELID);
    }
    
    public void setCapturedModelId(String id){
    	_hash.putString(KEY_SOURCEMODELID,id);
    }

    public void setConvertedModelId(String id){
    	_hash.putString(KEY_TARGETMODELID,id);
    }
    
    
    public boolean getGenerateEntireEmulationPkg() {
    	// The stored flag is read only when the key is present, so an explicitly stored false is
    	// returned as false.
    	Boolean returnThis = true;
    	// defaults to true when the key has never been stored
    	if(_hash.containsKey(GENERATEENTIREEMULATIONPKG)){
    		returnThis = _hash.getBoolean(GENERATEENTIREEMULATIONPKG);
    	}
    	return returnThis;
    }
    
    
    public void setGenerateEntireEmulationPkg(boolean value) {
        _hash.putBoolean(GENERATEENTIREEMULATIONPKG, value);
    }
    
    
    
    
    
    /**
     * Falls back to true when the flag was never stored.
     */
    public boolean getCreateUser() {
       	return _hash.getBoolean(CREATE_USER, true);
   	}
    public void setCreateUser(boolean flag) {
        _hash.putBoolean(CREATE_USER, flag);
    }     
    
    
    /**
     * The "check all" flag falls back to true, like each per-type flag below.
     */
    public boolean getGenObjectTypeCheckAll() {
       	return _hash.getBoolean(KEY_OBJECTTYPE_CHECLALL, true);
   	}
    public void setGenObjectTypeCheckAll(boolean flag) {
        _hash.putBoolean(KEY_OBJECTTYPE_CHECLALL, flag);
    }  
    
    
    public boolean getGenObjectTypeTables() {
     	return _hash.getBoolean(KEY_OBJECTTYPE_TABLES, true);
 	}
  public void setGenObjectTypeTables(boolean flag) {
      _hash.putBoolean(KEY_OBJECTTYPE_TABLES, flag);
  }  
  
  public boolean getGenObjectTypeViews() {
   	return _hash.getBoolean(KEY_OBJECTTYPE_VIEWS, true);
	}
public void setGenObjectTypeViews(boolean flag) {
    _hash.putBoolean(KEY_OBJECTTYPE_VIEWS, flag);
}  

  
  public boolean getGenObjectTypeSequences() {
	return _hash.getBoolean(KEY_OBJECTTYPE_SEQUENCES, true);
	}
  public void setGenObjectTypeSequences(boolean flag) {
    _hash.putBoolean(KEY_OBJECTTYPE_SEQUENCES, flag);
	}  
  
  public boolean getGenObjectTypeProcedures() {
	return _hash.getBoolean(KEY_OBJECTTYPE_PROCEDURES, true);
	}
  public void setGenObjectTypeProcedures(boolean flag) {
    _hash.putBoolean(KEY_OBJECTTYPE_PROCEDURES, flag);
	}    
 

  public boolean getGenObjectTypeFunctions() {
	return _hash.getBoolean(KEY_OBJECTTYPE_FUNCTIONS, true);
	}
  public void setGenObjectTypeFunctions(boolean flag) {
    _hash.putBoolean(KEY_OBJECTTYPE_FUNCTIONS, flag);
	}  
  
  public boolean getGenObjectTypePackages() {
	return _hash.getBoolean(KEY_OBJECTTYPE_PACKAGES, true);
  }
  public void setGenObjectTypePackages(boolean flag) {
  _hash.putBoolean(KEY_OBJECTTYPE_PACKAGES, flag);
  }  
  
  public boolean getGenObjectTypeSynonyms() {
	return _hash.getBoolean(KEY_OBJECTTYPE_SYNONYMNS, true);
	}
  public void setGenObjectTypeSynonyms(boolean flag) {
    _hash.putBoolean(KEY_OBJECTTYPE_SYNONYMNS, flag);
	}  
  
  public boolean getGenObjectTypeTriggers() {
	return _hash.getBoolean(KEY_OBJECTTYPE_TRIGGERS, true);
	}
  public void setGenObjectTypeTriggers(boolean flag) {
    _hash.putBoolean(KEY_OBJECTTYPE_TRIGGERS, flag);
	}   
  
  public boolean getGenObjectTypeIndexes() {
	return _hash.getBoolean(KEY_OBJECTTYPE_INDEXES, true);
    }
  public void setGenObjectTypeIndexes(boolean flag) {
    _hash.putBoolean(KEY_OBJECTTYPE_INDEXES, flag);
    }  
  
  /**
   * Falls back to true when the flag was never stored.
   */
  public boolean getTarget12c() {
	return _hash.getBoolean(TARGET12C, true);
	}
  public void setTarget12c(boolean flag) {
    _hash.putBoolean(TARGET12C, flag);
	}    
    
}
