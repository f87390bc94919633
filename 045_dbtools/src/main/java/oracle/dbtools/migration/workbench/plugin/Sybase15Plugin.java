/*
 * Adapts the shared migration plugin base to Sybase 15, which is labelled "ASE" in the navigator.
 * It reports version 15 support and lazily creates a Sybase15Converter. It opens jTDS connections
 * that it wraps in Sybase15DbProvider. Several resources are reused from the sybase12 package: the
 * data-type map, the icon and SybaseQuoter, which is given version 15. The constructor loads the
 * Sybase template group, which the export-command and header methods render later. Every
 * dot-separated part of a table name is bracketed for bcp, and formatSQLLoaderColumn builds
 * per-column loader clauses from the column types.
 */
package oracle.dbtools.migration.workbench.plugin;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.dbtools.metadata.persistence.MdColumn;
import oracle.dbtools.migration.capture.offline.OfflineCapturer;
import oracle.dbtools.migration.convert.Converter;
import oracle.dbtools.migration.workbench.core.AbstractMigrationPlugin;
import oracle.dbtools.migration.workbench.core.MigrationAddin;
import oracle.dbtools.migration.workbench.core.MigrationPlugin;
import oracle.dbtools.migration.workbench.core.MigrationPluginException;
import oracle.dbtools.migration.workbench.core.Quoter;
import oracle.dbtools.migration.workbench.core.ThirdPartyDbProvider;
import oracle.dbtools.migration.workbench.core.preferences.MigrationConfig;
import oracle.dbtools.migration.workbench.core.preferences.MigrationPluginPreferences;
import oracle.dbtools.migration.workbench.sybase12.SybaseQuoter;
import oracle.dbtools.migration.workbench.sybase15.Sybase15Converter;
import oracle.dbtools.migration.workbench.sybase15.Sybase15DbProvider;
import oracle.dbtools.migration.workbench.sybase15.Sybase15OfflineCapturer;
import oracle.dbtools.raptor.dialogs.actions.XMLBasedObjectAction;

import org.antlr.stringtemplate.StringTemplate;
import org.antlr.stringtemplate.StringTemplateGroup;

/** Plugin implementation */
public class Sybase15Plugin extends AbstractMigrationPlugin 
{
	public Sybase15Plugin()
	{
		super();
		// Registers the template group before any export or header method looks up a template in
		// it.
		loadPluginTemplates(TEMPLATEPATH, this.getClass().getClassLoader(), SYBASE_TEMPLATE_NAME);
	}
  
	public String getPlatformName()
	{
		return "Sybase";
	}

	public String getPluginName()
	{
		// Yields "Sybase 15.0" by way of getVersionNumber.
		return "Sybase " + getVersionNumber();
	}

	public String getVersionNumber()
	{
		String version = "15.0";
		return version;
	}

	public String getSupportedMapsXMLFileName()
	{
		// Both Sybase plugins load this same data-type map.
		return "/oracle/dbtools/migration/workbench/sybase12/Sybase12SupportedDataTypesMap.xml";
	}

	/**
	 * Built on first use by getConverter and then shared by all its callers.
	 */
	protected Converter m_converter;
	public Converter getConverter()
	{
		if (m_converter == null)
		{
			m_converter = new Sybase15Converter();
		}
		return m_converter;
	}

	public MigrationPluginPreferences getPreferencePanel()
	{
		return null;
	}

	public String getPublishedVersion()
	{
		return "15";
	}

	/**
	 * The platform name must equal "Sybase" exactly, and only major version 15 is preferred. A
	 * 15.7 server qualifies, while 12.5 gets SUPPORT_LEVEL_NONE.
	 */
	public MigrationPlugin.PluginSupportLevel getPlatformSupportLevel(String platformName, int majorVersion, int minorVersion, String variant) 
	{
		if (platformName.equals(getPlatformName()))
		{
			if (majorVersion == 15)
			{
				return MigrationPlugin.PluginSupportLevel.SUPPORT_LEVEL_PREFERRED_VERSION;
			}
		}
		return MigrationPlugin.PluginSupportLevel.SUPPORT_LEVEL_NONE;
	}

