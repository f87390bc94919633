/*
 * Holds the state of one table being copied into a TimesTen target: the source user and select
 * query, the upper-cased target user and table, the CREATE TABLE text, row counts, load status,
 * indexes, constraints and distribution. The name setters rewrite the quoted identifiers inside
 * the stored DDL. setAnalysisDDL builds a replacement DDL from analysisData, and that DDL then
 * wins in the getters. getCreateGridTableStatement adds constraint, unique-index and distribution
 * statements after the table DDL. The nested LoadDataResult parses a load's summary string and
 * error list, and compareTo orders rows by their parent/child flags.
 */
package oracle.dbtools.raptor.timesten.dialogs.table.lfo;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import oracle.dbtools.raptor.timesten.Messages;
import oracle.dbtools.raptor.utils.DBObject;

/**
 * Instances sort through compareTo only by their childTable and parentTable flags; no other field
 * affects the ordering.
 */
public class LoadTableRow implements Comparable<LoadTableRow>
{
    /**
     * Always held upper-cased, because both the constructor and setTimesTenUser upper-case it.
     */
    private String timesTenUser;
    private String timesTenTable;
    private String selectQuery;
    private String createTableStatement;
    /**
     * Unlike timesTenUser, kept exactly as given.
     */
    private String oracleUser;

    /**
     * Starts at 1; setRowCount may raise it to 2 for large tables.
     */
    private Integer parallelLoads;
    /**
     * Null means the source row count has not been set yet.
     */
    private Long rowCount = null;
    private Common.LoadStatus status;
    private long timestenRowCount;
    private long initialTTRowCount;
    private String error;
    /**
     * Null until setIndexes is called; getIndexMsgs then returns an empty string.
     */
    private List<IndexInfo> indexes;
    /**
     * The empty string means no index import error; getIndexMsgs tests it against "".
     */
    private String idxImportError;
    /**
     * Starts empty and is only used as the table name in the index summary message.
     */
    private String oracleTable;
    private boolean enableParallelLoad;

    // analysis
    private AnalysisData analysisData = null;
    private String analysisLog = "";
    /**
     * Empty means no analysis DDL exists. Once filled, it overrides createTableStatement in both
     * DDL getters, and the name setters rewrite it as well.
     */
    private String analysisDDL = "";
    private boolean alreadyExist;

    /**
     * Must be set before getStatusFromLoadResult is called.
     */
    private LoadDataResult loadDataResult;

    /**
     * Stays null until the first addConstraint call creates the list.
     */
    private List<Constraint> constraints;
    /**
     * In grid mode the constructor sets a HASH distribution with no hash columns; otherwise it
     * stays null until setTableDistribution.
     */
    private Constraint.TableDistribution tableDist;
    private List<Constraint.Column> availableColumns;
    /**
     * Matches one double-quoted run with no quote inside, for example "ID" including its quotes;
     * getAvailableColumns uses it.
     */
    private Pattern matcherPattern = Pattern.compile("\"([^\"]*)\"");

    /**
     * These two flags are the only inputs compareTo uses.
     */
    private boolean childTable;
    private boolean parentTable;

    /**
     * True only when the constructor ran in grid mode, and cleared for good once a non-default
     * distribution is set.
     */
    private boolean defaultDistribution;

    // similar to a Savepoint
    private Long oracleSCN;
    
    // flag to indicate if only the table has to be created without copying the data
    private boolean createTableOnly;
    
    private boolean hasSkippedColumn;
    /**
     * Keys are stored exactly as passed to setColumnSkipped, while isColumnSkipped looks up
     * unquoted names in their quoted form.
     */
    private Map<String, Boolean> skippedColumns = new HashMap<String, Boolean>();
    
    private static Logger _logger = Logger.getLogger(LoadTableRow.class.getPackage().getName());
    
    private static String NEW_LINE = System.lineSeparator(); 

    /**
     * Upper-cases the target names, derives enableParallelLoad from the query, and starts the row
     * in WAITING status with one parallel load.
     */
    public LoadTableRow(String userName, String tableName, String selectQuery, String createTableStatement)
    {
        // The user name passed as a parameter is used for both Oracle & Timesten users;
        // if they are changed on the UI then the update methods are called.
        this.timesTenUser = userName.toUpperCase();
        this.oracleUser = userName;
        this.timesTenTable = tableName.toUpperCase();
        this.selectQuery = selectQuery;
        this.createTableStatement = createTableStatement;
        // Common.validQuery decides whether this query may be split across parallel loads.
        enableParallelLoad = Common.validQuery(selectQuery);
        parallelLoads = 1;
        status = Common.LoadStatus.WAITING;
        idxImportError = "";
        oracleTable = "";

        // Only grid mode gets a default HASH distribution; elsewhere tableDist stays null.
        if (Common.isGrid())
        {
            defaultDistribution = true;
            this.tableDist = new Constraint.TableDistribution(Constraint.DistributionType.HASH);
        }
    }

    /** A row whose Oracle table's row count is known (null: not yet counted). */
    public LoadTableRow(String userName, String tableName, String selectQuery, String createTableStatement, Long rowCount)
    {
        this(userName, tableName, selectQuery, createTableStatement);
        // Going through the setter rather than the field lets a large count raise parallelLoads.
        setRowCount(rowCount);
    }

