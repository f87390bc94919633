/*
 * Stores the Redshift migration export, copy and scheduling options as typed values in a
 * HashStructure that findOrCreate supplies under DATA_KEY from a PropertyStorage, by default the
 * IDE Preferences. getValue returns the stored object when one is present and otherwise falls back
 * to a typed default from the static defaults map. setValue writes each key with the put method
 * matching its expected type and casts the value accordingly. The static getters build a fresh
 * instance over the IDE preferences for each call and convert a String-form value to the expected
 * number or Boolean.
 */
package oracle.dbtools.migration.cloud.ui.preferences;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

import oracle.dbtools.migration.cloud.CloudMigrationsResources;
import oracle.ide.config.Preferences;
import oracle.javatools.data.HashStructure;
import oracle.javatools.data.HashStructureAdapter;
import oracle.javatools.data.PropertyStorage;

public class CloudMigrationOptions extends HashStructureAdapter {
	public static final String DATA_KEY = CloudMigrationOptions.class.getSimpleName();
	public static final String ARS_ADDQUOTES = "ARS.ADDQUOTES";  //not using anymore
	public static final String ARS_DELIMITER = "ARS.DELIMITER"; // | is default
	public static final String ARS_ESCAPE = "ARS.ESCAPE"; //not using anymore
	public static final String ARS_FIXEDWIDTH = "ARS.FIXEDWIDTH";  //not using anymore sep by ,
	public static final String ARS_ENCRYPT = "ARS.ENCRYPT"; //not using anymore
	public static final String ARS_OVERWRITE = "ARS.OVERWRITE";
	public static final String ARS_COMPRESS = "ARS.COMPRESS"; //not using 
	public static final String ARS_MANIFEST = "ARS.MANIFEST";//not using anymore
	public static final String ARS_MAXFILE = "ARS.MAXFILE";//maxfile = (integer) MAXFILESIZE
	public static final String ARS_MAXFILESIZE = "ARS.MAXFILESIZE";
	public static final String ARS_MAXFILESIZEUNIT = "ARS.MAXFILESIZEUNIT"; // GB is default
	public static final String ARS_NULL = "ARS.NULL";//not using anymore
	public static final String ARS_PARALLEL = "ARS.PARALLEL";//not using anymore ON or OFF

	public static final String CPD_BLKASNULL = "CPD.BLKASNULL";

	public static final String CPD_ESCAPE = "CPD.ESCAPE";//not using anymore
	public static final String CPD_IGNBLKLINES = "CPD.IGNBLKLINES";
	public static final String CPD_IGNMISCOLS = "CPD.IGNMISCOLS";
	public static final String CPD_REMQUOTES = "CPD.REMQUOTES";
	public static final String CPD_TRUNCLNGCOLS = "CPD.TRUNCLNGCOLS";//not using anymore
	public static final String CPD_RECDELIM = "CPD.RECDELIM";  //not using anymore
	public static final String CPD_REJLIM = "CPD.REJLIM"; 
	public static final String CPD_SKIPHDRS = "CPD.SKIPHDRS";   //not using anymore
	public static final String CPD_COMPRESS = "CPD.COMPRESS"; // GZIP  LZOP BZIP2
	public static final String CPD_CONVERRS = "CPD.CONVERRS";
	public static final String CPD_TRIMSPACES = "CPD.TRIMSPACES";
	public static final String CPD_ISFILETYPE = "CPD.ISFILETYPE"; //IsFileType IsFileExpr
	public static final String CPD_FILETYPE = "CPD.FILETYPE"; 
	public static final String CPD_COLDELIMITER = "CPD.COLDELIMITER";
	public static final String CPD_QUOTE = "CPD.QUOTE";
	
	public static final String REDSHIFT_MIGRATION_DIR = "REDSHIFT_MIGRATION_DIR";
	public static final String MAX_NUMBER_THREADS = "MAX_NUMBER_THREADS";
	public static final String USE_DBMS_SCHEDULER = "USE_DBMS_SCHEDULER";
	public static final String DATE_TO_DEPLOY_TYPE = "DATE_TO_DEPLOY_TYPE";
	public static final String DATE_TO_DEPLOY = "DATE_TO_DEPLOY";
	public static final String DATE_TO_DEPLOY_TIME_ZONE = "DATE_TO_DEPLOY_TIME_ZONE";
	public static final String FORMATTED_DATE_TO_DEPLOY = "FORMATTED_DATE_TO_DEPLOY";

