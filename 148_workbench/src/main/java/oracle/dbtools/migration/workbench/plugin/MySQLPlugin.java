/*
 * Connects the migration workbench to MySQL by loading the JDBC driver, opening or wrapping
 * connections as MySQLDbProvider objects, and handing out the converter, quoter and offline
 * capturer. It also builds the text for offline data moves. On the export side these are mysqldump
 * command lines, built as literal strings or rendered from the "MySQL" StringTemplate group loaded
 * in the constructor. On the load side these are SQL*Loader field clauses from
 * formatSQLLoaderColumn, which calls maybeQuoteSqlldrFieldReference to quote reserved words in its
 * NULLIF test. The static driver version is shared by all instances: loadDriver sets it from the
 * Driver object, and the data-move statement provider fills it from connection metadata if it is
 * still null.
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
import oracle.dbtools.migration.workbench.core.MigrationPlugin;
import oracle.dbtools.migration.workbench.core.MigrationPluginException;
import oracle.dbtools.migration.workbench.core.Quoter;
import oracle.dbtools.migration.workbench.core.StatementProvider;
import oracle.dbtools.migration.workbench.core.ThirdPartyDbProvider;
import oracle.dbtools.migration.workbench.core.preferences.MigrationConfig;
import oracle.dbtools.migration.workbench.core.preferences.MigrationPluginPreferences;
import oracle.dbtools.migration.workbench.mysql3.MySQLConverter;
import oracle.dbtools.migration.workbench.mysql3.MySQLDbProvider;
import oracle.dbtools.migration.workbench.mysql3.MySQLOfflineCapturer;
import oracle.dbtools.migration.workbench.mysql3.MySQLQuoter;
import oracle.ide.config.Preferences;

import org.antlr.stringtemplate.StringTemplate;

/**
 *  Migration plugin for the MySQL platform.
 */
public class MySQLPlugin extends AbstractMigrationPlugin {
    
    /**
     * Instance logger; the template-based export command method uses it to warn before returning
     * an empty command.
     */
    public Logger LOGGER = Logger.getLogger("oracle.dbtools.migration.workbench.core.MigrationLogResourceBundle");
    
    /**
     * Class name that loadDriver instantiates by reflection before any DriverManager call.
     */
    public static final  String DRIVER_CLASS = "com.mysql.jdbc.Driver";
    /**
     * Set only after the driver object has been created, so a load that throws is tried again on
     * the next call.
     */
    private static boolean s_driverLoaded = false;
    
    /**
     * Built on the first getConverter call and returned on every later call.
     */
    protected Converter m_converter;
   
	public static final String[] CAPTURE_MENU = { 
		    "TABLE", 
		    "TABLE_FOLDER", 
		    "VIEW", 
		    "VIEW_FOLDER",
		    "FUNCTIONS",
		    "FUNCTIONS_FOLDER",
		    "PROCEDURES",
		    "PROCEDURES_FOLDER",
		    "INDEX",
		    "INDEX_FOLDER",
		    "USER",
		    "USER_FOLDER"
	};
	
    /**
     * Static and shared by all plugin instances; stays null until loadDriver or the first
     * data-move statement request fills it.
     */
    private static Version m_driverVersion;
    /**
     * Lower and upper bounds passed to VersionTracker.checkVersion to decide whether the driver
     * gets a streaming statement; note the call takes the maximum before the minimum.
     */
    private final static Version MIN_VER = new Version("3.0");
    private final static Version MAX_VER = new Version("5.1");
    
	/**
	 * The export-command and header methods look up templates by name through
	 * getPluginTemplateGroup, so this group is loaded while the plugin is being built.
	 */
	public MySQLPlugin() {
        loadPluginTemplates(TEMPLATEPATH, getClass().getClassLoader(),
                MYSQL_TEMPLATE_NAME);
	}
    

    public String getPlatformName() {
        return "MySQL";
    }
    
