/*
 * Holds everything about one table being copied from Oracle into TimesTen: its names, source
 * query, CREATE TABLE text, parallel-load settings, per-slice load results, indexes, constraints,
 * distribution and DDL built from analysis data. Renaming the user or table rewrites the quoted
 * names inside the stored CREATE TABLE text. Once customizeTMC is set and setAnalysisDDL has run,
 * the analysis DDL replaces that text in both DDL getters. Each parallel slice reports through
 * addLoadData, keyed by slice index, and the row's status and row totals are folded from those
 * slices. compareTo orders rows so that tables with no child role come before child tables.
 */
package oracle.dbtools.raptor.timesten.dialogs.table.load;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import oracle.dbtools.raptor.timesten.Messages;

public class LoadTableRow implements Comparable {
	
	private String  timesTenUser;
	private String  timesTenTable;
	private String  selectQuery;
	private String  createTableStatement;
	private String  oracleUser;
	private Integer rowCount;
	private Integer parallelLoads;
	private Integer parallelThread;

	/**
	 * In Acadia mode, setStatus may replace the status passed in with one folded from the parallel
	 * slices.
	 */
	private Common.LoadStatus  status;
	/**
	 * -1 means the total has not been summed yet; the first getTotalRows call sums the slices and
	 * keeps the result. totalErrorRows works the same way with getTotalErrorRows.
	 */
	private int    totalRows = -1;
	private int    totalErrorRows = -1;
	private long   timestenRowCount;
	private String error;

	private List<IndexInfo> indexes;
	private String idxImportError;
	private String oracleTable;
	private boolean enableParallelLoad;

	/**
	 * Only when this is true and analysisDDL is non-empty do the DDL getters return the analysis
	 * DDL instead of createTableStatement.
	 */
	private Boolean    customizeTMC = false;
	private AnalysisData		analysisData = null;
	private String analysisLog = "";
	/**
	 * Stays "" until setAnalysisDDL builds it from analysis data; "" means nothing overrides
	 * createTableStatement.
	 */
	private String analysisDDL = "";
	private String loadOptions;

	// Parallel Loads
	private HashMap<Integer, LoadData> pLoads;
	
	// If the table already exists in TimesTen
	private boolean alreadyExist;
	
	// Constraints
	private List<Constraint> constraints;
	private Constraint.TableDistribution tableDist;
	private List<Constraint.Column> availableColumns; 
	/**
	 * Matches one double-quoted run, quotes included; getAvailableColumns uses it to pull
	 * identifiers out of the DDL.
	 */
	private Pattern matcherPattern = Pattern.compile("\"([^\"]*)\"");
	private boolean childTable;
	private boolean parentTable;
	
	private static Logger _logger = Logger.getLogger(LoadTableRow.class.getPackage().getName());
	private static String NEW_LINE = "\n";
	
	/**
	 * The TimesTen user is the Oracle user upper-cased, so both arguments must be non-null. Unlike
	 * the setters, the constructor does not rewrite createTableStatement. Each row starts in
	 * WAITING with no slices.
	 */
	public LoadTableRow (String oracleUser,
						 String table,
						 String selectQuery,
						 String createTableStatement,
						 Integer rowCount,
						 Integer parallelThread,
						 Integer parallelLoads) {
		
		this.timesTenUser           = oracleUser.toUpperCase();
		this.oracleUser 			= oracleUser;
		this.timesTenTable          = table.toUpperCase();
		this.selectQuery            = selectQuery;
		this.createTableStatement   = createTableStatement;
		this.rowCount               = rowCount;
		// setSelectQuery recomputes this flag, so it always follows the current query unless
		// setEnableParallelLoad overrides it afterwards.
		this.enableParallelLoad   	= Common.validQuery(selectQuery);
		this.parallelThread 		= parallelThread;
		this.status                 = Common.LoadStatus.WAITING;
		this.idxImportError			= "";
		this.oracleTable			= "";
		this.parallelLoads			= parallelLoads;
		pLoads						= new HashMap<Integer, LoadData>();
	}

	public String getTimesTenUser() {
		return timesTenUser;
	}


	public List<IndexInfo> getIndexes() {
		return indexes;
	}

	/**
	 * setIndexes must have been called first; the loop reads the list without a null check.
	 */
	public int getCreatedIndexesCount() {
		int count = 0;
		for (IndexInfo idxInfo : indexes)
			if (idxInfo.getIndexStatus() == IndexInfo.IndexStatus.CREATED)
				++count;
		
		return count;
	}

	public String getIdxImportError() {
		return idxImportError;
	}

	public String getOracleTable() {
		return oracleTable;
	}

	public void setIdxImportError(String idxImportError) {
		this.idxImportError = idxImportError;
	}	
	
	public void setIndexes(List<IndexInfo> indexes) {
		this.indexes = indexes;
	}	
	
