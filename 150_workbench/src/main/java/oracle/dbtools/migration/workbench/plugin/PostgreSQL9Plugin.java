/*
 * Connects the workbench to PostgreSQL 9 sources and supplies the pieces a migration uses: JDBC
 * providers wrapping PostgreSQLDbProvider, a converter, a quoter, an offline capturer, export
 * command text and loader field clauses. Every getProvider overload except the one taking a
 * Connection calls loadDriver before using DriverManager. loadDriver fills the static driverLoaded
 * and driverVersion fields, and the data-move statement provider reads that version later. Export
 * commands are rendered from the StringTemplate group loaded in the constructor.
 * formatSQLLoaderColumn builds per-column conversion clauses and calls
 * maybeQuoteSqlldrFieldReference when it needs a NULLIF clause.
 */
package oracle.dbtools.migration.workbench.plugin;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashSet;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.dbtools.common.utils.Version;
import oracle.dbtools.db.VersionTracker;
import oracle.dbtools.metadata.persistence.MdColumn;
import oracle.dbtools.migration.capture.offline.OfflineCapturer;
import oracle.dbtools.migration.convert.Converter;
import oracle.dbtools.migration.workbench.core.AbstractMigrationPlugin;
import oracle.dbtools.migration.workbench.core.MigrationAddin;
import oracle.dbtools.migration.workbench.core.MigrationPluginException;
import oracle.dbtools.migration.workbench.core.Quoter;
import oracle.dbtools.migration.workbench.core.StatementProvider;
import oracle.dbtools.migration.workbench.core.ThirdPartyDbProvider;
import oracle.dbtools.migration.workbench.core.preferences.MigrationConfig;
import oracle.dbtools.migration.workbench.core.preferences.MigrationPluginPreferences;
import oracle.dbtools.migration.workbench.postgresql.PostgreSQLConverter;
import oracle.dbtools.migration.workbench.postgresql.PostgreSQLDbProvider;
import oracle.dbtools.migration.workbench.postgresql.PostgreSQLOfflineCapturer;
import oracle.dbtools.migration.workbench.postgresql.PostgreSQLQuoter;
import oracle.ide.config.Preferences;

import org.antlr.stringtemplate.StringTemplate;

public class PostgreSQL9Plugin extends AbstractMigrationPlugin {
    public Logger LOGGER =
        Logger.getLogger("oracle.dbtools.migration.workbench.core.MigrationLogResourceBundle");
    /**
     * Class name passed to Class.forName in loadDriver, so the PostgreSQL JDBC jar must be on this
     * class's classpath.
     */
    public static final String DRIVER_CLASS = "org.postgresql.Driver";
    /**
     * Static, so one successful load serves every plugin instance; it is set only after
     * instantiation succeeds, so a failed load is tried again on the next call.
     */
    private static boolean driverLoaded = false;
    protected Converter m_converter;

    /**
     * Six pairs of capture node kinds, each object type followed by its folder kind.
     */
    public static final String[] CAPTURE_MENU =
    { 
        "TABLE", "TABLE_FOLDER","VIEW","VIEW_FOLDER", "FUNCTIONS","FUNCTIONS_FOLDER","PROCEDURES","PROCEDURES_FOLDER","INDEX","INDEX_FOLDER","USER","USER_FOLDER"    
    };
    /**
     * Static and shared; set from the Driver object in loadDriver or, if still null, from
     * connection metadata in the data-move statement provider.
     */
    private static Version driverVersion;
    /**
     * MIN_VER 9.0 and MAX_VER 10.0 bound the driver versions that get the special data-move
     * statement.
     */
    private static final Version MIN_VER = new Version("9.0");
    private static final Version MAX_VER = new Version("10.0");
    /**
     * Built lazily on the first maybeQuoteSqlldrFieldReference call and kept per instance.
     */
    private HashSet<String> sqlldrReservedWords = null;
    private static final String TEMPLATEPATH = "oracle/dbtools/migration/workbench/plugin/templates";
    private static final String POSTGRESQL_TEMPLATE_NAME = "PostgreSQL";
    private boolean m_HeaderFlag = false;

