package oracle.dbtools.raptor.timesten.dialogs.table.lfo;

import java.awt.Graphics2D;
import java.awt.GraphicsConfiguration;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.PrintWriter;
import java.sql.Connection;
import java.sql.SQLException;
import java.text.MessageFormat;
import java.util.List;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.json.Json;
import javax.json.JsonArrayBuilder;
import javax.json.JsonObjectBuilder;
import javax.json.JsonWriter;
import javax.swing.Icon;
import javax.swing.ImageIcon;

import oracle.dbtools.raptor.images.RaptorImagesArb;
import oracle.dbtools.raptor.timesten.Messages;
import oracle.dbtools.raptor.timesten.TTSQLExceptionScrubber;
import oracle.dbtools.raptor.timesten.TimesTenPassthrough;
import oracle.dbtools.raptor.timesten.TimesTenPlugInDatabaseImpl;
import oracle.dbtools.raptor.timesten.TimesTenUtil;
import oracle.dbtools.raptor.utils.DBObject;
import oracle.ide.ExtensionRegistry;
import oracle.ide.net.URLFactory;
import oracle.javatools.dialogs.MessageDialog;
import oracle.javatools.icons.OracleIcons;

public class Common {
  
  public enum ColIdx {
    USERNAME (0), TABLENAME(1), QUERY(2), ROWCOUNT(3), ONLY_CREATE_TABLE(4), CREATE(5), DISTRIBUTION(6), STATUS(7);
    
    private final int value;
    
    private ColIdx(int value) {
      this.value = value;
    }
    
    public int getValue() {
      return value;
    }
  }
  
  /**
   * The row index of table load information in SQL result of method loadTableFromOracleAnalyze()
   * 
   */
  public enum TableInfoRowIdx {
    /** The approximate row count (rounded to thousands) */
    ROW_COUNT (0),
    /**  The VARCHAR2_BYTES (bytes needed to store) field of RO_AOT_TABLE_INFO */
    COMPRESSED (1),
    /**  The ORACLE_MAX_BYTES (Maximum Inline bytes on Oracle) field of RO_AOT_TABLE_INFO */
    ORACLE_MAX_BYTES (2),
    /**  The TT_IL_BYTES (column sizes summed) field of RO_AOT_TABLE_INFO */
    TT_INLINE_BYTES (3),
    /**  The TT_MAX_OOL_BYTES (largest out-of-line column) field of RO_AOT_TABLE_INFO */
    TT_MAX_OUT_OF_LINE_BYTES (4),
    /**  An estimated uncompressed row byte count */
    ESTIMATED_UNCOMPRESSED_SIZE (5),
    /**  An estimated compressed row byte count */
    ESTIMATED_COMPRESSED_SIZE (6);
    
    private final int value;
    
    private TableInfoRowIdx(int value) {
      this.value = value;
    }
    
    public int getValue() {
      return value;
    }

  }

  /** The maximum number of table loads that can allowed in parallel */
  public final static int     MAX_PARALLEL_LOADS                  = 16;
  /** The longest index name allowed */
  public final static int     MAX_IDX_LENGTH                      = 25;
  /** A column that has more than this many values might not be a unique column */
  public final static int     UNIQUE_VALUES                       = 8;
  /** The number of seconds between checks on if a table has loaded in parternal mode */
  public final static int     SECONDS_TO_UPDATE_COUNT             = 3;
  /** Oracle error for wrong password */
  public final static int     ORACLE_PASSWORD_ERROR               = 15022;
  /** The minimum number of rows needed before parallel loading is used */
  public final static int     ROWS_NEEDED_FOR_PARALLEL_LOAD       = 500000;
  /** The default number of threads to use for a parallel load */
  public final static int     DEFAULT_PARALLEL_THREAD_COUNT       = 4;
  /** The minimum number of threads to use for a parallel load */
  public final static int     MINIMUM_PARALLEL_THREAD_COUNT       = 2;
  /** No parallel loads */
  public final static int     DISABLE_PARALLEL_LOADS              = 1;
  /** Default number of parallel tables to load */
  public final static int     ENABLE_DEFAULT_PARALLEL_LOADS       = 2;
  /** Table already exists error */
  public final static int     TABLE_ALREADY_EXIST                 = 2207;
  /** Not enough space error */
  public final static int     SPACE_EXHAUSTED_EXCEPTION           = 802;
  
  /** The table tree item constants */
  public final static int     ROOT                                = 1,
                              SCHEMA                              = 2,
                              TABLE                               = 3;

  /** The row index of table load information in SQL result of method loadTableFromOracleAnalyze() */
  public final static int     ROW_COUNT_COL_IDX                   = 0;
  public final static int     COMPRESSED_COL_IDX                  = 1;
  public final static int     ORACLE_MAX_BYTES_COL_IDX            = 2;
  public final static int     TT_IL_BYTES_COL_IDX                 = 3;
  public final static int     TT_MAX_OOL_BYTES_COL_IDX            = 4;
  public final static int     EST_UNCOMP_SIZE_COL_IDX             = 5;
  public final static int     EST_COMP_SIZE_COL_IDX               = 6;

