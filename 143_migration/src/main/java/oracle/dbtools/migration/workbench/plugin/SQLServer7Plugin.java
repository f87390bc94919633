/*
 * Migration plugin for SQL Server 7 that names the platform and version, opens source connections
 * and builds the export and load text for offline data moves. The getProvider overloads that take
 * a URL load the jTDS driver once per class through a static flag, connect through DriverManager
 * and wrap the connection in a SQLServer7DbProvider. The constructor loads a StringTemplate group
 * that the template-based export and header commands later read through getPluginTemplateGroup.
 * getDataExportCommmand produces a bcp command line that writes a table to a data file, and
 * formatSQLLoaderColumn produces the matching SQL*Loader field clause for each column, both
 * reading delimiters and date masks from the shared MigrationConfig.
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
import oracle.dbtools.migration.workbench.sqlserver7.SQLServer7Converter;
import oracle.dbtools.migration.workbench.sqlserver7.SQLServer7DbProvider;
import oracle.dbtools.migration.workbench.sqlserver7.SQLServer7OfflineCapturer;
import oracle.dbtools.migration.workbench.sqlserver7.SQLServerQuoter;
import oracle.dbtools.raptor.dialogs.actions.XMLBasedObjectAction;

import org.antlr.stringtemplate.StringTemplate;

public class SQLServer7Plugin extends AbstractMigrationPlugin {
	/**
	 * An instance field, used only to log warnings when an export command cannot be built.
	 */
	public Logger LOGGER = Logger.getLogger("oracle.dbtools.migration.workbench.core.MigrationLogResourceBundle");

	protected Converter         m_converter;
  public final static String  DRIVER_CLASS = "net.sourceforge.jtds.jdbc.Driver";
  /**
   * Shared by every instance and subclass that reads it; it becomes true only after loadDriver
   * succeeds.
   */
  protected static boolean    s_driverLoaded = false;


	private static final String TEMPLATEPATH = "oracle/dbtools/migration/workbench/plugin/templates";
	private static final String SQLSERVER_TEMPLATE_NAME = "SqlServer";

	/**
	 * The template group must be loaded here, before any call to the template-based export or
	 * header command, which look up templates in it.
	 */
	public SQLServer7Plugin() {
		super();
		// set up this plugin's template group
		loadPluginTemplates(TEMPLATEPATH, getClass().getClassLoader(), SQLSERVER_TEMPLATE_NAME);
	}

	public String getPlatformName() {
		return "Microsoft SQL Server";
	}

	/**
	 * With the values in this class this gives "Microsoft SQL Server 7.0.0"; an override of
	 * getVersionNumber changes the result.
	 */
	public String getPluginName() {
		return (getPlatformName() + " " + getVersionNumber());
	}

	public String getVersionNumber() {
		return "7.0.0";
	}

	/**
	 * loadDriver runs first so the driver is registered before DriverManager resolves the string;
	 * SQLExceptions are wrapped in MigrationPluginException.
	 */
	public ThirdPartyDbProvider getProvider(String connectionStr) throws MigrationPluginException {
		try {
			loadDriver();
			Connection conn = DriverManager.getConnection(connectionStr);
			return new SQLServer7DbProvider(conn);
		} catch (SQLException ex) {
			throw new MigrationPluginException(ex);
		}
	}

	public ThirdPartyDbProvider getProvider(String url, Properties info) throws MigrationPluginException {
		try {
			loadDriver();
			Connection conn = DriverManager.getConnection(url, info);
			return new SQLServer7DbProvider(conn);
		} catch (SQLException ex) {
			throw new MigrationPluginException(ex);
		}
	}

	public ThirdPartyDbProvider getProvider(String url, String user, String password) throws MigrationPluginException {
		try {
			loadDriver();
			Connection conn = DriverManager.getConnection(url, user, password);
			return new SQLServer7DbProvider(conn);
		} catch (SQLException ex) {
			throw new MigrationPluginException(ex);
		}
	}
	
  /**
   * Uses the given connection as it is and does not load any driver.
   */
  public ThirdPartyDbProvider getProvider(Connection conn) throws MigrationPluginException{
    return new SQLServer7DbProvider(conn);
  }

	/**
	 * loads the JDBC driver to be used with this provider
	 */
	protected static void loadDriver() throws MigrationPluginException {
		// Because the flag is set only after the class is found and an instance is created, a
		// failed attempt is retried on the next call.
		if (s_driverLoaded == true)
			return;
		try {
			Class driverClass = Class.forName(DRIVER_CLASS);
			driverClass.newInstance();
			s_driverLoaded = true;
		} catch (ClassNotFoundException ex) {
			throw new MigrationPluginException(ex);
		} catch (InstantiationException ex) {
			throw new MigrationPluginException(ex);
		} catch (IllegalAccessException ex) {
			throw new MigrationPluginException(ex);
		}
	}

	public MigrationPluginPreferences getPreferencePanel() {
	  return null;
	}

	public String getPublishedVersion() {
		return "7";
	}

	public Converter getConverter() {
		// Created on first use and then reused for the life of this plugin instance.
		if (m_converter == null)
			m_converter = new SQLServer7Converter();
		return m_converter;
	}

	protected String getSupportedMapsXMLFileName() {
		return "/oracle/dbtools/migration/workbench/sqlserver7/SQLServer7SupportedDataTypesMap.xml";
	}

	public MigrationPlugin.PluginSupportLevel getPlatformSupportLevel(String platform, int majorVersion, int minorVersion, String build) {
		// The name must match getPlatformName() exactly; the minor version and build are ignored.
		// For example, major version 7 gives the preferred level and 8 gives none; a null platform
		// throws NullPointerException.
		if (platform.equals(this.getPlatformName()) && (majorVersion == 7))
			return MigrationPlugin.PluginSupportLevel.SUPPORT_LEVEL_PREFERRED_VERSION;
		else
			return MigrationPlugin.PluginSupportLevel.SUPPORT_LEVEL_NONE;
	}

	public String getIconFileName() {
		String fileURL = "/oracle/dbtools/migration/workbench/plugin/mssql/images/microsoftsqlserver.png";
		return fileURL;
	}

	public void registerMenuItems() {
		XMLBasedObjectAction.registerPackage("oracle.dbtools.migration.workbench.plugin.mssql");
	}

	public Quoter getQuoter() {
		return new SQLServerQuoter();
	}

	final public String getDataExportCommmand(String cSourceDatabaseObject, MdColumn[] cSQLServerColumns, String vDataFileName) {

		String result = "";

		MigrationConfig cMigConfig = MigrationAddin.getMigrationConfig();

		try {
			// For "[dbo].[t]" and "t.dat" this builds: bcp "dbo.t" out "data\t.dat" -q -c -CRAW -t
			// "<column delimiter>" -r "<row delimiter>" -U%2 -P%3 -S%1. The %1 to %3 markers stay
			// in the text, given to bcp's server, login and password options.
			result = "bcp " + "\"" + StripString(cSourceDatabaseObject, "[]") + "\"" + " " + "out" + " " + "\"data\\" + vDataFileName + "\""
					+ " -q -c -CRAW" + " " + "-t" + " \"" + cMigConfig.getEndColumnDelimiter() + "\" " + "-r" + " \""
					+ cMigConfig.getEndRowDelimiter() + "\""

			+ " -U%2 -P%3 -S%1";

		} catch (Exception e) {
			// Any exception, such as a null object name or a null config, leaves result as the
			// empty string, so callers get "" rather than an exception.
			LOGGER.log(Level.WARNING, "Cannot get data Export command for {0}", cSourceDatabaseObject);
		}
		return result;
	}

	public String getDataExportCommmand(String cSourceDatabaseObject, MdColumn[] cSQLServerColumns, String vDataFileName, boolean cPlatformWindows) {

		StringTemplate dataExportTemplate = null;
		MigrationConfig cMigConfig = MigrationAddin.getMigrationConfig();

		try {

			// The attribute names set below must match those used by the DataExportCommmand
			// template in the plugin group, spelling included.
			dataExportTemplate = getPluginTemplateGroup().getInstanceOf("DataExportCommmand");
			dataExportTemplate.setAttribute("platformWindows", cPlatformWindows);
			dataExportTemplate.setAttribute("srcTable", StripString(cSourceDatabaseObject, "[]"));

			dataExportTemplate.setAttribute("dataFileName", vDataFileName);

			dataExportTemplate.setAttribute("endColumnDelimeter", cMigConfig.getEndColumnDelimiter());

			dataExportTemplate.setAttribute("endRowDelimeter", cMigConfig.getEndRowDelimiter());

		} catch (Exception e) {
			LOGGER.log(Level.WARNING, "Cannot get data Export command for {0}", cSourceDatabaseObject);
			// The empty string signals failure here, as in the other overload.
			return "";
		}
		return dataExportTemplate.toString();
	}

  /*
  this adds in the bcp header row to the top of the output data file.
  */ 

  public String getDataHeaderCommand(boolean cPlatformWindows) {

    StringTemplate osCommandsTemplate   = null;
    String         result               = "";
    
    // No try block here, so a missing template or group makes the exception reach the caller.
    osCommandsTemplate   = getPluginTemplateGroup().getInstanceOf("DataExportCommmandHeader");

    osCommandsTemplate.setAttribute("platformWindows", cPlatformWindows);
            
    result = osCommandsTemplate.toString();

    // clean up the template attributes
    osCommandsTemplate.reset();

    return result;

  }


	final public String StripString(String InString, String StripChars) {
		// Drops every character of InString that occurs anywhere in StripChars; e.g. ("[dbo].[t]",
		// "[]") gives "dbo.t", and an empty InString gives "".
		StringBuffer result = new StringBuffer();
		for (int i = 0; i < InString.length(); i++) {
			char curChar = InString.charAt(i);
			if (StripChars.indexOf(curChar) == -1) {
				result.append(curChar);
			}
		}
		return result.toString();
	}

  public boolean usesClobToBlob() {
    // Read by formatSQLLoaderColumn, where IMAGE columns skip HEXTORAW only when this and the
    // config setting are both true.
    return true;
  }
  


	public String formatSQLLoaderColumn(MdColumn cSQLServerColumn, MdColumn cOracleColumn) {
		String result = "";
		// Despite its name, this holds the Oracle column name, used as the :name bind reference in
		// the SQL expressions built below.
		String oracleColumnDataLength = cOracleColumn.getColumnName();
		String sourceColumnType = cSQLServerColumn.getColumnType();
		String targetColumnType = cOracleColumn.getColumnType();
		// A missing precision counts as 0, so no CHAR(n) prefix is added for character types.
		int vDataLength = cOracleColumn.getPrecision() == null ? 0 : cOracleColumn.getPrecision();

		// The target-type checks come before the source-type checks, so a character target always
		// takes this branch even when the source is DATETIME or MONEY. For a VARCHAR2 column NAME
		// of precision 300, with empty strings not mapped to a space, the result is CHAR(300)
		// "DECODE(:NAME, CHR(00), NULL, :NAME)".
		if (targetColumnType.equalsIgnoreCase("CHAR") || targetColumnType.equalsIgnoreCase("NCHAR")
				|| targetColumnType.equalsIgnoreCase("VARCHAR2") || targetColumnType.equalsIgnoreCase("NVARCHAR2")
				|| targetColumnType.equalsIgnoreCase("CLOB") || targetColumnType.equalsIgnoreCase("NCLOB")) {
			// Check for large columns and wrap them in the CHAR(n) format
			if (vDataLength >= 255)
				result = "CHAR(" + vDataLength+")";

			if (targetColumnType.equalsIgnoreCase("VARCHAR2") || targetColumnType.equalsIgnoreCase("NVARCHAR2")
					|| targetColumnType.equalsIgnoreCase("CHAR") || targetColumnType.equalsIgnoreCase("NCHAR")) {
				// Map the NULL character to a space or to NULL
				if (MigrationAddin.getMigrationConfig().getEmptyStringIsSpace())
					result = result + " \"DECODE(:" + oracleColumnDataLength + ", CHR(00), ' ', :" + oracleColumnDataLength	+ ")\"";
				else
					result = result + " \"DECODE(:" + oracleColumnDataLength + ", CHR(00), NULL, :" + oracleColumnDataLength + ")\"";
			}

			// A CLOB or NCLOB gets only CHAR(2000000), in place of any CHAR(n).
			if (targetColumnType.equalsIgnoreCase("CLOB") || targetColumnType.equalsIgnoreCase("NCLOB")) {
				result = "CHAR(" + 2000000 + ")"; // TODO use preferences value for size
			}
		}

		else if (targetColumnType.equalsIgnoreCase("RAW"))
			result = "CHAR(" + 2 * vDataLength + ")";

		else if (sourceColumnType.equalsIgnoreCase("DATETIME"))
			result = "\"TO_TIMESTAMP(:" + oracleColumnDataLength + ", '"+MigrationAddin.getMigrationConfig().getTimeStampOfflineDateMask()+"')\"";

		else if (sourceColumnType.equalsIgnoreCase("SMALLDATETIME") || sourceColumnType.equalsIgnoreCase("DATE")) {
			// date mask comes from the migration config
			result = "\"TO_DATE(:" + oracleColumnDataLength + ", '" + MigrationAddin.getMigrationConfig().getDateOfflineDateMask()+ "')\"";
		} else if (sourceColumnType.equalsIgnoreCase("MONEY") || sourceColumnType.equalsIgnoreCase("MONEYN")) {
			// TRANSLATE keeps '1' as '1' and deletes every comma, so "1,234.50" loads as
			// "1234.50".
			result = "\"TRANSLATE (:" + oracleColumnDataLength + ",'1,','1')\"";
		} else if (sourceColumnType.equalsIgnoreCase("IMAGE")) {
			/*
			 * Check if we are passing the formating of the hex string to the Oracle function
			 * HexToRaw
			 */

			if (usesClobToBlob() && MigrationAddin.getMigrationConfig().getGenerateClobToBlob())
				result = " CHAR(" + 2000000 + ") "; // TODO use preferences value for size
			else
				result = " CHAR(" + 2000000 +") \"HEXTORAW (:" + oracleColumnDataLength + ")\"";
		}
		// Types that match no branch return the empty string.
		return result;
	}

	public String getDatafileExtension() {
		return "dat";
	}

	public int getPlatformMask() {
		return 16;
	}

	/**
	 * Returns a new capturer on each call, with null for both constructor arguments.
	 */
	public OfflineCapturer getOfflineCapturer() {
		return new SQLServer7OfflineCapturer(null, null);
	}

	public String getPlatformNameforNavigator() {
		return "Microsoft SQL Server";
	}

	private boolean m_HeaderFlag = false;

}
