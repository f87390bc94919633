/*
 * Teradata 12 migration plugin. It loads the JDBC driver once and opens connections through
 * DriverManager to build providers. It quotes identifiers and builds data-move SELECT expressions
 * for interval columns. It holds a current state object chosen from four lazily created states.
 * Streams switch that object through setState, and the data file extension, field references,
 * external column definitions and export commands all come from it. It starts with no state, so
 * those state-backed calls need setState first, except getDatafileExtension, which falls back to
 * "dat".
 */
package oracle.dbtools.migration.workbench.plugin;

import java.io.PrintStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Properties;

import oracle.dbtools.metadata.persistence.MdColumn;
import oracle.dbtools.migration.capture.offline.OfflineCapturer;
import oracle.dbtools.migration.convert.Converter;
import oracle.dbtools.migration.core.util.RaptorGroupLoader;
import oracle.dbtools.migration.datamove.offline.streams.Offline3rdPartyDMSAbstract;
import oracle.dbtools.migration.datamove.offline.streams.OfflineDMSAbstract;
import oracle.dbtools.migration.teradata.offline.OfflineBTEQExternalLoaderDMStream;
import oracle.dbtools.migration.teradata.offline.OfflineBTEQSQLLoaderDMStream;
import oracle.dbtools.migration.teradata.offline.OfflineTeradataDatamoveStream;
import oracle.dbtools.migration.workbench.core.MigrationPlugin;
import oracle.dbtools.migration.workbench.core.MigrationPluginException;
import oracle.dbtools.migration.workbench.core.Quoter;
import oracle.dbtools.migration.workbench.core.StatementProvider;
import oracle.dbtools.migration.workbench.core.ThirdPartyDbProvider;
import oracle.dbtools.migration.workbench.core.preferences.MigrationPluginPreferences;
import oracle.dbtools.migration.workbench.plugin.teradata.Teradata12Converter;
import oracle.dbtools.migration.workbench.plugin.teradata.Teradata12OfflineCapturerStage;
import oracle.dbtools.migration.workbench.plugin.teradata.Teradata12Provider;
import oracle.dbtools.raptor.dialogs.actions.XMLBasedObjectAction;

import org.antlr.stringtemplate.StringTemplate;
import org.antlr.stringtemplate.StringTemplateGroup;
import org.antlr.stringtemplate.language.AngleBracketTemplateLexer;

public class Teradata12Plugin extends AbstractTeradataPlugin {

	/**
	 * The Windows and Unix command strings differ only in how three script arguments are written
	 * into the logon: %1..%3 versus ${args[0]}..${args[2]}.
	 */
	public final static String BTEQ_CMD_WIN="bteq -e UTF8 -c UTF8 .logon %1/%2,%3 < unload_script.bteq";
	public final static String BTEQ_CMD_UNIX="bteq -e UTF8 -c UTF8 .logon ${args[0]}/${args[1]},${args[2]} < unload_script.bteq";
	public final static String FEXP_CMD_WIN="fexp  -i UTF8 -u UTF8 -c UTF16 -r \".logon %1/%2,%3 ;\" < unload_script.fexp";
	public final static String FEXP_CMD_UNIX="fexp  -i UTF8 -u UTF8 -c UTF16 -r \".logon ${args[0]}/${args[1]},${args[2]} ;\" < unload_script.fexp";
	
	protected Converter m_converter = null;
	
	protected StringTemplateGroup m_templateGroup = null;
	
	/**
	 * The full class name of the Teradata JDBC driver used to 
	 *  explicitly load the driver.
	 */
	public static final String DRIVER_CLASS = "com.teradata.jdbc.TeraDriver";

	/**
	 * Static, so it is shared by all instances. It is set only after a successful load, so a
	 * failed load is tried again on the next call.
	 */
	protected static boolean s_driverLoaded = false;
	