    public String getTimesTenUser()
    {
        return timesTenUser;
    }

    public List<IndexInfo> getIndexes()
    {
        return indexes;
    }

    /**
     * Counts the entries whose status is CREATED; setIndexes must have been called first, since
     * the loop reads the list directly.
     */
    public int getCreatedIndexesCount()
    {
        int count = 0;

        for (IndexInfo indexInfo : indexes)
        {
            if (indexInfo.getIndexStatus() == IndexInfo.IndexStatus.CREATED)
            {
                count++;
            }
        }

        return count;
    }

    public String getIdxImportError()
    {
        return idxImportError;
    }

    public String getOracleTable()
    {
        return oracleTable;
    }

    public void setIdxImportError(String idxImportError)
    {
        this.idxImportError = idxImportError;
    }

    public void setIndexes(List<IndexInfo> indexes)
    {
        this.indexes = indexes;
    }

    public void setOracleTable(String oracleTable)
    {
        this.oracleTable = oracleTable;
    }

    /**
     * Upper-cases the name, then writes it into the first quoted identifier of the DDL, which is
     * the user position in CREATE TABLE "U"."T".
     */
    public void setTimesTenUser(String userName)
    {
        this.timesTenUser = userName.toUpperCase();
        updateCreateTableOnUserNameUpdate(this.timesTenUser);
    }

    public String getTimesTenTable()
    {
        return timesTenTable;
    }

    /**
     * Upper-cases the name, then writes it into the quoted identifier that follows the user.
     */
    public void setTimesTenTable(String tableName)
    {
        this.timesTenTable = tableName.toUpperCase();
        updateCreateTableOnTableNameUpdate(this.timesTenTable);
    }

    public String getSelectQuery()
    {
        return selectQuery;
    }

    /**
     * Recomputes enableParallelLoad, so this replaces any value set earlier through
     * setEnableParallelLoad.
     */
    public void setSelectQuery(String selectQuery)
    {
        this.selectQuery = selectQuery;
        this.enableParallelLoad = Common.validQuery(selectQuery);
    }

    /**
     * analysisDDL wins whenever it is non-empty; otherwise the statement given to the constructor
     * or setter is returned.
     */
    public String getCreateTableStatement()
    {
        if (!analysisDDL.isEmpty())
        {
            return analysisDDL;
        }
        return createTableStatement;
    }

    /**
     * Builds a script in this order: the table DDL, then ";", then the primary/foreign constraint
     * statements, then the unique indexes, then the distribution clause. Each added statement ends
     * in ";", so the pieces chain together.
     */
    public String getCreateGridTableStatement()
    {
        StringBuilder sb = new StringBuilder();
        if (!analysisDDL.isEmpty())
        {
            sb.append(analysisDDL);
        }
        else
        {
            sb.append(createTableStatement);
        }
        sb.append(";");

        // Both helpers iterate constraints directly, so the null check here guards them as well.
        if (constraints != null && !constraints.isEmpty())
        {
            sb.append(getConstraintDDL());
            sb.append(getUniqueConstraintDDL());
        }
        // A plain HASH distribution with no hash columns adds nothing; any other type, or HASH
        // with columns, adds its DDL with #TABLE# replaced by the target table name.
        if (tableDist != null
            && (tableDist.getDistributionType() != Constraint.DistributionType.HASH || !tableDist.getHashColumns().isEmpty()))
        {
            sb.append(tableDist.getDDL().replace("#TABLE#", getTimesTenTable()));
        }

        return sb.toString();
    }

    public void setCreateTableStatement(String createTableStatement)
    {
        this.createTableStatement = createTableStatement;
    }

    public Long getRowCount()
    {
        return rowCount;
    }

    /**
     * Raises parallelLoads to 2 only when all of these hold: not Acadia, a count above 500000, and
     * Common.isParallelLoadEnabled rejects the current value. For example, 600000 under those
     * conditions gives 2, while exactly 500000 leaves it unchanged because the comparison is
     * strict.
     */
    public void setRowCount(Long rowCount)
    {
        this.rowCount = rowCount;
        if (!Common.isAcadia() && rowCount != null && rowCount > 500000L && !Common.isParallelLoadEnabled(parallelLoads))
        {
            parallelLoads = 2;
        }
    }

    public Integer getParallelLoads()
    {
        return parallelLoads;
    }

    public void setParallelLoads(Integer parallelLoads)
    {
        this.parallelLoads = parallelLoads;
    }

    public boolean getEnableParallelLoad()
    {
        return enableParallelLoad;
    }

    public void setEnableParallelLoad(boolean enableParallelLoad)
    {
        this.enableParallelLoad = enableParallelLoad;
    }

    public void setHasSkippedColumns(boolean hasSkippedColumn)
    {
        this.hasSkippedColumn = hasSkippedColumn;
    }
    
    public boolean hasSkippedColumns()
    {
        return hasSkippedColumn;
    }
    
    /**
     * Stores the name as given, so callers need to pass the quoted form for unquoted lookups to
     * find it.
     */
    public void setColumnSkipped(String columnName, boolean skipped) 
    {
        skippedColumns.put(columnName, skipped);
    }
    