	/**
	 * Example output: "05-Mar-2024 02.30.00 PM", with hh giving the 12-hour value alongside the
	 * am/pm marker.
	 */
	private static final String TIME_FORMAT = "dd-MMM-yyyy hh.mm.ss a";
	private static final String DEFAULT_TIME_ZONE = "US/Central";
	/**
	 * Defaults are filled once by the static block. They are read only through the get*Default
	 * helpers, so a key absent from this map yields "", null or 0, depending on which helper its
	 * case uses.
	 */
	private static Map<String,Object> m_keydefaults = new HashMap<String,Object>();
	static {
		m_keydefaults.put(ARS_ADDQUOTES, Boolean.FALSE);
		m_keydefaults.put(ARS_DELIMITER, "|");
		m_keydefaults.put(ARS_ESCAPE, Boolean.FALSE);
		m_keydefaults.put(ARS_FIXEDWIDTH, "");
		m_keydefaults.put(ARS_ENCRYPT, Boolean.FALSE);
		m_keydefaults.put(ARS_OVERWRITE, Boolean.TRUE);
		m_keydefaults.put(ARS_COMPRESS, "GZIP");
		m_keydefaults.put(ARS_MANIFEST, Boolean.FALSE);		
		m_keydefaults.put(ARS_MAXFILE, Boolean.TRUE);
		m_keydefaults.put(ARS_MAXFILESIZE, new Integer(1));
		m_keydefaults.put(ARS_MAXFILESIZEUNIT, "GB");
		m_keydefaults.put(ARS_NULL, "");
		m_keydefaults.put(ARS_PARALLEL, Boolean.FALSE);
		m_keydefaults.put(CPD_BLKASNULL, Boolean.FALSE);
		m_keydefaults.put(CPD_ESCAPE, Boolean.FALSE);
		m_keydefaults.put(CPD_IGNBLKLINES, Boolean.FALSE);
		m_keydefaults.put(CPD_IGNMISCOLS, Boolean.TRUE);
		m_keydefaults.put(CPD_REMQUOTES, Boolean.FALSE);
		m_keydefaults.put(CPD_TRUNCLNGCOLS, Boolean.FALSE);
		m_keydefaults.put(CPD_RECDELIM, "");
		m_keydefaults.put(CPD_REJLIM, new Integer(0));
		m_keydefaults.put(CPD_SKIPHDRS, "0");
		m_keydefaults.put(CPD_COMPRESS, "GZIP");
		m_keydefaults.put(CPD_CONVERRS, "");
		m_keydefaults.put(CPD_TRIMSPACES, "NOTRIM");
		m_keydefaults.put(CPD_ISFILETYPE, Boolean.FALSE);
		m_keydefaults.put(CPD_FILETYPE, "");		
		m_keydefaults.put(CPD_COLDELIMITER, "|");
		m_keydefaults.put(CPD_QUOTE, "");
		// The home directory is captured when the class loads.
		m_keydefaults.put(REDSHIFT_MIGRATION_DIR, System.getProperty("user.home"));
		m_keydefaults.put(MAX_NUMBER_THREADS, new Integer(1));
		m_keydefaults.put(USE_DBMS_SCHEDULER, Boolean.FALSE);
		// The default is the localized resource text looked up through nls when the class loads,
		// not a fixed literal.
		m_keydefaults.put(DATE_TO_DEPLOY_TYPE, nls("REDSHIFT_MIGRATION_JOBEXECUTION_CHOICE_IMMEDIATE"));
		m_keydefaults.put(DATE_TO_DEPLOY, 0L);
		m_keydefaults.put(DATE_TO_DEPLOY_TIME_ZONE, DEFAULT_TIME_ZONE);
		// The default formatted date is the class-load time rendered in DEFAULT_TIME_ZONE with the
		// zone ID appended. It is computed once, so later calls see that same instant and not the
		// current time.
		SimpleDateFormat deployFormat = new SimpleDateFormat(TIME_FORMAT);
		deployFormat.setTimeZone(TimeZone.getTimeZone(DEFAULT_TIME_ZONE));
		m_keydefaults.put(FORMATTED_DATE_TO_DEPLOY, deployFormat.format(new Date()) + " " + DEFAULT_TIME_ZONE);
	}