	public void setOracleTable(String oracleTable) {
		this.oracleTable = oracleTable;
	}

	/**
	 * Upper-cases the name, then writes it between the first pair of quotes in
	 * createTableStatement, where the user name sits in "USER"."TABLE".
	 */
	public void setTimesTenUser(String user) {
		this.timesTenUser = user.toUpperCase();
		updateCreateTableOnUserNameUpdate(timesTenUser);
	}

	public String getTimesTenTable() {
		return timesTenTable;
	}

	/**
	 * Upper-cases the name, then writes it into the quoted table name after the "." separator in
	 * createTableStatement.
	 */
	public void setTimesTenTable(String table) {
		this.timesTenTable = table.toUpperCase();
		updateCreateTableOnTableNameUpdate(timesTenTable);
	}

	public String getSelectQuery() {
		
		return selectQuery;
	}

	public void setSelectQuery(String selectQuery) {
		this.selectQuery = selectQuery;
		this.enableParallelLoad = Common.validQuery(selectQuery);
	}

	/**
	 * The analysis DDL applies only when it has been built and customizeTMC is on; otherwise the
	 * stored statement is returned as is.
	 */
	public String getCreateTableStatement() {
		if (customizeTMC && !analysisDDL.equals(""))
			return analysisDDL;
		else
			return createTableStatement;
	}
	
	/**
	 * Builds a script: the base DDL ending in ";", then primary and foreign key ALTERs, then
	 * unique indexes, then the distribution clause. The constraint parts are added only when some
	 * constraint exists.
	 */
	public String getCreateGridTableStatement( ) {
		StringBuilder ddl = new StringBuilder();
		if (customizeTMC && !analysisDDL.equals(""))
			ddl.append(analysisDDL);
		else 
			ddl.append(createTableStatement);
		ddl.append(";");
		if (constraints != null && !constraints.isEmpty()) {
			ddl.append(getConstraintDDL());
			ddl.append(getUniqueConstraintDDL());
		}
		// A HASH distribution with no hash columns writes no clause. Any other distribution writes
		// its DDL with "#TABLE#" replaced by the TimesTen table name.
		if (tableDist != null && (tableDist.getDistributionType() != Constraint.DistributionType.HASH
								|| !tableDist.getHashColumns().isEmpty())) {
			ddl.append(tableDist.getDDL().replace("#TABLE#", getTimesTenTable()));
		}
		return ddl.toString();
	}

	public void setCreateTableStatement(String createTableStatement) {
		this.createTableStatement = createTableStatement;
	}

	public Integer getRowCount() {
		return rowCount;
	}

	public void setRowCount(Integer rowCount) {
		this.rowCount = rowCount;
		// For large tables, two parallel loads are forced when parallel loading is not already on.
		// For example, setting 600000 rows leaves parallelLoads at 2 unless Common reports it as
		// enabled.
		if (this.rowCount != null && this.rowCount > 500000 && !Common.isParallelLoadEnabled(parallelLoads))
			parallelLoads = 2;
	}
	
	public Integer getParallelLoads() {
		return parallelLoads;
	}
	
	public void setParallelLoads(Integer parallelLoads) {
		this.parallelLoads = parallelLoads;
	}
	
	public Integer getParallelThread() {
		return parallelThread;
	}
	
	public void setParallelThread(Integer parallelThread) {
		this.parallelThread = parallelThread;
	}
	
	public boolean getEnableParallelLoad() {
		return enableParallelLoad;
	} 
	
	public void setEnableParallelLoad(boolean enableParallelLoad) {
		this.enableParallelLoad = enableParallelLoad;
	}
	
	/**
	 * Example: CREATE TABLE "SCOTT"."EMP" renamed to DEPT. first finds the quote-dot-quote
	 * separator, first + 3 is where EMP starts, and last is EMP's closing quote, giving
	 * "SCOTT"."DEPT". If there is no separator, first is -1 and nothing is replaced.
	 */
	private void updateCreateTableOnTableNameUpdate(String newTimesTenTable) {
		if (getTimesTenTable() != null && getTimesTenTable().length() > 0
				&& createTableStatement != null) {
			StringBuffer createTableBuffer = new StringBuffer(createTableStatement);
			int first = createTableBuffer.indexOf("\".\"");
			int last = createTableBuffer.indexOf("\"", first + 3);
			if (first >= 0 && last >= 0)
			{
				createTableBuffer.replace(first + 3, last, newTimesTenTable);
			}
			createTableStatement = createTableBuffer.toString();
		}
	}
	
