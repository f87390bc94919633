/*
 * Shared constants and static helpers for loading Oracle tables into TimesTen. They cover column
 * and row index layouts, two type-code numberings, analysis-option keys, icons, and SQL and
 * procedure-call templates whose #name# tokens mark where values go. The query helpers trim and
 * upper-case the text, then match it as a whole against one of two alternation regexes.
 * getOracleTableFromQuery uses the number of the alternative that matched to choose how to cut out
 * the table name, and getTableName prefixes that name with the row's Oracle user. setTTVersion
 * fills static flags read by isAcadia and isGrid, which return null until it has run; each later
 * call overwrites them for every caller.
 */
package oracle.dbtools.raptor.timesten.dialogs.table.load;

import java.awt.Graphics2D;
import java.awt.GraphicsConfiguration;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.Icon;
import javax.swing.ImageIcon;

import oracle.dbtools.raptor.images.RaptorImagesArb;
import oracle.dbtools.raptor.timesten.Messages;
import oracle.dbtools.raptor.timesten.TimesTenPlugInDatabaseImpl;
import oracle.dbtools.raptor.timesten.connection.X10ConnectionProperties;
import oracle.dbtools.raptor.utils.Connections;
import oracle.dbtools.raptor.utils.DBObject;
import oracle.javatools.icons.OracleIcons;

/**
 * Holds only static members and nested enums, so it is used without creating an instance.
 */
public class Common {

	public static final int MAX_PARALLEL_LOADS = 16;
	public static final int MAX_IDX_LENGTH = 25;
	public static final int UNIQUE_VALUES = 8;
	public static final int SECONDS_TO_UPDATE_COUNT = 5;
	public static final int ORACLE_PASSWORD_ERROR = 15022;
	public static final int ROWS_NEEDED_FOR_PARALLEL_LOAD = 500000;
	public static final int DEFAULT_PARALLEL_THREAD_COUNT = 4;
	public static final int MINIMUM_PARALLEL_THREAD_COUNT = 2;
	/**
	 * isParallelLoadEnabled compares a thread count against this value, so a count of 1 or less
	 * means a serial load.
	 */
	public static final int DISABLE_PARALLEL_LOADS = 1;
	public static final int ENABLE_DEFAULT_PARALLEL_LOADS = 2;
	public static final int TABLE_ALREADY_EXIST = 2207;
	public static final int SPACE_EXHAUSTED_EXCEPTION = 802;
	
	public static final int ROOT		= 1;
	public static final int SCHEMA 	= 2;
	public static final int TABLE 		= 3;
	
	//Table Information Getter Constants
	static final public int ROW_COUNT_COL_IDX				= 0;
	static final public int COMPRESSED_COL_IDX				= 1;
	static final public int ORACLE_MAX_BYTES_COL_IDX			= 2;
	static final public int TT_IL_BYTES_COL_IDX				= 3;
	static final public int TT_MAX_OOL_BYTES_COL_IDX			= 4;
	static final public int EST_UNCOMP_SIZE_COL_IDX			= 5;
	/**
	 * With ROW_COUNT_COL_IDX these give positions 0 to 6, the same numbering that TableInfoRowIdx
	 * uses for its entries.
	 */
	static final public int EST_COMP_SIZE_COL_IDX			= 6;

