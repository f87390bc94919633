/*
 * Adapts the shared migration plugin base to Sybase 12. It reports the platform name, version and
 * support level, and hands out a converter that is created lazily. It opens JDBC connections
 * through the jTDS driver class and wraps each one in a Sybase12DbProvider. The constructor loads
 * the Sybase string-template group, which both export-command methods and the header method later
 * fetch through getPluginTemplateGroup to build bcp commands. quoteWithSquareBrackets supplies the
 * bracketed table name for those commands, and formatSQLLoaderColumn picks a per-column loader
 * clause from the source and target column types.
 */
package oracle.dbtools.migration.workbench.plugin;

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
import oracle.dbtools.migration.workbench.sybase12.Sybase12Converter;
import oracle.dbtools.migration.workbench.sybase12.Sybase12DbProvider;
import oracle.dbtools.migration.workbench.sybase12.Sybase12OfflineCapturer;
import oracle.dbtools.migration.workbench.sybase12.SybaseQuoter;
import oracle.dbtools.raptor.dialogs.actions.XMLBasedObjectAction;

import org.antlr.stringtemplate.StringTemplate;
import org.antlr.stringtemplate.StringTemplateGroup;

/** Plugin implementation */
public class Sybase12Plugin extends AbstractMigrationPlugin 
{
	/**
	 * Only the two getDataExportCommmand variants write to this logger, at WARNING level, when a
	 * command cannot be built.
	 */
	public Logger	 LOGGER = Logger.getLogger("oracle.dbtools.migration.workbench.core.MigrationLogResourceBundle");

	public Sybase12Plugin()
	{
		super();
		// The template group has to be registered here, before any export or header command is
		// requested, because those methods look up named templates in it.
		loadPluginTemplates(TEMPLATEPATH, this.getClass().getClassLoader(), SYBASE_TEMPLATE_NAME);
	}
  
	public String getPlatformName()
	{
		return "Sybase";
	}

	public String getPluginName()
	{
		// Built from getVersionNumber, so this yields "Sybase 12.0".
		return "Sybase " + getVersionNumber();
	}

	public String getVersionNumber()
	{
		String version = "12.0";
		return version;
	}

	public String getSupportedMapsXMLFileName()
	{
		return "/oracle/dbtools/migration/workbench/sybase12/Sybase12SupportedDataTypesMap.xml";
	}

	/**
	 * Created on the first getConverter call and reused afterwards, so all callers of one plugin
	 * instance share the same converter.
	 */
	protected Converter m_converter;
	public Converter getConverter()
	{
		if (m_converter == null)
		{
			m_converter = new Sybase12Converter();
		}
		return m_converter;
	}

	public MigrationPluginPreferences getPreferencePanel()
	{
		return null;
	}

	public String getPublishedVersion()
	{
		return "12";
	}

	/**
	 * Only an exact, case-sensitive "Sybase" with major version 12 is preferred, and minorVersion
	 * and variant are ignored. So 12.5 qualifies, while 15.0 or "sybase" gets SUPPORT_LEVEL_NONE.
	 * A null platformName throws NullPointerException.
	 */
	public MigrationPlugin.PluginSupportLevel getPlatformSupportLevel(String platformName, int majorVersion, int minorVersion, String variant) 
	{
		if (platformName.equals(getPlatformName()))
		{
			if (majorVersion == 12)
			{
				return MigrationPlugin.PluginSupportLevel.SUPPORT_LEVEL_PREFERRED_VERSION;
			}
		}
		return MigrationPlugin.PluginSupportLevel.SUPPORT_LEVEL_NONE;
	}

	/**
	 * Each call makes sure the driver class is loaded, then opens a new connection and hands it to
	 * the provider. Any SQLException from connecting is wrapped in MigrationPluginException.
	 */
	public ThirdPartyDbProvider getProvider(String connectString) throws MigrationPluginException
	{
		try
		{
			loadDriver();
			Connection con = DriverManager.getConnection(connectString);
			ThirdPartyDbProvider provider = new Sybase12DbProvider(con);
			return provider;
		}
		catch (SQLException e)
		{
			throw new MigrationPluginException(e);
		}
		
	}

	/**
	 * Same flow as the single-argument form, but the given properties go to DriverManager with the
	 * connect string.
	 */
	public ThirdPartyDbProvider getProvider(String connectString, Properties props) throws MigrationPluginException
	{
		try
		{
			loadDriver();
			Connection con = DriverManager.getConnection(connectString, props);
			ThirdPartyDbProvider provider = new Sybase12DbProvider(con);
			return provider;
		}
		catch (SQLException e)
		{
			throw new MigrationPluginException(e);
		}
	}

	/**
	 * Same flow, with the user and password passed to DriverManager.
	 */
	public ThirdPartyDbProvider getProvider(String connectString, String user,String pw) throws MigrationPluginException
	{
		try 
		{
			loadDriver();
			Connection con = DriverManager.getConnection(connectString,user,pw);
			ThirdPartyDbProvider provider = new Sybase12DbProvider(con);
			return provider;
		}
		catch (SQLException e)
		{
			throw new MigrationPluginException(e);
		}
	}

	/**
	 * Wraps a connection the caller already holds; the driver is not loaded and the connection is
	 * not checked.
	 */
	public ThirdPartyDbProvider getProvider(Connection con) throws MigrationPluginException
	{
		ThirdPartyDbProvider provider = new Sybase12DbProvider(con);
		return provider;
	}