	/**
	 * Replaces the text between the first two quotes. For "SCOTT"."EMP" with user HR this gives
	 * "HR"."EMP". The guard tests the table name, not the user.
	 */
	private void updateCreateTableOnUserNameUpdate(String newTimesTenUser){
		if (getTimesTenTable() != null && getTimesTenTable().length() > 0
				&& createTableStatement != null) {
			StringBuffer createTableBuffer = new StringBuffer(createTableStatement);
			int first = createTableBuffer.indexOf("\"");
			int last = createTableBuffer.indexOf("\"", first + 1);
			if (first >= 0 && last >= 0)
			{
				createTableBuffer.replace(first + 1, last, newTimesTenUser);
			}
			createTableStatement = createTableBuffer.toString();
		}
	}


	/**
	 * In Acadia mode, WAITING and IN_PROGRESS are stored as given, and so is any status while no
	 * slice exists. Otherwise the argument is ignored and the status is folded from the slices,
	 * which is why addLoadData can pass null here.
	 */
	public void setStatus(Common.LoadStatus statusArg) {
		if (Common.isAcadia()) {
			if (statusArg == Common.LoadStatus.WAITING ||statusArg == Common.LoadStatus.IN_PROGRESS || pLoads.isEmpty()) {
				this.status = statusArg;
			} else {
				this.status = getGlobalStatus();
			}
		} else {
			this.status = statusArg;
		}		
	}

	/**
	 * Starts from LOADED and walks the slices. The first slice with SQL_EXCEPTION, FATAL_ERROR or
	 * ERROR stops the scan and decides the result. LOADED_ERROR downgrades LOADED, and other codes
	 * change nothing. Example: slices {LOADED, LOADED_ERROR} give LOADED_ERROR. With no slices the
	 * result is LOADED.
	 */
	public synchronized Common.LoadStatus getGlobalStatus() {
		Common.LoadStatus result = Common.LoadStatus.LOADED;
		for (LoadData lData : pLoads.values()) {
			if (lData.getErrorCode() == Common.LoadStatus.SQL_EXCEPTION.getValue()) {
				result = Common.LoadStatus.SQL_EXCEPTION;
				break;
			} else if (lData.getErrorCode() == Common.LoadStatus.FATAL_ERROR.getValue()) {
				result = Common.LoadStatus.FATAL_ERROR;				
				break;
			} else if (lData.getErrorCode() == Common.LoadStatus.ERROR.getValue()) {
				result = Common.LoadStatus.ERROR;
				break;
			} else if((lData.getErrorCode() == Common.LoadStatus.LOADED.getValue()) && (result == Common.LoadStatus.LOADED)) {
				result = Common.LoadStatus.LOADED;				
			} else if((lData.getErrorCode() == Common.LoadStatus.LOADED_ERROR.getValue()) && (result == Common.LoadStatus.LOADED || result == Common.LoadStatus.LOADED_ERROR)) {
				result = Common.LoadStatus.LOADED_ERROR;	
			}
		}
				
		return result;
	}	
	
	public Common.LoadStatus getStatus() {
		return status;
	}

	/**
	 * For SQL_EXCEPTION, the text stored by setError is shown instead of the generic status
	 * message; it is null if setError was never called.
	 */
	public String getStatusText() {
		if (status != Common.LoadStatus.SQL_EXCEPTION) {
			return status.getStatusMessage();
		} else { 
			return error;
		}
	}
		
	/**
	 * The sum is cached, so slices added after the first call are not counted.
	 */
	public int getTotalRows() {
		if (totalRows == -1) {
			totalRows = 0;
			for (LoadData lData : pLoads.values())
				totalRows += lData.getRowsLoaded();
		}

		return totalRows;
	}
	
	/**
	 * Cached in the same way as getTotalRows; slices added after the first call are not counted.
	 */
	public int getTotalErrorRows() {
		if (totalErrorRows == -1) {
			totalErrorRows = 0;
			for (LoadData lData : pLoads.values())
				totalErrorRows += lData.getRowsWithErrors();
		}
		
		return totalErrorRows;
	}
	
	/**
	 * Returns "" when no index list is set. A non-empty idxImportError replaces the whole summary.
	 * Otherwise the summary is a count header followed by one "* " line per index.
	 */
	public String getIndexMsgs() {
		StringBuilder sb = new StringBuilder();

		if (indexes != null) {
			if (idxImportError.equals("")) {
				int idxSize = indexes.size();
				String idxMsg = "";
				if (idxSize == 1)
					idxMsg = Messages.getString("LoadTablesFromOracle.indexCreationOneIndex");
				else
					idxMsg = Messages.getString("LoadTablesFromOracle.indexCreationSeveralIndexes");
				// The singular or plural template gets the index count and the Oracle table name
				// as its two arguments.
				idxMsg = MessageFormat.format(idxMsg, idxSize, oracleTable);
				sb.append(idxMsg);
				int i = 1;
				for (IndexInfo idxInfo : indexes) {
					sb.append( NEW_LINE + "* ");
					sb.append(idxInfo.getStatusMsg());
				}
			} else {
				sb.append(idxImportError);
			}
		}

		return sb.toString();
	}
	