    /**
     * A name without a leading quote is wrapped in quotes before the lookup, so ID looks up "ID".
     * A name never registered counts as skipped.
     */
    public boolean isColumnSkipped(String columnName) 
    {
        Boolean skippedFlag;
        
        if(columnName.startsWith("\""))
            skippedFlag = skippedColumns.get(columnName);
        else
            skippedFlag = skippedColumns.get("\"" + columnName + "\"");
        
        return  skippedFlag != null ? skippedFlag : true; //by default it is considered skipped if not found
    }

    /**
     * Finds the first "." separator, that is, the boundary between the quoted user and the quoted
     * table. It replaces the text up to the next quote, so CREATE TABLE "U"."T1" with T2 becomes
     * "U"."T2". The if keeps the text unchanged when no separator exists.
     */
    private void updateCreateTableOnTableNameUpdate(String newTableName)
    {
        if (getTimesTenTable() != null && getTimesTenTable().length() > 0)
        {
            if (createTableStatement != null)
            {
                StringBuffer str = new StringBuffer(createTableStatement);
                int startIndex = str.indexOf("\".\"");
                int endIndex = str.indexOf("\"", startIndex + 3);
                if (startIndex >= 0 && endIndex >= 0)
                {
                    str.replace(startIndex + 3, endIndex, newTableName);
                }
                createTableStatement = str.toString();

                // setAnalysisDDL makes createTableStatement equal to analysisDDL, so the rewritten
                // statement is valid for both fields.
                if (!analysisDDL.isEmpty())
                {
                    analysisDDL = str.toString();
                }
            }
        }
    }

    /**
     * Replaces the text inside the first pair of quotes, so "U"."T" with NEWU becomes "NEWU"."T".
     * The guard on the table name means nothing is rewritten while the table name is empty.
     */
    private void updateCreateTableOnUserNameUpdate(String newUserName)
    {
        if (getTimesTenTable() != null && getTimesTenTable().length() > 0)
        {
            if (createTableStatement != null)
            {
                StringBuffer str = new StringBuffer(createTableStatement);
                int startIndex = str.indexOf("\"");
                int endIndex = str.indexOf("\"", startIndex + 1);
                if (startIndex >= 0 && endIndex >= 0)
                {
                    str.replace(startIndex + 1, endIndex, newUserName);
                }
                createTableStatement = str.toString();
                if (!analysisDDL.isEmpty())
                {
                    analysisDDL = str.toString();
                }
            }
        }
    }

    public void setStatus(Common.LoadStatus status)
    {
        this.status = status;
    }

    /**
     * Maps loadDataResult's error code in this order: SQL_EXCEPTION, FATAL_ERROR, ERROR, then
     * LOADED_ERROR. Any other code keeps the starting LOADED. loadDataResult must be non-null.
     */
    public Common.LoadStatus getStatusFromLoadResult()
    {
        Common.LoadStatus status = Common.LoadStatus.LOADED;

        if (loadDataResult.getErrorCode() == Common.LoadStatus.SQL_EXCEPTION.getValue())
        {
            status = Common.LoadStatus.SQL_EXCEPTION;
        }
        else if (loadDataResult.getErrorCode() == Common.LoadStatus.FATAL_ERROR.getValue())
        {
            status = Common.LoadStatus.FATAL_ERROR;
        }
        else if (loadDataResult.getErrorCode() == Common.LoadStatus.ERROR.getValue())
        {
            status = Common.LoadStatus.ERROR;
        }
        else if (!(loadDataResult.getErrorCode() == Common.LoadStatus.LOADED.getValue() && status == Common.LoadStatus.LOADED))
        {
           if ( loadDataResult.getErrorCode() == Common.LoadStatus.LOADED_ERROR.getValue() )
           {
               status = Common.LoadStatus.LOADED_ERROR;
           }
        }
        return status;
    }

    public Common.LoadStatus getStatus()
    {
        return status;
    }

    /**
     * For SQL_EXCEPTION the text is whatever setError stored; every other status uses its own
     * message.
     */
    public String getStatusText()
    {
        String statusText;

        if (status != Common.LoadStatus.SQL_EXCEPTION)
        {
            statusText = status.getStatusMessage();
        }
        else
        {
            statusText = error;
        }
        return statusText;
    }

    /**
     * With three indexes and no import error, this gives the several-indexes message formatted
     * with 3 and oracleTable, then one line per index, each starting with "* ". A non-empty
     * idxImportError replaces the whole listing.
     */
    public String getIndexMsgs()
    {
        StringBuilder message = new StringBuilder();

        if (indexes != null)
        {
            if (idxImportError.equals(""))
            {
                int indexCount = indexes.size();
                String space = "";
                String indexText = "";

                if (indexCount == 1)
                {
                    indexText = Messages.getString("LoadTablesFromOracle.indexCreationOneIndex");
                }
                else
                {
                    indexText = Messages.getString("LoadTablesFromOracle.indexCreationSeveralIndexes");
                }
                // The message pattern receives two arguments: the index count and oracleTable.
                message.append(MessageFormat.format(indexText, indexCount, this.oracleTable));

                space = NEW_LINE + "* ";
                int index = 1;
                for (IndexInfo indexInfo : indexes)
                {
                    message.append(space);
                    message.append(indexInfo.getStatusMsg());
                }
            }
            else
            {
                message.append(idxImportError);
            }
        }

        return message.toString();
    }