  /** The row index of column load information in SQL result of method loadTableFromOracleAnalyze() */
  public final static int     COL_NAME_COL_IDX                    = 0;
  public final static int     SKIPPED_COL_IDX                     = 1;
  public final static int     NULLABLE_COL_IDX                    = 2;
  public final static int     LEN_SEMANTICS_COL_IDX               = 3;
  public final static int     ORACLE_DATA_TYPE_COL_IDX            = 4;
  public final static int     ORACLE_PREC_COL_IDX                 = 5;
  public final static int     ORACLE_SCALE_COL_IDX                = 6;
  public final static int     ORACLE_MAX_PREC_COL_IDX             = 7;
  public final static int     ORACLE_MAX_SCALE_COL_IDX            = 8;
  public final static int     ORACLE_DATA_LEN_COL_IDX             = 9;
  public final static int     ORACLE_CHAR_LEN_COL_IDX             = 10;
  public final static int     ORACLE_MAX_CHAR_LEN_COL_IDX         = 11;
  public final static int     TT_DATA_TYPE_COL_IDX                = 12;
  public final static int     TT_PREC_COL_IDX                     = 13;
  public final static int     TT_SCALE_COL_IDX                    = 14;
  public final static int     TT_DATA_LEN_COL_IDX                 = 15;
  public final static int     TT_CHAR_LEN_COL_IDX                 = 16;
  public final static int     COMP_POINTER_SIZE_COL_IDX           = 17;
  public final static int     DISTINCT_VALUES_COL_IDX             = 18;
  public final static int     OOL_FLAG_COL_IDX                    = 19;

  /** TimesTen type codes */
  public final static int     UNKNOWN_TYPE                        = 0,
                              INVALID_TYPE                        = 1,
                              TT_TYPE_VARCHAR2                    = 2,
                              TT_TYPE_NVARCHAR2                   = 3,
                              TT_TYPE_NUMBER                      = 4,
                              TT_TYPE_FLOAT                       = 5,
                              TT_TYPE_DATE                        = 6,
                              TT_TYPE_BINARY_FLOAT                = 7,
                              TT_TYPE_BINARY_DOUBLE               = 8,
                              TT_TYPE_TIMESTAMP                   = 9,
                              TT_TYPE_CHAR                        = 10,
                              TT_TYPE_NCHAR                       = 11,
                              TT_TYPE_CLOB                        = 12,
                              TT_TYPE_NCLOB                       = 13,
                              TT_TYPE_BLOB                        = 14,
                              TT_TYPE_TINYINT                     = 15,
                              TT_TYPE_SMALLINT                    = 16,
                              TT_TYPE_INTEGER                     = 17,
                              TT_TYPE_BIGINT                      = 18,
                              TT_TYPE_VARBINARY                   = 19;

  /** Oracle type codes */
  public final static int     ORA_TYPE_VARCHAR2                   = 2,
                              ORA_TYPE_NVARCHAR2                  = 3,
                              ORA_TYPE_NUMBER                     = 4,
                              ORA_TYPE_FLOAT                      = 5,
                              ORA_TYPE_DATE                       = 6,
                              ORA_TYPE_BINARY_FLOAT               = 7,
                              ORA_TYPE_BINARY_DOUBLE              = 8,
                              ORA_TYPE_TIMESTAMP                  = 9,
                              ORA_TYPE_TIMESTAMP_TZ               = 10,
                              ORA_TYPE_TIMESTAMP_LTZ              = 11,
                              ORA_TYPE_CHAR                       = 12,
                              ORA_TYPE_NCHAR                      = 13,
                              ORA_TYPE_CLOB                       = 14,
                              ORA_TYPE_NCLOB                      = 15,
                              ORA_TYPE_BLOB                       = 16,
                              ORA_TYPE_RAW                        = 17,
                              ORA_TYPE_LONG                       = 18,
                              ORA_TYPE_LONG_RAW                   = 19;

  /** Compression options */
  public final static int     COMPRESS_VARIABLE                   = 2;

  /** Integer value standing for null */
  public final static int     INT_VALUE_NULL                      = -999999999;

  /** The maximum precision a numeric value can have */
  public final static int     ORA_NUMBER_MAX_PRECISION            = 38;

  /** Maximum size allowed for identifier names */
  public final static int     SQLNAMELENMAX                       = 32;
  
  /** The error icon */
  public final static Icon    ERROR_ICON                          = OracleIcons.getIcon("error.png");
  
  /** The done icon */
  public final static Icon    OK_ICON                             = OracleIcons.getIcon("gutter/checkmark_status.png");
  
  /** Map holding values for the connection name */
  public final static String  CONNECTION_NAME                     = "connectionName";
  
  /** Map holding values for the index creation policy */
  public final static String  INDEX_CREATION_POLICY               = "indexCreationPolicy";
  
  /** Map holding values for create indexes if no errors policy */
  public final static String  CREATE_INDEXES_IF_NO_ERRORS         = "createIndexesIfNoErrors";
  