	protected TeradataStateInterface bteqState = null;
	protected TeradataStateInterface externalBTEQSQLLoaderState = null;
	protected TeradataStateInterface externalFEXPSQLLoaderState = null;
	protected TeradataStateInterface fexpState = null;
	/**
	 * Current state read by the delegating methods. initState runs in the constructor while
	 * bteqState is still null, so this starts as null.
	 */
	protected TeradataStateInterface state;
	
    public Teradata12Plugin() {
    	super();
    	initState();
    }
    
	/* 
	 * This is should be short name for the platform. e.g. Oracle, MySQL etc.
	 */
	public String getPlatformName() {
		return "Teradata";
	}

	/* 
	 * This should be the actual name of the plugin. e.g Oracle 8, Oracle 9 etc.
	 */
	public String getPluginName() {
		return "Teradata 12";
	}

	/* 
	 * This should be the version number string e.g 8,9,10g etc.
	 */
	public String getVersionNumber() {
		return "12.0";
	}

	/* This should return null if no preference panel should be displayed, or a
	 * MigrationPluginPreferences object for the plugin.
	 */
	public MigrationPluginPreferences getPreferencePanel() {
		return null;
	}

	/*
	 * This should register any menues.
	 * WB platform specific
	 */
	public void registerMenuItems() {
		XMLBasedObjectAction.registerPackage("oracle.dbtools.migration.workbench.plugin.teradata");
	}

	/* 
	 * The platform version should be used to determine the level of support the
	 * plugin has for the given platform and version number. Only major version 12
	 * of this platform is reported as the preferred version.
	 */
	public PluginSupportLevel getPlatformSupportLevel(String platform_name, int major_version, int minor_version, String platform_edition) {
		// Only an exact "Teradata" name with major version 12 counts: ("Teradata", 12) gives
		// preferred, while ("Teradata", 13) or ("teradata", 12) gives none. The minor version and
		// edition are ignored.
		if (platform_name.equals(getPlatformName()) && major_version == 12) {
			return PluginSupportLevel.SUPPORT_LEVEL_PREFERRED_VERSION;
		}
		else {
			return PluginSupportLevel.SUPPORT_LEVEL_NONE;
		}
	}

	/* This is used to determine what name the platform should be displayed with
	 * in the menu items.
	 *  WB platform specific.
	 */
	 public String getPlatformNameforNavigator() {
		return "Teradata";
	}
	 
	public String getPublishedVersion() {
		return "12";
	}

	/* This needs to supply us an object which will use the connection
	 * passed to it to provide the functionality necessary 
	 * to do the migration. 
	 */
	public ThirdPartyDbProvider getProvider(String connectionURL) throws MigrationPluginException {
		try {
			loadDriver();
			// The driver is loaded first so DriverManager can resolve the URL. A failed connection
			// is rethrown as MigrationPluginException.
			Connection conn = DriverManager.getConnection(connectionURL);
			
			return getProvider(conn);
		} catch (SQLException e) {
			throw new MigrationPluginException(e);
		}
	}
	
	/**
	 * Utility method to explicitly load the Teradata JDBC driver class
	 *  inorder to make sure that it is loaded.
	 */
	protected static void loadDriver() throws MigrationPluginException {
		if (s_driverLoaded) { return; }

		// Loading the Teradata Driver...
		try {
			// Creating an instance forces the class to be initialised, which for JDBC drivers is
			// where they register with DriverManager.
			Class.forName(DRIVER_CLASS).newInstance();
			s_driverLoaded = true;
		} catch (ClassNotFoundException e) {
			throw new MigrationPluginException(e);
		} catch (InstantiationException e) {
			throw new MigrationPluginException(e);
		} catch (IllegalAccessException e) {
			throw new MigrationPluginException(e);
		}
	}

	/* (non-Javadoc)
	 * @see oracle.dbtools.migration.workbench.core.MigrationPlugin#getProvider(java.lang.String, java.util.Properties)
	 */
	public ThirdPartyDbProvider getProvider(String connectionURL,
			Properties info) throws MigrationPluginException {
		try {
			loadDriver();
			Connection conn = DriverManager.getConnection(connectionURL, info);
			
			return getProvider(conn);
		} catch (SQLException e) {
			throw new MigrationPluginException(e);
		}
	}