    public void setError(String error)
    {
        this.error = error;
    }

    public void setTimestenRowCount(long timestenRowCount)
    {
        this.timestenRowCount = timestenRowCount;
    }

    public long getTimestenRowCount()
    {
        return timestenRowCount;
    }

    public void setInitialTTRowCount(long initialTTRowCount)
    {
        this.initialTTRowCount = initialTTRowCount;
    }

    public long getInitialTTRowCount()
    {
        return initialTTRowCount;
    }

    /**
     * The names are joined without quotes, so this relies on them being upper-cased.
     */
    public String getTimestenTableCountSQL()
    {
        // used for the query, which is executed against a Timesten connection
        return "SELECT count(*) from " + timesTenUser + "." + timesTenTable;
    }

    /**
     * Wraps the query as a subquery; SELECT * FROM T becomes SELECT count(*) FROM (SELECT * FROM
     * T).
     */
    public String getSelectCountSQL()
    {
        return "SELECT count(*) FROM (" + selectQuery + ")";
    }

    public AnalysisData getAnalysisData()
    {
        return analysisData;
    }

    public void setAnalysisData(AnalysisData analysisData)
    {
        this.analysisData = analysisData;
    }

    /**
     * Gives the stored log followed by a line break, then the analysis warnings. A null log
     * contributes nothing, not even the line break.
     */
    public String getAnalysisLog()
    {

        StringBuilder analysisLogBuilder = new StringBuilder(analysisLog != null ? analysisLog + NEW_LINE : "");

        if (analysisData != null)
        {
            analysisLogBuilder.append(analysisData.getWarningStr());
        }
        return analysisLogBuilder.toString();
    }

    public void setAnalysisLog(String analysisLog)
    {
        this.analysisLog = analysisLog;
    }

    public String getOracleUser()
    {
        return oracleUser;
    }

    public void setOracleUser(String oracleUser)
    {
        this.oracleUser = oracleUser;
    }