  /** Map holding values for query */
  public final static String  QUERY                               = "query";
  
  /** Map holding values for row count */
  public final static String  ROW_COUNT                           = "rowCount";

  /** Map holding values for create table stmt */
  public final static String  CREATE_TABLE_STMT                  = "createTableStmt";
  
  /** Map holding values for JSON ttUser */
  public final static String  TT_USER                             = "ttUser";
  
  /** Map holding values for JSON ttTable */
  public final static String  TT_TABLE                            = "ttTable";
  
  /** Map holding values for JSON oracleUser */
  public final static String  ORACLE_USER                         = "oracleUser";
  
  /** Map holding values for JSON oracleTable */
  public final static String  ORACLE_TABLE                        = "oracleTable";

  /** Map holding values for JSON n_parallel_loads */
  public final static String  N_PARALLEL_LOADS                    = "nParallelLoads";

  /** Map holding values for JSON number of threads */
  public final static String  NUMBER_OF_THREADS                   = "numberOfThreads";

  /** Map holding values for JSON load options */
  public final static String  LOAD_OPTIONS                        = "loadOptions";

  /** Map holding values for JSON default */
  public final static String  DEFAULT                             = "default";

  /** Map holding values for JSON id */
  public final static String  ID                                  = "id";

  /** Map holding values for JSON oracle SCN value */
  public final static String  ORACLE_SCN                          = "oracleSCN";

  /** Map holding values for JSON status */
  public final static String  STATUS                              = "status";
  
  /** Map holding values for JSON parallel loads */
  public final static String  PARALLEL_LOADS                      = "parallelLoads";

  /** Map holding values for JSON loads */
  public final static String  LOADS                               = "loads";

  /** Map holding values for JSON load errors */
  public final static String  LOAD_ERRORS                         = "loadErrors";

  /** Map holding values for JSON error code */
  public final static String  ERROR_CODE                          = "errorCode";

  /** Map holding values for JSON error message */
  public final static String  ERROR_MSG                           = "errorMessage";

  /** Map holding values for JSON tables array */
  public final static String  TABLES                              = "tables";

  /** The map key holding the value for the table list */
  public final static String  KEY_TABLES                          = "TABLES";

  /** The map key holding the value for the index creation policy */
  public final static String  KEY_INDEXPOLICY                     = "INDEX_CREATION_POLICY";

  /** The map key holding the value for the DBOject */
  public final static String  KEY_DBOBJECT                        = "DBOBJECT";

  /** The map key holding the value for the TimesTenPassthrough object */
  public final static String  KEY_PASSTHROUGH                     = "TIMESTENPASSTHROUGH";

  /** The map key holding the value for the Load From Oracle analysis */
  public final static String  KEY_ANALYSISPARAM                   = "ANALYSISPARAM";

  /** The map key holding the value for the advanced mode value */
  public final static String  KEY_ADVANCED_MODE                   = "ADVANCED_MODE";
  
  /** The map key holding the value for the load options */
  public final static String  KEY_LOAD_OPTIONS                    = "LOAD_OPTIONS";
  
  /** The map key holding whether all data has been set and we are ready to analyze */
  public final static String  KEY_READY                           = "READY";

  /** The map key holding the value for the behavior on unsupported types */
  public final static String  ON_BAD_TYPE                         = "OnBadType";

  /** The map key holding the value for the parallel threads per table */
  public final static String  PARALLEL                            = "Parallel";

  /** The map key holding the value for the NUMBER type mapping */
  public final static String  NUM_MAPPING                         = "NumMapping";

  /** The map key holding the value for the VARCHAR2 type mapping */
  public final static String  VAR_MAPPING                         = "VarMapping";

  /** The map key holding the value for the RAW type mapping */
  public final static String  RAW_MAPPING                         = "RawMapping";

  /** The map key holding the value for the LOB type mapping */
  public final static String  LOB_MAPPING                         = "LOBMapping";

  /** The map key holding the value for the timestamp type mapping */
  public final static String  TIMESTAMP_MAPPING                   = "TSTZMapping";

  /** The map key holding the value for the type mapping padding */
  public final static String  TYPE_MAPPING_PADDING                = "TMPadding";
  
  /** The map key holding the value for compression */
  public final static String  COMPRESSION                         = "Compression";

  /** The map key holding the value for compression padding */
  public final static String  COMPRESSION_PADDING                 = "CPadding";

  /** The map key holding the value for compression factor */
  public final static String  COMPRESSION_FACTOR                  = "CFactor";

  /** The map key holding the value for compression minimum rows */
  public final static String  COMPRESSION_MIN_ROWS                = "CMinRows";

  /** The map key holding the value for the inline limit */
  public final static String  INLINE_LIMIT                        = "InlineLimit";

  /** The bad type option to stop the analysis */
  public final static String  STOP_ANALYSIS                       = "Stop Analysis on any Bad Type";

  /** The bad type option to skip the columns */
  public final static String  SKIP_COLUMNS                        = "Skip Columns with Bad Types";