	//Table Schema Getter Constants
	static final public int COL_NAME_COL_IDX					= 0;
	static final public int SKIPPED_COL_IDX					= 1;
	static final public int NULLABLE_COL_IDX					= 2;
	static final public int LEN_SEMANTICS_COL_IDX			= 3;
	static final public int ORACLE_DATA_TYPE_COL_IDX			= 4;
	static final public int ORACLE_PREC_COL_IDX				= 5;
	static final public int ORACLE_SCALE_COL_IDX				= 6;
	static final public int ORACLE_MAX_PREC_COL_IDX			= 7;
	static final public int ORACLE_MAX_SCALE_COL_IDX			= 8;
	static final public int ORACLE_DATA_LEN_COL_IDX			= 9;
	static final public int ORACLE_CHAR_LEN_COL_IDX			= 10;
	static final public int ORACLE_MAX_CHAR_LEN_COL_IDX		= 11;
	static final public int TT_DATA_TYPE_COL_IDX				= 12;
	static final public int TT_PREC_COL_IDX					= 13;
	static final public int TT_SCALE_COL_IDX					= 14;
	static final public int TT_DATA_LEN_COL_IDX				= 15;
	static final public int TT_CHAR_LEN_COL_IDX				= 16; //Number of char in varchar/char
	static final public int COMP_POINTER_SIZE_COL_IDX		= 17;
	static final public int DISTINCT_VALUES_COL_IDX			= 18;
	static final public int OOL_FLAG_COL_IDX					= 19;
	
	
	//Defines for datatype mapping values
	static final public int UNKNOWN_TYPE 					= 0;
	static final public int INVALID_TYPE						= 1;
	static final public int TT_TYPE_VARCHAR2					= 2;
	static final public int TT_TYPE_NVARCHAR2				= 3;
	static final public int TT_TYPE_NUMBER					= 4;
	static final public int TT_TYPE_FLOAT					= 5;
	static final public int TT_TYPE_DATE						= 6;
	static final public int TT_TYPE_BINARY_FLOAT				= 7;
	static final public int TT_TYPE_BINARY_DOUBLE			= 8;
	static final public int TT_TYPE_TIMESTAMP				= 9;
	static final public int TT_TYPE_CHAR						= 10;
	static final public int TT_TYPE_NCHAR					= 11;
	static final public int TT_TYPE_CLOB						= 12;
	static final public int TT_TYPE_NCLOB					= 13;
	static final public int TT_TYPE_BLOB						= 14;
	static final public int TT_TYPE_TINYINT					= 15;
	static final public int TT_TYPE_SMALLINT					= 16;
	static final public int TT_TYPE_INTEGER					= 17;
	static final public int TT_TYPE_BIGINT					= 18;
	static final public int TT_TYPE_VARBINARY				= 19;

	/**
	 * This numbering differs from the TT_TYPE set. Values 2 to 9 name the same types in both, but
	 * from 10 on they part: 10 is TT_TYPE_CHAR there and ORA_TYPE_TIMESTAMP_TZ here. A type code
	 * must therefore be read with the set it was stored from.
	 */
	static final public int ORA_TYPE_VARCHAR2				= 2;
	static final public int ORA_TYPE_NVARCHAR2				= 3;
	static final public int ORA_TYPE_NUMBER					= 4;
	static final public int ORA_TYPE_FLOAT					= 5;
	static final public int ORA_TYPE_DATE					= 6;
	static final public int ORA_TYPE_BINARY_FLOAT			= 7;
	static final public int ORA_TYPE_BINARY_DOUBLE			= 8;
	static final public int ORA_TYPE_TIMESTAMP				= 9;
	static final public int ORA_TYPE_TIMESTAMP_TZ			= 10;
	static final public int ORA_TYPE_TIMESTAMP_LTZ			= 11;
	static final public int ORA_TYPE_CHAR					= 12;
	static final public int ORA_TYPE_NCHAR					= 13;
	static final public int ORA_TYPE_CLOB					= 14;
	static final public int ORA_TYPE_NCLOB					= 15;
	static final public int ORA_TYPE_BLOB					= 16;
	static final public int ORA_TYPE_RAW						= 17;
	static final public int ORA_TYPE_LONG					= 18;
	static final public int ORA_TYPE_LONG_RAW				= 19;
	
	
	static final public int COMPRESS_VARIABLE 				= 2;
	static final public int INT_VALUE_NULL 					= -999999999;
	static final public int ORA_NUMBER_MAX_PRECISION 		= 38;
	static final public int SQLNAMELENMAX					= 32;
	
	// Bad/Ok Icons
	public static final Icon ERROR_ICON 	= OracleIcons.getIcon("error.png");
	public static final Icon OK_ICON 	= OracleIcons.getIcon("gutter/checkmark_status.png");
	