	/* (non-Javadoc)
	 * @see oracle.dbtools.migration.workbench.core.MigrationPlugin#getProvider(java.lang.String, java.lang.String, java.lang.String)
	 */
	public ThirdPartyDbProvider getProvider(String connectionURL,
			String userName, String password) throws MigrationPluginException {
		try {
			loadDriver();
			Connection conn = DriverManager.getConnection(connectionURL, userName, password);
			
			return getProvider(conn);
		} catch (SQLException e) {
			throw new MigrationPluginException(e);
		}
	}

	public ThirdPartyDbProvider getProvider(Connection conn) {
		return new Teradata12Provider(conn);
	}

	/* Return a converter object which implements the Converter interface and
	 * provides support for the conversion.
	 */
	public Converter getConverter() {
		// Created on first call and then reused, so every caller shares one converter.
		if (m_converter == null) {
			m_converter = new Teradata12Converter();
		}
		return m_converter;
	}
	
	
	private void loadTemplates() {
		// Runs only once per instance. The group loader and the angle-bracket lexer are registered
		// on StringTemplateGroup itself before the "OfflineCapturer" group is loaded.
		if (m_templateGroup == null) {
			StringTemplateGroup.registerGroupLoader(
	        new RaptorGroupLoader("oracle/dbtools/migration/workbench/plugin/teradata/templates",this.getClass().getClassLoader()));  // path is package dir, no trailing slash
	      StringTemplateGroup.registerDefaultLexer(AngleBracketTemplateLexer.class);
			m_templateGroup = StringTemplateGroup.loadGroup("OfflineCapturer");
		}
	}
	

	@Override
	public String quote(String s) {
		String result = null;
		if (s != null)
		{
			// A name that already contains a double quote is returned unchanged. A dotted name is
			// quoted part by part, so a.b becomes "a"."b", and a plain name is wrapped, so t
			// becomes "t". Null returns null.
			if (s.contains("\""))
			{
				result = s;
			}
			else if (s.contains("."))
			{
				String[] strArray = s.split("\\.");
				String dot = "";
				result = "";
				for (String foo: strArray)
				{
					result = result + dot + "\"" + foo + "\"";
					dot = ".";
				}
			}
			else
			{
				result = "\"" + s + "\"";
			}
		}
		return result;
	}

	protected String getLobFileOption() {
		return "";
	}
	
	public String getDatafileExtension() {
		// With no state set yet, as right after construction, this returns "dat".
		return (state == null) ? "dat" : state.getDatafileExtension();
	}
	
	public String getBTEQExportExtension() {
		return "exp";
	}
	

	@Override
	public String maybeQuoteSqlldrFieldReference(MdColumn column, MdColumn tcolumn) {
		// Delegates to the current state, so setState must have been called first.
		return getState().maybeQuoteSqlldrFieldReference(this, column, tcolumn);
	}

	public String maybeQuoteExternalFieldReference(MdColumn column, MdColumn tcolumn) {
		return getState().maybeQuoteExternalFieldReference(this, column, tcolumn);
	}
	
	@Override
	public String trunk30(String name) {
		// A name longer than 30 characters keeps only its first 30; for example, a 35-character
		// name loses its last five.
		if (name.length() > 30) {
			return name.substring(0,30);
		}
		else {
			return name;
		}
	}

	/**
	 * Formats a column for a loader using the BTEQ state.
	 */
	public String formatSQLLoaderColumn(MdColumn column, MdColumn tcolumn) {
		// Always uses the BTEQ state, whatever the current state is, and passes false as the
		// state's extra flag.
		return getBTEQState().formatSQLLoaderColumn(this,column, tcolumn, false);
	}

	public ProjectMergeLevel getMergeProjectSupportLevel() {
		return ProjectMergeLevel.PROJECT_MERGE_LEVEL_SCHEMA;
	}