	/**
	 * Private, so instances come only from getInstance. All state lives in the wrapped
	 * HashStructure, not in instance fields.
	 */
	private CloudMigrationOptions(HashStructure hash) {
		super(hash);
	}


	/**
	 * Each call wraps a new adapter. Values persist only through the structure that findOrCreate
	 * returns for DATA_KEY in the given storage.
	 */
	public static CloudMigrationOptions getInstance(PropertyStorage storage) {
		return new CloudMigrationOptions(findOrCreate(storage, DATA_KEY));
	}

	public static CloudMigrationOptions getInstance() {
		return getInstance(Preferences.getPreferences());
	}

	/**
	 * A null stored object selects the default branch. A stored value is returned as-is, so its
	 * runtime type is whatever was put there, which is why the static getters also accept String
	 * forms.
	 */
	public Object getValue(String key) {
		Object returnVal = null;
		if (_hash.getObject(key) == null) {
			switch (key) {
			case ARS_DELIMITER: 
			case ARS_FIXEDWIDTH : 
			case ARS_COMPRESS: 
			case ARS_MAXFILESIZEUNIT: 
			case ARS_NULL: 
			case CPD_RECDELIM :
			case CPD_SKIPHDRS :
			case CPD_COMPRESS :
			case CPD_CONVERRS :
			case CPD_TRIMSPACES :
			case CPD_FILETYPE :
			case CPD_COLDELIMITER : 
			case CPD_QUOTE :
			case REDSHIFT_MIGRATION_DIR :
						// String-typed keys fall back to getStringDefault. For example,
						// ARS_DELIMITER with nothing stored returns "|".
						returnVal =  getStringDefault(key);		
						break;
			case ARS_ADDQUOTES: // not using anymore
			case ARS_ESCAPE : // not using anymore
			case ARS_ENCRYPT : // not using anymore
			case ARS_OVERWRITE : // not using anymore	    
			case ARS_MANIFEST : // not using anymore	    
			case ARS_MAXFILE : // maxfile = (integer) MAXFILESIZE	    
			case ARS_PARALLEL : // not using anymore
			case CPD_BLKASNULL : 
			case CPD_ESCAPE : // not using anymore
			case CPD_IGNBLKLINES :
			case CPD_IGNMISCOLS : 
			case CPD_REMQUOTES : 
			case CPD_TRUNCLNGCOLS : // not using anymore
			case CPD_ISFILETYPE : // IsFileType IsFileExpr
						// Boolean-typed keys fall back to getBooleanDefault. For example,
						// CPD_IGNMISCOLS with nothing stored returns Boolean.TRUE.
						returnVal =  getBooleanDefault(key);
				        break;

			case CPD_REJLIM:
			    		returnVal = getIntegerDefault(key); 
                        break;
                        
			case ARS_MAXFILESIZE : 
						returnVal = getIntegerDefault(key);
						break;

			case MAX_NUMBER_THREADS:
						returnVal = getIntegerDefault(key);
						break;

			case USE_DBMS_SCHEDULER:
						returnVal = getBooleanDefault(key);
						break;
			case DATE_TO_DEPLOY_TYPE:
						returnVal =  getStringDefault(key);
						break;
			case DATE_TO_DEPLOY:
						// The default 0L tells callers that no deployment time has been stored
						// yet.
						returnVal =  getLongDefault(key);
						break;
			case DATE_TO_DEPLOY_TIME_ZONE:
						returnVal =  getStringDefault(key);
						break;
			case FORMATTED_DATE_TO_DEPLOY:
						returnVal =  getStringDefault(key);
						break;

			}


			// A key matching no case leaves returnVal null, so unknown keys read as null.
			return returnVal;
		} else {
			return _hash.getObject(key);
		}

	}