	public static enum LoadStatus {
		/**
		 * Error states have negative values and LOADED is 0. WAITING, IN_PROGRESS and
		 * SQL_EXCEPTION are positive, so the sign alone does not separate SQL_EXCEPTION from
		 * unfinished loads.
		 */
		FATAL_ERROR(-3), ERROR(-2), LOADED_ERROR(-1), LOADED(0), WAITING(1), IN_PROGRESS(2), SQL_EXCEPTION(3);
		private final int value;
		private LoadStatus(int value) { this.value = value; }
		public int getValue() 		  { return this.value;  }
		/**
		 * Gives the short message text, the same as calling getStatusMessage(false).
		 */
		String getStatusMessage() 	  { return getStatusMessage(false); }
		/**
		 * The extended flag picks the longer message key for the error and loaded states.
		 * IN_PROGRESS gives the same text either way, and WAITING and SQL_EXCEPTION fall to the
		 * default and return an empty string.
		 */
		String getStatusMessage(boolean extended) { 
			switch(this) {
			case FATAL_ERROR:
				return extended?Messages.getString("LoadTablesFromOracle.fatalErrExt"):Messages.getString("LoadTablesFromOracle.fatalErr");
			case ERROR:
				return extended?Messages.getString("LoadTablesFromOracle.errExt"):Messages.getString("LoadTablesFromOracle.err");
			case LOADED_ERROR:
				return extended?Messages.getString("LoadTablesFromOracle.loadedErrExt"):Messages.getString("LoadTablesFromOracle.loadedErr");
			case LOADED:
				return extended?Messages.getString("LoadTablesFromOracle.loadedExt"):Messages.getString("LoadTablesFromOracle.loaded");
			case IN_PROGRESS:
				return Messages.getString("LoadTablesFromOracle.inProgress");
			default:
				return "";
			}
		}
	};
	
	//Load table column indexes.
	public static enum ColIdx {
		/**
		 * The three column enums share names at different positions: CTMC is 7 here but 5 in
		 * AcadiaColIdx, and STATUS is 6 there but 7 in GridColIdx. A column's index must come from
		 * the enum that matches the layout in use.
		 */
		USERNAME(0), TABLENAME(1), QUERY(2), COUNT(3), CREATE(4), LOADS(5), THREADS(6), CTMC(7);
		
		private final int value;
		private ColIdx(int value) { this.value = value; }
		public int getValue() 	  { return this.value;  }
	}
	public static enum AcadiaColIdx {
		USERNAME(0), TABLENAME(1), QUERY(2), COUNT(3), CREATE(4), CTMC(5), STATUS(6);
		
		private final int value;
		private AcadiaColIdx(int value) { this.value = value; }
		public int getValue() 	  { return this.value;  }
	}
	public static enum GridColIdx {
		USERNAME(0), TABLENAME(1), QUERY(2), COUNT(3), CREATE(4), DISTRIBUTION(5), OPTIONS(6), STATUS(7);
		private final int value;
		private GridColIdx(int value) { this.value = value; }
		public int getValue() 	  { return this.value;  }
	}
	public static enum TableInfoRowIdx {
		ROW_COUNT(0), COMPRESSED(1), ORACLE_MAX_BYTES(2), TT_INLINE_BYTES(3), TT_MAX_OUT_OF_LINE_BYTES(4), ESTIMATED_UNCOMPRESSED_SIZE(5), ESTIMATED_COMPRESSED_SIZE(6);
		
		private final int value;
		private TableInfoRowIdx(int value) { this.value = value; }
		public int getValue() 	  { return this.value;  }
	}



	
	public static final String CONNECTION_NAME 		= "connectionName";		// TimesTen Connection Name
	public static final String INDEX_CREATION_POLICY 	= "indexCreationPolicy";// TimesTen Index Creation Policy
	public static final String NUMBER_OF_LOADS 		= "numberOfLoads";		// Number of TimesTen load from Oracle operations
	public static final String QUERY 					= "query";				// Query to load table from Oracle
	public static final String CREATE_TABLE_STMT 		= "createTableStmt";	// Create Table Statement
	public static final String TT_USER 				= "ttUser";				// TimesTen User
	public static final String TT_TABLE 				= "ttTable";			// TimesTen Table
	public static final String ORACLE_USER 			= "oracleUser";			// Oracle user
	public static final String ORACLE_TABLE 			= "oracleTable";		// Oracle table
	public static final String N_PARALLEL_LOADS 		= "nParallelLoads";		// Number of Oracle tables to load in parallel
	public static final String THREADS_PER_PL 			= "threadsPerPL";		// TimesTen Option
	public static final String LOAD_OPTIONS 			= "loadOptions";		// TimesTen Option
	public static final String DEFAULT 				= "default";			// Default Value
	public static final String ID 						= "id";					// Grid queue id
	public static final String STATUS 					= "status";				// Load status
	public static final String ORACLE_SCN 				= "oracleSCN";			// Encoded Oracle SCN
	public static final String PARALLEL_LOADS 			= "parallelLoads";		// Number of parallel loads a TimesTen Grid TT Instance is doing;
	public static final String LOADS 					= "loads";				// Number of loads a TimesTen Grid Instance has completed;
	