	/**
	 * Ensures the driver is loaded, opens a new connection and gives it to the provider.
	 * Connection errors surface as MigrationPluginException.
	 */
	public ThirdPartyDbProvider getProvider(String connectString) throws MigrationPluginException
	{
		try
		{
			loadDriver();
			Connection con = DriverManager.getConnection(connectString);
			ThirdPartyDbProvider provider = new Sybase15DbProvider(con);
			return provider;
		}
		catch (SQLException e)
		{
			throw new MigrationPluginException(e);
		}
		
	}

	/**
	 * Same as above, with driver properties passed to DriverManager.
	 */
	public ThirdPartyDbProvider getProvider(String connectString, Properties props) throws MigrationPluginException
	{
		try
		{
			loadDriver();
			Connection con = DriverManager.getConnection(connectString, props);
			ThirdPartyDbProvider provider = new Sybase15DbProvider(con);
			return provider;
		}
		catch (SQLException e)
		{
			throw new MigrationPluginException(e);
		}
	}

	/**
	 * Same as above, with explicit credentials.
	 */
	public ThirdPartyDbProvider getProvider(String connectString, String user, String pw) throws MigrationPluginException
	{
		try 
		{
			loadDriver();
			Connection con = DriverManager.getConnection(connectString,user,pw);
			ThirdPartyDbProvider provider = new Sybase15DbProvider(con);
			return provider;
		}
		catch (SQLException e)
		{
			throw new MigrationPluginException(e);
		}
	}

	/**
	 * Uses the caller's connection as is, without loading the driver.
	 */
	public ThirdPartyDbProvider getProvider(Connection con) throws MigrationPluginException
	{
		ThirdPartyDbProvider provider = new Sybase15DbProvider(con);
		return provider;
	}

	/**
	 * Once a load succeeds, the static flag makes later calls return immediately. A failure leaves
	 * the flag unset, so the next call retries.
	 */
	protected static void loadDriver() throws MigrationPluginException
	{
		if (!s_driverLoaded)
		{
			try 
			{
				Class.forName(DRIVER_CLASS).newInstance();
				s_driverLoaded = true;
			} 
			catch (ClassNotFoundException e)
			{
				throw new MigrationPluginException(e);
			}
			catch (InstantiationException e)
			{
				throw new MigrationPluginException(e);
			}
			catch (IllegalAccessException e)
			{
				throw new MigrationPluginException(e);
			}
		}
	}

	public void registerMenuItems()
	{
		XMLBasedObjectAction.registerPackage("oracle.dbtools.migration.workbench.plugin.sybase15");
	}

	public String getIconFileName()
	{
		return "/oracle/dbtools/migration/workbench/plugin/sybase12/images/sybase.png";
	}
	
	public OfflineCapturer getOfflineCapturer() {
		return new Sybase15OfflineCapturer(null,null);
	}
	
	/**
	 * Concatenates the bcp out command. The table is bracketed, the configured delimiters follow,
	 * and -U%2 -P%3 -S%1 stay as placeholders. colInfo is unused. An exception returns an empty
	 * string without logging.
	 */
	public final String getDataExportCommmand(String targetTable, MdColumn[] colInfo, String dataFileName) {
		MigrationConfig migr = MigrationAddin.getMigrationConfig();
		String command = "";
		try {
			// File.separator takes the separator from the machine that builds the command, for
			// example data/t.dat on Unix.
			String header = "bcp \""+quoteWithSquareBrackets(targetTable)+"\" out \"data"+File.separator+dataFileName+"\"";
			header = header + "  -c -t \""+migr.getEndColumnDelimiter()+"\" -r \""+migr.getEndRowDelimiter();
			header = header + "\" -U%2 -P%3 -S%1";
			return header;
		}
		catch (Exception e) {
			return "";
		}
	}