  /** Map holding values for the NUMBER type mapping */
  public final static String  NUMBER_OPT[]                        = { "No Mapping", "Standard Mapping", "Aggressive Mapping" };

  /** Map holding values for the RAW and LOB type mapping */
  public final static String  RAW_LOB_TYPES_OPT[]                    = { "Treat as unsupported type", "Map to VAR*" };

  /** Map holding values for the timestamp type mapping */
  public final static String  TIMESTAMP_OPT[]                        = { "Treat as unsupported type", "Map to TIMESTAMP" };

  /** Map holding values for the VARCHAR2 type mapping */
  public final static String  VARCHAR2_OPT[]                      = { "No Mapping", "Aggressive Mapping" };

  /** Map holding values for the compression policy */
  public final static String  COMPRESSION_OPT[]                   = { "No Compression", "Use Maximum Number of Distinct Values", "Use Optimal Number of Distinct Values" };

  /** The commit statement */
  public final static String  COMMIT                              = "commit;";
  
  /** The Prefix used for TT indexes for this feature */
  public final static String TT_IND_PREFIX                        = "SQLD_";

  /** Indexes SQL */
  public final static String GET_INDEXES                          = "SELECT OWNER, INDEX_NAME, INDEX_TYPE, TABLE_TYPE, UNIQUENESS " +
                                                                    "FROM ALL_INDEXES " +
                                                                    "WHERE TABLE_OWNER = '#towner#' AND TABLE_NAME = '#tname#' AND STATUS = 'VALID' and INDEX_TYPE IN ('NORMAL', 'FUNCTION-BASED NORMAL', 'BITMAP', 'IOT_TOP') AND TABLE_TYPE IN ('TABLE', 'VIEW') " +
                                                                    "ORDER BY TABLE_OWNER, TABLE_NAME" ;
  
  /** Index Columns SQL*/
  public final static String GET_COLUMNS                          = "SELECT COLUMN_NAME, COLUMN_POSITION, DESCEND " +
                                                                    "FROM ALL_IND_COLUMNS " +
                                                                    "WHERE INDEX_OWNER = '#iowner#' AND INDEX_NAME = '#iname#' " +
                                                                    "ORDER BY COLUMN_POSITION";

  /** Index Column Expression SQL */
  public final static String GET_COL_EXPR                         = "SELECT COLUMN_EXPRESSION " +
                                                                    "FROM ALL_IND_EXPRESSIONS " +
                                                                    "WHERE INDEX_OWNER = '#iowner#' AND INDEX_NAME = '#iname#' AND COLUMN_POSITION = #colpos#";
  
  /** Primary Key SQL */
  public final static String GET_PRIMARY_KEYS                     = "SELECT CONSTRAINT_NAME, INDEX_NAME " +
                                                                    "FROM ALL_CONSTRAINTS " +
                                                                    "WHERE CONSTRAINT_TYPE = 'P' AND STATUS = 'ENABLED' AND VALIDATED = 'VALIDATED' AND OWNER = '#towner#' AND TABLE_NAME = '#tname#'";
  
  /** Unique Key SQL */
  public final static String GET_UNIQUE_KEYS                      = "SELECT CONSTRAINT_NAME " +
                                                                    "FROM ALL_CONSTRAINTS " +
                                                                    "WHERE CONSTRAINT_TYPE = 'U' AND STATUS = 'ENABLED' AND VALIDATED = 'VALIDATED' AND OWNER = '#towner#' AND TABLE_NAME = '#tname#'";
  
  /** Check if the index exists in TT */
  public final static String EXIST_INDEX                          = "SELECT IXTYPE, ISUNIQUE, ISPRIMARY " +
                                                                    "FROM SYS.INDEXES " +
                                                                    "WHERE IXNAME = '#iname#' AND IXOWNER = '#iowner#' AND TBLID = #tblid#";
  
  /** Check if columns are unique for a particular index */
  public final static String UNIQUE_COL                           = "SELECT COLOPTIONS " +
                                                                    "FROM SYS.COLUMNS " +
                                                                    "WHERE ID = #id# AND COLNAME = '#colname#'";
  
  /** Get the table's id */
  public final static String GET_TABLE_ID                         = "SELECT TBLID " +
                                                                    "FROM SYS.TABLES " +
                                                                    "WHERE TBLNAME = '#tname#' AND TBLOWNER = '#towner#'";
  
  /** Get the column's position, starting at 1, to determine which bitmap represents that column. */
  public final static String GET_COL_NUM                          = "SELECT COLNUM " +
                                                                    "FROM SYS.COLUMNS " +
                                                                    "WHERE ID = #id# AND COLNAME = '#colname#'";
  
  /** Get the index name using a column's bitmaps. */
  public final static String GET_TT_IDX_NAME                      = "SELECT IXNAME " +
                                                                    "FROM SYS.INDEXES " +
                                                                    "WHERE TBLID = #tblid# AND KEYCOLS = 0x#keycols#";

  /** Command to load a table from Oracle */
  public final static String LOAD_TABLE_FROM_ORACLE               = "call ttLoadFromOracle('#tblOwner#', '#tblName#', '#Query#', #numThreads# #options#);";