    /**
     * The export and header methods look their templates up through getPluginTemplateGroup; this
     * call loads the PostgreSQL group from TEMPLATEPATH with this class's loader.
     */
    public PostgreSQL9Plugin() {
        // load the StringTemplates
        loadPluginTemplates(TEMPLATEPATH,getClass().getClassLoader(),POSTGRESQL_TEMPLATE_NAME);
    }
    public String getPlatformName() {
        return "PostgreSQL";
    }
    public String getPluginName() {
        return getPlatformName();
    }
    public String getVersionNumber() {
        return "9.x";
    }

    /**
     * Loads the driver first so DriverManager can resolve the URL; any SQLException is wrapped in
     * MigrationPluginException.
     */
    public ThirdPartyDbProvider getProvider(String driver_url) throws MigrationPluginException {
        Connection conn;
        try {
            loadDriver();
            conn =
                    DriverManager.getConnection(driver_url);
            
            return new PostgreSQLDbProvider(conn);
        } catch (SQLException e) {
           throw new MigrationPluginException(e);
        }
    }

    /**
     * Same as the URL-only overload, but the Properties object is handed to DriverManager for
     * settings such as user and password.
     */
    public ThirdPartyDbProvider getProvider(String driver_url, Properties props) throws MigrationPluginException {
        loadDriver();
        Connection conn;
        try {
            loadDriver();
            conn =
                    DriverManager.getConnection(driver_url, props);
            
            return new PostgreSQLDbProvider(conn);
        } catch (SQLException e) {
           throw new MigrationPluginException(e);
        }
    }
    
    protected java.lang.String getSupportedMapsXMLFileName()  {
            return "/oracle/dbtools/migration/workbench/postgresql/SupportedDataTypesMap.xml";
    }

    /**
     * Credentials go straight to DriverManager.getConnection; connection failures come back as
     * MigrationPluginException.
     */
    public ThirdPartyDbProvider getProvider(String jdbc_URL, String username, String passwd) throws MigrationPluginException {
        Connection conn;
        try {
            loadDriver();
            conn =
                    DriverManager.getConnection(jdbc_URL, username, passwd);
            
            return new PostgreSQLDbProvider(conn);
        } catch (SQLException e) {
           throw new MigrationPluginException(e);
        }
    }
    /**
     * Wraps a connection the caller already opened, so no driver loading takes place here.
     */
    public ThirdPartyDbProvider getProvider(Connection conn) throws MigrationPluginException {
            return new PostgreSQLDbProvider(conn);
    }
    