	public static final String KEY_TABLES 				= "TABLES";				// Tables in server properties file
	public static final String KEY_INDEXPOLICY 		= "INDEX_CREATION_POLICY";// TimesTen Index Creation Policy
	public static final String KEY_DBOBJECT 			= "DBOBJECT";			// Server's TimesTen DBObject
	public static final String KEY_PASSTHROUGH 		= "TIMESTENPASSTHROUGH";// Server's TimesTen passthrough setting
	public static final String KEY_ANALYSISPARAM 		= "ANALYSISPARAM";		// Server's Load Analysis param options
	
	//Analysis Param: Key = Value
	public static final String  ON_BAD_TYPE 			= "OnBadType";
	public static final String  PARALLEL 				= "Parallel";
	public static final String  NUM_MAPPING 			= "NumMapping";
	public static final String  VAR_MAPPING 			= "VarMapping";
	public static final String  RAW_MAPPING 			= "RawMapping";
	public static final String  LOB_MAPPING 			= "LOBMapping";
	public static final String	 TIMESTAMP_MAPPING		= "TSTZMapping";
	public static final String  TYPE_MAPPING_PADDING 	= "TMPadding";
	public static final String  COMPRESSION 			= "Compression";
	public static final String  COMPRESSION_PADDING 	= "CPadding";
	public static final String  COMPRESSION_FACTOR 	= "CFactor";
	public static final String  COMPRESSION_MIN_ROWS	= "CMinRows";
	public static final String  INLINE_LIMIT			= "InlineLimit";
	
	
	public static final String STOP_ANALYSIS				= "Stop Analysis on any Bad Type";
	public static final String SKIP_COLUMNS				= "Skip Columns with Bad Types";
	
	//Number Option Mapping
	public static final String[] NUMBER_OPT 		= { "No Mapping", "Standard Mapping", "Aggressive Mapping" };
	public static final String[] RAW_LOB_TYPES_OPT	= { "No Mapping", "Map to VAR*"};
	public static final String[] TIMESTAMP_OPT 	= { "No Mapping", "Map to TIMESTAMP"};
	public static final String[] VARCHAR2_OPT 		= { "No Mapping", "Aggressive Mapping" };

	//Compression Mapping
	public static final String[] COMPRESSION_OPT 	= { "No Compression", "Use Maximum Number of Distinct Values", "Use Optimal Number of Distinct Values" };
	
	//Generic Queries & Constants
	public static final String COMMIT				= "commit;";
	public static final String TT_IND_PREFIX 		= "SQLD_";
	/**
	 * Quoted tokens such as #towner# sit inside SQL string literals. Only valid indexes of the
	 * four listed types, on tables or views, are returned.
	 */
	public static final String GET_INDEXES 		= "SELECT OWNER, INDEX_NAME, INDEX_TYPE, TABLE_TYPE, UNIQUENESS FROM ALL_INDEXES "
													+ "WHERE TABLE_OWNER = '#towner#' AND TABLE_NAME = '#tname#' "
													+ "AND STATUS = 'VALID' and INDEX_TYPE IN ('NORMAL', 'FUNCTION-BASED NORMAL', 'BITMAP', 'IOT_TOP') "
													+ "AND TABLE_TYPE IN ('TABLE', 'VIEW') ORDER BY TABLE_OWNER, TABLE_NAME";

	/**
	 * Ordering by COLUMN_POSITION returns the index columns in key order, so the first row is the
	 * leading key column.
	 */
	public static final String GET_COLUMNS 		= "SELECT COLUMN_NAME, COLUMN_POSITION, DESCEND FROM ALL_IND_COLUMNS "
													+ "WHERE INDEX_OWNER = '#iowner#' AND INDEX_NAME = '#iname#' ORDER BY COLUMN_POSITION";

	/**
	 * #colpos# has no quotes, so it must become a number, such as a COLUMN_POSITION value read
	 * through GET_COLUMNS.
	 */
	public static final String GET_COL_EXPR 		= "SELECT COLUMN_EXPRESSION FROM ALL_IND_EXPRESSIONS "
													+ "WHERE INDEX_OWNER = '#iowner#' AND INDEX_NAME = '#iname#' AND COLUMN_POSITION = #colpos#";
	
	public static final String GET_PRIMARY_KEYS 	= "SELECT CONSTRAINT_NAME, INDEX_NAME FROM ALL_CONSTRAINTS "
													+ "WHERE CONSTRAINT_TYPE = 'P' AND STATUS = 'ENABLED' AND VALIDATED = 'VALIDATED' "
													+ "AND OWNER = '#towner#' AND TABLE_NAME = '#tname#'";
		