  /** Get all unfiltered tables for given user */
  public final static String USER_TABLES_UNFILTERED               = "SELECT table_name FROM all_tables WHERE owner = '#user#'" ;
  /** Get all filtered tables for given user */
  public final static String USER_TABLES_FILTERED                 = "SELECT table_name FROM all_tables WHERE owner = '#user#' AND table_name #filter#";
  /** Get all relevant Oracle info */
  public final static String GET_CONSTRAINT_DATA                  = "SELECT AC.CONSTRAINT_NAME, AC.CONSTRAINT_TYPE, AC.R_CONSTRAINT_NAME, ACC.COLUMN_NAME, ACC.POSITION " +
                                                                    "FROM ALL_CONSTRAINTS AC, ALL_CONS_COLUMNS ACC " +
                                                                    "WHERE AC.OWNER = '#owner#' AND AC.STATUS = 'ENABLED' AND AC.VALIDATED = 'VALIDATED' AND AC.TABLE_NAME = '#table#' AND AC.CONSTRAINT_NAME = ACC.CONSTRAINT_NAME " +
                                                                    " AND AC.CONSTRAINT_TYPE IN ('P', 'R', 'U') ORDER BY AC.CONSTRAINT_TYPE, AC.CONSTRAINT_NAME, ACC.POSITION";

  /** Select query on the table given by user */
  public final static String TABLE_SELECT                         = "SELECT * from #schema#.#tableName#";

  public final static String TABLE_SCHEMA_LOAD_FROM_ORA           = "call ttTableSchemaFromOraQueryGet('#owner#','#table#','#query#');";
  
  /** Filter options for table list */
  public final static String likeOptions[]                        = { "=", "<>", "LIKE", "NOT LIKE" };  

  /** The action for ora_hash() function call */
  public final static String ORA_HASH                             = " WHERE ORA_HASH(ROWID,#SEED#)=#SEEDCOUNT#";

  /** The action for ora_hash() function call with existing WHERE clause on the SELECT query */
  public final static String ORA_HASH_WITH_WHERE_CLAUSE           = " WHERE ORA_HASH(ROWID,#SEED#)=#SEEDCOUNT# AND";

  /** Command to update the table statistics in TT */
  public final static String UPDATE_TABLE_STATS                   = "call ttOptUpdateStats('#owner#.#table#', 1, 0);";

  /** SQL to determine if Table exist or not */
  public final static String TABLE_EXIST                          = "SELECT COUNT(1) FROM ALL_TABLES WHERE TABLE_NAME = UPPER('#TABLE#') AND OWNER = UPPER('#OWNER#')";
  
  /** Maximum number of parallel loads property */
  public final static String MAX_PARALLEL_LOADS_PROP              = "oracle.dbtools.raptor.timesten.maxparallelloads";
  
  /**
   * The start of the regular expression used by the valid query pattern to find Oracle table queries. 
   *  This cannot support multiple layers of quotes.
   */
  private final static String VALID_QUERY_REGEX                   = "(SELECT\\s+\\*\\s+FROM\\s+[^\"\\s\\.]+)" + "|(SELECT\\s+\\*\\s+FROM\\s+[^\"\\s\\.]+\\s*\\.\\s*[^\"\\s\\.]+)" +
                                                                     "|(SELECT\\s+\\*\\s+FROM\\s+\"[^\"]+\")" + "|(SELECT\\s+\\*\\s+FROM\\s+\"[^\"]+\"\\s*\\.\\s*[^\"\\s\\.]+)" +
                                                                     "|(SELECT\\s+\\*\\s+FROM\\s+\"[^\"]+\"\\s*\\.\\s*\"[^\"]+\")" + "|(SELECT\\s+\\*\\s+FROM\\s+[^\"\\s\\.]+\\s*\\.\\s*\"[^\"]+\")";
  
  /**
   * Valid pattern used to find Oracle table queries.  This cannot support multiple layers of quotes.
   */
  public final static Pattern VALID_QUERY_PATTERN                 = Pattern.compile(VALID_QUERY_REGEX);
  
  /**
   * The start of the regular expression used by the "extended" valid query pattern to find Oracle table queries.  
   * This cannot support multiple layers of quotes. 
   *  This would include the VALID_QUERY_REGEX and add regex to support other starting parts of a query.
   */
  private final static String VALID_QUERY_REGEX_EXT               = VALID_QUERY_REGEX + "|" /*allow anything between */ +
                                                                  "(SELECT\\s+.+\\s+FROM\\s+[^\"\\s\\.]+)" +
                                                                  "|(SELECT\\s+.+\\s+FROM\\s+[^\"\\s\\.]+\\s*\\.\\s*[^\"\\s\\.]+)" +
                                                                  "|(SELECT\\s+.+\\s+FROM\\s+\"[^\"]+\")" + "|(SELECT\\s+.+\\s+FROM\\s+\"[^\"]+\"\\s*\\.\\s*[^\"\\s\\.]+)" +  
                                                                  "|(SELECT\\s+.+\\s+FROM\\s+\"[^\"]+\"\\s*\\.\\s*\"[^\"]+\")" +
                                                                  "|(SELECT\\s+.+\\s+FROM\\s+[^\"\\s\\.]+\\s*\\.\\s*\"[^\"]+\")" + "|";
  