	public void setError(String error) {
		this.error = error;
	}

	public void setTimestenRowCount(long timestenRowCount) {
		this.timestenRowCount = timestenRowCount;
	}
	
	public long getTimestenRowCount() {
		return timestenRowCount;
	}
	
	/**
	 * Builds an unquoted USER.TABLE reference from the upper-cased names, e.g. "SELECT count(*)
	 * from SCOTT.EMP".
	 */
	public String getTimestenTableCountSQL() {
		StringBuilder timestenTableCountSQL = new StringBuilder();
		timestenTableCountSQL.append("SELECT count(*) from ");
		timestenTableCountSQL.append(timesTenUser + "." + timesTenTable);
		
		return timestenTableCountSQL.toString();
	}
	
	/**
	 * Wraps the source query as a subquery, so a query with an ORDER BY or a join still yields one
	 * count.
	 */
	public String getSelectCountSQL() {
		StringBuilder selectCountSQL = new StringBuilder();
		selectCountSQL.append("SELECT count(*) FROM (");
		selectCountSQL.append(selectQuery);
		selectCountSQL.append(")");
		
		return selectCountSQL.toString();
	}

	// API for customizeTMC
	public Boolean getCTMC() {
		return customizeTMC;
	}
	
	public void setCTMC(Boolean customizeTMC) {
		this.customizeTMC = customizeTMC;
	}

	// API for analysis data
	public AnalysisData getAnalysisData() {
		return analysisData;
	}

	public void setAnalysisData(AnalysisData adt) {
		this.analysisData = adt;
	}

	// API for analysis log
	public String getAnalysisLog() {
		// A null log contributes nothing, while a non-null log is always followed by a newline,
		// even when empty. The analysis warnings come after it.
		StringBuilder sb = new StringBuilder(analysisLog != null?analysisLog + NEW_LINE : "");
		if (analysisData != null) {
			sb.append(analysisData.getWarningStr());
		}
		return sb.toString();
	}

	public void setAnalysisLog(String log) {
		this.analysisLog = log;
	}
	
	// API for the Oracle user name of each table
	public String getOracleUser() {
		return oracleUser;
	}
	
	public void setOracleUser(String oracleUser) {
		this.oracleUser = oracleUser;
	}
	