	/**
	 * Fills DataExportCommmand with the platform flag, table, file name and delimiters. The
	 * attribute names must match the template's own, including the Delimeter spelling. Errors
	 * while filling log a warning and return an empty string.
	 */
	public final String getDataExportCommmand(String targetTable, MdColumn[] colInfo, String dataFileName, boolean platformWindows) {
		MigrationConfig migr = MigrationAddin.getMigrationConfig();
		StringTemplate dataHeaderCommand;
		StringTemplateGroup template;
		try {
			template  = getPluginTemplateGroup();
			dataHeaderCommand = template.getInstanceOf( "DataExportCommmand" );
			dataHeaderCommand.setAttribute("platformWindows", Boolean.valueOf(platformWindows));
			dataHeaderCommand.setAttribute("srcTable", quoteWithSquareBrackets(targetTable));
			dataHeaderCommand.setAttribute("dataFileName", dataFileName);
			dataHeaderCommand.setAttribute("endColumnDelimeter", migr.getEndColumnDelimiter());			
			dataHeaderCommand.setAttribute("endRowDelimeter", migr.getEndRowDelimiter());			
		}
		catch (Exception e) {
			LOGGER.log(Level.WARNING,"Cannot get data Export command for {0}", targetTable);
			return "";
		}
		// Rendering happens after the try, so a rendering failure is not turned into an empty
		// string.
		String cmd = dataHeaderCommand.toString();
		return cmd;
	}

	
	/**
	 * Renders DataExportCommmandHeader for the platform flag. Lookup errors are not caught, and
	 * reset clears the attributes after rendering.
	 */
	public String getDataHeaderCommand(boolean platformWindows) {
		String dataHeaderCommand = "";
			StringTemplate dHeader;
			StringTemplateGroup template;
			template  = getPluginTemplateGroup();
			dHeader = template.getInstanceOf( "DataExportCommmandHeader" );
			dHeader.setAttribute("platformWindows", Boolean.valueOf(platformWindows));
			dataHeaderCommand = dHeader.toString();
			dHeader.reset();
		return dataHeaderCommand;
	}

	/**
	 * Every part is bracketed whatever its length, so "sa.orders" becomes "[sa].[orders]" and
	 * "a..b" becomes "[a].[].[b]".
	 */
	public final String quoteWithSquareBrackets(String tableName) {
		String[] tableQualifier = tableName.split("\\.");
		String sQuotedTable = "";
		for (int i =0; i < tableQualifier.length; i++) {
			sQuotedTable = sQuotedTable + "[" + tableQualifier[i]+"].";
		}
		// Drops the final dot. An input of only dots leaves the result empty, and substring(0, -1)
		// then throws.
		sQuotedTable = sQuotedTable.substring(0,sQuotedTable.length() - 1);
		return sQuotedTable;	
	}


	public String getDatafileExtension() {
		return "dat";
	}
	/**
	 * True, so the IMAGE branch of formatSQLLoaderColumn defers to the configured clob-to-blob
	 * setting.
	 */
	public boolean usesClobToBlob() {
		return true;
	}
	public boolean usesIOT() {
		return true;
	}

	public MigrationPlugin.ProjectMergeLevel getMergeProjectSupportLevel()
	{
		return MigrationPlugin.ProjectMergeLevel.PROJECT_MERGE_LEVEL_CATALOG;
	}