    /**
     * The plugin name
     */
    public String getPluginName() {
        // Plugin name and platform name are both "MySQL"; getPlatformSupportLevel compares against
        // this same string.
        return getPlatformName();
    }

    /**
     * <p>
     * This should return the version number only.
     * The version number should be simple and not contain spaces or other special characters.
     * </p>
     * 
     * @return The version number.
     */
    public String getVersionNumber() {
        // Also returned by getPublishedVersion, and it matches the 3.23 threshold that
        // getPlatformSupportLevel treats as the preferred version.
        return "3.23"; 
    }

    /**
     *  Return a ThirdPartyDbProvider that can be used to get information about the selected 3rd party platform
     *  @throws MigrationPluginException - if there was an error getting the ThirdPartyDbProvider 
     * 	@return MySQLDbProvider
     *  
     */
    public ThirdPartyDbProvider getProvider(String connectInfo) throws MigrationPluginException {  
        // The driver must be loaded before DriverManager is asked for a connection; a driver
        // failure surfaces as MigrationPluginException, and SQL failures are wrapped below.
        try {
            loadDriver();
            Connection c = DriverManager.getConnection(connectInfo);
            return new MySQLDbProvider(c);
        }
        catch (SQLException e) {
            throw new MigrationPluginException(e);
        }
    }
    
    /**
     * The Supported Data Type Map file can have different names depending on the 3rd party platform
     * @return String 
     */
    protected String getSupportedMapsXMLFileName() {

        // Classpath resource path, read relative to the root of the plugin's classpath.
        return "/oracle/dbtools/migration/workbench/mysql3/SupportedDataTypesMap.xml";
    }

    public ThirdPartyDbProvider getProvider(String connectInfo, Properties properties)
            throws MigrationPluginException {
        // The call inside the try returns at once, because the flag is already set once this call
        // succeeds.
        loadDriver();
        try {
            loadDriver();
            // Connection settings such as credentials come from the properties instead of separate
            // arguments.
            Connection c = DriverManager.getConnection(connectInfo, properties);
            return new MySQLDbProvider(c);
        }
        catch (SQLException e) {
            throw new MigrationPluginException(e);
        }
    }
    /**
     * Return a ThirdPartyDbProvider for the given connect info, user and password
     * @throws MigrationPluginException - if there was an error getting the ThirdPartyDbProvider 
     * @return MySQLDbProvider
     *  
     */
    public ThirdPartyDbProvider getProvider(String connectInfo, String u, String p) throws MigrationPluginException {
        try {
            loadDriver();
            Connection c = DriverManager.getConnection(connectInfo, u, p);
            return new MySQLDbProvider(c);
        }
        catch (SQLException e) {
            throw new MigrationPluginException(e);
        }
    }
    
    /**
     * Return a ThirdPartyDbProvider for the given Connection
     * @param connection - the connection
     * @throws MigrationPluginException - if there was an error getting the ThirdPartyDbProvider 
     * @return MySQLDbProvider
     *  
     */
    public ThirdPartyDbProvider getProvider(Connection connection) throws MigrationPluginException {
    	// Wraps the caller's open connection as it is; no driver load is done and no SQLException
    	// path exists here.
    	return new MySQLDbProvider(connection);
    }


	/**
	 * Each call returns a new provider, but all of them read and write the one static driver
	 * version.
	 */
	@Override
	public StatementProvider getStatementProviderForDataMove() {
		return new StatementProvider() {
			
			@Override
			public Statement getStatementForDataMove(Connection connection) throws SQLException {
				// Only fills the version when loadDriver has not already set it; for example,
				// metadata reporting driver 5.1 gives Version {5, 1}.
				if(m_driverVersion==null && connection!=null) {
					DatabaseMetaData meta = connection.getMetaData();
					m_driverVersion = new Version(new int []{meta.getDriverMajorVersion(),meta.getDriverMinorVersion()});
				}
				// A driver version inside the MIN_VER to MAX_VER range gets a streaming statement;
				// any other version falls back to the StatementProvider's own statement.
				if(VersionTracker.checkVersion(m_driverVersion, MAX_VER, MIN_VER)) {
					// streaming result set: forward only, read only, fetch size Integer.MIN_VALUE
					Statement stmt = connection.createStatement(ResultSet.TYPE_FORWARD_ONLY,ResultSet.CONCUR_READ_ONLY);
		            // With the MySQL JDBC driver, a forward-only read-only statement with this
		            // fetch size returns rows one at a time, so a large table is never held in
		            // memory all at once.
		            stmt.setFetchSize(Integer.MIN_VALUE);
		           	return stmt;
				}
				else return super.getStatementForDataMove(connection);
			}
		};
	}