	/**
	 * Builds the analysis CREATE TABLE with the user and table names in effect now. Renaming
	 * afterwards does not update it, so it must be called again after a rename. Without table info
	 * or column data, the earlier analysisDDL stays.
	 */
	public void setAnalysisDDL(AnalysisParam ap) {
		StringBuilder analysisDDL = new StringBuilder();

		boolean firstCol = true;
		if (analysisData != null && analysisData.getTableInfo() != null && analysisData.getColumnData() != null) {
			AnalysisData.TableInfo tableInfo = analysisData.getTableInfo();
			/*******************************************
			 * Create Table
			 *******************************************/
			analysisDDL.append("CREATE TABLE ");
			analysisDDL.append("\"" + timesTenUser + "\"");
			analysisDDL.append(".");
			analysisDDL.append("\"" + timesTenTable + "\"");
			analysisDDL.append(NEW_LINE);
			analysisDDL.append("(" + NEW_LINE);

			for(AnalysisData.ColumnData cd : analysisData.getColumnData()) {

				// Only columns not skipped and accepted by shouldBeMapped for these parameters
				// appear. A comma goes before every emitted column except the first, so skipped
				// columns leave no dangling commas.
				if (cd.getSkipped().equalsIgnoreCase("N") && cd.shouldBeMapped(ap)) {
					if (!firstCol) {
						analysisDDL.append("," + NEW_LINE);
					} else {
						firstCol = false;
					}
					analysisDDL.append("    ");
					analysisDDL.append(cd.getColumnName());
					// Pads the name to 35 characters so the types line up; a name of 35 or more
					// characters gets no padding and runs into the type.
					for (int i = cd.getColumnName().length(); i < 35; i++)
						analysisDDL.append(" ");
					// TimesTen type codes
					switch (cd.getTTTypeCode()) {
					// Each listed type code appends one column type. An unlisted code appends no
					// type, so only the name and a possible NOT NULL are written.
					case 6:
						analysisDDL.append("DATE");
						break;
					case 9:
						analysisDDL.append("TIMESTAMP");
						// A scale of -999999999 writes a bare TIMESTAMP; any other scale is
						// written in parentheses.
						if (cd.getTTScale() != -999999999) {
							analysisDDL.append("(");
							analysisDDL.append(String.valueOf(cd.getTTScale()));
							analysisDDL.append(")");
						}
						break;
					case 5:
						analysisDDL.append("FLOAT(");
						analysisDDL.append(String.valueOf(cd.getTTPrecision()));
						analysisDDL.append(")");
						break;
					// NUMBER has three forms: precision and scale give NUMBER(p,s), precision
					// alone gives NUMBER(p), and scale alone gives NUMBER(38,s). For example, an
					// unset precision with scale 2 gives NUMBER(38,2). With neither, plain NUMBER
					// is written.
					case 4:
						analysisDDL.append("NUMBER");
						if (cd.getTTPrecision() != -999999999) {
							analysisDDL.append("(");
							analysisDDL.append(String.valueOf(cd.getTTPrecision()));
							if (cd.getTTScale() != -999999999) {
								analysisDDL.append(",");
								analysisDDL.append(String.valueOf(cd.getTTScale()));
							}
							analysisDDL.append(")");
						} else {
							if (cd.getTTScale() != -999999999) {
								analysisDDL.append("(");
								analysisDDL.append(String.valueOf(38));
								analysisDDL.append(",");
								analysisDDL.append(String.valueOf(cd.getTTScale()));
								analysisDDL.append(")");
							}
						}
						break;
					case 7:
						analysisDDL.append("BINARY_FLOAT");
						break;
					case 8:
						analysisDDL.append("BINARY_DOUBLE");
						break;
					case 18:
						analysisDDL.append("TT_BIGINT");
						break;
					case 17:
						analysisDDL.append("TT_INTEGER");
						break;
					case 16:
						analysisDDL.append("TT_SMALLINT");
						break;
					case 15:
						analysisDDL.append("TT_TINYINT");
						break;
					case 2:
						// Example: length 100 with semantics "C" and the out-of-line flag "Y"
						// gives VARCHAR2(100 CHAR) NOT INLINE. Any semantics other than "C" writes
						// BYTE.
						analysisDDL.append("VARCHAR2(");
						analysisDDL.append(String.valueOf(cd.getTTCharLength()));
						analysisDDL.append(" "); 
						if (cd.getLengthSemantics().equalsIgnoreCase("C"))
							analysisDDL.append("CHAR");
						else
							analysisDDL.append("BYTE");
						analysisDDL.append(")");
						if (cd.getOutOfLineFlag().equalsIgnoreCase("Y"))
							analysisDDL.append(" NOT INLINE");
						else
							analysisDDL.append(" INLINE");
						break;
					case 3:
						analysisDDL.append("NVARCHAR2(");
						analysisDDL.append(String.valueOf(cd.getTTCharLength()));
						analysisDDL.append(")");
						if (cd.getOutOfLineFlag().equalsIgnoreCase("Y"))
							analysisDDL.append(" NOT INLINE");
						else
							analysisDDL.append(" INLINE");
						break;
					case 10:
						analysisDDL.append("CHAR(");
						analysisDDL.append(String.valueOf(cd.getTTCharLength()));
						analysisDDL.append(" ");
						if (cd.getLengthSemantics().equalsIgnoreCase("C"))
							analysisDDL.append("CHAR");
						else
							analysisDDL.append("BYTE");
						analysisDDL.append(")");
						break;
					case 11:
						analysisDDL.append("NCHAR(");
						analysisDDL.append(String.valueOf(cd.getTTCharLength()));
						analysisDDL.append(")");
						break;
					case 12:
						analysisDDL.append("CLOB");
						break;
					case 13:
						analysisDDL.append("NCLOB");
						break;
					case 14:
						analysisDDL.append("BLOB");
						break;
					case 19:
						analysisDDL.append("VARBINARY(");
						analysisDDL.append(String.valueOf(cd.getTTCharLength()));
						analysisDDL.append(")");
						if (cd.getOutOfLineFlag().equalsIgnoreCase("Y"))
							analysisDDL.append(" NOT INLINE");
						else
							analysisDDL.append(" INLINE");
						break;
					default:
						break;
					}
				// This sits inside the mapped-column branch, so NOT NULL is written only for
				// columns that were emitted.
				if (cd.getNullable().equalsIgnoreCase("N"))
					analysisDDL.append(" NOT NULL");
				}
			}
			analysisDDL.append(NEW_LINE);
			analysisDDL.append(")");
			analysisDDL.append(NEW_LINE);

			/*******************************************
			 * Compress Expression
			 *******************************************/
			if (tableInfo.getCompressed().equalsIgnoreCase("Y") && ap.getCompression() != 0) {
				// The COMPRESS clause is written only for a compressed table when compression is
				// not 0. It lists each emitted column whose compression pointer size is above 0.
				boolean first = true;
				analysisDDL.append(NEW_LINE + "COMPRESS" + NEW_LINE + "(" + NEW_LINE);
	
				for(AnalysisData.ColumnData cd : analysisData.getColumnData()) {
					if (cd.getSkipped().equalsIgnoreCase("N") && cd.shouldBeMapped(ap) && cd.getTTCompressionPointerSize() > 0) {

						// With compression level 2, MAXVALUES is the largest unsigned value the
						// pointer can hold, 2^(8·size) − 1: 1 byte gives 255, 2 bytes 65535 and 4
						// bytes 4294967295. Any other size, or another level, leaves 0, and no
						// MAXVALUES is written.
						long maxValue = 0;
						// Maxvalue optimization
						if (ap.getCompression() == 2) {
							switch (cd.getTTCompressionPointerSize()) {
							case 1:
								maxValue = 255;
								break;
							case 2:
								maxValue = 65535;
								break;
							case 4:
								maxValue = 4294967295L;
								break;
							default:
								maxValue = 0;
								break;
							}
	
						}
						if (!first) {
							analysisDDL.append("," + NEW_LINE);
						} else {
							first = false;
						}
						analysisDDL.append("    ");
						analysisDDL.append(cd.getColumnName());
						for (int i = cd.getColumnName().length(); i < 35; i++)
							analysisDDL.append(" ");
						analysisDDL.append("BY DICTIONARY");
						if (maxValue > 0) {
							analysisDDL.append(" MAXVALUES = ");
							analysisDDL.append(String.valueOf(maxValue));
						}
					}
				}
				// The compression list ends with OPTIMIZED FOR READ, which is written only inside
				// this COMPRESS branch.
				analysisDDL.append(NEW_LINE + ")" + NEW_LINE + "OPTIMIZED FOR READ");
			}
			// The local builder shadows the field; only here is the finished text stored. It takes
			// effect once customizeTMC is true.
			this.analysisDDL = analysisDDL.toString();
		}
	}	
	
