/*
 * Holds the static option catalogue for a Data Pump command: the accepted subcommand words, the
 * long and short option spellings, a table pairing each spelling with a validator name, enum sets
 * of allowed values, argument defaults, and a table describing how each long option maps to a Data
 * Pump parameter. Lookups go through getOption or getName, which first try the long name in
 * options and then fall back to aliases to turn a short form into its long key. The filtering
 * getOptions overloads and getGenBooleanOptions scan options and copy matching entries into a
 * fresh HashMap, so callers can pick the options for one operation or one subprogram. All tables
 * are public, static and mutable, filled by instance initializers when the class loads and shared
 * by every caller.
 */
package oracle.dbtools.extension.datapump.common;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class DataPumpOptions {
	
	// Main SUBCOMMANDS
	public static final ArrayList<String> subCommands = new ArrayList<String>() {			
			// The double-brace initializer creates an anonymous ArrayList subclass, and because
			// ArrayList is Serializable that subclass declares its own serialVersionUID.
			private static final long serialVersionUID = 1L;

		{
			// An ArrayList keeps insertion order, so anything that walks this list sees the words
			// in the order they are added here.
			add("examples");
			add("export");
			add("help");			
			add("import");
			add("syntax");
		}		
		};
		
	// Set SUBCOMMANDS	
	public static final ArrayList<String> setSubCommands = new ArrayList<String>() {		
		private static final long serialVersionUID = 1L;
	{
		// Both the long word and its short form (the same pair as DATAPUMP and DATAPUMP_S) are
		// separate entries; aliases holds no entry for dp, so this list is the only place that
		// short spelling appears.
		add("examples");
		add("help");
		add("datapump");
		add("dp");
		add("syntax");
	}		
	};	
	
	// STRING CONSTANTS
	public static final String COLUMNENCRYPTION		 = "columnencryption";
	/**
	 * Most options have a long name plus a short form with an _S suffix; the short forms are the
	 * keys of aliases and also appear directly in coreOptions, while options is keyed only by long
	 * names.
	 */
	public static final String COLUMNENCRYPTION_S	 = "ce";
	public static final String COMPRESSION           = "compression";
	public static final String COMPRESSION_S         = "cm";
	public static final String COPYCLOUD             = "copycloud";
	public static final String COPYCLOUD_S           = "cc";
	public static final String CREDENTIAL            = "credential";
	public static final String CREDENTIAL_S          = "c";
	public static final String DATAPUMP              = "datapump";
	public static final String DATAPUMP_S            = "dp";
	/**
	 * dataaccessmethod has no short form and no coreOptions entry; it exists only as a key in
	 * options.
	 */
	public static final String DATAACCESSMETHOD      = "dataaccessmethod"; 
	public static final String DEBUG                 = "debug";
	public static final String DEBUG_S               = "de";
	public static final String DIRECTORY             = "directory";
	public static final String DIRECTORY_S           = "d"; 
	public static final String DUMPDIRECTORY         = "dumpdirectory";
	public static final String DUMPDIRECTORY_S       = "dd";
	public static final String DUMPFILE              = "dumpfile";
	public static final String DUMPFILE_S            = "f";
	public static final String DUMPURI               = "dumpuri";
	public static final String DUMPURI_S             = "u";
	// Import transform switches for converting IOTs and constraints
	public static final String DWCSCVTIOTS            = "dwcscvtiots";   
	public static final String DWCSCVTCONSTRAINTS     = "dwcscvtconstraints";
	
	public static final String ENCRYPTION            = "encryption";
	public static final String ENCRYPTION_S          = "en";
	public static final String ENCRYPTIONALGORITHM   = "encryptionalgorithm";
	public static final String ENCRYPTIONALGORITHM_S = "ena";
	public static final String ENCRYPTIONMODE        = "encryptionmode";
	public static final String ENCRYPTIONMODE_S      = "enm";
	public static final String ENCRYPTIONPASSWORD    = "encryptionpassword";
	public static final String ENCRYPTIONPASSWORD_S  = "enp";
    public static final String ESTIMATE              = "estimate";
	public static final String ESTIMATE_S            = "e"; 
	/**
	 * excludedwcs sends the same EXCLUDE_PATH_EXPR filter name as excludeexpr but only for import,
	 * and it has no short form.
	 */
	public static final String EXCLUDEDWCS           = "excludedwcs";
	public static final String EXAMPLES              = "examples";
	public static final String EXCLUDEEXPR           = "excludeexpr";
	public static final String EXCLUDEEXPR_S         = "ex";
	public static final String EXCLUDELIST           = "excludelist";
	public static final String EXCLUDELIST_S         = "el";
	public static final String EXPORT                = "export";
	public static final String FILESIZE              = "filesize";
	public static final String FILESIZE_S            = "fs";
	public static final String FLASHBACKSCN          = "flashbackscn";
	public static final String FLASHBACKSCN_S        = "fb";
	public static final String HELP                  = "help";
	public static final String IMPORT                = "import";
	public static final String INCLUDEEXPR           = "includeexpr";
	public static final String INCLUDEEXPR_S         = "ix";
	public static final String INCLUDELIST           = "includelist";
	public static final String INCLUDELIST_S         = "il";
	public static final String INCLUDEMETADATA       = "includemetadata";
	public static final String INCLUDEMETADATA_S     = "im";
	public static final String INCLUDEROWS           = "includerows";
	public static final String INCLUDEROWS_S         = "ir";
	/**
	 * jobmode has no short form and no coreOptions entry; its value normally comes from
	 * setArgumentDefaults, which stores "SCHEMA", and options routes it to the OPEN subprogram.
	 */
	public static final String JOBMODE               = "jobmode";
	public static final String JOBNAME               = "jobname";
	public static final String JOBNAME_S             = "j";
	public static final String KEEPMASTER            = "keepmaster";
	public static final String KEEPMASTER_S          = "k";
	public static final String LOGDIRECTORY          = "logdirectory";
	public static final String LOGDIRECTORY_S        = "ld";
	public static final String LOGFILE               = "logfile"; 
	public static final String LOGFILE_S             = "lf"; 
	public static final String NAMEEXPR              = "nameexpr";
	public static final String NAMEEXPR_S            = "nx";
	public static final String NAMELIST              = "namelist";
	public static final String NAMELIST_S            = "nl";
	public static final String NOEXEC                = "noexec";
	public static final String NOEXEC_S              = "ne";
	public static final String OBJECTID              = "objectid";
	public static final String OBJECTID_S            = "oid";
	/**
	 * operation has no short form; options routes it to OPEN together with jobmode and version.
	 */
	public static final String OPERATION             = "operation";
	public static final String PARALLEL              = "parallel";
	public static final String PARALLEL_S            = "p";
	public static final String PARTITIONOPTIONS      = "partitionoptions";
	public static final String REMAPSCHEMAS          = "remapschemas";
	public static final String REMAPSCHEMAS_S        = "rs";
	public static final String REMAPTABLESPACES      = "remaptablespaces";
	public static final String REMAPTABLESPACES_S    = "rt";
	public static final String REUSEFILE             = "reusefile";
	public static final String REUSEFILE_S           = "r";
	public static final String SCHEMAS               = "schemas";
	public static final String SCHEMAS_S             = "s";
	public static final String SEGMENTATTRIBUTES     = "segmentattributes";
	public static final String SEGMENTATTRIBUTES_S   = "sa";
	public static final String SKIPUNUSABLEINDEXES   = "skipunusableindexes";
	public static final String SKIPUNUSABLEINDEXES_S = "sui";
	public static final String STORAGE               = "storage";
	public static final String STORAGE_S             = "st";
	public static final String SYNTAX                = "syntax";
    public static final String TABLEEXISTS           = "tableexists";
	public static final String TABLEEXISTS_S         = "te"; 
    public static final String TRACE                 = "trace"; 
    public static final String TABLECOMPRESSION      = "tablecompression";
    public static final String TABLECOMPRESSION_S    = "tc";
	public static final String VERBOSE               = "verbose"; 
	public static final String VERBOSE_S	         = "ve";
	public static final String VERSION               = "version"; 
	public static final String VERSION_S	         = "v";
	public static final String WAIT                  = "wait";
	public static final String WAIT_S	             = "w";
	
	// Used in processing of parsedArgs.
	public static final String GEN_BOOL_FALSE        = "s";
	/**
	 * Marker strings for generic booleans; in options the only non-null fifth constructor
	 * arguments are GEN_BOOL_FALSE, on includemetadata, includerows, objectid, segmentattributes
	 * and storage.
	 */
	public static final String	GEN_BOOL_TRUE         = "t";
	
	// Options and aliases which are not SQL*PLUS values
	public static final HashMap<String, String> coreOptions = new HashMap<String, String>() {
		private static final long serialVersionUID = 1L;

		{
			// Maps each long name and each short form to the simple name of a validator class,
			// held as a String, so a lookup by either spelling yields the same validator name
			// without going through aliases; names absent here, such as jobmode or trace, yield
			// null.
			put(COLUMNENCRYPTION,              "BooleanFlagValidator");
			put(COLUMNENCRYPTION_S,            "BooleanFlagValidator");
			put(COMPRESSION,                   "StringValidator");
			put(COMPRESSION_S,                 "StringValidator");
			put(COPYCLOUD,                     "BooleanFlagValidator");
			put(COPYCLOUD_S,                   "BooleanFlagValidator");
			put(CREDENTIAL,                    "StringValidator");
			put(CREDENTIAL_S,                  "StringValidator");
			put(DEBUG,                         "BooleanFlagValidator");
			put(DEBUG_S,                       "BooleanFlagValidator");
			put(DIRECTORY,                     "StringValidator");
			put(DIRECTORY_S,                   "StringValidator");
			put(DUMPDIRECTORY,                 "StringValidator");
			put(DUMPDIRECTORY_S,               "StringValidator");
			put(DUMPFILE,                      "StringValidator");
			put(DUMPFILE_S,                    "StringValidator");
			// dumpuri and encryptionpassword, under both spellings, are the only keys given
			// StringOrNullValidator, while dumpfile and the other string options use
			// StringValidator.
			put(DUMPURI,                       "StringOrNullValidator");
			put(DUMPURI_S,                     "StringOrNullValidator");
			put(ENCRYPTION,                    "StringValidator");
			put(ENCRYPTION_S,                  "StringValidator");
			put(ENCRYPTIONALGORITHM,           "StringValidator");
			put(ENCRYPTIONALGORITHM_S,         "StringValidator");
			put(ENCRYPTIONMODE,                "StringValidator");
			put(ENCRYPTIONMODE_S,              "StringValidator");
			put(ENCRYPTIONPASSWORD,            "StringOrNullValidator");
			put(ENCRYPTIONPASSWORD_S,          "StringOrNullValidator");
			put(EXCLUDEEXPR,                   "StringValidator");
			put(EXCLUDEEXPR_S,                 "StringValidator");
			put(EXCLUDELIST,                   "StringValidator");
			put(EXCLUDELIST_S,                 "StringValidator");
			put(ESTIMATE,                      "StringValidator");
			put(ESTIMATE_S,                    "StringValidator");
			put(FILESIZE,                      "StringValidator");
			put(FILESIZE_S,                    "StringValidator");
			put(FLASHBACKSCN,                  "BooleanFlagValidator");
			put(FLASHBACKSCN_S,                "BooleanFlagValidator");
			// help is registered only under its long name, since no short form exists for it.
			put(HELP, "NullValidator");
			put(INCLUDEEXPR,                   "StringValidator");
			put(INCLUDEEXPR_S,                 "StringValidator");
			put(INCLUDELIST,                   "StringValidator");
			put(INCLUDELIST_S,                 "StringValidator");
			put(INCLUDEMETADATA,               "BooleanFlagValidator");
			put(INCLUDEMETADATA_S,             "BooleanFlagValidator");
			put(INCLUDEROWS,                   "BooleanFlagValidator");
			put(INCLUDEROWS_S,                 "BooleanFlagValidator");
			put(JOBNAME,                       "StringValidator");
			put(JOBNAME_S,                     "StringValidator");
			put(KEEPMASTER,                    "BooleanFlagValidator");
			put(KEEPMASTER_S,                  "BooleanFlagValidator");
			put(LOGDIRECTORY,                  "StringValidator");
			put(LOGDIRECTORY_S,                "StringValidator");
			put(LOGFILE,                       "StringValidator");
			put(LOGFILE_S,                     "StringValidator");
			put(NAMEEXPR,                      "StringValidator");
			put(NAMEEXPR_S,                    "StringValidator");
			put(NAMELIST,                      "StringValidator");
			put(NAMELIST_S,                    "StringValidator");
			put(NOEXEC,                        "BooleanFlagValidator");
			put(NOEXEC_S,                      "BooleanFlagValidator");
			put(OBJECTID,                      "BooleanFlagValidator");
			put(OBJECTID_S,                    "BooleanFlagValidator");
			// parallel is the only option given IntegerValidator; schemas, remapschemas and
			// remaptablespaces are the only ones given StringListValidator.
			put(PARALLEL,                      "IntegerValidator");
			put(PARALLEL_S,                    "IntegerValidator");
			put(REMAPSCHEMAS,                  "StringListValidator");
			put(REMAPSCHEMAS_S,                "StringListValidator");
			put(REMAPTABLESPACES,              "StringListValidator");
			put(REMAPTABLESPACES_S,            "StringListValidator");
			put(REUSEFILE,                     "BooleanFlagValidator");
			put(REUSEFILE_S,                   "BooleanFlagValidator");
			put(SCHEMAS,                       "StringListValidator");
			put(SCHEMAS_S,                     "StringListValidator");
			put(SEGMENTATTRIBUTES,             "BooleanFlagValidator");
			put(SEGMENTATTRIBUTES_S,           "BooleanFlagValidator");
			put(SKIPUNUSABLEINDEXES,           "BooleanFlagValidator");
			put(SKIPUNUSABLEINDEXES_S,         "BooleanFlagValidator");
			put(STORAGE,                       "BooleanFlagValidator");
			put(STORAGE_S,                     "BooleanFlagValidator");
	        put(TABLEEXISTS,                   "StringValidator");
		    put(TABLEEXISTS_S,                 "StringValidator");
		    put(TABLECOMPRESSION,              "BooleanFlagValidator");
		    put(TABLECOMPRESSION_S,            "BooleanFlagValidator");
		    put(VERBOSE,                       "BooleanFlagValidator");
		    put(VERBOSE_S,                     "BooleanFlagValidator");

			put(VERSION,                       "StringValidator");
			put(VERSION_S,                     "StringValidator");
			put(WAIT,                          "BooleanFlagValidator");
			put(WAIT_S,                        "BooleanFlagValidator");
			
		// Used to force SYNTAX validation
			put("dummy",                       "DummyValidator");

		}
		};	


	
// Possible values
	public enum COMPRESSION_VALUES {
        /**
         * These enums list the accepted values; their class literals are passed as the sixth
         * constructor argument in options for exactly six options: compression, encryption,
         * encryptionalgorithm, encryptionmode, estimate and tableexists.
         */
        ALL, DATA_ONLY, METADATA_ONLY, NONE
	};

	public enum ENCRYPTION_VALUES {
        ALL, DATA_ONLY, ENCRYPTED_COLUMNS_ONLY, METADATA_ONLY, NONE
	}	
	
	public enum ENCRYPTIONALGORITHM_VALUES {
        AES128, AES192, AES256
	}	
	
	public enum ENCRYPTIONMODE_VALUES {
        DUAL, PASSWORD, TRANSPARENT
	}	
	
	public enum ESTIMATE_VALUES {
        BLOCKS, STATISTICS
	}
	
	public enum TABLEEXISTS_VALUES {
        TRUNCATE, REPLACE, APPEND, SKIP
	}
	
	// Default values for some arguments
	public static void setArgumentDefaults(Map<String, Object> args) {
		// Writes defaults into the caller's map under long names only, as Strings ("TRUE",
		// "FALSE", "500MB"), not as Boolean or numeric objects. Map.put replaces existing values,
		// so calling this after user arguments are stored would overwrite them; it has to run
		// first. A null map throws NullPointerException on the first put, and a map keyed by short
		// forms would not see these entries.
		args.put(COLUMNENCRYPTION, "TRUE");
		args.put(COPYCLOUD, "FALSE");		
		args.put(DEBUG, "FALSE");
		args.put(DIRECTORY, "DATA_PUMP_DIR");		
		args.put(FILESIZE, "500MB");
		args.put(INCLUDEMETADATA, "TRUE");
		args.put(INCLUDEROWS, "TRUE");		
		args.put(JOBMODE, "SCHEMA");
		args.put(KEEPMASTER, "TRUE");
		args.put(NOEXEC, "FALSE");
		args.put(REUSEFILE, "TRUE");
		args.put(VERBOSE, "FALSE");
		args.put(VERSION, "COMPATIBLE");
		args.put(TABLECOMPRESSION, "TRUE");
		args.put(WAIT, "TRUE");
	}
	
	/**
	 * Keyed by long names only. Each DataPumpOption records the operation (IMPORT, EXPORT or
	 * BOTH), the subprogram, a parameter name, and optionally a type, a boolean marker and an enum
	 * of allowed values. Several keys share a parameter name: directory, dumpdirectory and
	 * logdirectory all give DIRECTORY under FILE, and dumpfile, dumpuri and logfile all give
	 * FILENAME. The map key, not the parameter name, tells which option a value came from.
	 */
	public static final HashMap<String, DataPumpOption> options = new HashMap<String, DataPumpOption>() {
		
		private static final long serialVersionUID = 1L;

		{
			put(COLUMNENCRYPTION, new DataPumpOption(DataPumpOption.Operation.IMPORT, 
					DataPumpOption.SubProgram.METADATA_TRANSFORM, "OMIT_ENCRYPTION_CLAUSE", DataPumpOption.ParameterType.BOOLEAN));		
			
			// Six-argument form: type, then a null boolean marker, then the enum class of allowed
			// values.
			put(COMPRESSION, new DataPumpOption(DataPumpOption.Operation.EXPORT, 
					DataPumpOption.SubProgram.PARAMETER, "COMPRESSION", DataPumpOption.ParameterType.STRING, null, COMPRESSION_VALUES.class));
					
			put(COPYCLOUD, new DataPumpOption(DataPumpOption.Operation.BOTH, 
					DataPumpOption.SubProgram.UNKNOWN, "COPYCLOUD", DataPumpOption.ParameterType.BOOLEAN));
			
			put(CREDENTIAL, new DataPumpOption(DataPumpOption.Operation.BOTH, 
					DataPumpOption.SubProgram.FILE, "CREDENTIAL", DataPumpOption.ParameterType.STRING));
			
			// dataaccessmethod, help, import and partitionoptions use the three-argument
			// constructor and give no parameter type.
			put(DATAACCESSMETHOD, new DataPumpOption(DataPumpOption.Operation.BOTH, 
					DataPumpOption.SubProgram.PARAMETER, "DATA_ACCESS_METHOD"));
					
			put(DEBUG, new DataPumpOption(DataPumpOption.Operation.BOTH, 
					DataPumpOption.SubProgram.UNKNOWN, "DEBUG", DataPumpOption.ParameterType.BOOLEAN));	
			
			put(DIRECTORY, new DataPumpOption(DataPumpOption.Operation.BOTH, 
					DataPumpOption.SubProgram.FILE, "DIRECTORY", DataPumpOption.ParameterType.STRING));
					
			put(DUMPDIRECTORY, new DataPumpOption(DataPumpOption.Operation.BOTH, 
					DataPumpOption.SubProgram.FILE, "DIRECTORY", DataPumpOption.ParameterType.STRING));
					
			put(DUMPFILE, new DataPumpOption(DataPumpOption.Operation.BOTH, 
					DataPumpOption.SubProgram.FILE, "FILENAME", DataPumpOption.ParameterType.STRING));	
					
			put(DUMPURI, new DataPumpOption(DataPumpOption.Operation.BOTH, 
					DataPumpOption.SubProgram.FILE, "FILENAME", DataPumpOption.ParameterType.STRING));				
			
			put(DWCSCVTIOTS, new DataPumpOption(DataPumpOption.Operation.IMPORT, 
					DataPumpOption.SubProgram.METADATA_TRANSFORM, "DWCS_CVT_IOTS", DataPumpOption.ParameterType.BOOLEAN));					

			put(DWCSCVTCONSTRAINTS, new DataPumpOption(DataPumpOption.Operation.IMPORT, 
					DataPumpOption.SubProgram.METADATA_TRANSFORM, "DWCS_CVT_CONSTRAINTS", DataPumpOption.ParameterType.BOOLEAN));							
			
			put(ENCRYPTION, new DataPumpOption(DataPumpOption.Operation.EXPORT, 
					DataPumpOption.SubProgram.PARAMETER, "ENCRYPTION", DataPumpOption.ParameterType.STRING, null, ENCRYPTION_VALUES.class));	
					
			put(ENCRYPTIONALGORITHM, new DataPumpOption(DataPumpOption.Operation.EXPORT, 
					DataPumpOption.SubProgram.PARAMETER, "ENCRYPTION_ALGORITHM", DataPumpOption.ParameterType.STRING, null, ENCRYPTIONALGORITHM_VALUES.class));	
					
			put(ENCRYPTIONMODE, new DataPumpOption(DataPumpOption.Operation.EXPORT, 
					DataPumpOption.SubProgram.PARAMETER, "ENCRYPTION_MODE", DataPumpOption.ParameterType.STRING, null, ENCRYPTIONMODE_VALUES.class));	
			
			put(ENCRYPTIONPASSWORD, new DataPumpOption(DataPumpOption.Operation.BOTH, 
					DataPumpOption.SubProgram.PARAMETER, "ENCRYPTION_PASSWORD", DataPumpOption.ParameterType.STRING));	
			
			put(ESTIMATE, new DataPumpOption(DataPumpOption.Operation.EXPORT, 
					DataPumpOption.SubProgram.PARAMETER, "ESTIMATE", DataPumpOption.ParameterType.STRING, null, ESTIMATE_VALUES.class));								
					
			put(EXCLUDEEXPR, new DataPumpOption(DataPumpOption.Operation.BOTH, 
					DataPumpOption.SubProgram.FILTER, "EXCLUDE_PATH_EXPR", DataPumpOption.ParameterType.STRING));	
					
			put(EXCLUDELIST, new DataPumpOption(DataPumpOption.Operation.BOTH, 
					DataPumpOption.SubProgram.FILTER, "EXCLUDE_PATH_LIST", DataPumpOption.ParameterType.STRING));
					
			put(EXCLUDEDWCS, new DataPumpOption(DataPumpOption.Operation.IMPORT, 
					DataPumpOption.SubProgram.FILTER, "EXCLUDE_PATH_EXPR", DataPumpOption.ParameterType.STRING));			

			put(FILESIZE, new DataPumpOption(DataPumpOption.Operation.EXPORT, 
					DataPumpOption.SubProgram.FILE, "FILESIZE", DataPumpOption.ParameterType.STRING));	

			// flashbackscn is the only entry typed PLSQL.
			put(FLASHBACKSCN, new DataPumpOption(DataPumpOption.Operation.EXPORT, 
					DataPumpOption.SubProgram.PARAMETER, "FLASHBACK_SCN", DataPumpOption.ParameterType.PLSQL));	
			
			put(HELP, new DataPumpOption(DataPumpOption.Operation.BOTH, 
					DataPumpOption.SubProgram.UNKNOWN, "HELP"));
					
			// The subcommand words help and import are keys here, but export, examples and syntax
			// are not, so getOption("export") returns null.
			put(IMPORT, new DataPumpOption(DataPumpOption.Operation.IMPORT, 
					DataPumpOption.SubProgram.UNKNOWN, "IMPORT"));	
					
			put(INCLUDEEXPR, new DataPumpOption(DataPumpOption.Operation.BOTH, 
					DataPumpOption.SubProgram.FILTER, "INCLUDE_PATH_EXPR", DataPumpOption.ParameterType.STRING));	
			
			put(INCLUDELIST, new DataPumpOption(DataPumpOption.Operation.BOTH, 
					DataPumpOption.SubProgram.FILTER, "INCLUDE_PATH_LIST", DataPumpOption.ParameterType.STRING));
			
			put(INCLUDEMETADATA, new DataPumpOption(DataPumpOption.Operation.BOTH, 
					DataPumpOption.SubProgram.PARAMETER, "INCLUDE_METADATA", DataPumpOption.ParameterType.BOOLEAN, GEN_BOOL_FALSE));									

			// includerows is the only DATA_FILTER entry, so a lookup for that subprogram returns
			// just this option for import or export.
			put(INCLUDEROWS, new DataPumpOption(DataPumpOption.Operation.BOTH, 
					DataPumpOption.SubProgram.DATA_FILTER, "INCLUDE_ROWS", DataPumpOption.ParameterType.BOOLEAN, GEN_BOOL_FALSE));
			
			// jobname is the only START entry.
			put(JOBNAME, new DataPumpOption(DataPumpOption.Operation.BOTH, 
					DataPumpOption.SubProgram.START, "JOBNAME", DataPumpOption.ParameterType.STRING));	
					
			// jobmode, operation and version are the OPEN entries, all tagged BOTH, so filtering
			// OPEN for import or export returns all three.
			put(JOBMODE, new DataPumpOption(DataPumpOption.Operation.BOTH, 
					DataPumpOption.SubProgram.OPEN, "JOB_MODE", DataPumpOption.ParameterType.STRING));	
			
			put(KEEPMASTER, new DataPumpOption(DataPumpOption.Operation.BOTH, 
					DataPumpOption.SubProgram.PARAMETER, "KEEP_MASTER", DataPumpOption.ParameterType.BOOLEAN));
					
			put(LOGDIRECTORY, new DataPumpOption(DataPumpOption.Operation.BOTH, 
					DataPumpOption.SubProgram.FILE, "DIRECTORY", DataPumpOption.ParameterType.STRING));
					
			put(LOGFILE, new DataPumpOption(DataPumpOption.Operation.BOTH, 
					DataPumpOption.SubProgram.FILE, "FILENAME", DataPumpOption.ParameterType.STRING));	
			
			put(NAMEEXPR, new DataPumpOption(DataPumpOption.Operation.BOTH, 
					DataPumpOption.SubProgram.FILTER, "NAME_EXPR", DataPumpOption.ParameterType.STRING));
			
			put(NAMELIST, new DataPumpOption(DataPumpOption.Operation.BOTH, 
					DataPumpOption.SubProgram.FILTER, "NAME_LIST", DataPumpOption.ParameterType.STRING));																
			
			put(NOEXEC, new DataPumpOption(DataPumpOption.Operation.BOTH, 
					DataPumpOption.SubProgram.UNKNOWN, "NOEXEC", DataPumpOption.ParameterType.BOOLEAN));		
					
			put(OBJECTID, new DataPumpOption(DataPumpOption.Operation.IMPORT, 
					DataPumpOption.SubProgram.METADATA_TRANSFORM, "OID", DataPumpOption.ParameterType.BOOLEAN, GEN_BOOL_FALSE));	
					
			put(OPERATION, new DataPumpOption(DataPumpOption.Operation.BOTH, 
					DataPumpOption.SubProgram.OPEN, "OPERATION", DataPumpOption.ParameterType.STRING));	

			// parallel is the only PARALLEL entry; it shares the NUMBER type with trace.
			put(PARALLEL, new DataPumpOption(DataPumpOption.Operation.BOTH, 
					DataPumpOption.SubProgram.PARALLEL, "PARALLEL", DataPumpOption.ParameterType.NUMBER));
					
			put(PARTITIONOPTIONS, new DataPumpOption(DataPumpOption.Operation.IMPORT, 
					DataPumpOption.SubProgram.PARAMETER, "PARTITION_OPTIONS"));
					
			// remapschemas and remaptablespaces are the only REMAP entries and are import-only, so
			// filtering REMAP for EXPORT returns an empty map.
			put(REMAPSCHEMAS, new DataPumpOption(DataPumpOption.Operation.IMPORT, 
					DataPumpOption.SubProgram.REMAP, "REMAP_SCHEMA", DataPumpOption.ParameterType.STRING));

			put(REMAPTABLESPACES, new DataPumpOption(DataPumpOption.Operation.IMPORT, 
					DataPumpOption.SubProgram.REMAP, "REMAP_TABLESPACE", DataPumpOption.ParameterType.STRING));
			
			put(REUSEFILE, new DataPumpOption(DataPumpOption.Operation.EXPORT, 
					DataPumpOption.SubProgram.FILE, "REUSEFILE", DataPumpOption.ParameterType.BOOLEAN));					
					
			// schemas is routed to FILTER under SCHEMA_EXPR, next to the include, exclude and name
			// filters.
			put(SCHEMAS, new DataPumpOption(DataPumpOption.Operation.BOTH, 
					DataPumpOption.SubProgram.FILTER, "SCHEMA_EXPR", DataPumpOption.ParameterType.STRING));
					
			put(SEGMENTATTRIBUTES, new DataPumpOption(DataPumpOption.Operation.IMPORT, 
					DataPumpOption.SubProgram.METADATA_TRANSFORM, "SEGMENT_ATTRIBUTES", DataPumpOption.ParameterType.BOOLEAN, GEN_BOOL_FALSE));	
					
			// The fifth argument is an explicit null, unlike the five transform and parameter
			// booleans that pass GEN_BOOL_FALSE.
			put(SKIPUNUSABLEINDEXES, new DataPumpOption(DataPumpOption.Operation.IMPORT, 
					DataPumpOption.SubProgram.PARAMETER, "SKIP_UNUSABLE_INDEXES", DataPumpOption.ParameterType.BOOLEAN, null));
					
			put(STORAGE, new DataPumpOption(DataPumpOption.Operation.IMPORT, 
					DataPumpOption.SubProgram.METADATA_TRANSFORM, "STORAGE", DataPumpOption.ParameterType.BOOLEAN, GEN_BOOL_FALSE));			
			
			put(TABLEEXISTS, new DataPumpOption(DataPumpOption.Operation.IMPORT, 
					DataPumpOption.SubProgram.PARAMETER, "TABLE_EXISTS_ACTION", DataPumpOption.ParameterType.STRING, null, TABLEEXISTS_VALUES.class));		
					
			put(TABLECOMPRESSION, new DataPumpOption(DataPumpOption.Operation.IMPORT, 
					DataPumpOption.SubProgram.METADATA_TRANSFORM, "TABLE_COMPRESSION_CLAUSE", DataPumpOption.ParameterType.STRING));
			
			put(TRACE, new DataPumpOption(DataPumpOption.Operation.IMPORT, 
					DataPumpOption.SubProgram.PARAMETER, "TRACE", DataPumpOption.ParameterType.NUMBER));

			put(VERBOSE, new DataPumpOption(DataPumpOption.Operation.BOTH, 
					DataPumpOption.SubProgram.UNKNOWN, "VERBOSE", DataPumpOption.ParameterType.BOOLEAN));	 
					
			put(VERSION, new DataPumpOption(DataPumpOption.Operation.BOTH, 
					DataPumpOption.SubProgram.OPEN, "VERSION", DataPumpOption.ParameterType.STRING));															

			// wait is the only WAIT entry.
			put(WAIT, new DataPumpOption(DataPumpOption.Operation.BOTH, 
					DataPumpOption.SubProgram.WAIT, "WAIT", DataPumpOption.ParameterType.BOOLEAN));
		}
	};	
	
	// The list of defined 'short form' aliases
	public static final HashMap<String, String> aliases = new HashMap<String, String>() {
		{								
			// Maps each short form to its long name; every value here is a key in options, so a
			// resolved alias always finds an option. Keys are lowercase and matched exactly, and
			// help, datapump, dp and the long-only options have no entry.
			put(COLUMNENCRYPTION_S,     COLUMNENCRYPTION);
			put(COMPRESSION_S,          COMPRESSION);			
			put(COPYCLOUD_S,            COPYCLOUD);			
			put(CREDENTIAL_S,           CREDENTIAL);			
			put(DEBUG_S,                DEBUG);							
			put(DIRECTORY_S,            DIRECTORY);			
			put(DUMPDIRECTORY_S,        DUMPDIRECTORY);			
			put(DUMPFILE_S,             DUMPFILE);			
			put(DUMPURI_S,              DUMPURI);
			put(ENCRYPTION_S,           ENCRYPTION);
			put(ENCRYPTIONALGORITHM_S,  ENCRYPTIONALGORITHM);			
			put(ENCRYPTIONMODE_S,       ENCRYPTIONMODE);		
			put(ENCRYPTIONPASSWORD_S,   ENCRYPTIONPASSWORD);	
			put(ESTIMATE_S,             ESTIMATE);						
			put(EXCLUDEEXPR_S,          EXCLUDEEXPR);
			put(EXCLUDELIST_S,          EXCLUDELIST);
			put(FILESIZE_S,             FILESIZE);
			put(FLASHBACKSCN_S,         FLASHBACKSCN);
			put(INCLUDEEXPR_S,          INCLUDEEXPR);
			put(INCLUDELIST_S,          INCLUDELIST);
			put(INCLUDEMETADATA_S,      INCLUDEMETADATA);
			put(INCLUDEROWS_S,          INCLUDEROWS);
			put(JOBNAME_S,              JOBNAME);
			put(KEEPMASTER_S,           KEEPMASTER);
			put(LOGDIRECTORY_S,         LOGDIRECTORY);
			put(LOGFILE_S,              LOGFILE);
			put(NAMEEXPR_S,             NAMEEXPR);
			put(NAMELIST_S,             NAMELIST);
			put(OBJECTID_S,             OBJECTID);
			put(PARALLEL_S,             PARALLEL);
	        put(NOEXEC_S,               NOEXEC);	
	        put(REMAPSCHEMAS_S,         REMAPSCHEMAS);	
	        put(REUSEFILE_S,            REUSEFILE);	
	        put(REMAPTABLESPACES_S,     REMAPTABLESPACES);
	        put(SCHEMAS_S,              SCHEMAS);	        
	        put(SEGMENTATTRIBUTES_S,    SEGMENTATTRIBUTES);
	        put(STORAGE_S,              STORAGE);
	        put(SKIPUNUSABLEINDEXES_S,  SKIPUNUSABLEINDEXES);	     
	        put(TABLEEXISTS_S,          TABLEEXISTS);
	        put(TABLECOMPRESSION_S,     TABLECOMPRESSION);	        
	        put(VERBOSE_S,              VERBOSE);
			put(VERSION_S,              VERSION);
			put(WAIT_S,                 WAIT);
		}
	};
	
	// Look up an option by its name or alias, case-insensitively
	public static DataPumpOption getOption(String key) {
		// Lowercasing before both lookups makes "CE", "Ce" and "ce" equivalent; a null key throws
		// NullPointerException here.
		String lKey = key.toLowerCase();
		// The long name is tried first; a short form is never a key of options, so it falls
		// through to the alias branch.
		DataPumpOption opt = options.get(lKey);
		
		// Check if alias of a known option
		if (opt == null) {
			// this is alias check
			String aKey = aliases.get(lKey);
			
			// Trace: "P" becomes "p", which options lacks, so aliases yields "parallel" and the
			// parallel option is returned. For an unknown key such as "xyz", both lookups give
			// null and the method ends by returning opt, which is null.
			if (aKey != null) {
				return options.get(aKey);
			}
		}
		
		// This will return null if the option does not exist
		return opt;
	}
	
	// Return the name from either name or alias
	public static String getName(String nameOrAlias) {
		
		// Check if its a name
		if (options.get(nameOrAlias) != null) {
			// Unlike getOption, this does not lowercase, so "ce" resolves to "columnencryption"
			// but "CE" gives null. A long name is returned exactly as passed.
			return nameOrAlias;
		}
		
		// Gives null for unknown spellings and for words such as "examples" that are in neither
		// table; a null argument also gives null, since HashMap.get accepts a null key.
		return aliases.get(nameOrAlias);
	}

	public static Map<String, DataPumpOption> getOptions() {
		// Returns the shared static map itself, not a copy, so any change made through the result
		// alters every later lookup.
		return options;
	}	
	
	public static Map<String, DataPumpOption> getOptions(DataPumpOption.Operation operation) {
		// Builds a new map on each call, though its values are the same DataPumpOption objects
		// held in options.
		HashMap<String, DataPumpOption> opts =new HashMap<String, DataPumpOption>();
		
		for (Map.Entry<String, DataPumpOption> entry : options.entrySet()) { 
			 DataPumpOption opt = entry.getValue();
			// BOTH entries match either operation. Passing BOTH returns only BOTH-tagged entries,
			// because import-only and export-only entries fail both tests. For example, IMPORT
			// includes columnencryption (IMPORT) and wait (BOTH) but not compression (EXPORT).
			if ((opt.getOperation() == operation) || (opt.getOperation() == DataPumpOption.Operation.BOTH)) {
				opts.put(entry.getKey(), entry.getValue());
			}
		}
		
		return opts;
	}
	
	public static Map<String, DataPumpOption> getOptions(DataPumpOption.Operation operation, DataPumpOption.SubProgram subProgram) {	
		// Same operation rule as above, narrowed to one subprogram. IMPORT with METADATA_TRANSFORM
		// yields seven entries: columnencryption, dwcscvtiots, dwcscvtconstraints, objectid,
		// segmentattributes, storage and tablecompression. EXPORT with the same subprogram yields
		// an empty map, since all seven are import-only.
		Map<String, DataPumpOption> opts =new HashMap<String, DataPumpOption>();
		
		for (Map.Entry<String, DataPumpOption> entry : options.entrySet()) { 			
			DataPumpOption opt = entry.getValue();
			// The two checks are independent, so testing the subprogram first does not change
			// which entries are copied.
			if (opt.getSubProgram() == subProgram) {				
				if ((opt.getOperation() == operation) || (opt.getOperation() == DataPumpOption.Operation.BOTH)) {
					opts.put(entry.getKey(), entry.getValue());
				}
			}
		}
		
		return opts;
	}	
	
	/**
	 * Copies every entry whose getGenBoolean result is non-null into a new map; iteration order of
	 * the source HashMap is unspecified, so the result carries no ordering.
	 */
	public static Map<String, DataPumpOption> getGenBooleanOptions() {	
		Map<String, DataPumpOption> opts =new HashMap<String, DataPumpOption>();
		
		for (Map.Entry<String, DataPumpOption> entry : options.entrySet()) { 		
			DataPumpOption opt = entry.getValue();			
			
			if (opt.getGenBoolean() != null) {
				opts.put(entry.getKey(), entry.getValue());
			}
		}
		
		return opts;
	}
}