    /**
     * Creates the driver by reflection and records its major and minor version. If the object is
     * not a Driver, the version stays unset but the flag is still set, so the load is not
     * repeated.
     */
    protected static void loadDriver() throws MigrationPluginException {
        if(!s_driverLoaded) {
            try {
                Object o = Class.forName(DRIVER_CLASS).newInstance();
                if(o instanceof Driver) {
					Driver d =(Driver) o; 
                	m_driverVersion = new Version(new int []{d.getMajorVersion(),d.getMinorVersion()});
                }
                s_driverLoaded = true;
            }
            catch(ClassNotFoundException e) {
                throw new MigrationPluginException(e);
            }
            catch(InstantiationException e) {
                throw new MigrationPluginException(e);
            }
            catch(IllegalAccessException e) {
                throw new MigrationPluginException(e);
            }

        }
    } 
    
    @Override
    public MigrationPluginPreferences getPreferencePanel() {
        // No preference panel is offered for this platform; callers receive null.
        return null;
    }
    
    /**
     *  This method returns the version of the plugin that the application will use
     *  to check if this version of the plugin is newer than the version deployed
     */
    public String getPublishedVersion(){  
        // The published version is the same string as getVersionNumber, "3.23".
        return getVersionNumber();
    }
    
    
    /**
     * Return The Converter for thte plugin
     * @return converter
     */
    public Converter getConverter() {
        // Lazily created, so MySQLConverter is only built when conversion is actually asked for.
        if(m_converter == null)
            m_converter = new MySQLConverter();
        return m_converter;
    }

	@Override
	public PluginSupportLevel getPlatformSupportLevel(String platform, int majorVersion,
			int minorVersion, String vendorVersion) {
		// Precondition: platform must be non-null. Any name other than "MySQL" gets no support.
		if (!platform.equals(getPlatformName())) {
			return PluginSupportLevel.SUPPORT_LEVEL_NONE;
		}
		
		// Examples: 3.23 or 3.40 gives the preferred level; 3.22 or 5.0 gives plain support,
		// because only major 3 with minor 23 or more is preferred.
		if (majorVersion == 3 && minorVersion >= 23) {
			return PluginSupportLevel.SUPPORT_LEVEL_PREFERRED_VERSION;
		} else {
			return PluginSupportLevel.SUPPORT_LEVEL_YES;
		}
	}

	@Override
	public String getIconFileName() {
		// Classpath location of the navigator icon.
		return "/oracle/dbtools/migration/workbench/plugin/mysql/images/mysql.png";
	}

	/**
	 * MySQL adds no menu items of its own.
	 */
	@Override
	public void registerMenuItems() {
	}
	@Override
	public Quoter getQuoter(){
		// A fresh quoter is returned on each call.
		return new MySQLQuoter();
	}
	