	public static final String GET_UNIQUE_KEYS 	= "SELECT CONSTRAINT_NAME FROM ALL_CONSTRAINTS "
													+ "WHERE CONSTRAINT_TYPE = 'U' AND STATUS = 'ENABLED' AND VALIDATED = 'VALIDATED' "
													+ "AND OWNER = '#towner#' AND TABLE_NAME = '#tname#'";
	
	/**
	 * #tblid# is unquoted and compared with TBLID, the column that GET_TABLE_ID selects.
	 */
	public static final String EXIST_INDEX 		= "SELECT IXTYPE, ISUNIQUE, ISPRIMARY FROM SYS.INDEXES "
													+ "WHERE IXNAME = '#iname#' AND IXOWNER = '#iowner#' AND TBLID = #tblid#";
	
	public static final String UNIQUE_COL 			= "SELECT COLOPTIONS FROM SYS.COLUMNS WHERE ID = #id# AND COLNAME = '#colname#'";
	
	public static final String GET_TABLE_ID 		= "SELECT TBLID FROM SYS.TABLES WHERE TBLNAME = '#tname#' AND TBLOWNER = '#towner#'";
	
	public static final String GET_COL_NUM 		= "SELECT COLNUM FROM SYS.COLUMNS WHERE ID = #id# AND COLNAME = '#colname#'";
	
	/**
	 * The literal 0x already stands before #keycols#, so the substituted text must be bare hex
	 * digits.
	 */
	public static final String GET_TT_IDX_NAME 	= "SELECT IXNAME FROM SYS.INDEXES WHERE TBLID = #tblid# AND KEYCOLS = 0x#keycols#";
	
	/**
	 * No comma stands before #options#, so a non-empty options value must bring its own leading
	 * comma. An empty value leaves the call with four arguments.
	 */
	public static final String LOAD_TABLE_FROM_ORACLE	= "call ttLoadFromOracle('#tblOwner#', '#tblName#', '#Query#', #numThreads# #options#);";
	
	public static final String USER_TABLES_UNFILTERED = "SELECT table_name FROM all_tables WHERE owner = '#user#'";
	
	/**
	 * #filter# follows table_name directly, so it must carry an operator and a value. For example
	 * LIKE 'EMP%' gives "... AND table_name LIKE 'EMP%'".
	 */
	public static final String USER_TABLES_FILTERED = "SELECT table_name FROM all_tables WHERE owner = '#user#' AND table_name #filter#";
	
	/**
	 * The join returns one row per constraint column. Sorting by type, then name, then position
	 * keeps each constraint's columns together and in key order, with P rows before R rows and R
	 * rows before U rows.
	 */
	public static final String GET_CONSTRAINT_DATA = "SELECT AC.CONSTRAINT_NAME, AC.CONSTRAINT_TYPE, AC.R_CONSTRAINT_NAME, ACC.COLUMN_NAME, ACC.POSITION FROM "
													+ "ALL_CONSTRAINTS AC, ALL_CONS_COLUMNS ACC "
													+ "WHERE AC.OWNER = '#owner#' "
													+ "AND AC.STATUS = 'ENABLED' "
													+ "AND AC.VALIDATED = 'VALIDATED' "
													+ "AND AC.TABLE_NAME = '#table#' "
													+ "AND AC.CONSTRAINT_NAME = ACC.CONSTRAINT_NAME  "
													+ "AND AC.CONSTRAINT_TYPE IN ('P', 'R', 'U') "
													+ "ORDER BY AC.CONSTRAINT_TYPE, AC.CONSTRAINT_NAME, ACC.POSITION";
	
	public static final String TABLE_SELECT = "SELECT * from #schema#.#tableName#";
	
	//Type independent load
	public static final String TABLE_SCHEMA_LOAD_FROM_ORA = "call ttTableSchemaFromOraQueryGet('#owner#','#table#','#query#');";
	
	/**
	 * Operators in the form that USER_TABLES_FILTERED's #filter# token needs in front of its
	 * value.
	 */
	public static final String [] likeOptions = { "=", "<>", "LIKE", "NOT LIKE"};
	