  /**
   * "Extended" valid pattern to find Oracle table queries.  This cannot support multiple layers of quotes.
   */
  public final static Pattern VALID_QUERY_PATTERN_EXT             = Pattern.compile(VALID_QUERY_REGEX_EXT);
  
  /**
   * A regular expression to test for alphabetic characters, used to see if the name
   *  of an entity starts with one.
   */
  public final static String ALPHA_REGEX                          = "[A-Za-z].*";

  /** The schema folder icon */
  public final static Icon SCHEMA_FOLDER_ICON                     = RaptorImagesArb.getIcon("SCHEMA_FOLDER");
  
  /** The table icon */
  public final static Icon TABLE_ICON                             = RaptorImagesArb.getIcon("OTHER_TABLES");
  
  /** The schema icon */
  public final static Icon SCHEMA_ICON                            = RaptorImagesArb.getIcon("SCHEMA");
  
  /** The table folder icon */
  public final static Icon TABLE_FOLDER_ICON                      = RaptorImagesArb.getIcon("TABLE_FOLDER");
  
  /** Whether this is an Acadia database or not */
  private static Boolean isAcadia = null;

  /** Whether this is an Grid database or not */
  private static Boolean isGrid = null;

  /**
   * The LFO constants used to indicate the state of a table that has loaded or failed
   *  to load via the Load From Oracle feature.
   */
  public static enum LoadStatus {
    FATAL_ERROR(-3), // An error occurred and the table was dropped (if it existed before) or may exist
    ERROR(-2), // An error occurred while loading and the table was not dropped as it did not exist
    LOADED_ERROR(-1), // An error occurred after the table is loaded
    CREATED(0),// The table was created
    LOADED(1), // The table was loaded with data
    WAITING(2), // The table is being loaded with data
    IN_PROGRESS(3), // The table is being loaded with data
    SQL_EXCEPTION(4), // A SQLException was caught, most likely may have caused by timeout
    CANCELLED(5); // Trying to cancel loading the table in an orderly fashion, though state can still be LOADED

    private final int value;

    private LoadStatus(int value) {
      this.value = value;
    }

    public int getValue() {
      return value;
    }

    /**
     * Get the human readable string for this status code.
     * 
     * @return The status string.
     */
    String getStatusMessage() {
      return getStatusMessage(false);
    }

    /**
     * Get the human readable string for this status code, with additional details if requested.
     * 
     * @param extended Return the extended string.
     * @return The status string.
     */
    String getStatusMessage(boolean extended) {
      switch (this) {
      case FATAL_ERROR:
        if (extended)
          return Messages.getString("LoadTablesFromOracle.fatalErrExt");
        else
          return Messages.getString("LoadTablesFromOracle.fatalErr");

      case ERROR:
        if (extended)
          return Messages.getString("LoadTablesFromOracle.errExt");
        else
          return Messages.getString("LoadTablesFromOracle.err");

      case LOADED_ERROR:
        if (extended)
          return Messages.getString("LoadTablesFromOracle.loadedErrExt");
        else
          return Messages.getString("LoadTablesFromOracle.loadedErr");

      case CREATED:
        if (extended)
          return Messages.getString("LoadTablesFromOracle.tableCreatedExt");
        else
          return Messages.getString("LoadTablesFromOracle.tableCreated");

      case LOADED:
        if (extended)
          return Messages.getString("LoadTablesFromOracle.loadedExt");
        else
          return Messages.getString("LoadTablesFromOracle.loaded");
          
      case IN_PROGRESS:
        return Messages.getString("LoadTablesFromOracle.inProgress");

      case CANCELLED:
        return Messages.getString("LoadTablesFromOracle.cancelled");

      // These states don't need a status message
      default:
      }

      return ""; // default
    }
  }
  
  /** Checks if the query is valid */
  public static boolean validQuery(String query) {
    return VALID_QUERY_PATTERN_EXT.matcher(query.trim().toUpperCase()).matches();
  }