	/* (non-Javadoc)
	 * @see oracle.dbtools.migration.workbench.core.AbstractMigrationPlugin#getSupportedMapsXMLFileName()
	 */
	@Override
	protected String getSupportedMapsXMLFileName() {
		return "/oracle/dbtools/migration/workbench/plugin/Teradata12DataTypesMap.xml";
	}

	/* (non-Javadoc)
	 * @see oracle.dbtools.migration.workbench.core.AbstractMigrationPlugin#initialize()
	 */
	@Override
	public void initialize() {
		super.initialize();
	}

	public OfflineCapturer getOfflineCapturer() {
		return new Teradata12OfflineCapturerStage();
	}

	@Override
	public Offline3rdPartyDMSAbstract getOffline3rdPartyPrintStream(String type,
			String connectionName) {
		// The type argument is ignored; every call returns a new composite stream holding all
		// Teradata child streams.
		return new OfflineTeradataDatamoveStream(connectionName, this);
	}

	@Override
	public OfflineDMSAbstract getSQLLoaderDMStream(String type, String connectionName) {
		return new OfflineBTEQSQLLoaderDMStream(connectionName, this);
	}

	@Override
	public OfflineDMSAbstract getExternalLoaderDMStream(String type, String connectionName) {
		return new OfflineBTEQExternalLoaderDMStream(connectionName, this);
	}
	
	public Object[] generateExternalTableColumnDefinitions(MdColumn[] columns, MdColumn[] tcolumns) {
		Object[] oa = null;
		return getState().generateExternalTableColumnDefinitions(this, columns, tcolumns);
	}

	public String generateExternalColumnDefinitions(MdColumn[] columns, MdColumn[] tcolumns) {
		String str = null;
		return getState().generateExternalColumnDefinitions(this, columns, tcolumns);
	}
	
	public String generateExternalSelectColumnList(MdColumn[] columns, MdColumn[] tcolumns) {
		String str = null;
		return getState().generateExternalSelectColumnList(this, columns, tcolumns);
	}
	
	public StringTemplate getLoadCtlStatementTemplate() {
		loadTemplates();
		return m_templateGroup.getInstanceOf("LoadCtlStatement");
	}

	/**
	 * generate the statement provider for when the connection is open and executing a data move
	 */
	@Override
	public StatementProvider getStatementProviderForDataMove() {
		return new StatementProvider() {
			/**
			 * add interval select pattern
			 */
			public String getColumnSelectPattern(String schema, MdColumn column) {
				// Any type not listed below returns the schema argument unchanged. Interval types
				// are wrapped in a CAST, with the schema argument as the NAMED alias.
				String type = column.getColumnType();
				String name = column.getColumnName();
				String colStr = schema;
				Integer precision = column.getPrecision();
				Integer scale = column.getScale();
				
				if (type.equals("DAY") || type.equals("DAYHOUR") || type.equals("DAYMINUTE") || type.equals("DAYSECOND")) {
					// Example: type DAY, name D, precision 2, scale 6, schema X gives CAST("D" AS
					// INTERVAL DAY(2) TO SECOND(6)) (NAMED X). A null precision or scale drops its
					// parentheses.
					colStr = "CAST(\"" + name + "\" AS INTERVAL DAY" + 
							 ((precision != null) ? "(" + precision + ")" : "") + " TO SECOND" + 
							 ((scale != null) ? "(" + scale + ")" : "") +  
							 ") (NAMED " + schema + ")";
				}
				else if (type.equals("HOUR") || type.equals("HOURMINUTE") || type.equals("HOURSECOND")) {
					// Maps precision 3 to 2 and 4 to 3, and any other value to 1. precision must
					// not be null here, since the switch unboxes it.
					Integer ps = 1;
					switch (precision) {
					case 3: ps = 2; break;
					case 4: ps = 3; break;
					}
					colStr = "CAST(\"" + name + "\" AS INTERVAL DAY" + "(" + ps + ")" + 
							 " TO SECOND" + 
							 ((scale != null) ? "(" + scale + ")" : "") +  
							 ") (NAMED " + schema + ")";
				}
				else if (type.equals("MINUTE")  || type.equals("MINUTETOSECOND") || type.equals("SECOND")) {
					// Minute and second intervals always use a day precision of 1.
					colStr = "CAST(\"" + name + "\" AS INTERVAL DAY" + "(" + "1" + ")" + 
							 " TO SECOND" + 
							 ((scale != null) ? "(" + scale + ")" : "") +  
							 ") (NAMED " + schema + ")";
				} 
				else if (type.equals("YEAR") || type.equals("YEARMONTH")) {
					colStr = "CAST(\"" + name + "\" AS INTERVAL YEAR"
							 + "(" + precision + ")"
							 + " TO MONTH"
							 + ") (NAMED " + schema + ")";
				}
				else if (type.equals("MONTH")) {
					// Same precision mapping as the hour case, used here as the year precision for
					// a month-only interval.
					Integer p2 = 1;
					switch (precision) {
					case 3: p2 = 2; break;
					case 4: p2 = 3; break;
					}
					colStr = "CAST(\"" + name + "\" AS INTERVAL YEAR"
							 + "(" + p2 + ")"
							 + " TO MONTH"
							 + ") (NAMED " + schema + ")";
				} 
				
				return colStr;
			} 
		};
	}
	