	/**
	 * Builds a literal mysqldump command whose angle-bracket placeholders, such as <SERVER> and
	 * <PASSWORD>, are left for the user to fill in. The column and row terminators come from the
	 * migration configuration.
	 */
	public String getDataExportCommmand(String srcTable, MdColumn[] columns, String fileName)
	{

		MigrationConfig config = MigrationAddin.getMigrationConfig();
		String endColumnDelimeter = config.getEndColumnDelimiter();
		String endRowDelimeter = config.getEndRowDelimiter();
		String DBName = null;
		String srcTableString = null;
		String databaseString = null;


	    MigrationConfig.getInstance(Preferences.getPreferences());

		// Only the first dot splits the name, so "a.b.c" gives database "a" and table "b.c".
		int index = srcTable.indexOf(".");

		// No dot, a leading dot such as ".orders", or a trailing dot such as "shop." all keep the
		// whole name as the table and leave <DBNAME> as a placeholder.
		if ((index == -1) || (index <= 0) || (index >= (srcTable.length() - 1)))
		{
			srcTableString = "mysqldump -h <SERVER> -u <USERNAME> -p<PASSWORD>  -T \"<DESTINATION_PATH>\" --fields-terminated-by=\""+endColumnDelimeter+"\" --fields-escaped-by=\"\" --lines-terminated-by=\""+endRowDelimeter+"\" \"<DBNAME>\" \""+srcTable+"\"";
		}
	    else
		{
			databaseString = srcTable.substring(0, index);
			srcTableString = srcTable.substring(index + 1);
			// For "shop.orders" the dump targets database "shop" and table "orders"; this branch
			// also ends the command with a space.
			srcTableString = "mysqldump -h <SERVER> -u <USERNAME> -p<PASSWORD>  -T \"<DESTINATION_PATH>\" --fields-terminated-by=\""+endColumnDelimeter+"\" --fields-escaped-by=\"\" --lines-terminated-by=\""+endRowDelimeter+"\" \"" + databaseString + "\" \"" + srcTableString + "\" ";
	   }
	    return srcTableString;
	}
	
	/**
	 * Same name split as the literal version, but the command text comes from the
	 * "DataExportCommmand" or "DataExportCommmandDBName" template, with a platformWindows flag the
	 * template can use.
	 */
	public String getDataExportCommmand(String srcTable, MdColumn[] columns, String fileName,boolean platformWindows) {
		    StringTemplate c=null;
		    MigrationConfig config = MigrationAddin.getMigrationConfig();
		    MigrationConfig delimiterConfig = MigrationAddin.getMigrationConfig();
		    String endColumnDelimeter = delimiterConfig.getEndColumnDelimiter();
		    String endRowDelimeter = delimiterConfig.getEndRowDelimiter();
		    String databaseString=null;

		    String DBName = null;
		    String srcTableString = null;
		    MigrationConfig.getInstance(Preferences.getPreferences());

		    int index = srcTable.indexOf(".");
		    
		    // Any exception while looking up a template or setting its attributes is logged, and
		    // an empty string is returned instead of a command.
		    try {
			    if ((index == -1) || (index <= 0) || (index >= (srcTable.length() - 1))){
			    	 c = getPluginTemplateGroup().getInstanceOf("DataExportCommmandDBName");
			         c.setAttribute("platformWindows", platformWindows);
			         c.setAttribute("srcTable", srcTable);		   
			         c.setAttribute("endColumnDelimeter", config.getEndColumnDelimiter());
			         c.setAttribute("endRowDelimeter", config.getEndRowDelimiter());
			    }
			    else
				{
			    	databaseString = srcTable.substring(0, index);
			    	srcTableString = srcTable.substring(index + 1);
			    	c = getPluginTemplateGroup().getInstanceOf("DataExportCommmand");
			    	c.setAttribute("platformWindows", platformWindows);
			    	c.setAttribute("srcTableString", srcTableString);		   
			    	c.setAttribute("databaseString", databaseString);		
			    	c.setAttribute("endColumnDelimeter", config.getEndColumnDelimiter());
			    	c.setAttribute("endRowDelimeter", config.getEndRowDelimiter());
			     	
			    }
		    }
		    catch (Exception e) {
		    	LOGGER.log(Level.WARNING, "Cannot get data Export command for {0}", srcTable);
		    	return "";
		    }
		    // Renders the template with the attributes set above.
		    return c.toString();
	}