    /**
     * Each call returns a new anonymous provider, but they all share the static driverVersion.
     */
    public StatementProvider getStatementProviderForDataMove() {
        return new StatementProvider() {
            @Override
            public Statement getStatementForDataMove(Connection conn) throws SQLException {
                // streaming statement only for driver versions in the supported range
                if (driverVersion == null && conn != null) {
                    // Driver version from metadata is used only when loadDriver never recorded
                    // one, for example when the connection came in through
                    // getProvider(Connection).
                    DatabaseMetaData metaData = conn.getMetaData();
                    driverVersion =
                            new Version(new int[] { metaData.getDriverMajorVersion(), metaData.getDriverMinorVersion() });
                }
                // When VersionTracker.checkVersion accepts driverVersion against the 9.0 and 10.0
                // bounds, a forward-only, read-only statement with fetch size Integer.MIN_VALUE is
                // returned. Otherwise the interface's default statement is used.
                if (VersionTracker.checkVersion(driverVersion, MAX_VER, MIN_VER)) {
                    Statement stmt =
                        conn.createStatement(ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
                    stmt.setFetchSize(Integer.MIN_VALUE);
                    return stmt;
                }
                return super.getStatementForDataMove(conn);
            }
        };
    }
    
    /**
     * Protected static, so subclasses and every getProvider overload share a single load.
     */
    protected static void loadDriver() throws MigrationPluginException {
        if( !driverLoaded ) {
            try {
                // Instantiating the class also runs its static initializer. The version is
                // recorded only if the object really is a java.sql.Driver.
                Object driver = 
                    Class.forName(DRIVER_CLASS).newInstance();
                if (driver instanceof Driver) {
                    Driver dr = (Driver) driver;
                    driverVersion = new Version(new int[] { dr.getMajorVersion(), dr.getMinorVersion() });
                }
                // Set even when the object was not a Driver, in which case driverVersion stays
                // null until the metadata path fills it.
                driverLoaded = true;
            } 
          catch( ClassNotFoundException e ) { throw new MigrationPluginException(e); } 
          catch( InstantiationException e ) { throw new MigrationPluginException(e); } 
          catch( IllegalAccessException e ) { throw new MigrationPluginException(e); }
        }
    }
    
    public MigrationPluginPreferences getPreferencePanel() {
        return null;
    }
    
    public String getPublishedVersion() { return getVersionNumber(); }

  @Override
  public Converter getConverter() {
    // Created on first request and then reused, so every caller of this plugin gets the same
    // converter.
    if (m_converter == null) {
        m_converter = new PostgreSQLConverter();
    }
    return m_converter;
  }
  
  /**
   * The platform name comparison is exact and case-sensitive, and a null platformName throws
   * NullPointerException. For example, ("PostgreSQL", 9) gives PREFERRED_VERSION, ("PostgreSQL",
   * 8) or 10 gives YES, and any other name gives NONE. Minor version and patch level are not
   * consulted.
   */
  public PluginSupportLevel getPlatformSupportLevel(String platformName, int majorVersion,
                                                    int minorVersion,
                                                    String patchLevel) {
    if (!platformName.equals(getPlatformName()))
      return PluginSupportLevel.SUPPORT_LEVEL_NONE;
      if (majorVersion == 9)
        return PluginSupportLevel.SUPPORT_LEVEL_PREFERRED_VERSION;
      else
          return PluginSupportLevel.SUPPORT_LEVEL_YES;
  }

  public String getIconFileName() {
      return "/oracle/dbtools/migration/workbench/plugin/postgresql/images/db.png";
  }
   
  public void registerMenuItems() {
 
  }
    
    /**
     * A new quoter is created on each call.
     */
    public Quoter getQuoter() {
        return new PostgreSQLQuoter();
    }

    /**
     * Builds the command as a plain string, filling in the configured column and row delimiters.
     * The angle-bracket placeholders are left for the user to fill in.
     */
    public String getDataExportCommmand(String fullyQualifiedSrcTableName,
                                        MdColumn[] columns, String tableDestDir) {

        MigrationConfig config = MigrationAddin.getMigrationConfig();
        String endColumn = config.getEndColumnDelimiter();
        String endRow = config.getEndRowDelimiter();
        MigrationConfig.getInstance(Preferences.getPreferences());
        String srcTable = null;
        String database = null;
        String command = null;

        // The split happens at the first dot and only when it has characters on both sides. For
        // example, "sales.orders" gives database "sales" and table "orders", while "a.b.c" gives
        // "a" and "b.c".
        int pos = fullyQualifiedSrcTableName.indexOf(".");
        if (pos != -1  && pos > 0 && pos < fullyQualifiedSrcTableName.length() - 1) {
            srcTable = fullyQualifiedSrcTableName.substring(pos + 1);
            database = fullyQualifiedSrcTableName.substring(0, pos);
            // Escaping is set to an empty string so the dump adds no escape characters beyond the
            // chosen delimiters.
            command =
                    "mysqldump -h <SERVER> -u <USERNAME> -p<PASSWORD>  -T \"<DESTINATION_PATH>\" --fields-terminated-by=\"" + endColumn + 
                    "\" --fields-escaped-by=\"\" " + "--lines-terminated-by=\"" + endRow + "\" ";
            command += "\"" + database + "\" \"" + srcTable + "\" ";
            
           
        } else
            command =
                    "mysqldump -h <SERVER> -u <USERNAME> -p<PASSWORD>  -T \"<DESTINATION_PATH>\" --fields-terminated-by=\"" + endColumn + 
                    "\" --fields-escaped-by=\"\" " + "--lines-terminated-by=\"" + endRow + "\" " + "\"<DBNAME>\" \"" + fullyQualifiedSrcTableName + "\"";

        return command;

    }

    /**
     * Template-based version of the export command. The dotted/undotted split matches the string
     * version, but the text comes from the DataExportCommmand or DataExportCommmandDBName
     * template, depending on the platformWindows flag.
     */
    public String getDataExportCommmand (String fullyQualifiedSrcTableName,
                                         MdColumn[] cols,
                                         String tableDestName,
                                         boolean platformWindows) {
        MigrationConfig migrationConfig =
            MigrationAddin.getMigrationConfig();
        StringTemplate dataExportCmdT ;
        MigrationConfig config = MigrationAddin.getMigrationConfig();
        config.getEndColumnDelimiter();
        config.getEndRowDelimiter();
        MigrationConfig.getInstance(Preferences.getPreferences());
        String srcTable = null;
        String database = null;

        int pos = fullyQualifiedSrcTableName.indexOf(".");
                            try{
          // For example, "hr.emp" fills databaseString "hr" and srcTableString "emp". Attribute
          // names, including the spelling "Delimeter", must match the names used in the template
          // text.
          if (pos != -1  && pos > 0 && pos < fullyQualifiedSrcTableName.length() - 1) {
              srcTable = fullyQualifiedSrcTableName.substring(pos + 1);
              database = fullyQualifiedSrcTableName.substring(0, pos);
              dataExportCmdT =
                      getPluginTemplateGroup().getInstanceOf("DataExportCommmand");
              dataExportCmdT.setAttribute("platformWindows", platformWindows);
              dataExportCmdT.setAttribute("srcTableString", srcTable);
              dataExportCmdT.setAttribute("databaseString", database);
              dataExportCmdT.setAttribute("endColumnDelimeter",migrationConfig.getEndColumnDelimiter());
              dataExportCmdT.setAttribute("endRowDelimeter",migrationConfig.getEndRowDelimiter());
          } else {                
              // This template takes the whole name as srcTable and has no database attribute,
              // unlike the dotted branch.
              dataExportCmdT = getPluginTemplateGroup().getInstanceOf("DataExportCommmandDBName");
              dataExportCmdT.setAttribute("platformWindows", platformWindows);
              dataExportCmdT.setAttribute("srcTable", fullyQualifiedSrcTableName);
              dataExportCmdT.setAttribute("endColumnDelimeter",migrationConfig.getEndColumnDelimiter());
              dataExportCmdT.setAttribute("endRowDelimeter",migrationConfig.getEndRowDelimiter());
          }
            } catch (Exception ex) {
                LOGGER.log(Level.WARNING,"Cannot get data Export command for {0}", fullyQualifiedSrcTableName);
                return "";
            }
        return dataExportCmdT.toString();

    }
    

     /**
      * Renders the header template, whose only input is the platformWindows flag.
      */
     public String getDataHeaderCommand(boolean platformWindows) {
         String header = "";
         StringTemplate dataExportCmdT =
             getPluginTemplateGroup().getInstanceOf("DataExportCommmandHeader");
         dataExportCmdT.setAttribute("platformWindows", platformWindows);
         header = dataExportCmdT.toString();
         // The rendered text is kept in header before reset is called, so the returned string does
         // not depend on the template's later state.
         dataExportCmdT.reset();
         return header;
     }
     
    /**
     * Keeps only the part after the last dot and adds ".txt". For example, "hr.emp" becomes
     * "emp.txt" and "emp" stays "emp.txt".
     */
    public String createDataFileName(String tableDestName, String tableName) {
        // data file name without quotes (schema missing)
        if(tableName != null) {
            int pos = tableName.lastIndexOf(".");
            // With no dot, pos is -1, so any non-empty name passes this test and is used whole. A
            // trailing dot fails it and falls through.
            if(pos < tableName.length() - 1) {            
                return tableName.substring(pos + 1) + ".txt";  
            }
        }
        // Reached for a trailing dot ("hr." becomes "hr..txt"), an empty name (".txt") or null,
        // which string concatenation turns into "null.txt".
        return tableName + ".txt";
    }

    /**
     * The lookup uses the upper-cased destination column name. A reserved name comes back
     * upper-cased in double quotes, for example date becomes "DATE". Any other name keeps its
     * original case, for example Price stays Price.
     */
    public String maybeQuoteSqlldrFieldReference(MdColumn srcColumn,
                                                 MdColumn destColumn) {
        String refColName = "";
        String name = destColumn.getColumnName().toUpperCase();
        // The set is filled once per plugin instance. Entries are upper case to match the
        // upper-cased lookup key.
        if (sqlldrReservedWords == null) {
            sqlldrReservedWords = new HashSet<String>();
            sqlldrReservedWords.add("AND");
            sqlldrReservedWords.add("FLOAT");
            sqlldrReservedWords.add("RECOVERABLE");
            sqlldrReservedWords.add("APPEND");
            sqlldrReservedWords.add("FORMAT");
            sqlldrReservedWords.add("REENABLE");
            sqlldrReservedWords.add("BADFILE");
            sqlldrReservedWords.add("GENERATED");
            sqlldrReservedWords.add("REPLACE");
            sqlldrReservedWords.add("BADDN");
            sqlldrReservedWords.add("GRAPHIC");
            sqlldrReservedWords.add("RESUME");
            sqlldrReservedWords.add("BEGINDATA");
            sqlldrReservedWords.add("INDDN");
            sqlldrReservedWords.add("SEQUENCE");
            sqlldrReservedWords.add("BLANKS");
            sqlldrReservedWords.add("INDEXES");
            sqlldrReservedWords.add("SINGLEROW");
            sqlldrReservedWords.add("BLOCKSIZE");
            sqlldrReservedWords.add("INFILE");
            sqlldrReservedWords.add("SKIP");
            sqlldrReservedWords.add("BY");
            sqlldrReservedWords.add("INSERT");
            sqlldrReservedWords.add("SMALLINT");
            sqlldrReservedWords.add("BYTEINT");
            sqlldrReservedWords.add("INTEGER");
            sqlldrReservedWords.add("SORTDEVT");
            sqlldrReservedWords.add("CHAR");
            sqlldrReservedWords.add("INTO");
            sqlldrReservedWords.add("SORTED");
            sqlldrReservedWords.add("CHARACTERSET");
            sqlldrReservedWords.add("LAST");
            sqlldrReservedWords.add("SORTNUM");
            sqlldrReservedWords.add("CONCATENATE");
            sqlldrReservedWords.add("LOAD");
            sqlldrReservedWords.add("SQL/DS");
            sqlldrReservedWords.add("CONSTANT");
            sqlldrReservedWords.add("LOG");
            sqlldrReservedWords.add("STORAGE");
            sqlldrReservedWords.add("CONTINUE_LOAD");
            sqlldrReservedWords.add("MAX");
            sqlldrReservedWords.add("STREAM");
            sqlldrReservedWords.add("CONTINUEIF");
            sqlldrReservedWords.add("MLSLABEL");
            sqlldrReservedWords.add("SYSDATE");
            sqlldrReservedWords.add("COUNT");
            sqlldrReservedWords.add("NEXT");
            sqlldrReservedWords.add("TABLE");
            sqlldrReservedWords.add("DATA");
            sqlldrReservedWords.add("NO");
            sqlldrReservedWords.add("TERMINATED");
            sqlldrReservedWords.add("DATE");
            sqlldrReservedWords.add("NULLCOLS");
            sqlldrReservedWords.add("THIS");
            sqlldrReservedWords.add("DECIMAL");
            sqlldrReservedWords.add("NULLIF");
            sqlldrReservedWords.add("TRAILING");
            sqlldrReservedWords.add("DEFAULTIF");
            sqlldrReservedWords.add("OPTIONALLY");
            sqlldrReservedWords.add("TRUNCATE");
            sqlldrReservedWords.add("DELETE");
            sqlldrReservedWords.add("OPTIONS");
            sqlldrReservedWords.add("UNLOAD");
            sqlldrReservedWords.add("DISABLED_CONSTRAINTS");
            sqlldrReservedWords.add("PARALLEL");
            sqlldrReservedWords.add("UNRECOVERABLE");
            sqlldrReservedWords.add("DISCARDDN");
            sqlldrReservedWords.add("PART");
            sqlldrReservedWords.add("USING");
            sqlldrReservedWords.add("DISCARDFILE");
            sqlldrReservedWords.add("PARTITION");
            sqlldrReservedWords.add("VARCHAR");
            sqlldrReservedWords.add("DISCARDMAX");
            sqlldrReservedWords.add("PIECED");
            sqlldrReservedWords.add("VARGRAPHIC");
            sqlldrReservedWords.add("DISCARDS");
            sqlldrReservedWords.add("POSITION");
            sqlldrReservedWords.add("VARIABLE");
            sqlldrReservedWords.add("DOUBLE");
            sqlldrReservedWords.add("PRESERVE");
            sqlldrReservedWords.add("WHEN");
            sqlldrReservedWords.add("ENCLOSED");
            sqlldrReservedWords.add("RAW");
            sqlldrReservedWords.add("WHITESPACE");
            sqlldrReservedWords.add("EXCEPTIONS");
            sqlldrReservedWords.add("READBUFFERS");
            sqlldrReservedWords.add("WORKDDN");
            sqlldrReservedWords.add("EXTERNAL");
            sqlldrReservedWords.add("RECLEN");
            sqlldrReservedWords.add("YES");
            sqlldrReservedWords.add("FIELDS");
            sqlldrReservedWords.add("RECNUM");
            sqlldrReservedWords.add("ZONED");
            sqlldrReservedWords.add("FIXED");
            sqlldrReservedWords.add("RECORD");
        }
        if (sqlldrReservedWords.contains(name)) {
            refColName = "\"" + name + "\"";
        } else {
            // other names are used as they are, without the quoter
            refColName = destColumn.getColumnName();
        }
        return refColName;
    }
    public String getDatafileExtension() {

        return "txt";
    }

    /**
     * Builds the field clause for one loader column from the DDL column's type and precision. Char
     * types get a DECODE that maps the literal text NULL to a real NULL. Dates, timestamps and
     * day-second intervals get conversion functions. Every other type, including LOB types, ends
     * with a NULLIF test against the text NULL.
     */
    public String formatSQLLoaderColumn(MdColumn prebuilSourceColumn, MdColumn ddlColumn) {
        String sqlldrcolumn = "";
        boolean nullIfNeeded = true;   
        
        String columnName = ddlColumn.getColumnName();
        String columnDataType = ddlColumn.getColumnType();
        Integer colSizeInt = ddlColumn.getPrecision();
        // A missing precision counts as 0, so it never produces a length clause.
        int colSize = (colSizeInt == null ? 0 : colSizeInt);
         if (columnDataType.equalsIgnoreCase("CHAR")  ||
            columnDataType.equalsIgnoreCase("NCHAR") ||
            columnDataType.equalsIgnoreCase("VARCHAR2")||
            columnDataType.equalsIgnoreCase("NVARCHAR2")||
            columnDataType.equalsIgnoreCase("CLOB")||
            columnDataType.equalsIgnoreCase("NCLOB")) {
                // Only lengths of 255 or more get an explicit CHAR(n). Shorter fields add no
                // length clause here. For example, VARCHAR2(300) starts with "CHAR(300)".
                if(colSize >= 255) {
                    sqlldrcolumn += "CHAR(" + colSize + ")";
                } 
               
                if (columnDataType.equalsIgnoreCase("VARCHAR2") ||  
                    columnDataType.equalsIgnoreCase("NVARCHAR2") || 
                    columnDataType.equalsIgnoreCase("CHAR") ||
                    columnDataType.equalsIgnoreCase("NCHAR"))  
                {
                    // The DECODE turns the text 'NULL' into NULL. An empty field becomes a single
                    // space when the empty-string-is-space setting is on and NULL when it is off.
                    // Any other value passes through. Because the DECODE already handles NULL, no
                    // NULLIF is added.
                    if (MigrationAddin.getMigrationConfig().getEmptyStringIsSpace()) {
                    sqlldrcolumn +=
                            " \"DECODE(:" + columnName + ", 'NULL', NULL, NULL, ' ', :" + columnName + ")" + "\"";
                    } else {
                        sqlldrcolumn +=
                                " \"DECODE(:" + columnName + ", 'NULL', NULL, NULL, NULL, :" + columnName + ")" + "\"";
                    }
                    nullIfNeeded = false;
                }
                // LOB columns replace any length clause with a fixed CHAR(2000000). nullIfNeeded
                // stays true, so they end up as, for example, CHAR(2000000) NULLIF NOTES = 'NULL'.
                if(columnDataType.equalsIgnoreCase("CLOB")||
                   columnDataType.equalsIgnoreCase("NCLOB")) {
                    sqlldrcolumn  = "CHAR(2000000)";
                }
            } else if (columnDataType.equalsIgnoreCase("TIMESTAMP")) {
               // The inner translate keeps '1' and drops zeros, spaces, dashes, commas, colons and
               // dots. A value made only of those, such as '0000-00-00 00:00:00', reduces to an
               // empty string, which Oracle treats as NULL. Such a value loads as NULL instead of
               // going to TO_TIMESTAMP with the configured mask.
               sqlldrcolumn =
                       "\"TO_TIMESTAMP(DECODE(:" + columnName + ", 'NULL', NULL, DECODE(translate(:" + columnName +",'10 -,:.','1'), null, null,:" +columnName +")), '"  +
                       MigrationAddin.getMigrationConfig().getTimeStampOfflineDateMask() +
                       "')\"";
                nullIfNeeded = false;
            }  else if (columnDataType.equalsIgnoreCase("DATE")) {
                // Uses the same NULL and all-zero handling as the timestamp branch, but with
                // TO_DATE and the configured date mask.
                String dataMask = 
                    MigrationAddin.getMigrationConfig().getDateOfflineDateMask();
                sqlldrcolumn =
                        "\"TO_DATE(DECODE(:" + columnName + ", 'NULL', NULL,  DECODE(translate(:" + columnName +",'10 -,:.','1'), null, null,:" +columnName +")),  '" + dataMask + "')\"";
               nullIfNeeded = false;
           } else if (columnDataType.equalsIgnoreCase("INTERVAL DAY TO SECOND")) { // expects hours:minutes:seconds, e.g. '6:3:8.55555'
                // The first field is taken as total hours and split into days and remaining hours.
                // For example, '30:15:00' becomes '1 6:15:00' and '6:3:8.55555' becomes '0
                // 6:3:8.55555' before TO_DSINTERVAL is applied.
                sqlldrcolumn =
                        "\"TO_DSINTERVAL(DECODE(:" + columnName + ", 'NULL', NULL, TO_CHAR(FLOOR(REGEXP_SUBSTR(:" + columnName + ", '[^:]+', 1, 1)/24)) || ' ' ||TO_CHAR(MOD(REGEXP_SUBSTR(:" + columnName + ", '[^:]+', 1, 1), 24)) || ':' ||REGEXP_SUBSTR(:" + columnName + ", '[^:]+', 1, 2) || ':' ||REGEXP_SUBSTR(:" + columnName + ", '[^:]+', 1, 3)))\"";
               nullIfNeeded = false;
           } else if(columnDataType.equalsIgnoreCase("BLOB")) {
               // The surrounding spaces stay in the clause, and nullIfNeeded is still true, so a
               // NULLIF test follows.
               sqlldrcolumn = " CHAR(2000000) ";
           }
              // Adds the NULLIF test for types whose clause has no DECODE. For example, a NUMBER
              // column AMOUNT gives " NULLIF AMOUNT = 'NULL'" on an otherwise empty clause, and a
              // reserved name is quoted.
              if (nullIfNeeded) {
              sqlldrcolumn +=
                      " NULLIF " + maybeQuoteSqlldrFieldReference(prebuilSourceColumn, ddlColumn) + " = 'NULL'";
          }
          return sqlldrcolumn;
    }
      
    public int getPlatformMask() {
        return 524288;
    }
    
    /**
     * A new offline capturer is created on each call.
     */
    public OfflineCapturer getOfflineCapturer() {
        return new PostgreSQLOfflineCapturer();
    }
    
    public String getPlatformNameforNavigator() {
        return "PostgreSQL";
    }

    @Override
    public ProjectMergeLevel getMergeProjectSupportLevel() {
        return ProjectMergeLevel.PROJECT_MERGE_LEVEL_SCHEMA;
    }
}