	/**
	 * Target types are checked before source types. Character targets of 255 or more get CHAR(n)
	 * and CLOB/NCLOB get CHAR(2000000). RAW(10) becomes CHAR(20). DATETIME/TIME and
	 * SMALLDATETIME/DATE sources use the timestamp and date masks. Unmatched combinations return
	 * an empty clause, and a null precision is treated as 0.
	 */
	public String formatSQLLoaderColumn(MdColumn srcinfo, MdColumn tgtinfo) {
		int precisionint = 0;
		StringBuilder retstmt = new StringBuilder();
		String datatype = srcinfo.getColumnType();
		String col_name = tgtinfo.getColumnName();
		String colTypeName = srcinfo.getColumnType();
		String type = tgtinfo.getColumnType();
		{ 
			Integer precision = tgtinfo.getPrecision();
			precisionint = (precision == null)? 0 : precision;
		}
		if (type.equalsIgnoreCase("CHAR") || type.equalsIgnoreCase("NCHAR")
				|| type.equalsIgnoreCase("VARCHAR2") || type.equalsIgnoreCase("NVARCHAR2")
				|| type.equalsIgnoreCase("CLOB") || type.equalsIgnoreCase("NCLOB") ) {
			// Below 255 characters no length clause is written. CLOB and NCLOB always get only
			// CHAR(2000000).
			if (precisionint >= 255 && !(type.equalsIgnoreCase("CLOB") || type.equalsIgnoreCase("NCLOB"))) {
				retstmt.append("CHAR(");
				retstmt.append(precisionint).append(")");
			}
			if (type.equalsIgnoreCase("CLOB") || type.equalsIgnoreCase("NCLOB")) {
				retstmt.append("CHAR(2000000)");
			}
		}
		else if (type.equalsIgnoreCase("RAW")) {
			retstmt.append("CHAR(").append(precisionint*2).append(")");
		}
		else if (datatype.equalsIgnoreCase("DATETIME") || datatype.equalsIgnoreCase("TIME")) {
			String dateModel = MigrationAddin.getMigrationConfig().getTimeStampOfflineDateMask();
			retstmt.append("\"TO_TIMESTAMP(:"+ col_name+", '"+dateModel+"')\"");
		}
		else if (datatype.equalsIgnoreCase("SMALLDATETIME") || datatype.equalsIgnoreCase("DATE")){
			String dateModel = MigrationAddin.getMigrationConfig().getDateOfflineDateMask();
			retstmt.append("\"TO_DATE(:"+ col_name+", '"+dateModel+"')\"");
		}
		else if(colTypeName.equalsIgnoreCase("MONEY") || colTypeName.equalsIgnoreCase("MONEYN")) {
			// Each comma is deleted, because ',' has no replacement in the target list, so
			// "12,000" loads as "12000".
			retstmt.append("\"TRANSLATE (:"+ col_name+",'1,','1')\"");
		}
		else if (colTypeName.equalsIgnoreCase("IMAGE")){
			// Plain character read when clob-to-blob generation is on. Otherwise HEXTORAW converts
			// the text to binary during the load.
			if(usesClobToBlob() && MigrationAddin.getMigrationConfig().getGenerateClobToBlob()) {
				retstmt.append(" CHAR(2000000) ");
			}
			else {
				retstmt.append(" CHAR(2000000) \"HEXTORAW (:" + col_name + ")\"");
			}
		}

		return retstmt.toString();
	}

	public String getPlatformNameforNavigator()
	{
		return "ASE";
	}

	public Quoter getQuoter() 
	{
		SybaseQuoter quoter = new SybaseQuoter(15);
		return quoter;
	}

	/**
	 * Static and separate from the Sybase 12 plugin's flag, so each class loads the driver class
	 * on its own.
	 */
	static boolean s_driverLoaded = false;
	public static final String DRIVER_CLASS = "net.sourceforge.jtds.jdbc.Driver";
	/**
	 * Used only by the template-based export command.
	 */
	public Logger	 LOGGER = Logger.getLogger("oracle.dbtools.migration.workbench.core.MigrationLogResourceBundle");
	private static final String TEMPLATEPATH = "oracle/dbtools/migration/workbench/plugin/templates";
	private static final String SYBASE_TEMPLATE_NAME = "Sybase";
	
	@Override
	public int getPlatformMask() {
		// The Sybase 12 plugin returns 8192, so the masks differ between the two.
		return 16384;
		
	}
	private boolean m_HeaderFlag = false;

}