    /**
     * Rebuilds the table DDL from analysisData only when both table info and column data exist;
     * otherwise analysisDDL is left as it was. The result goes into both analysisDDL and
     * createTableStatement, so the two DDL getters and the name setters all see the same text.
     */
    public void setAnalysisDDL(AnalysisParam param)
    {
        StringBuilder ddlSb = new StringBuilder();

        boolean firstCo = true;

        if (analysisData != null)
        {

            if (analysisData.getTableInfo() != null && analysisData.getColumnData() != null)
            {
                // double quote + this.timesTenUser + double quote + "." + double quote + timesTenTable + double quote
                // case sensitive
                AnalysisData.TableInfo tableInfo = analysisData.getTableInfo();
                ddlSb.append("CREATE TABLE ");
                // The quoted "user"."table" form is what the two name-update methods and
                // getAvailableColumns look for.
                ddlSb.append("\"" + this.timesTenUser + "\"");
                ddlSb.append(".");
                ddlSb.append("\"" + this.timesTenTable + "\"");
                ddlSb.append(NEW_LINE); // newline

                // step 1
                ddlSb.append("(" + NEW_LINE);
                for (AnalysisData.ColumnData column : analysisData.getColumnData())
                {
                    // add columns to ddl

                    if (!column.getSkipped().equalsIgnoreCase("N"))
                    {
                        continue;
                    }
                    if (!column.shouldBeMapped(param))
                    {
                        continue;
                    }
                    // firstCo keeps a comma from coming before the first written column.
                    if (firstCo)
                    {
                        firstCo = false;
                    }
                    else
                    {
                        ddlSb.append("," + NEW_LINE);
                    }

                    ddlSb.append("    ");
                    ddlSb.append(column.getColumnName());
                    // Pads the name to 35 characters: a 10-character name gets 25 spaces, and
                    // names of 35 or more get none.
                    for (int i = column.getColumnName().length(); i < 35; i++)
                    {
                        ddlSb.append(" ");
                    }

                    // A type code not listed below adds no type text after the column name.
                    int code = column.getTTTypeCode();
                    switch (code)
                    {

                    // Length 20 with semantics C and out-of-line flag N gives VARCHAR2(20 CHAR)
                    // INLINE. A flag other than Y or N adds neither INLINE nor NOT INLINE.
                    case 2:
                        ddlSb.append("VARCHAR2(");
                        ddlSb.append(String.valueOf(column.getTTCharLength()));
                        ddlSb.append(" ");
                        if (column.getLengthSemantics().equalsIgnoreCase("C"))
                        {
                            ddlSb.append("CHAR");
                        }
                        else
                        {
                            ddlSb.append("BYTE");
                        }
                        ddlSb.append(")");
                        if (column.getOutOfLineFlag().equalsIgnoreCase("Y"))
                        {
                            ddlSb.append(" NOT INLINE");
                        }
                        else
                        {
                            if (column.getOutOfLineFlag().equalsIgnoreCase("N"))
                            {
                                ddlSb.append(" INLINE");
                            }
                        }
                        break;

                    case 3:
                        ddlSb.append("NVARCHAR2(");
                        ddlSb.append(String.valueOf(column.getTTCharLength()));
                        ddlSb.append(")");
                        if (column.getOutOfLineFlag().equalsIgnoreCase("Y"))
                        {
                            ddlSb.append(" NOT INLINE");
                        }
                        else
                        {
                            if (column.getOutOfLineFlag().equalsIgnoreCase("N"))
                            {
                                ddlSb.append(" INLINE");
                            }
                        }
                        break;

                    case 4:
                        ddlSb.append("NUMBER");
                        // Precision 10 with scale 2 gives NUMBER(10,2); scale 2 alone gives
                        // NUMBER(38,2); when both equal -999999999 the result is plain NUMBER.
                        if (column.getTTPrecision() != -999999999)
                        {
                            ddlSb.append("(");
                            ddlSb.append(String.valueOf(column.getTTPrecision()));

                            if (column.getTTScale() != -999999999)
                            {
                                ddlSb.append(",");
                                ddlSb.append(String.valueOf(column.getTTScale()));
                            }
                            ddlSb.append(")");
                        }
                        else if (column.getTTScale() != -999999999)
                        {
                            ddlSb.append("(");
                            ddlSb.append(String.valueOf(38));
                            ddlSb.append(",");
                            ddlSb.append(String.valueOf(column.getTTScale()));
                            ddlSb.append(")");
                        }
                        break;

                    case 5:
                        ddlSb.append("FLOAT(");
                        ddlSb.append(String.valueOf(column.getTTPrecision()));
                        ddlSb.append(")");
                        break;
                    case 6:
                        ddlSb.append("DATE");
                        break;
                    case 7:
                        ddlSb.append("BINARY_FLOAT");
                        break;
                    case 8:
                        ddlSb.append("BINARY_DOUBLE");
                        break;
                    case 9:
                        ddlSb.append("TIMESTAMP");
                        // The scale becomes the fractional precision in parentheses, unless it
                        // equals -999999999.
                        if (column.getTTScale() != -999999999)
                        {
                            ddlSb.append("(");
                            ddlSb.append(String.valueOf(column.getTTScale()));
                            ddlSb.append(")");
                        }
                        break;
                    case 10:
                        ddlSb.append("CHAR(");
                        ddlSb.append(String.valueOf(column.getTTCharLength()));
                        ddlSb.append(" ");
                        if (column.getLengthSemantics().equalsIgnoreCase("C"))
                        {
                            ddlSb.append("CHAR");
                        }
                        else
                        {
                            ddlSb.append("BYTE");
                        }
                        ddlSb.append(")");
                        break;
                    case 11:
                        ddlSb.append("NCHAR(");
                        ddlSb.append(String.valueOf(column.getTTCharLength()));
                        ddlSb.append(")");
                        break;
                    case 12:
                        ddlSb.append("CLOB");
                        break;
                    case 13:
                        ddlSb.append("NCLOB");
                        break;
                    case 14:
                        ddlSb.append("BLOB");
                        break;
                    case 15:
                        ddlSb.append("TT_TINYINT");
                        break;
                    case 16:
                        ddlSb.append("TT_SMALLINT");
                        break;
                    case 17:
                        ddlSb.append("TT_INTEGER");
                        break;
                    case 18:
                        ddlSb.append("TT_BIGINT");
                        break;
                    case 19:
                        ddlSb.append("VARBINARY(");
                        ddlSb.append(String.valueOf(column.getTTCharLength()));
                        ddlSb.append(")");
                        if (column.getOutOfLineFlag().equalsIgnoreCase("Y"))
                        {
                            ddlSb.append(" NOT INLINE");
                        }
                        else
                        {
                            if (column.getOutOfLineFlag().equalsIgnoreCase("N"))
                            {
                                ddlSb.append(" INLINE");
                            }
                        }
                        break;
                    }

                    // NOT NULL is added only for the flag N; any other value leaves the column
                    // nullable.
                    if (column.getNullable().equalsIgnoreCase("N"))
                    {
                        ddlSb.append(" NOT NULL");
                    }
                }
                ddlSb.append(NEW_LINE);
                ddlSb.append(")");
                ddlSb.append(NEW_LINE);

                // The COMPRESS block is added only for a table flagged Y while param's compression
                // setting is non-zero.
                if (tableInfo.getCompressed().equalsIgnoreCase("Y") && param.getCompression() != 0)
                {
                    // Reset so that the first compressed column is not preceded by a comma.
                    firstCo = true;
                    ddlSb.append(NEW_LINE + "COMPRESS" + NEW_LINE + "(" + NEW_LINE);
                    for (AnalysisData.ColumnData column : analysisData.getColumnData())
                    {

                        // Uses the same inclusion rules as the column list, and also requires a
                        // positive compression pointer size.
                        if (column.getSkipped().equalsIgnoreCase("N") && column.shouldBeMapped(param)
                            && (column.getTTCompressionPointerSize() > 0))
                        {
                            long maxvalue = 0;
                            // MAXVALUES is computed only when compression equals 2. Pointer size 1
                            // gives 255, 2 gives 65535, and 4 gives 4294967295; any other size
                            // gives 0, which drops the clause.
                            if (param.getCompression() == 2)
                            {
                                switch (column.getTTCompressionPointerSize())
                                {
                                case 1:
                                    maxvalue = 255;
                                    break;
                                case 2:
                                    maxvalue = 65535;
                                    break;
                                case 4:
                                    maxvalue = 4294967295L;
                                    break;
                                default:
                                    maxvalue = 0;
                                    break;
                                }
                            }
                            if (firstCo)
                            {
                                firstCo = false;
                            }
                            else
                            {
                                ddlSb.append("," + NEW_LINE);
                            }

                            ddlSb.append("    ");
                            ddlSb.append(column.getColumnName());
                            for (int i = column.getColumnName().length(); i < 35; i++)
                            {
                                ddlSb.append(" ");
                            }
                            ddlSb.append("BY DICTIONARY");

                            if (maxvalue > 0)
                            {
                                ddlSb.append(" MAXVALUES = ");
                                ddlSb.append(String.valueOf(maxvalue));
                            }

                        }
                    }
                    ddlSb.append(NEW_LINE + ")" + NEW_LINE + "OPTIMIZED FOR READ");
                }

                analysisDDL = ddlSb.toString();
                // Keeps createTableStatement equal to analysisDDL, which the name-update methods
                // rely on when they overwrite both.
                setCreateTableStatement(analysisDDL);
            }

        }
    }