  /** Gets the Oracle table name from the query */
  public static String getOracleTableFromQuery(String query) {
    String oracleTable = null;
    String upperCaseQuery = query.trim().toUpperCase();
    Matcher m = VALID_QUERY_PATTERN_EXT.matcher(upperCaseQuery);
    int group = -1;
    if (m.matches()) {
      for (int i = 1; i <= m.groupCount(); i++) {
        if (m.start(i) >= 0) {
          group = i;
          break;
        }
      }
    }

    if (group >= 0 && group <= m.groupCount()) {
      switch (group) {
      case 1: // SELECT *, no schema, no quote
      case 7: // SELECT with something, no schema, no quote
        oracleTable = upperCaseQuery.replaceFirst("(?s).*\\s", "");
        break;
      case 2: // SELECT *, with schema, no quote
      case 8: // SELECT with something, with schema, no quote
        oracleTable = upperCaseQuery.substring(upperCaseQuery.lastIndexOf(".") + 1).trim();
        break;
      case 3: // SELECT *, no schema, with quote
      case 9: // SELECT with something, no schema, with quote
        oracleTable = upperCaseQuery.substring(upperCaseQuery.indexOf("\""));
        break;
      case 4: // SELECT *, with schema, with table quote
      case 5: // SELECT *, with schema, with schema and table quote
      case 6: // SELECT *, with schema, with schema quote
      case 10: // SELECT with something, with schema, with table quote
      case 11: // SELECT with something, with schema, with schema and table quote
      case 12: // SELECT with something, with schema, with schema quote
        oracleTable = upperCaseQuery.substring(upperCaseQuery.lastIndexOf(".") + 1).trim();
        break;
      default:
        break;
      }
    }
    return oracleTable;
  }

  /** Returns true if parallel loads are enabled based on the value passed */
  public static boolean isParallelLoadEnabled(int parallelLoadValue) {
    return parallelLoadValue > DISABLE_PARALLEL_LOADS;
  }
  
  /**
   * Gets the full table name: {ORACLE USER}.{ORACLE TABLE}
   * @param table - The LoadTableRow containing table information
   * @return The full name of the table from Oracle
   */
  public static String getTableName(LoadTableRow table){
    String oracleTable = null;
    
    String tableFromQuery = (table != null) ? getOracleTableFromQuery(table.getSelectQuery()) : null;
    if (tableFromQuery != null){
      oracleTable = table.getOracleUser().toUpperCase() +
                    "." +
                    tableFromQuery.toUpperCase();
    }
    
    return oracleTable;
  }
  
  /** Returns if this is an Acadia database (true) or not (false) */
  public static Boolean isAcadia () {
    return isAcadia;
  }
  
  /** Returns if this is an Grid database (true) or not (false) */
  public static Boolean isGrid () {
    return isGrid;
  }
  
  /** Checks if the network timeout is supported in the JDBC driver by querying it */
  static public Boolean isNetworkTiomeoutSupported(Connection conn) throws SQLException{
    try{
      conn.getNetworkTimeout();
    } catch (AbstractMethodError e){
      return false;
    }
    return true;
  }
  
  /**
   * Sets the TimesTen Version
   * @param dbo - The DBObject
   */
  static public void setTTVersion(DBObject dbo){
    isAcadia = TimesTenUtil.isPropertyTrue("isAcadia", dbo);
    if(isAcadia){
      isGrid = TimesTenPlugInDatabaseImpl.isGridDatabase(dbo.getConnection());
    } else {
      isGrid = false;
    }
  }
  
  /**
   * Checks if the passthrough works
   * @param dbo - The DBObject
   * @return True if the passthrough is OK, false otherwise.
   */
  static public boolean isOkPassthrough(DBObject dbo){
    TimesTenPassthrough tp = new TimesTenPassthrough(dbo);
    boolean ok = true;
    try{
      tp.executeQueryOnOracle("SELECT * FROM PRODUCT_COMPONENT_VERSION");
    } catch (SQLException e){
      MessageDialog.error(null, TTSQLExceptionScrubber.getInstance().getMessage(
          tp.getConnection(), tp.getLastError(), e), Messages
          .getString("TimesTen.common.error"), null);
      ok = false;
    }
    
    return ok;
  }
  
  /**
   * Convert an icon to an image.
   * @param icon The icon.
   * @return The image.
   */
  static Image iconToImage(Icon icon) {
     if (icon instanceof ImageIcon) {
        return ((ImageIcon)icon).getImage();
     } else {
        int w = icon.getIconWidth();
        int h = icon.getIconHeight();
        GraphicsEnvironment ge = GraphicsEnvironment.getLocalGraphicsEnvironment();
        GraphicsDevice gd = ge.getDefaultScreenDevice();
        GraphicsConfiguration gc = gd.getDefaultConfiguration();
        BufferedImage image = gc.createCompatibleImage(w,h);
        Graphics2D g = image.createGraphics();
        icon.paintIcon(null,g,0,0);
        g.dispose();
        return image;
     }
  }