	public static final String DO_PASSTHROUGH 		= "call ttOptSetFlag('PassThrough', 3);";
	public static final String REMOVE_PASSTHROUGH	= "call ttOptSetFlag('PassThrough', 1);";
	/**
	 * ORA_HASH(ROWID, n) returns a bucket from 0 to n, so this filter keeps only rows in bucket
	 * #SEEDCOUNT#. Running it once for each bucket 0..n covers every row exactly once.
	 */
	public static final String ORA_HASH 				= " WHERE ORA_HASH(ROWID,#SEED#)=#SEEDCOUNT#";
	/**
	 * Ends with AND, so an existing condition must follow it in place of a second WHERE.
	 */
	public static final String ORA_HASH_WITH_WHERE_CLAUSE 	= " WHERE ORA_HASH(ROWID,#SEED#)=#SEEDCOUNT# AND";
	public static final String UPDATE_TABLE_STATS 		= "call ttOptUpdateStats('#owner#.#table#', 1, 0);";
	/**
	 * Both sides go through UPPER, so the table and owner may be given in any case. COUNT(1)
	 * returns a single row holding 0 or 1.
	 */
	public static final String TABLE_EXIST 			= "SELECT COUNT(1) FROM ALL_TABLES WHERE TABLE_NAME = UPPER('#TABLE#') AND OWNER = UPPER('#OWNER#')";

	//Property holding the maximum number of parallel loads
	public static final String MAX_PARALLEL_LOADS_PROP	= "oracle.dbtools.raptor.timesten.maxparallelloads";

	//Regex to define a valid query (SELECT * FROM [?.?]|["?"]|["?"].[?] )
	private static final String VALID_QUERY_REGEX = "(SELECT\\s+\\*\\s+FROM\\s+[^\"\\s\\.]+)|"
													+ "(SELECT\\s+\\*\\s+FROM\\s+[^\"\\s\\.]+\\s*\\.\\s*[^\"\\s\\.]+)|"
													+ "(SELECT\\s+\\*\\s+FROM\\s+\"[^\"]+\")|"
													+ "(SELECT\\s+\\*\\s+FROM\\s+\"[^\"]+\"\\s*\\.\\s*[^\"\\s\\.]+)|"
													+ "(SELECT\\s+\\*\\s+FROM\\s+\"[^\"]+\"\\s*\\.\\s*\"[^\"]+\")|"
													+ "(SELECT\\s+\\*\\s+FROM\\s+[^\"\\s\\.]+\\s*\\.\\s*\"[^\"]+\")";
	/**
	 * The first six alternatives repeat the star-only shapes as groups 1 to 6. Groups 7 to 12
	 * allow any select list in the same six table-reference shapes, so groups n and n+6 share a
	 * shape, and getOracleTableFromQuery pairs its switch cases on that. Because alternatives are
	 * tried in order, a SELECT * query is reported in groups 1 to 6.
	 */
	private static final String VALID_QUERY_REGEX_EXT = 
													"(SELECT\\s+\\*\\s+FROM\\s+[^\"\\s\\.]+)|" +
													"(SELECT\\s+\\*\\s+FROM\\s+[^\"\\s\\.]+\\s*\\.\\s*[^\"\\s\\.]+)|" +
													"(SELECT\\s+\\*\\s+FROM\\s+\"[^\"]+\")|"  +
													"(SELECT\\s+\\*\\s+FROM\\s+\"[^\"]+\"\\s*\\.\\s*[^\"\\s\\.]+)|"  +
													"(SELECT\\s+\\*\\s+FROM\\s+\"[^\"]+\"\\s*\\.\\s*\"[^\"]+\")|"  +
													"(SELECT\\s+\\*\\s+FROM\\s+[^\"\\s\\.]+\\s*\\.\\s*\"[^\"]+\")|"  +
													"(SELECT\\s+.+\\s+FROM\\s+[^\"\\s\\.]+)|" +
													"(SELECT\\s+.+\\s+FROM\\s+[^\"\\s\\.]+\\s*\\.\\s*[^\"\\s\\.]+)|" +
													"(SELECT\\s+.+\\s+FROM\\s+\"[^\"]+\")|"  +
													"(SELECT\\s+.+\\s+FROM\\s+\"[^\"]+\"\\s*\\.\\s*[^\"\\s\\.]+)|"  +
													"(SELECT\\s+.+\\s+FROM\\s+\"[^\"]+\"\\s*\\.\\s*\"[^\"]+\")|"  +
													"(SELECT\\s+.+\\s+FROM\\s+[^\"\\s\\.]+\\s*\\.\\s*\"[^\"]+\")|" ;
													