    public boolean alreadyExist()
    {
        return alreadyExist;
    }

    public void setAlreadyExist(boolean alreadyExist)
    {
        this.alreadyExist = alreadyExist;
    }

    /**
     * Checks ALL_TABLES on this connection for the upper-cased target table and owner, then stores
     * the answer in alreadyExist.
     */
    public void setAlreadyExist(DBObject connection)
    {
        String check = "SELECT COUNT(1) FROM ALL_TABLES WHERE TABLE_NAME = UPPER('#TABLE#') AND OWNER = UPPER('#OWNER#')";

        // single quotes are doubled so the names stay inside the string literals
        check = check.replace("#TABLE#", this.timesTenTable.replace("'", "''"));
        check = check.replace("#OWNER#", this.timesTenUser.replace("'", "''"));

        ResultSet result = null;
        Statement stmt = null;
        
        try
        {
            stmt = connection.getConnection().createStatement();
             result = stmt.executeQuery(check);
            if (result.next())
            {
                // Only a count of exactly 1 counts as existing.
                alreadyExist = (result.getInt(1) == 1);
            }
            else
            {
                alreadyExist = false;
            }
        }
        catch (SQLException e)
        {
            // A failed query is treated as the table not existing.
            alreadyExist = false;
        }
        finally
        {
            // Closing the Statement also closes its ResultSet under JDBC rules, which is why only
            // stmt is closed here.
            try
            {
                if (stmt != null)
                    stmt.close();
            }
            catch (SQLException e)
            {
                // ignore
            }
        }

    }

    public List<Constraint> getConstraints()
    {
        return constraints;
    }

    /**
     * Creates the list lazily, so getConstraints returns null until the first call.
     */
    public void addConstraint(Constraint constraint)
    {
        if (constraints == null)
        {
            constraints = new ArrayList<Constraint>();
        }
        constraints.add(constraint);
    }

    /**
     * Returns the first stored constraint that equals the argument by equals, or null. At least
     * one addConstraint call must have happened first.
     */
    public Constraint getConstraint(Constraint primaryKey)
    {
        for (Constraint constraint : constraints)
        {
            if (constraint.equals(primaryKey))
            {
                return constraint;
            }
        }

        return null;
    }

    /**
     * Emits ALTER TABLE statements for primary and foreign keys, skipping any constraint whose
     * addConstraint() is false; unique constraints are handled by getUniqueConstraintDDL. For a
     * primary key PK_T on ID this gives ALTER TABLE T ADD CONSTRAINT PK_T PRIMARY KEY(ID);
     */
    private String getConstraintDDL()
    {

        StringBuilder constraintDDL = new StringBuilder();

        Iterator<Constraint> it = constraints.iterator();

        while (it.hasNext())
        {
            Constraint constr = it.next();
            if (!constr.addConstraint())
            {
                continue;
            }

            if (constr.getConstraintType() == IndexInfo.ConstraintType.PRIMARY)
            {
                constraintDDL.append(NEW_LINE + "ALTER TABLE ");
                constraintDDL.append(getTimesTenTable());
                constraintDDL.append(" ADD CONSTRAINT ");
                constraintDDL.append(constr.getName());
                constraintDDL.append(" PRIMARY KEY(");
                constraintDDL.append(constr.getColumnStr());
                constraintDDL.append(")");
                constraintDDL.append(";");
            }
            else if (constr.getConstraintType() == IndexInfo.ConstraintType.FOREIGN)
            {
                constraintDDL.append(NEW_LINE + "ALTER TABLE ");
                constraintDDL.append(getTimesTenTable());
                constraintDDL.append(NEW_LINE + " ADD CONSTRAINT ");
                constraintDDL.append(constr.getName());
                constraintDDL.append(NEW_LINE + " FOREIGN KEY(");
                constraintDDL.append(constr.getColumnStr());
                constraintDDL.append(")");
                // The referenced column list comes from getRConstraint, so a foreign key needs its
                // referenced constraint set.
                constraintDDL.append(NEW_LINE + " REFERENCES ");
                constraintDDL.append(constr.getRTableName() + "(");
                constraintDDL.append(constr.getRConstraint().getColumnStr());
                constraintDDL.append(")");
                constraintDDL.append(";");
            }
        }

        return constraintDDL.toString();
    }