	/**
	 * Result of one parallel slice: its query, slice index, row counts, a status code compared
	 * against Common.LoadStatus values, and timing fields parsed from additionalData.
	 */
	static class LoadData {
		
		private int errorCode;
		private long rowsLoaded;
		private long rowsWithErrors;
		private String additionalData;
		private LFOError[] errors;
		private String started = "";
		private String ended = "";
		private String oracleSCN = "";
		private String errorStr;
		private String query;
		private int index;

		/**
		 * additionalData must be non-null, because setAdditionalData calls indexOf on it before
		 * any exception handling.
		 */
		public LoadData (String query,
				 		 int index,
				 		 long rowsLoaded, 
				 		 long rowsWithErrors, 
				 		 int errorCode, 
				 		 String additionalData) {
			this.query = query;
			this.index = index;
			this.rowsLoaded = rowsLoaded;
			this.rowsWithErrors = rowsWithErrors;
			this.errorCode = errorCode;
			this.additionalData = additionalData;
			setAdditionalData();
		}

		/**
		 * Used when a slice fails outright. Counts and errorCode stay 0, additionalData stays
		 * null, and the timing fields stay "".
		 */
		public LoadData (String query, int index, String errorStr) {
			this.query = query;
			this.index = index;
			this.errorStr = errorStr;			
		}
		
		public String getQuery() {
			return query;
		}

		public int getIndex() {
			return index;
		}
		
		public int getErrorCode() {
			return errorCode;
		}
		
		public long getRowsLoaded() {
			return rowsLoaded;
		}

		public long getRowsWithErrors() {
			return rowsWithErrors;
		}

		public String getAdditionalData() {
			return additionalData;
		}
		
		/**
		 * Pulls the values of the "Started=", "Ended=" and "OracleSCN=" keys, each ending at the
		 * next ';'. For example "Started=10:00;Ended=10:05;" gives started "10:00". A missing ';'
		 * makes indexOf return -1, which throws IndexOutOfBoundsException; that is caught and the
		 * field keeps "". A missing key is handled the same way.
		 */
		public void setAdditionalData() {
			String startedKey = "Started=";
			int startedIndx = additionalData.indexOf(startedKey);
			try {
				if (startedIndx < 0) throw new IndexOutOfBoundsException(startedKey);
				started = additionalData.substring((startedIndx + startedKey.length()), additionalData.indexOf(";", startedIndx));
			} catch (IndexOutOfBoundsException e) {
				_logger.log(Level.INFO, "'Started' not found in error message: " + additionalData);
			}
			String endedKey = "Ended=";
			int endedIndx = additionalData.indexOf(endedKey);
			try {
				if (endedIndx < 0) throw new IndexOutOfBoundsException(endedKey);
				ended = additionalData.substring((endedIndx + endedKey.length()), additionalData.indexOf(";", endedIndx));
			}  catch (IndexOutOfBoundsException e) {
				_logger.log(Level.INFO, "'Ended' not found in error message: " + additionalData);
			}
			String oracleSCNKey = "OracleSCN=";
			int oraceSCNIndx = additionalData.indexOf(oracleSCNKey);
			try {
				if (oraceSCNIndx < 0) throw new IndexOutOfBoundsException(oracleSCNKey);
				oracleSCN = additionalData.substring((oraceSCNIndx + oracleSCNKey.length()), additionalData.indexOf(";", oraceSCNIndx));
			}  catch (IndexOutOfBoundsException e) {
				_logger.log(Level.INFO, "'OracleSCN' not found in error message: " + additionalData);
			}
		}