	/**
	 * Description: Determine if a query of form: SELECT * FROM [TABLE_NAME]|[SCHEMA.TABLE_NAME]|"[TABLE_NAME]"|"[SCHEMA]"."[TABLE_NAME]"|"[SCHEMA]".[TABLE_NAME]|[SCHEMA]."[TABLE_NAME]"
	 * @param  query - Query to validate.
	 * @return True if Query is valid
	 */
	public static boolean validQuery(String query) {
		// The patterns are written in upper case and are case-sensitive, so upper-casing lets
		// lowercase keywords match. Trimming keeps surrounding whitespace from blocking a full
		// match. query must be non-null.
		query = query.trim().toUpperCase();
		Matcher m = VALID_QUERY_PATTERN.matcher(query);
		// matches() needs the whole string to fit one alternative. For example "select * from
		// scott.emp" is true, but adding " where id = 1" makes it false.
		return m.matches();
	}
	
	/**
	 * Description: Determine if a query of form: SELECT * FROM [TABLE_NAME]|[SCHEMA.TABLE_NAME]|"[TABLE_NAME]"|"[SCHEMA]"|"[SCHEMA]"."[TABLE_NAME]"|"[SCHEMA]".[TABLE_NAME]|[SCHEMA]."[TABLE_NAME] 
	 * @param query - Query to gain Oracle table name from.
	 * @return The Table name from Query
	 */
	public static String getOracleTableFromQuery(String query) {
		// Stays -1 unless some group took part in a full match.
		int matchedGroup = -1;  
		query = query.trim().toUpperCase();
		Matcher match = VALID_QUERY_PATTERN_EXT.matcher(query);
		if(match.matches()) {
			// start(group) is -1 for groups that did not take part, so the loop finds the
			// alternative that matched. For "SELECT * FROM SCOTT.EMP", alternative 1 fails at the
			// dot and group 2 is chosen.
			for(int group = 1; group <= match.groupCount(); group++) 
				if(match.start(group) >= 0) {
					matchedGroup = group;
					break;
				}
		}
		
		// A query that does not fully match the extended pattern yields null.
		if(matchedGroup < 0 || matchedGroup > match.groupCount()) return null;
		
		// Names are cut from the upper-cased query, so they come back upper-cased, and quoted
		// names keep their quotes. For example, select * from "Emp" gives "EMP" with its quotes.
		switch(matchedGroup) {
			// This takes the text after the last whitespace, as the table name holds none. For
			// example, "select a from emp" gives "EMP".
			case 1: case 7:return query.substring(query.replaceAll("\\s", " ").lastIndexOf(" ") + 1).trim(); //Only [TABLE_NAME]
			// "SELECT * FROM SCOTT.EMP" gives EMP; in shape 8 the last dot belongs to the table
			// reference.
			case 2: case 8:return query.substring(query.lastIndexOf(".")+1).trim(); //Only [SCHEMA.TABLE_NAME]
			// Cuts from the first quote to the end, so for "SELECT * FROM \"EMP\"" the result is
			// "EMP" including its quotes.
			case 3: case 9: return query.substring(query.indexOf("\"")); //Only "[TABLE_NAME]"
			case 4: case 10: return query.substring(query.lastIndexOf(".")+1).trim(); //"[SCHEMA]".[TABLE_NAME]
			// "\"SCOTT\".\"EMP\"" gives "EMP" with quotes. A dot inside the quoted table name
			// itself would move the cut.
			case 5: case 11: return query.substring(query.lastIndexOf(".")+1).trim(); //"[SCHEMA]"."[TABLE_NAME]"
			case 6: case 12: return query.substring(query.lastIndexOf(".")+1).trim(); //[SCHEMA]."[TABLE_NAME]"


			//Return null otherwise.  Should be dead code
			default: break;
		}
		
		return null;
	}
	
	/**
	 * Determine if parallel loads are enabled by a given number of threads.
	 * 
	 * @param nThreads - Number of threads used to load a TimesTen table.
	 * @return True if parallel load is enabled, false if not
	 */
	public static boolean isParallelLoadEnabled(int nThreads) {
		// For example, 1 thread gives false and 2 gives true; MINIMUM_PARALLEL_THREAD_COUNT is the
		// first count that enables it.
		return nThreads > DISABLE_PARALLEL_LOADS;
	}