  /**
   * Save a full error log file.
   * 
   * The log file will be in {SQL DEVELOPER ROOT}/system{version}/{ext name}
   * @param loadTables The list of tables that had been loading.
   */
  static void saveErrorLog(List<LoadTableRow> loadTables) {
    String errLogFile = getErrLogFile(false);
    JsonWriter jsonWriter;
    PrintWriter printWriter = null;
    try {
      printWriter = new PrintWriter(errLogFile, "UTF-8");
      jsonWriter = Json.createWriter(printWriter);
      JsonObjectBuilder rootObj = Json.createObjectBuilder();
      
      JsonArrayBuilder jsonArray = Json.createArrayBuilder();
      for (LoadTableRow ltr : loadTables) {
        if (ltr.getLoadDataResult() != null && ltr.getLoadDataResult().getErrors().size() > 0) {
          JsonObjectBuilder tableObj = Json.createObjectBuilder();
          tableObj.add(TT_USER, ltr.getTimesTenUser());
          tableObj.add(TT_TABLE, ltr.getTimesTenTable());
          tableObj.add(ORACLE_USER, ltr.getOracleUser());
          tableObj.add(ORACLE_TABLE, ltr.getOracleTable());
          JsonArrayBuilder loadErrorsJson = Json.createArrayBuilder();
          for (LoadTableRow.LFOError le : ltr.getLoadDataResult().getErrors()) {
            JsonObjectBuilder errObj = Json.createObjectBuilder();
            errObj.add(ERROR_CODE, le.getErrorCode());
            errObj.add(ERROR_MSG, le.getErrorMessage());
            loadErrorsJson.add(errObj);
          }
          tableObj.add(LOAD_ERRORS, loadErrorsJson);
          jsonArray.add(tableObj);
        }
      }
      rootObj.add(TABLES, jsonArray);
      jsonWriter.writeObject(rootObj.build());
      jsonWriter.close();
    } catch (Exception e) {
      if (printWriter != null)
        printWriter.close();
      Logger.getLogger(Common.class.getPackage().getName()).severe(
          MessageFormat.format(Messages.getString("LoadTablesFromOracle.saveFileError"), errLogFile) +
          ": " + e.getMessage());
    }
  }

  /**
   * Save a partial (single table) errlog file.
   * 
   * The log file will be in {SQL DEVELOPER ROOT}/system{version}/{ext name}
   * @param oracleUser The user name.
   * @param oracleTable The TimesTen table name.
   * @param tableName The Oracle table name.
   * @param result The load result holding the errors.
   */
  static void saveErrorLog(String oracleUser, String oracleTable, String tableName, LoadTableRow.LoadDataResult result) {
    String errLogFile = getErrLogFile(true);
    JsonWriter jsonWriter;
    PrintWriter printWriter = null;
    try {
      printWriter = new PrintWriter(errLogFile, "UTF-8");
      jsonWriter = Json.createWriter(printWriter);
      JsonObjectBuilder rootObj = Json.createObjectBuilder();
      rootObj.add(TT_USER, oracleUser);
      rootObj.add(TT_TABLE, oracleTable);
      rootObj.add(ORACLE_USER, oracleUser);
      rootObj.add(ORACLE_TABLE, tableName);
      JsonArrayBuilder loadErrorsJson = Json.createArrayBuilder();
      for (LoadTableRow.LFOError le : result.getErrors()) {
        JsonObjectBuilder errObj = Json.createObjectBuilder();
        errObj.add(ERROR_CODE, le.getErrorCode());
        errObj.add(ERROR_MSG, le.getErrorMessage());
        loadErrorsJson.add(errObj);
      }
      rootObj.add(LOAD_ERRORS, loadErrorsJson);
      jsonWriter.writeObject(rootObj.build());
      jsonWriter.close();
    } catch (Exception e) {
      if (printWriter != null)
        printWriter.close();
      Logger.getLogger(Common.class.getPackage().getName()).severe(
          MessageFormat.format(Messages.getString("LoadTablesFromOracle.saveFileError"), errLogFile) + 
          ": " + e.getMessage());
    }
  }
  
  /**
   * Single table error log file
   */
  private static final String ST_ERROR_LOG = "lfo_single_table_errlog.json";
  
  /**
   * Multiple table error log file
   */
  private static final String MT_ERROR_LOG = "lfo_multi_table_errlog.json";
  
  /**
   * Return the error log file to use.
   * @param single Get the single table version (true)
   * @return The error log file.
   */
  private static String getErrLogFile(boolean single) {
    return URLFactory.newURL(ExtensionRegistry.getExtensionRegistry().getSystemDirectory(EXT_ID),
        (single ? ST_ERROR_LOG : MT_ERROR_LOG)).getFile();
  }
  
  /**
   * The extension ID for this extension.
   */
  private static final String EXT_ID = "oracle.sqldeveloper.timesten";
  
  /**
   * A string value that can be passed.
   */
  public static final String Y = "Y";
  
  /**
   * A string value that can be passed.
   */
  public static final String N = "N";

  /**
   * Replace single quotes in a string with two quotes.
   * @param toChange The string to modify.
   * @param andQuotes In addition, replace double quotes with an empty string.
   * @return The newly contructed string, or toChange if no replacement was needed.
   */
  static String doubleSingleQuotedString(String toChange, boolean andQuotes) {
    if (toChange == null)
      return null;
    if (!toChange.contains("\'") && !toChange.contains("\""))
      return toChange;
    StringBuilder retval = new StringBuilder();
    for (int i=0; i<toChange.length(); i++) {
      char c = toChange.charAt(i);
      switch (c) {
      case '\'':
        retval.append("''");
        break;
      case '\"':
        if (andQuotes) {
          retval.append("");
          break;
        }
      default:
        retval.append(c);
        break;
      }
    }
    return retval.toString();
  }
}