		public String getStarted() {
			return started;
		}

		public String getEnded() {
			return ended;
		}

		public String getOracleSCN() {
			return oracleSCN;
		}

		public LFOError[] getErrors() {
			return errors;
		}

		public String getErrorString() {
			return errorStr;
		}	
		
		/**
		 * A null array leaves the errors and errorStr as they were. Each element must be an
		 * LFOError, or the cast throws ClassCastException. The rebuilt string overwrites any
		 * errorStr from the error-only constructor.
		 */
		public void setErrors (Object[] errsObj) {
			if (errsObj != null) {
				this.errors = new LFOError[errsObj.length];
				for (int i = 0; i < errsObj.length; i++) {
					errors[i] = (LFOError) errsObj[i];
				}
				setErrorString();
			}
		}
		
		/**
		 * Numbers the messages from 1, one per line. For example, two errors give "1. first\n2.
		 * second\n".
		 */
		private void setErrorString() {
			StringBuilder errorStrMessages = new StringBuilder();
			int i = 1;
			for (LFOError err : errors) {
				errorStrMessages.append(i++ + ". ");
				errorStrMessages.append(err.getErrorMessage());
				errorStrMessages.append(NEW_LINE);
			}
			this.errorStr = errorStrMessages.toString();
		}
	}
	
	/**
	 * Pairs an error code with its message; setErrorString shows only the messages.
	 */
	static class LFOError 
	{
		int errorCode;
		String errorMessage;
		
		public LFOError(int errorCode, String errorMessage) 
		{
			this.errorCode = errorCode;
			this.errorMessage = errorMessage;
		}
		
		public int getErrorCode() {
			return errorCode;
		}
		public String getErrorMessage() {
			return errorMessage;
		}
		
		
	}
	
	/**
	 * A slice with an index already present replaces the earlier one. In Acadia mode, null makes
	 * setStatus refold the status, which is safe because pLoads is never empty right after put.
	 * Otherwise the current status is simply stored again.
	 */
	public synchronized void addLoadData(int index, LoadData ldata) {
		this.pLoads.put(index, ldata);
		this.setStatus(Common.isAcadia() ? null : status);
	}	

	/**
	 * Returns null when no slice has been added under this index.
	 */
	public LoadData getParallelLoadData (int index) {
		return pLoads.get(index);
	}
	
	public String getLoadOptions() {
		return loadOptions;
	}
	
	public void setLoadOptions(String loadOptions) {
		this.loadOptions = loadOptions;
	}

	public boolean alreadyExist() {
		return alreadyExist;
	}

	public void setAlreadyExist(boolean alreadyExist) {
		this.alreadyExist = alreadyExist;
	}

	public List<Constraint> getConstraints () {
		return constraints;
	}
	
	/**
	 * Creates the list on first use, so getConstraints returns null until a constraint is added.
	 */
	public void addConstraint(Constraint constraint) {
		if (constraints == null)
			constraints = new ArrayList<Constraint>();

		constraints.add(constraint);
	}
	
	/**
	 * Matches by equals and returns the stored instance, or null when none matches. addConstraint
	 * must have been called first, because the list is not null-checked.
	 */
	public Constraint getConstraint (Constraint constraint) {
		for (Constraint con : constraints) {
			if (con.equals(constraint))
				return con;
		}
		return null;
	}
	
	/**
	 * Only constraints whose addConstraint() is true are written. PRIMARY and FOREIGN keys become
	 * ALTER TABLE statements on the unqualified table name; a FOREIGN key references the columns
	 * of its referenced constraint. UNIQUE constraints are handled by getUniqueConstraintDDL, and
	 * other types are ignored.
	 */
	private String getConstraintDDL () {
		StringBuilder constraintDDL = new StringBuilder();
		for (Constraint con : constraints) {
			if (con.addConstraint()) {
				if (con.getConstraintType() == IndexInfo.ConstraintType.PRIMARY) {
					constraintDDL.append(NEW_LINE + "ALTER TABLE ");
					constraintDDL.append(getTimesTenTable());
					constraintDDL.append(" ADD CONSTRAINT ");
					constraintDDL.append(con.getName());
					constraintDDL.append(" PRIMARY KEY(");
					constraintDDL.append(con.getColumnStr());
					constraintDDL.append(")");
					constraintDDL.append(";");
				} else if (con.getConstraintType() == IndexInfo.ConstraintType.FOREIGN) {
					constraintDDL.append(NEW_LINE + "ALTER TABLE ");
					constraintDDL.append(getTimesTenTable());
					constraintDDL.append(NEW_LINE + " ADD CONSTRAINT ");
					constraintDDL.append(con.getName());
					constraintDDL.append(NEW_LINE + " FOREIGN KEY(");
					constraintDDL.append(con.getColumnStr());
					constraintDDL.append(")");
					constraintDDL.append(NEW_LINE + " REFERENCES ");
					constraintDDL.append(con.getRTableName() + "(");
					constraintDDL.append(con.getRConstraint().getColumnStr());
					constraintDDL.append(")");
					constraintDDL.append(";");
				}
			}
		}
		return constraintDDL.toString();
	}