	@Override
	public String createDataFileName(String table, String ext) {
		// The ext argument is ignored. With no state set, "my tab" becomes "my_tab.dat".
		return table.replaceAll(AbstractTeradataPlugin.REPLACEALLSTRING,"_") +  "." +  getDatafileExtension();
	}
	
	public Quoter getQuoter() {
		return new TeradataQuoter();
	}

	@Override
	public int getPlatformMask() {
		return 131072;
	}

	public void setConnectStatement(PrintStream scriptStream) {
		String scriptName = "FIXME";
		String shellName = scriptName.substring(0, scriptName.lastIndexOf("."));
		shellName += ".sh";
		String conn = "";
	
	}

	protected TeradataStateInterface initState() {
		// Points the current state at bteqState as it is now, which is null unless a subclass has
		// already set it.
		state = bteqState;
		return state;
	}
	
	@Override
	public TeradataStateInterface getFEXPState() {
		// Created on first request and then reused; each state is built with this plugin.
		if (fexpState == null) {
			fexpState = new Teradata12FEXPState(this);
		}
		return fexpState;
	}

	@Override
	public TeradataStateInterface getBTEQState() {
		if (bteqState == null) {
			bteqState = new Teradata12BTEQState(this);
		}
		return bteqState;
	}

	@Override
	public TeradataStateInterface getBTEQExternalSQLLoaderState() {
		if (externalBTEQSQLLoaderState == null) {
			externalBTEQSQLLoaderState = new Teradata12BTEQExternalSQLLoaderState(this);
		}
		return externalBTEQSQLLoaderState;
	}
	
	@Override
	public TeradataStateInterface getFEXPExternalSQLLoaderState() {
		if (externalFEXPSQLLoaderState == null) {
			externalFEXPSQLLoaderState = new Teradata12FEXPExternalSQLLoaderState(this);
		}
		return externalFEXPSQLLoaderState;
	}

	@Override
	public void setState(TeradataStateInterface state) {
		// Shared by every stream using this plugin; the last caller decides which state the
		// delegating methods use.
		this.state = state;
	}
	
	public TeradataStateInterface getState() {
		return this.state;
	}

	@Override
	public String getDataHeaderCommand(boolean flag) {
		return "";
	}

	@Override
	public String getDataExportCommmand(String name, MdColumn[] cols, String delim) {
		// Same as the four-argument form with incDefColumnsInCSV set to true.
		return state.getDataExportCommmand(this, name, cols, delim, true);
	}
	
	public String getDataExportCommmand(String name, MdColumn[] cols, String delim, boolean incDefColumnsInCSV) {
		return state.getDataExportCommmand(this, name, cols, delim, incDefColumnsInCSV);
	}


}