	@Override
	public String getDataHeaderCommand(boolean platformWindows){		
		String headerString="";
		// The header text is rendered before reset is called, so the reset does not affect the
		// returned string.
		StringTemplate c=getPluginTemplateGroup().getInstanceOf("DataExportCommmandHeader");
		c.setAttribute("platformWindows", platformWindows);
		headerString=c.toString();
		c.reset();
		return headerString;
	}
	
	/**
	 * modify the name of file
	 * handle cases like db.table where entities are imported from a different db 
	 */
	@Override
	public String createDataFileName(String dirName, String fileName){
		// Keeps only the part after the last dot: "shop.orders" gives "orders.txt", and "orders"
		// (index -1) gives "orders.txt". A trailing dot, as in "shop.", fails the check and yields
		// "shop..txt", and a null name yields "null.txt".
		if (fileName != null){
			int index = fileName.lastIndexOf(".");
			if( index < (fileName.length() - 1)){
				return fileName.substring(index+1)+".txt";
			}
		}
		return fileName+".txt"; 
	}

	/**
	 * Reserved words that must be quoted in a SQL*Loader field reference; the set is filled on
	 * first use and kept for the life of the plugin.
	 */
	private HashSet<String> sqlldrReservedWords=null;
	@Override
	public String maybeQuoteSqlldrFieldReference (MdColumn prevCol, MdColumn column){
		String res="";
		// The name is upper-cased so the match ignores case; a column named "load" comes back as
		// "LOAD" in double quotes, while other names keep their original case.
		String fieldName=column.getColumnName().toUpperCase();
		if(sqlldrReservedWords==null){
			sqlldrReservedWords=new HashSet<String>();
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
		
		res="";
		// need to quote
		if(sqlldrReservedWords.contains(fieldName)){
			// Quoted words are returned upper-case, so they must match the upper-case field name
			// the loader expects.
			res= "\""+ fieldName+"\"";
		} 
		else{		
			res= column.getColumnName();
		}
		return res;
	}
	
	/**
	 * Matches the ".txt" suffix that createDataFileName appends.
	 */
	public String getDatafileExtension(){
		return "txt";
	}
	
	@Override	
	public String formatSQLLoaderColumn(MdColumn prevCol, MdColumn column){
		boolean charColumn = true;
		String definition = "";
		String columnName = column.getColumnName();
		String columnType  = column.getColumnType();
		Integer columnPrecision = column.getPrecision();
		// A null precision counts as 0, so no explicit CHAR length is written for such columns.
		int precision = (columnPrecision == null) ? 0 : columnPrecision;
		    
		if(columnType.equalsIgnoreCase("CHAR") ||columnType.equalsIgnoreCase("NCHAR") || columnType.equalsIgnoreCase("VARCHAR2") || columnType.equalsIgnoreCase("NVARCHAR2") ||
		    		columnType.equalsIgnoreCase("CLOB") || columnType.equalsIgnoreCase("NCLOB")){
	
		    // Only lengths of 255 or more get an explicit CHAR(n); for example, VARCHAR2 of 4000
		    // gives CHAR(4000) followed by the DECODE expression.
		    if ((precision >= 255)) {
		    	definition = "CHAR(" + precision + ")";
		    } 
		     
		    if(columnType.equalsIgnoreCase("VARCHAR2") || columnType.equalsIgnoreCase("NVARCHAR2") || columnType.equalsIgnoreCase("CHAR") || columnType.equalsIgnoreCase("NCHAR")){
		    	// The literal text 'NULL' always loads as NULL; the config switch decides whether
		    	// an empty field becomes a single space or NULL.
		    	if (MigrationAddin.getMigrationConfig().getEmptyStringIsSpace()){
					definition += " \"DECODE(:"+columnName+", 'NULL', NULL, NULL, ' ', :"+columnName+")\"";
		    	}
		    	else {
					definition += " \"DECODE(:"+columnName+", 'NULL', NULL, NULL, NULL, :"+columnName+")\"";		    		
		    	}
			    // The DECODE already maps 'NULL', so no NULLIF is appended for these four types.
			    charColumn = false;
		    }
		    if(columnType.equalsIgnoreCase("CLOB") || columnType.equalsIgnoreCase("NCLOB")){
		    	// CLOB and NCLOB fields get a fixed 2000000-character buffer, in place of any
		    	// earlier CHAR(n).
		    	definition = "CHAR(" + 2000000 + ")";
		    }
		} else if(columnType.equalsIgnoreCase("TIMESTAMP")) {
			// translate keeps '1' and strips '0', space, '-', ',', ':' and '.', so a value made
			// only of zeros and separators, such as 0000-00-00 00:00:00, becomes empty, which
			// Oracle treats as NULL, and it loads as NULL. Other values are parsed with the
			// configured timestamp mask.
			definition = "\"TO_TIMESTAMP(DECODE(:"+columnName+", 'NULL', NULL, DECODE(translate(:"+ columnName +",'10 -,:.','1'), null, null,:"+columnName+")), '"+ MigrationAddin.getMigrationConfig().getTimeStampOfflineDateMask()+"')\"";		    
			charColumn = false;
		} else if(columnType.equalsIgnoreCase("DATE")){
				// Same zero-value handling as TIMESTAMP, parsed with the configured date mask
				// instead.
				definition = "\"TO_DATE(DECODE(:"+columnName+", 'NULL', NULL,  DECODE(translate(:"+ columnName +",'10 -,:.','1'), null, null,:"+columnName+")),  '"+ MigrationAddin.getMigrationConfig().getDateOfflineDateMask()+"')\"";		    
			    charColumn = false;

	    } else if (columnType.equalsIgnoreCase("INTERVAL DAY TO SECOND")){
	    	// String to convert ranges from CSV format to sqlloader format 
			definition = "\"TO_DSINTERVAL(DECODE(:"+columnName+", 'NULL', NULL, TO_CHAR(FLOOR(REGEXP_SUBSTR(:"+columnName+", '[^:]+', 1, 1)/24)) || ' ' ||TO_CHAR(MOD(REGEXP_SUBSTR(:"+columnName+", '[^:]+', 1, 1), 24)) || ':' ||REGEXP_SUBSTR(:"+columnName+", '[^:]+', 1, 2) || ':' ||REGEXP_SUBSTR(:"+columnName+", '[^:]+', 1, 3)))\"";
	    	// Hours over 24 are split into days; for example, "49:30:15" becomes "2 1:30:15",
	    	// since FLOOR(49/24) is 2 and MOD(49, 24) is 1.
	    	charColumn = false;
	    } else if (columnType.equalsIgnoreCase("BLOB")) {
		    // BLOB data is read as a 2000000-character field, and charColumn stays true, so a
		    // NULLIF test follows.
		    definition = " CHAR(" + 2000000 + ") ";
	    }
	    
	    // Types with no case above, such as NUMBER, get only this test; a column "qty" yields "
	    // NULLIF qty = 'NULL'".
	    if (charColumn){
    		definition =  definition + " NULLIF "+ maybeQuoteSqlldrFieldReference(prevCol, column) +" = 'NULL'";
	    }
	    return definition;
	}

    @Override
	public int getPlatformMask() {
		return 1;
	}

    @Override
    public OfflineCapturer getOfflineCapturer() {
        // A new offline capturer is created on each call.
        return new MySQLOfflineCapturer();
    }

    public String getPlatformNameforNavigator() {
        return "MySQL";
    }

	@Override
	public ProjectMergeLevel getMergeProjectSupportLevel() {
		// Projects for this platform are merged at the schema level.
		return MigrationPlugin.ProjectMergeLevel.PROJECT_MERGE_LEVEL_SCHEMA;
	}
	
	private  boolean m_HeaderFlag = false;
	/**
	 * These are compile-time constants, so the constructor can use them even though they are
	 * declared at the end of the class.
	 */
	private static final String TEMPLATEPATH = "oracle/dbtools/migration/workbench/plugin/templates";
    private static final String MYSQL_TEMPLATE_NAME = "MySQL";

}