	/**
	 * Unlike the ALTERs above, the index and table names here are both qualified with the TimesTen
	 * user.
	 */
	private String getUniqueConstraintDDL () {
		StringBuilder constraintDDL = new StringBuilder();
		for (Constraint con : constraints) {
			if (con.addConstraint()) {
				if (con.getConstraintType() == IndexInfo.ConstraintType.UNIQUE) {
					constraintDDL.append(NEW_LINE + "CREATE UNIQUE INDEX ");
					constraintDDL.append(getTimesTenUser() + "." + con.getName());
					constraintDDL.append(NEW_LINE + " ON ");
					constraintDDL.append(getTimesTenUser() + "." + getTimesTenTable());
					constraintDDL.append(NEW_LINE + " (");
					constraintDDL.append(con.getColumnStr());
					constraintDDL.append(")");
					constraintDDL.append(";");
				}
			}
		}
		return constraintDDL.toString();

	}	
	
	public Constraint.TableDistribution getTableDistribution() {
		return tableDist;
	}
	
	public void setTableDistribution (Constraint.TableDistribution dist) {
		this.tableDist = dist;
	}
	
	/**
	 * Rebuilds the list on every call from the current CREATE TABLE text, which may be the
	 * analysis DDL. Numbering starts at 1. Example: "SCOTT"."EMP" ("ID" ..., "NAME" ...) gives ID
	 * 1 and NAME 2. A quoted column whose name equals the user or table name is dropped.
	 */
	public List<Constraint.Column> getAvailableColumns () {
		availableColumns = new ArrayList<Constraint.Column>();
		Matcher matcher = matcherPattern.matcher(getCreateTableStatement());
		int count = 1;
		while (matcher.find()) {
			String colSplit = matcher.group();
			// Splitting a match such as "ID" (with its quotes) on the quote character gives ["",
			// "ID"], so index 1 holds the bare name.
			String[] colArr = colSplit.split("\"");
			if (colArr != null) {
				String col = colArr[1];
				if (!col.equalsIgnoreCase(getTimesTenUser())
					&& !col.equalsIgnoreCase(getTimesTenTable())) {
					availableColumns.add(new Constraint.Column(col, count++));
				}
			}
		}
		return availableColumns;
	}

	public boolean isChildTable() {
		return childTable;
	}
	
	public void setChildTable(boolean childTable) {
		this.childTable = childTable;
	}

	public boolean isParentTable() {
		return parentTable;
	}
	
	public void setParentTable(boolean parentTable) {
		this.parentTable = parentTable;
	}
	
	/**
	 * Sorting puts tables with no child role first, then tables that are both child and parent,
	 * then child-only tables. For example, an ascending sort of {child, parent, child/parent}
	 * gives parent, child/parent, child.
	 */
	@Override
	public int compareTo(Object o) {
		LoadTableRow newRow = (LoadTableRow) o;
		// Shortcut for two tables with no flags; the final else branch would also return 0 for
		// them.
		if (!childTable && !parentTable && !newRow.isChildTable() && !newRow.isParentTable())
			return 0;

		if (childTable) {
			if (parentTable) {
				// This is child/parent table
				if (newRow.isChildTable()) {
					if (newRow.isParentTable())
						return 0;          // Both are child/parent tables
					else
						return -1;         // This is child/parent and new is child
				}
				else {
					return 1;              // This is child/parent and new is parent/no table
				}					
			} else {
				// This is child
				if (newRow.isChildTable()) {
					if (newRow.isParentTable())
						return 1;          // This is child and new is child/parent
					else
						return 0;          // Both are child tables
				}
				else {
					return 1;              // This is child and new is parent/no table
				}					
			}
		} else {
			if (newRow.isChildTable()) {
				if (newRow.isParentTable())
					return -1;             // This is parent/no table and new is child/parent
				else
					return -1;             // This is parent/no table and new is child
			}
			else {
				return 0;                     // Both of them may be parent table
			}					
		}	
	}
}
