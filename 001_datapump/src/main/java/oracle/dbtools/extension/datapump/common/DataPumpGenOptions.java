/*
 * Holds the fixed tables that describe the Data Pump command options: string constants for each
 * option's full name and short alias, sub-command lists, a map from each name or alias to a
 * validator name, an alias-to-name map, and a map from each full name to its DataPumpOption
 * definition. Each table is a static map or list filled once, when the class initializes, by an
 * instance initializer inside an anonymous subclass. A caller resolves user input through
 * getOption or getName, which consult options first and fall back to aliases. It then narrows the
 * definitions with the getOptions overloads or getGenBooleanOptions. setArgumentDefaults seeds an
 * argument map, keyed by full names, before user values are added. All tables are public, static
 * and mutable, so a change made through any of them is seen by every caller.
 */
package oracle.dbtools.extension.datapump.common;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
   * Definition of Generic parameters
   */
  public class DataPumpGenOptions {
    // Names and aliases for options
    public static final String COLUMNENCRYPTION = "columnencryption";
    /**
     * Each option with a short form pairs a full-name constant with a _S alias constant; an option
     * added with an alias also needs an entry in coreOptions, in aliases and in options, or one of
     * the lookups below will miss it.
     */
    public static final String COLUMNENCRYPTION_S = "ce";
    public static final String COMPRESSION = "compression";
    public static final String COMPRESSION_S = "cm";
    public static final String COPYCLOUD = "copycloud";
    public static final String COPYCLOUD_S = "cc";
    public static final String CREDENTIAL = "credential";
    public static final String CREDENTIAL_S = "c";
    public static final String DATAPUMP = "datapump";
    public static final String DATAPUMP_S = "dp";
    /**
     * No _S alias exists for this name, and it has no coreOptions entry, so it is reachable only
     * by its full name through options.
     */
    public static final String DATAACCESSMETHOD = "dataaccessmethod";
    public static final String DEBUG = "debug";
    public static final String DEBUG_S = "de";
    public static final String DIRECTORY = "directory";
    public static final String DIRECTORY_S = "d";
    public static final String DUMPDIRECTORY = "dumpdirectory";
    public static final String DUMPDIRECTORY_S = "dd";
    public static final String DUMPFILE = "dumpfile";
    public static final String DUMPFILE_S = "f";
    public static final String DUMPURI = "dumpuri";
    public static final String DUMPURI_S = "u";
    public static final String DWCSCVTIOTS = "dwcscvtiots";
    public static final String DWCSCVTCONSTRAINTS = "dwcscvtconstraints";
    public static final String ENCRYPTION = "encryption";
    public static final String ENCRYPTION_S = "en";
    public static final String ENCRYPTIONALGORITHM = "encryptionalgorithm";
    public static final String ENCRYPTIONALGORITHM_S = "ena";
    public static final String ENCRYPTIONMODE = "encryptionmode";
    public static final String ENCRYPTIONMODE_S = "enm";
    public static final String ENCRYPTIONPASSWORD = "encryptionpassword";
    public static final String ENCRYPTIONPASSWORD_S = "enp";
    public static final String ESTIMATE = "estimate";
    public static final String ESTIMATE_S = "e";
    public static final String EXCLUDEDWCS = "excludedwcs";
    public static final String EXAMPLES = "examples";
    public static final String EXCLUDEEXPR = "excludeexpr";
    public static final String EXCLUDEEXPR_S = "ex";
    public static final String EXCLUDELIST = "excludelist";
    public static final String EXCLUDELIST_S = "el";
    public static final String EXPORT = "export";    
    public static final String FILESIZE = "filesize";
    public static final String FILESIZE_S = "fs";
    public static final String FLASHBACKSCN = "flashbackscn";
    public static final String FLASHBACKSCN_S = "fb";
    public static final String HELP = "help";
    public static final String IMPORT = "import";
    public static final String INCLUDEEXPR = "includeexpr";
    public static final String INCLUDEEXPR_S = "ix";
    public static final String INCLUDELIST = "includelist";
    public static final String INCLUDELIST_S = "il";
    public static final String INCLUDEMETADATA = "includemetadata";
    public static final String INCLUDEMETADATA_S = "im";
    public static final String INCLUDEROWS = "includerows";
    public static final String INCLUDEROWS_S = "ir";
    public static final String JOBMODE = "jobmode";
    public static final String JOBNAME = "jobname";
    public static final String JOBNAME_S = "j";
    public static final String KEEPMASTER = "keepmaster";
    public static final String KEEPMASTER_S = "k";
    public static final String LOGDIRECTORY = "logdirectory";
    public static final String LOGDIRECTORY_S = "ld";
    public static final String LOGFILE = "logfile";
    public static final String LOGFILE_S = "lf";
    public static final String NAMEEXPR = "nameexpr";
    public static final String NAMEEXPR_S = "nx";
    public static final String NAMELIST = "namelist";
    public static final String NAMELIST_S = "nl";
    public static final String NOEXEC = "noexec";
    public static final String NOEXEC_S = "ne";
    public static final String OBJECTID = "objectid";
    public static final String OBJECTID_S = "oid";
    public static final String OPERATION = "operation";
    public static final String PARALLEL = "parallel";
    public static final String PARALLEL_S = "p";
    public static final String PARTITIONOPTIONS = "partitionoptions";
    public static final String REMAPSCHEMAS = "remapschemas";
    public static final String REMAPSCHEMAS_S = "rs";
    public static final String REMAPTABLESPACES = "remaptablespaces";
    public static final String REMAPTABLESPACES_S = "rt";
    public static final String REUSEFILE = "reusefile";
    public static final String REUSEFILE_S = "r";
    public static final String SCHEMAS = "schemas";
    public static final String SCHEMAS_S = "s";
    public static final String SEGMENTATTRIBUTES = "segmentattributes";
    public static final String SEGMENTATTRIBUTES_S = "sa";
    public static final String SKIPUNUSABLEINDEXES = "skipunusableindexes";
    public static final String SKIPUNUSABLEINDEXES_S = "sui";
    public static final String STORAGE = "storage";
    public static final String STORAGE_S = "st";
    public static final String SYNTAX = "syntax";
    public static final String TABLEEXISTS = "tableexists";
    public static final String TABLEEXISTS_S = "te";        
    public static final String TRACE = "trace";
    public static final String TABLECOMPRESSION = "tablecompression";
    public static final String TABLECOMPRESSION_S = "tc";
    public static final String VERBOSE = "verbose";
    public static final String VERBOSE_S = "ve";
    public static final String VERSION = "version";
    public static final String VERSION_S = "v";
    public static final String WAIT = "wait";
    public static final String WAIT_S = "w";
    
    /**
     * These two markers are plain strings used as the fifth DataPumpOption constructor argument
     * for some entries in options below; only GEN_BOOL_FALSE is used in this class.
     */
    public static final String GEN_BOOL_FALSE = "s";
    public static final String GEN_BOOL_TRUE = "t";
    
    // Definitions for enum parameter values
    public enum COMPRESSION_VALUES { ALL, DATA_ONLY, METADATA_ONLY, NONE };
    /**
     * Each enum lists the accepted words for one string option and is passed as the sixth
     * constructor argument of the matching entry in options (compression, encryption,
     * encryptionalgorithm, encryptionmode, estimate, tableexists).
     */
    public enum ENCRYPTION_VALUES { ALL, DATA_ONLY, ENCRYPTED_COLUMNS_ONLY, METADATA_ONLY, NONE };
    public enum ENCRYPTIONALGORITHM_VALUES { AES128, AES192, AES256 };
    public enum ENCRYPTIONMODE_VALUES { DUAL, PASSWORD, TRANSPARENT };
    public enum ESTIMATE_VALUES { BLOCKS, STATISTICS };
    public enum TABLEEXISTS_VALUES { TRUNCATE, REPLACE, APPEND, SKIP };

    /**
     * Sub-command words for the main command; callers can test membership with contains, and the
     * order of the adds carries no meaning.
     */
    public static final ArrayList<String> subCommands = new ArrayList<String>() {
      // The double-brace form creates an anonymous subclass of a Serializable class, so it
      // declares its own serialVersionUID.
      private static final long serialVersionUID = 1L;
      {
        add(EXAMPLES);
        add(EXPORT);
        add(HELP);
        add(IMPORT);
        add(SYNTAX);
      }
    };
    
    /**
     * Sub-command words for the set form; unlike subCommands it accepts datapump and its dp alias,
     * and it has neither export nor import.
     */
    public static final ArrayList<String> setSubCommands = new ArrayList<String>() {
      private static final long serialVersionUID = 1L;
      {
        add(EXAMPLES);
        add(HELP);
        add(DATAPUMP);
        add(DATAPUMP_S);
        add(SYNTAX);
      }
    };
    
    // definition of known syntactic options and their formats

    public static final HashMap<String,String> coreOptions = new HashMap<String,String>()
    {
      // Keys are both full names and _S aliases, each mapped to a validator name held as a string,
      // so a misspelled validator name compiles and only shows up where the name is resolved.
      // Names such as jobmode, operation, trace and partitionoptions appear in options but have no
      // entry here.
      private static final long serialVersionUID = 1L;
     {put ( COLUMNENCRYPTION,                 "BooleanFlagValidator" );
      put ( COLUMNENCRYPTION_S,               "BooleanFlagValidator" );
      put ( COMPRESSION,                      "StringValidator" );
      put ( COMPRESSION_S,                    "StringValidator" );
      put ( COPYCLOUD,                        "BooleanFlagValidator" );
      put ( COPYCLOUD_S,                      "BooleanFlagValidator" );
      put ( CREDENTIAL,                       "StringValidator" );
      put ( CREDENTIAL_S,                     "StringValidator" );
      put ( DEBUG,                            "BooleanFlagValidator" );
      put ( DEBUG_S,                          "BooleanFlagValidator" );
      put ( DIRECTORY,                        "StringValidator" );
      put ( DIRECTORY_S,                      "StringValidator" );
      put ( DUMPDIRECTORY,                    "StringValidator" );
      put ( DUMPDIRECTORY_S,                  "StringValidator" );
      put ( DUMPFILE,                         "StringValidator" );
      put ( DUMPFILE_S,                       "StringValidator" );
      put ( DUMPURI,                          "StringOrNullValidator" );
      put ( DUMPURI_S,                        "StringOrNullValidator" );
      put ( ENCRYPTION,                       "StringValidator" );
      put ( ENCRYPTION_S,                     "StringValidator" );
      put ( ENCRYPTIONALGORITHM,              "StringValidator" );
      put ( ENCRYPTIONALGORITHM_S,            "StringValidator" );
      put ( ENCRYPTIONMODE,                   "StringValidator" );
      put ( ENCRYPTIONMODE_S,                 "StringValidator" );
      put ( ENCRYPTIONPASSWORD,               "StringOrNullValidator" );
      put ( ENCRYPTIONPASSWORD_S,             "StringOrNullValidator" );
      put ( EXCLUDEEXPR,                      "StringValidator" );
      put ( EXCLUDEEXPR_S,                    "StringValidator" );
      put ( EXCLUDELIST,                      "StringValidator" );
      put ( EXCLUDELIST_S,                    "StringValidator" );
      put ( ESTIMATE,                         "StringValidator" );
      put ( ESTIMATE_S,                       "StringValidator" );
      put ( FILESIZE,                         "StringValidator" );
      put ( FILESIZE_S,                       "StringValidator" );
      put ( FLASHBACKSCN,                     "BooleanFlagValidator" );
      put ( FLASHBACKSCN_S,                   "BooleanFlagValidator" );    
      // Help is listed by full name only, with no alias, and is the only key mapped to
      // NullValidator.
      put ( HELP,                             "NullValidator" );
      put ( INCLUDEEXPR,                      "StringValidator" );
      put ( INCLUDEEXPR_S,                    "StringValidator" );
      put ( INCLUDELIST,                      "StringValidator" );
      put ( INCLUDELIST_S,                    "StringValidator" );
      put ( INCLUDEMETADATA,                  "BooleanFlagValidator" );
      put ( INCLUDEMETADATA_S,                "BooleanFlagValidator" );
      put ( INCLUDEROWS,                      "BooleanFlagValidator" );
      put ( INCLUDEROWS_S,                    "BooleanFlagValidator" );
      put ( JOBNAME,                          "StringValidator" );
      put ( JOBNAME_S,                        "StringValidator" );
      put ( KEEPMASTER,                       "BooleanFlagValidator" );
      put ( KEEPMASTER_S,                     "BooleanFlagValidator" );
      put ( LOGDIRECTORY,                     "StringValidator" );
      put ( LOGDIRECTORY_S,                   "StringValidator" );
      put ( LOGFILE,                          "StringValidator" );
      put ( LOGFILE_S,                        "StringValidator" );
      put ( NAMEEXPR,                         "StringValidator" );
      put ( NAMEEXPR_S,                       "StringValidator" );
      put ( NAMELIST,                         "StringValidator" );
      put ( NAMELIST_S,                       "StringValidator" );
      put ( NOEXEC,                           "BooleanFlagValidator" );
      put ( NOEXEC_S,                         "BooleanFlagValidator" );
      put ( OBJECTID,                         "BooleanFlagValidator" );
      put ( OBJECTID_S,                       "BooleanFlagValidator" );
      put ( PARALLEL,                         "IntegerValidator" );
      put ( PARALLEL_S,                       "IntegerValidator" );
      put ( REMAPSCHEMAS,                     "StringListValidator" );
      put ( REMAPSCHEMAS_S,                   "StringListValidator" );
      put ( REMAPTABLESPACES,                 "StringListValidator" );
      put ( REMAPTABLESPACES_S,               "StringListValidator" );
      put ( REUSEFILE,                        "BooleanFlagValidator" );
      put ( REUSEFILE_S,                      "BooleanFlagValidator" );
      put ( SCHEMAS,                          "StringListValidator" );
      put ( SCHEMAS_S,                        "StringListValidator" );
      put ( SEGMENTATTRIBUTES,                "BooleanFlagValidator" );
      put ( SEGMENTATTRIBUTES_S,              "BooleanFlagValidator" );
      put ( SKIPUNUSABLEINDEXES,              "BooleanFlagValidator" );
      put ( SKIPUNUSABLEINDEXES_S,            "BooleanFlagValidator" );
      put ( STORAGE,                          "BooleanFlagValidator" );
      put ( STORAGE_S,                        "BooleanFlagValidator" );
      put ( TABLEEXISTS,                      "StringValidator" );
      put ( TABLEEXISTS_S,                    "StringValidator" );    
      put ( TABLECOMPRESSION,                 "BooleanFlagValidator" );
      put ( TABLECOMPRESSION_S,               "BooleanFlagValidator" );
      put ( VERBOSE,                          "BooleanFlagValidator" );
      put ( VERBOSE_S,                        "BooleanFlagValidator" );
      put ( VERSION,                          "StringValidator" );
      put ( VERSION_S,                        "StringValidator" );
      put ( WAIT,                             "BooleanFlagValidator" );
      put ( WAIT_S,                           "BooleanFlagValidator" );
      // This key matches no constant and has no entry in options or aliases, so getOption("dummy")
      // returns null.
      put ( "dummy",                          "DummyValidator" );}};    
    //
    // Alias map points to the actual name of the DataPumpOption from the option() map
    //
    @SuppressWarnings("serial")
    public static final HashMap<String,String> aliases = new HashMap<String, String>() {
      {
        // Each key is a _S alias and each value is a full name that is also a key in options;
        // getOption and getName rely on that second hop resolving. The dp alias is absent here, so
        // getOption("dp") returns null.
        put ( COLUMNENCRYPTION_S,               COLUMNENCRYPTION );
        put ( COMPRESSION_S,                    COMPRESSION );
        put ( COPYCLOUD_S,                      COPYCLOUD );
        put ( CREDENTIAL_S,                     CREDENTIAL );
        put ( DEBUG_S,                          DEBUG );
        put ( DIRECTORY_S,                      DIRECTORY );
        put ( DUMPDIRECTORY_S,                  DUMPDIRECTORY );
        put ( DUMPFILE_S,                       DUMPFILE );
        put ( DUMPURI_S,                        DUMPURI );    
        put ( ENCRYPTION_S,                     ENCRYPTION );
        put ( ENCRYPTIONALGORITHM_S,            ENCRYPTIONALGORITHM );
        put ( ENCRYPTIONMODE_S,                 ENCRYPTIONMODE );
        put ( ENCRYPTIONPASSWORD_S,             ENCRYPTIONPASSWORD );
        put ( ESTIMATE_S,                       ESTIMATE );
        put ( EXCLUDEEXPR_S,                    EXCLUDEEXPR );
        put ( EXCLUDELIST_S,                    EXCLUDELIST );            
        put ( FILESIZE_S,                       FILESIZE );
        put ( FLASHBACKSCN_S,                   FLASHBACKSCN );
        put ( INCLUDEEXPR_S,                    INCLUDEEXPR );
        put ( INCLUDELIST_S,                    INCLUDELIST );
        put ( INCLUDEMETADATA_S,                INCLUDEMETADATA );
        put ( INCLUDEROWS_S,                    INCLUDEROWS );
        put ( JOBNAME_S,                        JOBNAME );
        put ( KEEPMASTER_S,                     KEEPMASTER );
        put ( LOGDIRECTORY_S,                   LOGDIRECTORY );
        put ( LOGFILE_S,                        LOGFILE );
        put ( NAMEEXPR_S,                       NAMEEXPR );
        put ( NAMELIST_S,                       NAMELIST );
        put ( OBJECTID_S,                       OBJECTID );
        put ( PARALLEL_S,                       PARALLEL );
        put ( NOEXEC_S,                         NOEXEC );
        put ( REMAPSCHEMAS_S,                   REMAPSCHEMAS );
        put ( REUSEFILE_S,                      REUSEFILE );
        put ( REMAPTABLESPACES_S,               REMAPTABLESPACES );
        put ( SCHEMAS_S,                        SCHEMAS );
        put ( SEGMENTATTRIBUTES_S,              SEGMENTATTRIBUTES ); 
        put ( STORAGE_S,                        STORAGE );  
        put ( SKIPUNUSABLEINDEXES_S,            SKIPUNUSABLEINDEXES );        
        put ( TABLEEXISTS_S,                    TABLEEXISTS );   
        put ( TABLECOMPRESSION_S,               TABLECOMPRESSION );
        put ( VERBOSE_S,                        VERBOSE );
        put ( VERSION_S,                        VERSION );
        put ( WAIT_S,                           WAIT );}};    
    
    // options()
    // this is a map of Oracle Data Pump definitions,
    // indicating whether they are additionally Generic Boolean
    public static final HashMap<String, DataPumpOption> options = new HashMap<String,DataPumpOption>()
    {
      // Each value is built from the operation it applies to (EXPORT, IMPORT or BOTH), a
      // SubProgram group, a Data Pump parameter name, and optionally a ParameterType, a fifth
      // marker argument and an enum of allowed values. The third argument is not unique: several
      // keys share it, so callers must tell entries apart by the map key.
      private static final long serialVersionUID = 1L;
     {put ( COLUMNENCRYPTION,     new DataPumpOption( DataPumpOption.Operation.IMPORT, DataPumpOption.SubProgram.METADATA_TRANSFORM,  "OMIT_ENCRYPTION_CLAUSE", DataPumpOption.ParameterType.BOOLEAN)); 
      put ( COMPRESSION,          new DataPumpOption( DataPumpOption.Operation.EXPORT, DataPumpOption.SubProgram.PARAMETER,  "COMPRESSION", DataPumpOption.ParameterType.STRING, null, COMPRESSION_VALUES.class)); 
      put ( COPYCLOUD,            new DataPumpOption( DataPumpOption.Operation.BOTH, DataPumpOption.SubProgram.UNKNOWN,   "COPYCLOUD", DataPumpOption.ParameterType.BOOLEAN)); 
      put ( CREDENTIAL,           new DataPumpOption( DataPumpOption.Operation.BOTH, DataPumpOption.SubProgram.FILE,      "CREDENTIAL", DataPumpOption.ParameterType.STRING)); 
      // This entry passes no ParameterType, as do help, import and partitionoptions.
      put ( DATAACCESSMETHOD,     new DataPumpOption( DataPumpOption.Operation.BOTH, DataPumpOption.SubProgram.PARAMETER,  "DATA_ACCESS_METHOD" )); 
      put ( DEBUG,                new DataPumpOption( DataPumpOption.Operation.BOTH, DataPumpOption.SubProgram.UNKNOWN,   "DEBUG", DataPumpOption.ParameterType.BOOLEAN)); 
      put ( DIRECTORY,            new DataPumpOption( DataPumpOption.Operation.BOTH, DataPumpOption.SubProgram.FILE,      "DIRECTORY", DataPumpOption.ParameterType.STRING)); 
      // Directory, dumpdirectory and logdirectory all carry the same parameter name DIRECTORY in
      // the FILE group; only the key says which file the value belongs to.
      put ( DUMPDIRECTORY,        new DataPumpOption( DataPumpOption.Operation.BOTH, DataPumpOption.SubProgram.FILE,      "DIRECTORY", DataPumpOption.ParameterType.STRING)); 
      put ( DUMPFILE,             new DataPumpOption( DataPumpOption.Operation.BOTH, DataPumpOption.SubProgram.FILE,      "FILENAME", DataPumpOption.ParameterType.STRING)); 
      // Dumpfile, dumpuri and logfile all carry FILENAME in the FILE group; coreOptions lets
      // dumpuri be a string or null, while dumpfile and logfile are plain strings.
      put ( DUMPURI,              new DataPumpOption( DataPumpOption.Operation.BOTH, DataPumpOption.SubProgram.FILE,      "FILENAME", DataPumpOption.ParameterType.STRING)); 
      put ( DWCSCVTIOTS,          new DataPumpOption( DataPumpOption.Operation.IMPORT, DataPumpOption.SubProgram.METADATA_TRANSFORM,  "DWCS_CVT_IOTS", DataPumpOption.ParameterType.BOOLEAN)); 
      put ( DWCSCVTCONSTRAINTS,   new DataPumpOption( DataPumpOption.Operation.IMPORT, DataPumpOption.SubProgram.METADATA_TRANSFORM,  "DWCS_CVT_CONSTRAINTS", DataPumpOption.ParameterType.BOOLEAN)); 
      
      put ( ENCRYPTION,           new DataPumpOption( DataPumpOption.Operation.EXPORT, DataPumpOption.SubProgram.PARAMETER,  "ENCRYPTION", DataPumpOption.ParameterType.STRING, null, ENCRYPTION_VALUES.class)); 
      put ( ENCRYPTIONALGORITHM,  new DataPumpOption( DataPumpOption.Operation.EXPORT, DataPumpOption.SubProgram.PARAMETER,  "ENCRYPTION_ALGORITHM", DataPumpOption.ParameterType.STRING, null, ENCRYPTIONALGORITHM_VALUES.class)); 
      put ( ENCRYPTIONMODE,       new DataPumpOption( DataPumpOption.Operation.EXPORT, DataPumpOption.SubProgram.PARAMETER,  "ENCRYPTION_MODE", DataPumpOption.ParameterType.STRING, null, ENCRYPTIONMODE_VALUES.class)); 
      put ( ENCRYPTIONPASSWORD,   new DataPumpOption( DataPumpOption.Operation.BOTH, DataPumpOption.SubProgram.PARAMETER,  "ENCRYPTION_PASSWORD", DataPumpOption.ParameterType.STRING)); 
      put ( ESTIMATE,             new DataPumpOption( DataPumpOption.Operation.EXPORT, DataPumpOption.SubProgram.PARAMETER,  "ESTIMATE", DataPumpOption.ParameterType.STRING, null, ESTIMATE_VALUES.class)); 
      
      put ( EXCLUDEEXPR,          new DataPumpOption( DataPumpOption.Operation.BOTH, DataPumpOption.SubProgram.FILTER,  "EXCLUDE_PATH_EXPR", DataPumpOption.ParameterType.STRING)); 
      put ( EXCLUDELIST,          new DataPumpOption( DataPumpOption.Operation.BOTH, DataPumpOption.SubProgram.FILTER,  "EXCLUDE_PATH_LIST", DataPumpOption.ParameterType.STRING)); 
      
      // Excludedwcs uses the same EXCLUDE_PATH_EXPR name as excludeexpr but is IMPORT-only and has
      // no alias or coreOptions entry.
      put ( EXCLUDEDWCS,          new DataPumpOption( DataPumpOption.Operation.IMPORT, DataPumpOption.SubProgram.FILTER,  "EXCLUDE_PATH_EXPR", DataPumpOption.ParameterType.STRING)); 
      put ( FILESIZE,             new DataPumpOption( DataPumpOption.Operation.EXPORT, DataPumpOption.SubProgram.FILE,  "FILESIZE", DataPumpOption.ParameterType.STRING)); 
      // Flashbackscn is the only entry typed PLSQL, while coreOptions validates it as a boolean
      // flag.
      put ( FLASHBACKSCN,         new DataPumpOption( DataPumpOption.Operation.EXPORT, DataPumpOption.SubProgram.PARAMETER,  "FLASHBACK_SCN", DataPumpOption.ParameterType.PLSQL )); 
      put ( HELP,                 new DataPumpOption( DataPumpOption.Operation.BOTH, DataPumpOption.SubProgram.UNKNOWN,  "HELP" )); 
      put ( IMPORT,               new DataPumpOption( DataPumpOption.Operation.IMPORT, DataPumpOption.SubProgram.UNKNOWN,  "IMPORT" )); 
      
      put ( INCLUDEEXPR,          new DataPumpOption( DataPumpOption.Operation.BOTH, DataPumpOption.SubProgram.FILTER,  "INCLUDE_PATH_EXPR", DataPumpOption.ParameterType.STRING)); 
      put ( INCLUDELIST,          new DataPumpOption( DataPumpOption.Operation.BOTH, DataPumpOption.SubProgram.FILTER,  "INCLUDE_PATH_LIST", DataPumpOption.ParameterType.STRING)); 

      // This and includerows, objectid, segmentattributes and storage are the five entries that
      // pass GEN_BOOL_FALSE as the fifth argument; skipunusableindexes and the enum-typed entries
      // pass null there instead.
      put ( INCLUDEMETADATA,      new DataPumpOption( DataPumpOption.Operation.BOTH, DataPumpOption.SubProgram.PARAMETER, "INCLUDE_METADATA", DataPumpOption.ParameterType.BOOLEAN, GEN_BOOL_FALSE)); 
      put ( INCLUDEROWS,          new DataPumpOption( DataPumpOption.Operation.BOTH, DataPumpOption.SubProgram.DATA_FILTER, "INCLUDE_ROWS", DataPumpOption.ParameterType.BOOLEAN, GEN_BOOL_FALSE)); 
      put ( JOBNAME,              new DataPumpOption( DataPumpOption.Operation.BOTH, DataPumpOption.SubProgram.START,  "JOBNAME", DataPumpOption.ParameterType.STRING)); 
      // Jobmode and operation sit in the OPEN group with no alias or coreOptions entry; jobmode
      // still receives the default SCHEMA from setArgumentDefaults.
      put ( JOBMODE,              new DataPumpOption( DataPumpOption.Operation.BOTH, DataPumpOption.SubProgram.OPEN,  "JOB_MODE", DataPumpOption.ParameterType.STRING)); 
      put ( KEEPMASTER,           new DataPumpOption( DataPumpOption.Operation.BOTH, DataPumpOption.SubProgram.PARAMETER,  "KEEP_MASTER", DataPumpOption.ParameterType.BOOLEAN)); 
      put ( LOGDIRECTORY,         new DataPumpOption( DataPumpOption.Operation.BOTH, DataPumpOption.SubProgram.FILE,  "DIRECTORY", DataPumpOption.ParameterType.STRING)); 
      put ( LOGFILE,              new DataPumpOption( DataPumpOption.Operation.BOTH, DataPumpOption.SubProgram.FILE,  "FILENAME", DataPumpOption.ParameterType.STRING)); 

      put ( NAMEEXPR,             new DataPumpOption( DataPumpOption.Operation.BOTH, DataPumpOption.SubProgram.FILTER,  "NAME_EXPR", DataPumpOption.ParameterType.STRING)); 
      put ( NAMELIST,             new DataPumpOption( DataPumpOption.Operation.BOTH, DataPumpOption.SubProgram.FILTER,  "NAME_LIST", DataPumpOption.ParameterType.STRING)); 
      
      put ( NOEXEC,               new DataPumpOption( DataPumpOption.Operation.BOTH, DataPumpOption.SubProgram.UNKNOWN,  "NOEXEC", DataPumpOption.ParameterType.BOOLEAN)); 
      
      put ( OBJECTID,             new DataPumpOption( DataPumpOption.Operation.IMPORT, DataPumpOption.SubProgram.METADATA_TRANSFORM,  "OID", DataPumpOption.ParameterType.BOOLEAN, GEN_BOOL_FALSE)); 
      put ( OPERATION,            new DataPumpOption( DataPumpOption.Operation.BOTH, DataPumpOption.SubProgram.OPEN,  "OPERATION", DataPumpOption.ParameterType.STRING)); 
      // Parallel is typed NUMBER here and checked by IntegerValidator in coreOptions; trace is
      // also NUMBER but has no validator entry.
      put ( PARALLEL,             new DataPumpOption( DataPumpOption.Operation.BOTH, DataPumpOption.SubProgram.PARALLEL,  "PARALLEL", DataPumpOption.ParameterType.NUMBER)); 
      put ( PARTITIONOPTIONS,     new DataPumpOption( DataPumpOption.Operation.IMPORT, DataPumpOption.SubProgram.PARAMETER,  "PARTITION_OPTIONS")); 
      
      put ( REMAPSCHEMAS,         new DataPumpOption( DataPumpOption.Operation.IMPORT, DataPumpOption.SubProgram.REMAP,  "REMAP_SCHEMA", DataPumpOption.ParameterType.STRING)); 
      put ( REMAPTABLESPACES,     new DataPumpOption( DataPumpOption.Operation.IMPORT, DataPumpOption.SubProgram.REMAP,  "REMAP_TABLESPACE", DataPumpOption.ParameterType.STRING)); 
      put ( REUSEFILE,            new DataPumpOption( DataPumpOption.Operation.EXPORT, DataPumpOption.SubProgram.FILE,  "REUSEFILE", DataPumpOption.ParameterType.BOOLEAN)); 

      put ( SCHEMAS,              new DataPumpOption( DataPumpOption.Operation.BOTH, DataPumpOption.SubProgram.FILTER,  "SCHEMA_EXPR", DataPumpOption.ParameterType.STRING)); 

      put ( SEGMENTATTRIBUTES,    new DataPumpOption( DataPumpOption.Operation.IMPORT, DataPumpOption.SubProgram.METADATA_TRANSFORM,  "SEGMENT_ATTRIBUTES", DataPumpOption.ParameterType.BOOLEAN, GEN_BOOL_FALSE)); 
      put ( SKIPUNUSABLEINDEXES,  new DataPumpOption( DataPumpOption.Operation.IMPORT, DataPumpOption.SubProgram.PARAMETER,  "SKIP_UNUSABLE_INDEXES", DataPumpOption.ParameterType.BOOLEAN, null)); 

      put ( STORAGE,              new DataPumpOption( DataPumpOption.Operation.IMPORT, DataPumpOption.SubProgram.METADATA_TRANSFORM,  "STORAGE", DataPumpOption.ParameterType.BOOLEAN, GEN_BOOL_FALSE)); 

      put ( TABLEEXISTS,          new DataPumpOption( DataPumpOption.Operation.IMPORT, DataPumpOption.SubProgram.PARAMETER,  "TABLE_EXISTS_ACTION", DataPumpOption.ParameterType.STRING, null, TABLEEXISTS_VALUES.class)); 
      // Tablecompression is typed STRING here, yet coreOptions checks it as a boolean flag and
      // setArgumentDefaults gives it the value TRUE.
      put ( TABLECOMPRESSION,     new DataPumpOption( DataPumpOption.Operation.IMPORT, DataPumpOption.SubProgram.METADATA_TRANSFORM,  "TABLE_COMPRESSION_CLAUSE", DataPumpOption.ParameterType.STRING)); 

      put ( TRACE,                new DataPumpOption( DataPumpOption.Operation.IMPORT, DataPumpOption.SubProgram.PARAMETER,  "TRACE", DataPumpOption.ParameterType.NUMBER)); 
      put ( VERBOSE,              new DataPumpOption( DataPumpOption.Operation.BOTH, DataPumpOption.SubProgram.UNKNOWN,  "VERBOSE", DataPumpOption.ParameterType.BOOLEAN)); 
      put ( VERSION,              new DataPumpOption( DataPumpOption.Operation.BOTH, DataPumpOption.SubProgram.OPEN,  "VERSION", DataPumpOption.ParameterType.STRING)); 
      put ( WAIT,                 new DataPumpOption( DataPumpOption.Operation.BOTH, DataPumpOption.SubProgram.WAIT,  "WAIT", DataPumpOption.ParameterType.BOOLEAN)); 
    }};

    /**
     * These default values are applied to parameters
     * 
     * @param args parameter values index
     */
    public static void setArgumentDefaults(Map<String, Object> args) {
      // Every put overwrites any existing value, so this must run before user-supplied values are
      // stored; called afterwards, it would reset directory from a user's value back to
      // DATA_PUMP_DIR. Values are strings such as "TRUE", not Boolean objects, and keys are full
      // names only, so an alias key already in args is left alongside, not replaced.
      args.put(COLUMNENCRYPTION,     "TRUE");
      args.put(COPYCLOUD,             "FALSE");
      args.put(DEBUG,                 "FALSE");
      args.put(DIRECTORY,             "DATA_PUMP_DIR");
      // The file size default is kept as the text 500MB, matching the STRING type that filesize
      // has in options.
      args.put(FILESIZE,              "500MB");
      args.put(INCLUDEMETADATA,       "TRUE");
      args.put(INCLUDEROWS,           "TRUE");
      args.put(JOBMODE,               "SCHEMA");
      args.put(KEEPMASTER,            "TRUE");
      args.put(NOEXEC,                "FALSE");
      args.put(REUSEFILE,             "TRUE");
      args.put(VERBOSE,               "FALSE");
      args.put(VERSION,               "COMPATIBLE");
      args.put(TABLECOMPRESSION,      "TRUE");
      args.put(WAIT,                  "TRUE");
    }

    /**
     * Utility to return the option for a key (allowing for lower case and alias designators)
     * 
     * @param key
     * @return option
     */
    public static DataPumpOption getOption( String key ) {
      // Lowercasing lets "SCHEMAS" and "Ce" match the lowercase keys; a null key throws
      // NullPointerException here.
      String lKey = key.toLowerCase();      
      DataPumpOption opt = options.get(lKey);
      // The alias map is consulted only on a direct miss: "ce" is not a key of options, so it
      // resolves through aliases to columnencryption and that definition is returned.
      if (opt == null) {
        String aKey = aliases.get(lKey);
        if (aKey != null) {
          return options.get(aKey);
        }
      }
      // Reached either with a direct hit or with null when the key is neither a full name nor a
      // known alias, as with "dp" or "dummy".
      return opt;
    }

    /**
     * Utility to return the base name of an option (allowing for alias designators)
     *
     * @param nameOrAlias
     * @return name
     */
    public static String getName( String nameOrAlias ) {
      // Unlike getOption, this does no lowercasing, so "ce" returns columnencryption but "CE"
      // returns null. A full name that is in options without being in coreOptions, such as
      // jobmode, is returned unchanged.
      if ( options.get( nameOrAlias ) != null) {
        return nameOrAlias;
      } else {
        // Returns null for any string that is neither a key in options nor a key in aliases,
        // including null input.
        return aliases.get( nameOrAlias );
      }
    }

    /**
     * Utility to pass all options to the caller
     * 
     * @return options
     */
    public static Map<String, DataPumpOption> getOptions() {
      // This is the shared static map itself, so a put or remove by the caller changes what
      // getOption and every other method here see.
      return options;
    }  

    /**
     * Utility to return only the relevant options
     * 
     * @param operation EXPORT | IMPORT
     * @return options specific to the operation
     */
    public static Map<String, DataPumpOption> getOptions(DataPumpOption.Operation operation) {

      // A new map is built per call, so callers may modify the result without affecting options,
      // though the DataPumpOption values in it are the shared instances.
      HashMap<String, DataPumpOption> opts = new HashMap<String, DataPumpOption>();
      for ( Map.Entry<String, DataPumpOption> entry : options.entrySet() ) {
        DataPumpOption opt = entry.getValue();
        // Entries tagged BOTH pass for either operation. For EXPORT, compression (EXPORT) and
        // credential (BOTH) are kept while remapschemas (IMPORT) is dropped. Passing BOTH itself
        // returns only the entries tagged BOTH.
        if ( opt.getOperation() == operation || opt.getOperation() == DataPumpOption.Operation.BOTH) {
          opts.put( entry.getKey(), entry.getValue() );
        }
      }
      return opts;
    }

    /**
     * Utility to pass all options for a subprogram to the caller
     * 
     * @param operation EXPORT | IMPORT
     * @param subProgram subprogram to which the parameter belongs
     * @return options
     */
    public static Map<String, DataPumpOption> getOptions(DataPumpOption.Operation operation, DataPumpOption.SubProgram subProgram) {

      // Same filtering as getOptions(operation), with a SubProgram match applied first; the result
      // is a fresh map.
      Map<String, DataPumpOption> opts = new HashMap<String, DataPumpOption>();
      for ( Map.Entry<String, DataPumpOption> entry : options.entrySet() ) {
        DataPumpOption opt = entry.getValue();
        // Tracing the FILE group: export yields credential, directory, dumpdirectory, dumpfile,
        // dumpuri, filesize, logdirectory, logfile and reusefile (nine entries), while import
        // drops filesize and reusefile, both tagged EXPORT, and yields seven.
        if ( opt.getSubProgram() == subProgram ) {
          if ( opt.getOperation() == operation || opt.getOperation() == DataPumpOption.Operation.BOTH) {
            opts.put( entry.getKey(), entry.getValue() );
          }
        }
      }
      return opts;
    }

    /**
     * Utility to pass all "Generic Boolean" options to the caller
     * 
     * @return options with Generic Booleans
     */
    public static Map<String, DataPumpOption> getGenBooleanOptions() {
      
      // Builds a fresh map on each call from all entries, regardless of operation or SubProgram.
      Map<String, DataPumpOption> opts = new HashMap<String, DataPumpOption>();
      for ( Map.Entry<String, DataPumpOption> entry : options.entrySet() ) {
        DataPumpOption opt = entry.getValue();
        // Keeps an entry whenever getGenBoolean() returns non-null, whatever its value; an entry
        // built without a fifth argument, or with null there, depends on what DataPumpOption
        // stores in that case.
        if ( opt.getGenBoolean() != null) {
          opts.put( entry.getKey(), entry.getValue() );
        }
      }
      return opts;
    }

}