	/**
	 * The static flag is set only after the class has been found and instantiated, so later calls
	 * skip the reflection. A failed load leaves the flag false and is tried again next time. Each
	 * reflective exception becomes a MigrationPluginException.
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
		XMLBasedObjectAction.registerPackage("oracle.dbtools.migration.workbench.plugin.sybase12");
	}

	public String getIconFileName()
	{
		return "/oracle/dbtools/migration/workbench/plugin/sybase12/images/sybase.png";
	}
	
	public OfflineCapturer getOfflineCapturer() {
		return new Sybase12OfflineCapturer(null,null);
	}
	
	/**
	 * Builds the bcp out command by string concatenation, with no template. For table "dbo.t" and
	 * file "t.dat" it starts with bcp "[dbo].[t]" out "data\t.dat", then adds the configured
	 * column and row delimiters and leaves -U%2 -P%3 -S%1 as placeholders. colInfo is not read.
	 * Any exception logs a warning and returns an empty string.
	 */
	public final String getDataExportCommmand(String targetTable, MdColumn[] colInfo, String dataFileName) {
		MigrationConfig migr = MigrationAddin.getMigrationConfig();
		String command = "";
		try {
			// The data directory is joined with a backslash whatever the platform.
			String header = "bcp \""+quoteWithSquareBrackets(targetTable)+"\" out \"data\\"+dataFileName+"\"";
			header = header + "  -c -t \""+migr.getEndColumnDelimiter()+"\" -r \""+migr.getEndRowDelimiter();
			header = header + "\" -U%2 -P%3 -S%1";
			return header;
		}
		catch (Exception e) {
			LOGGER.log(Level.WARNING,"Cannot get data Export command for {0}", targetTable);
			return "";
		}
	}

	/**
	 * Template variant. It fills DataExportCommmand with the platform flag, bracketed table, file
	 * name and both delimiters. The attribute names, including the spellings endColumnDelimeter
	 * and endRowDelimeter, must match the names the template refers to.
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
		// Rendering sits outside the try, so an error raised while rendering reaches the caller
		// instead of producing an empty string.
		String cmd = dataHeaderCommand.toString();
		return cmd;
	}

	
	/**
	 * Renders DataExportCommmandHeader for the chosen platform. There is no try here, so template
	 * lookup errors propagate. reset discards the set attributes once the text has been captured.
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
	 * Splits on dots and brackets each part, except parts longer than 28 characters, which stay
	 * bare. For example, "dbo.orders" becomes "[dbo].[orders]", and "a..b" becomes "[a].[].[b]".
	 */
	public final String quoteWithSquareBrackets(String tableName) {
		String[] tableQualifier = tableName.split("\\.");
		String sQuotedTable = "";
		for (int i =0; i < tableQualifier.length; i++) {
			// qualifiers longer than 28 characters are left unbracketed
			if (tableQualifier[i].length() > 28)

				sQuotedTable = sQuotedTable + tableQualifier[i] + ".";			
			else
				sQuotedTable = sQuotedTable + "[" + tableQualifier[i]+"].";

		}
		// Removes the dot added after the last part. A name made only of dots splits into an empty
		// array, and substring(0, -1) then throws StringIndexOutOfBoundsException.
		sQuotedTable = sQuotedTable.substring(0,sQuotedTable.length() - 1);
		return sQuotedTable;	
	}


	public String getDatafileExtension() {
		return "dat";
	}
	/**
	 * Returning true lets the IMAGE branch of formatSQLLoaderColumn follow the configured
	 * clob-to-blob setting.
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
	 * The target type is tested first, so a DATETIME source mapped to a VARCHAR2 target takes the
	 * character branch. A null precision counts as 0. Character targets of 255 or more become
	 * CHAR(n), and RAW(16) becomes CHAR(32). Date, money and IMAGE source types get conversion
	 * expressions, and any other combination returns an empty clause.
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
			// Character targets shorter than 255 get no length clause. CLOB and NCLOB always get
			// only CHAR(2000000).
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
			// TRANSLATE maps '1' to itself and deletes ',', which has no counterpart, so
			// "1,234.50" loads as "1234.50".
			retstmt.append("\"TRANSLATE (:"+ col_name+",'1,','1')\"");
		}
		else if (colTypeName.equalsIgnoreCase("IMAGE")){
			// With clob-to-blob generation enabled, the field is read as plain characters.
			// Otherwise HEXTORAW turns the hex text into binary.
			if(usesClobToBlob() && MigrationAddin.getMigrationConfig().getGenerateClobToBlob()) {
				retstmt.append(" CHAR(2000000) ");
			}
			else {
				retstmt.append(" CHAR(2000000) \"HEXTORAW (:" + col_name + ")\"");
			}
		}

		return retstmt.toString();
	}

	/**
	 * The Sybase 15 plugin returns "ASE" here instead.
	 */
	public String getPlatformNameforNavigator()
	{
		return "Sybase";
	}

	public Quoter getQuoter() 
	{
		SybaseQuoter quoter = new SybaseQuoter(12);
		return quoter;
	}	

	/**
	 * Static, so one successful load covers every instance of this class. The Sybase 15 plugin
	 * keeps its own separate flag.
	 */
	static boolean s_driverLoaded = false;
	public static final String DRIVER_CLASS = "net.sourceforge.jtds.jdbc.Driver";
	
	/**
	 * Classpath folder and group name that the constructor passes to loadPluginTemplates.
	 */
	private static final String TEMPLATEPATH = "oracle/dbtools/migration/workbench/plugin/templates";
	private static final String SYBASE_TEMPLATE_NAME = "Sybase";
	

	@Override
	public int getPlatformMask() {
		// The Sybase 15 plugin returns 16384, so the two plugins report different masks.
		return 8192;
		
	}

	private boolean m_HeaderFlag = false;

}