    /**
     * Each enabled UNIQUE constraint becomes a CREATE UNIQUE INDEX whose index and table names are
     * both qualified by the target user, for example U.UQ_A ON U.T (A);
     */
    private String getUniqueConstraintDDL()
    {
        StringBuilder uniqueDDL = new StringBuilder();
        for (Constraint uniqueConstr : constraints)
        {
            if (!uniqueConstr.addConstraint())
            {
                continue;
            }

            if (uniqueConstr.getConstraintType() == IndexInfo.ConstraintType.UNIQUE)
            {
                uniqueDDL.append(NEW_LINE + "CREATE UNIQUE INDEX ");
                uniqueDDL.append(getTimesTenUser() + "." + uniqueConstr.getName());
                uniqueDDL.append(NEW_LINE + " ON ");
                uniqueDDL.append(getTimesTenUser() + "." + getTimesTenTable());
                uniqueDDL.append(NEW_LINE + " (");
                uniqueDDL.append(uniqueConstr.getColumnStr());
                uniqueDDL.append(")");
                uniqueDDL.append(";");
            }
        }

        return uniqueDDL.toString();
    }

    public Constraint.TableDistribution getTableDistribution()
    {
        return tableDist;
    }

    // For distribution
    public void setTableDistribution(Constraint.TableDistribution tableDist)
    {

        this.defaultDistribution = this.defaultDistribution
            && this.tableDist.getDistributionType() == Constraint.DistributionType.HASH
            && this.tableDist.getHashColumns().isEmpty() && tableDist.getDistributionType() == Constraint.DistributionType.HASH && tableDist
            .getHashColumns().isEmpty();
        this.tableDist = tableDist;
    }

    public boolean isDefaultDistribution()
    {
        return defaultDistribution;
    }

    // available columns from the create statement
    // The table name and user name are also quoted items in the string
    // and therefore must be skipped/ ignored
    public List<Constraint.Column> getAvailableColumns()
    {
        // Built fresh on every call from the current DDL, so it follows name changes and analysis
        // changes.
        availableColumns = new ArrayList<Constraint.Column>();

        String tableDDL = getCreateTableStatement();
        int columnCount = 0;
        // For CREATE TABLE "U"."T" ("A" NUMBER, "B" DATE), the matches are U, T, A and B. U and T
        // are dropped, and A and B get positions 1 and 2.
        Matcher m = matcherPattern.matcher(tableDDL);
        String[] strArray = null;
        while (m.find())
        {
            // Splitting "A" on quotes gives an empty string and then A, so index 1 holds the name.
            strArray = m.group().split("\"");
            if (strArray != null)
            {
                String colName = strArray[1];
                if (colName.equalsIgnoreCase(this.getTimesTenUser())
                    || colName.equalsIgnoreCase(this.getTimesTenTable()))
                {
                    continue;
                }
                availableColumns.add(new Constraint.Column(colName, ++columnCount));
            }
        }

        return availableColumns;
    }

    public boolean isChildTable()
    {
        return childTable;
    }

    public void setChildTable(boolean childTable)
    {
        this.childTable = childTable;
    }

    public boolean isParentTable()
    {
        return parentTable;
    }

    public void setParentTable(boolean parentTable)
    {
        this.parentTable = parentTable;
    }

    public LoadDataResult getLoadDataResult()
    {
        return loadDataResult;
    }

    public void setLoadDataResult(LoadDataResult loadResult)
    {
        this.loadDataResult = loadResult;
    }
    
    public void setOracleSCN(Long oracleSCN) 
    {
        this.oracleSCN = oracleSCN;
    }
    
    public Long getOracleSCN() 
    {
        return oracleSCN;
    }

    
    public void setCreateTableOnly(boolean flag)
    {
        createTableOnly = flag;
    }
    
    public boolean getCreateTableOnly()
    {
        return createTableOnly;
    }
    
    // This is used to get the global Result of the load
    static class LoadDataResult
    {
        private int errorCode;
        private long rowsLoaded;
        private long rowsWithErrors;
        private String additionalData;

        private List<LFOError> err;

        private String started;
        private String ended;
        private String oracleSCN;

        private String errorStr;

        private String query;
        private int index;

        /**
         * additionalData must be non-null, because setAdditionalData runs right away and searches
         * it.
         */
        public LoadDataResult(String query, int index, long rowsLoaded, long rowsWithErrors, int errorCode,
            String additionalData)
        {
            this.query = query;
            this.index = index;
            this.rowsLoaded = rowsLoaded;
            this.rowsWithErrors = rowsWithErrors;
            this.errorCode = errorCode;
            this.additionalData = additionalData;

            err = new ArrayList<LFOError>();

            setAdditionalData();
        }