	/**
	 * Dispatches on the key to the typed put method. A key matching no case is ignored without
	 * error. A value of the wrong type for its key fails with ClassCastException at the cast.
	 */
	public void setValue(String key, Object value) {
		switch (key) {
		case ARS_DELIMITER: 
		case ARS_FIXEDWIDTH : 
		case ARS_COMPRESS: 
		case ARS_MAXFILESIZEUNIT: 
		case ARS_NULL: 
		case CPD_RECDELIM :
		case CPD_SKIPHDRS :
		case CPD_COMPRESS :
		case CPD_CONVERRS :
		case CPD_TRIMSPACES :
		case CPD_FILETYPE :
		case CPD_COLDELIMITER : 
		case CPD_QUOTE :
		case REDSHIFT_MIGRATION_DIR :
		// FORMATTED_DATE_TO_DEPLOY can be written here even though its default is computed in the
		// static block.
		case FORMATTED_DATE_TO_DEPLOY :
			_hash.putString(key, (String) value);
                break;
	    case ARS_ADDQUOTES: // not using anymore
		case ARS_ESCAPE : // not using anymore
		case ARS_ENCRYPT : // not using anymore
		case ARS_OVERWRITE : // not using anymore	    
		case ARS_MANIFEST : // not using anymore	    
		case ARS_MAXFILE : // maxfile = (integer) MAXFILESIZE	    
		case ARS_PARALLEL : // not using anymore
			// the value may arrive either as a Boolean or as its String form
			if (value instanceof String) {
			    // Boolean.valueOf(String) is true only for "true" in any letter case. Any other
			    // text, including null, stores false.
			    _hash.putBoolean(key, Boolean.valueOf((String)value));
			} else {
			    _hash.putBoolean(key, Boolean.valueOf((Boolean)value));				
			}
		    break;
		case CPD_BLKASNULL : 
		case CPD_ESCAPE : // not using anymore
		case CPD_IGNBLKLINES :
		case CPD_IGNMISCOLS : 
		case CPD_REMQUOTES : 
		case CPD_TRUNCLNGCOLS : // not using anymore
		case CPD_ISFILETYPE : // IsFileType IsFileExpr
			// Unlike the group above, these keys accept only a Boolean. A String such as "true"
			// throws ClassCastException here.
			_hash.putBoolean(key, (Boolean) value);
		    break;
		
		case CPD_REJLIM:
			_hash.putInt(key, (Integer) value);
			break;

		case ARS_MAXFILESIZE : 
	         _hash.putInt(key, (Integer) value);
	         break;
	    case MAX_NUMBER_THREADS:
			_hash.putInt(key, (Integer) value);
            break;		
	    case USE_DBMS_SCHEDULER:
			_hash.putBoolean(key, (Boolean) value);
			break;
	    case DATE_TO_DEPLOY_TYPE:
			_hash.putString(key, (String) value);
			break;
	    case DATE_TO_DEPLOY:
			// The value must be a Long. An Integer such as 0 throws ClassCastException, so pass
			// 0L.
			_hash.putLong(key, (Long) value);
			break;
	    case DATE_TO_DEPLOY_TIME_ZONE:
			_hash.putString(key, (String) value);
			break;
		}
	}
	/**
	 * A missing default gives "". A non-String default is converted with toString.
	 */
	private static String getStringDefault(String key) {
		Object o = m_keydefaults.get(key);
		return o instanceof String? (String)o : (o != null ? o.toString() : "");
	}

	/**
	 * A missing default gives null. A non-Boolean default is parsed from its text, so "true"
	 * becomes TRUE.
	 */
	private static Boolean getBooleanDefault(String key) {
		Object o = m_keydefaults.get(key);
		return o instanceof Boolean? (Boolean)o : (o != null ? Boolean.valueOf(o.toString()) : null);
	}