	/**
	 * Utility method to get the table name in the form: [USER.TABLE_NAME].
	 * 
	 * @param row - A row who's table name we want the form: [USER.TABLE_NAME].
	 * @return The table name in form [USER.TABLENAME], or null if row is null
	 */
	public static String getTableName(LoadTableRow row) {
		// For user scott and query select * from emp the result is SCOTT.EMP. A quoted table keeps
		// its quotes, as in SCOTT."EMP".
		String table = (row != null) ? getOracleTableFromQuery(row.getSelectQuery()) : null;
		if(table != null) {
			// getOracleTableFromQuery returns null for a query it does not match, and so does
			// this method then. The row's Oracle user must be non-null.
			return row.getOracleUser().toUpperCase() + "." + table.toUpperCase();
		}
		
		return null;
	}

	/**
	 * @return true if the propertyName is set to true for the dbObject, else false.
	 */
	public static boolean isPropertyTrue(String propertyName, DBObject dbObject) {
		// The value is looked up under the connection's display name. Boolean.parseBoolean gives
		// false for null or for any text other than "true" in any case, so an unset property reads
		// as false.
		return Boolean.parseBoolean(X10ConnectionProperties.getTheInstance().getProperty(Connections.getDisplayName(dbObject.getConnectionName()), propertyName));
	
	}
	
	/**
	 * Static state shared by every caller. Both fields stay null until setTTVersion runs, and each
	 * call replaces them.
	 */
	private static Boolean isAcadia = null;
	private static Boolean isGrid = null;

	/**
	 * Returns a Boolean that is null before setTTVersion, so unboxing it in a condition then would
	 * throw NullPointerException.
	 */
	public static Boolean isAcadia() { 
		return isAcadia; 
	}

	public static Boolean isGrid() { 
		return isGrid; 
	}
	
	/**
	 * Must run before isAcadia or isGrid is read; afterwards both are non-null.
	 */
	public static void setTTVersion(DBObject dbObject){
		Common.isAcadia = Common.isPropertyTrue("isAcadia", dbObject);
		if (Common.isAcadia) {
			// The grid check runs only when isAcadia is true; otherwise isGrid is set to false. As
			// a result isGrid true always means isAcadia true.
			Common.isGrid = TimesTenPlugInDatabaseImpl.isGridDatabase(dbObject.getConnection());
		} else {
			Common.isGrid = false;
		}
	}
	
	/**
	 * These icons are resolved once, when the class is initialized.
	 */
	public final static Icon SCHEMA_FOLDER_ICON = RaptorImagesArb.getIcon("SCHEMA_FOLDER");
	public final static Icon TABLE_ICON = RaptorImagesArb.getIcon("OTHER_TABLES");
	public final static Icon SCHEMA_ICON = RaptorImagesArb.getIcon("SCHEMA");
	public final static Icon TABLE_FOLDER_ICON = RaptorImagesArb.getIcon("TABLE_FOLDER");
	

	/**
	 * Compiled once at class initialization. Pattern objects are immutable, so the static
	 * instances can be shared across threads, each call making its own Matcher.
	 */
	public static final Pattern VALID_QUERY_PATTERN = Pattern.compile(VALID_QUERY_REGEX);
	public static final Pattern VALID_QUERY_PATTERN_EXT = Pattern.compile(VALID_QUERY_REGEX_EXT);
	/**
	 * Turns an Icon into an Image, taking the image of an ImageIcon directly and painting any
	 * other icon into a new image of its size.
	 */
	static Image iconToImage(Icon icon) {
		if(icon instanceof ImageIcon)
			return ((ImageIcon) icon).getImage();
		
		// The width and height must be positive, since a BufferedImage cannot have a zero
		// dimension.
		int iconWidth = icon.getIconWidth();
		int iconHeight = icon.getIconHeight();
		
		// Uses the default screen's configuration. In a headless environment
		// getDefaultScreenDevice throws HeadlessException.
		GraphicsEnvironment graphicsEnv = GraphicsEnvironment.getLocalGraphicsEnvironment();
		GraphicsDevice graphicsD = graphicsEnv.getDefaultScreenDevice();
		GraphicsConfiguration graphicsC = graphicsD.getDefaultConfiguration();
		
		BufferedImage image = graphicsC.createCompatibleImage(iconWidth, iconHeight);
		Graphics2D g = image.createGraphics();
		// Paints at the origin so the icon fills the image exactly. No component is passed, so the
		// icon must not rely on one.
		icon.paintIcon(null, g, 0, 0);
		// Releases the graphics context once painting is done; the image keeps what was drawn.
		g.dispose();
		
		return image;
	}
	
}