        /**
         * errorCode and the row counts keep their default of 0 here, and nothing is parsed.
         */
        public LoadDataResult(String query, int index, String errorStr)
        {
            this.query = query;
            this.index = index;
            this.err = new ArrayList<LFOError>();
            this.errorStr = errorStr;
        }

        /**
         * err stays null here, so getErrors returns null for a result built this way.
         */
        public LoadDataResult(String oracleSCN)
        {
            this.oracleSCN = oracleSCN;
        }

        public String getQuery()
        {
            return query;
        }

        public int getIndex()
        {
            return index;
        }

        public int getErrorCode()
        {
            return errorCode;
        }

        public long getRowsLoaded()
        {
            return rowsLoaded;
        }

        public long getRowsWithErrors()
        {
            return rowsWithErrors;
        }

        public String getAdditionalData()
        {
            return additionalData;
        }

        // Extracts the "Started=", "Ended=" and "OracleSCN=" values, each terminated by ';'
        public void setAdditionalData()
        {
            String started = "Started=";
            int startedIndex = additionalData.indexOf(started);

            try
            {
                if (startedIndex < 0)
                    throw new IndexOutOfBoundsException();
                this.started = additionalData.substring(startedIndex + started.length(),
                    additionalData.indexOf(";", startedIndex));
            }
            catch (IndexOutOfBoundsException ex)
            {
                _logger.log(Level.INFO, "'Started' not found in error message: " + additionalData);
            }

            String ended = "Ended=";
            int endedIndex = additionalData.indexOf(ended);
            try
            {
                if (endedIndex < 0)
                    throw new IndexOutOfBoundsException();
                this.ended = additionalData.substring(endedIndex + ended.length(),
                    additionalData.indexOf(";", endedIndex));
            }
            catch (IndexOutOfBoundsException ex)
            {
                _logger.log(Level.INFO, "'Ended' not found in error message: " + additionalData);
            }

            String scn = "OracleSCN=";
            int scnIndex = additionalData.indexOf(scn);
            try
            {
                if (scnIndex < 0)
                    throw new IndexOutOfBoundsException();
                // Overwrites the value that any earlier constructor may have set.
                this.oracleSCN = additionalData.substring(scnIndex + scn.length(),
                    additionalData.indexOf(";", scnIndex));
            }
            catch (IndexOutOfBoundsException ex)
            {
                _logger.log(Level.INFO, "'OracleSCN' not found in error message: " + additionalData);
            }
        }

        public String getStarted()
        {
            return started;
        }

        public String getEnded()
        {
            return ended;
        }

        public String getOracleSCN()
        {
            return oracleSCN;
        }

        public List<LFOError> getErrors()
        {
            return err;
        }

        public String getErrorString()
        {
            return errorStr;
        }

        /**
         * Replacing the list also rebuilds errorStr, which discards any error string given to the
         * constructor.
         */
        public void setErrors(List<LFOError> errors)
        {
            this.err = errors;
            setErrorString();
        }

        /**
         * Two errors give "1. first" and "2. second", each followed by a line break. An empty list
         * gives an empty string.
         */
        private void setErrorString()
        {
            int errCount = 1;
            StringBuilder sb = new StringBuilder();
            Iterator<LFOError> it = this.err.iterator();
            while (it.hasNext())
            {
                LFOError le = it.next();
                sb.append(errCount++ + ". ");
                sb.append(le.getErrorMessage());
                sb.append(NEW_LINE);
            }

            errorStr = sb.toString();
        }
    }

    /**
     * Pairs a numeric error code with its message for LoadDataResult's error list.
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

        public int getErrorCode()
        {
            return errorCode;
        }

        public String getErrorMessage()
        {
            return errorMessage;
        }
    }

    /*
     * Orders tables based on the parent/child relationship between them.
     */
    @Override
    public int compareTo(LoadTableRow o) 
    {
        // When neither row has a flag set, they are equal; every other case goes through the
        // branches below.
        if(!this.childTable && !this.parentTable && !o.isChildTable() && !o.isParentTable()) 
        {  
            return 0; //they are both equal  
        }  
        // A row that is both child and parent gives 0 against another such row, -1 against a
        // child-only row, and 1 against any non-child. A child-only row gives 1 against a row that
        // is both, 0 against another child-only row, and 1 against a non-child.
        if(this.childTable)  
        {  
            if(this.parentTable)  
            {  
                if(o.isChildTable()) 
                { 
                    if(o.isParentTable()) 
                        return 0; 
                    return -1; 
                } 
                else 
                    return 1;  
            }  
            else  
            {  
                if(o.isChildTable()) 
                { 
                    if(o.isParentTable()) 
                        return 1; 
                    return 0; 
                } 
                return 1;  
            }  
        }  
        else  
        {  
            // A non-child row gives -1 against any child row, so a parent-only row sorts before a
            // child-only row; against another non-child it gives 0.
            if(o.isChildTable())  
            {  
                if(o.isParentTable()) 
                    return -1; 
                return -1; 
             }   
            return 0;
        }
    }
}