	/**
	 * A missing default gives 0. A String default such as "3" is parsed to 3. Non-numeric text
	 * throws NumberFormatException.
	 */
	private static Integer getIntegerDefault(String key) {
		Object o = m_keydefaults.get(key);
		return o instanceof Integer? ((Integer)o).intValue() : (o != null ? Integer.valueOf(o.toString()).intValue() : 0);
	}
	
	/**
	 * Mirrors getIntegerDefault for long values. The DATE_TO_DEPLOY default 0L is returned as 0.
	 */
	private static Long getLongDefault(String key) {
		Object o = m_keydefaults.get(key);
		return o instanceof Long ? ((Long)o).longValue() : (o != null ? Long.valueOf(o.toString()).longValue() : 0);
	}
	
	/********************************************/
	/*             Static getter/setter         */
	/********************************************/
	
	public static void setPrefenceOutputDirectory(String dir) {
		// Writes through a fresh instance over the IDE preferences, so the value is visible to
		// every later static getter.
		CloudMigrationOptions options = CloudMigrationOptions.getInstance();
		options.setValue(REDSHIFT_MIGRATION_DIR, dir);
	}
	
	public static String getPrefenceOutputDirectory() {
		CloudMigrationOptions options = CloudMigrationOptions.getInstance();
		// Falls back to the home directory captured at class load when nothing is stored.
		return (String) options.getValue(REDSHIFT_MIGRATION_DIR);	
	}
	
	/**
	 * A stored "4" is parsed to 4. Non-numeric text throws NumberFormatException. With nothing
	 * stored, the default 1 is returned.
	 */
	public static Integer getUseMaxNumberThread() {
		CloudMigrationOptions options = CloudMigrationOptions.getInstance();
		Object obj = options.getValue(MAX_NUMBER_THREADS);
        if (obj instanceof String) {
        	return Integer.parseInt((String) obj);		
		}
		return (Integer) obj;
	}
	
	/**
	 * Same conversion as getUseMaxNumberThread. With nothing stored, the reject limit default is
	 * 0.
	 */
	public static Integer getRejectLimit() {
		CloudMigrationOptions options = CloudMigrationOptions.getInstance();
		Object obj = options.getValue(CPD_REJLIM);
        if (obj instanceof String) {
        	return Integer.parseInt((String) obj);		
		}
		return (Integer) obj;
	}
	
	/**
	 * A stored "TRUE" becomes true and any other text becomes false. With nothing stored, the
	 * default is FALSE.
	 */
	public static Boolean getUseDBMSScheduler() {
		CloudMigrationOptions options = CloudMigrationOptions.getInstance();
		Object obj = options.getValue(USE_DBMS_SCHEDULER);
        if (obj instanceof String) {
        	return Boolean.valueOf((String) obj);		
		}
		return (Boolean) obj;
	}
	
	public static String getDateToDeployType() {
		CloudMigrationOptions options = CloudMigrationOptions.getInstance();
		return (String) options.getValue(DATE_TO_DEPLOY_TYPE);
	}
	
	public static String getDateToDeployTimeZone() {
		CloudMigrationOptions options = CloudMigrationOptions.getInstance();
		return (String) options.getValue(DATE_TO_DEPLOY_TIME_ZONE);
	}
	
	/**
	 * A stored String is parsed as a long, for example "1700000000000". Text that is not a number
	 * throws NumberFormatException.
	 */
	public static Long getDateToDeploy() {
		CloudMigrationOptions options = CloudMigrationOptions.getInstance();
		Object obj = options.getValue(DATE_TO_DEPLOY);
        if (obj instanceof String) {
        	long l = Long.parseLong((String) obj);
        	return new Long(l);		
		}
		return (Long) obj;
	}
	public static String getFormattedDateToDeploy() {
		CloudMigrationOptions options = CloudMigrationOptions.getInstance();
		return (String) options.getValue(FORMATTED_DATE_TO_DEPLOY);
	}
    
	/**
	 * Resolves a resource key to its localized text through CloudMigrationsResources.
	 */
	private static String nls(String key) {
		return CloudMigrationsResources.get(key);
	}
}
