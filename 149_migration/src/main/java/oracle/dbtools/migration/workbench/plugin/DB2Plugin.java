/*
 * Connects the workbench to DB2 by loading the DB2 JDBC driver, opening connections and wrapping
 * them in DB2Provider, and handing out the offline capturer, converter, quoter and online
 * capturer. It also builds the text used to move data, and these pieces share one layout.
 * getDataExportCommmand writes rows whose values are each followed by "#", the configured
 * delimiter and "#". getDataMoveColumnDelimiter and getDataMoveRowDelimiter describe that same
 * layout. formatSQLLoaderColumn gives per-column loader clauses. Data file names come from
 * createDataFileName.
 */
package oracle.dbtools.migration.workbench.plugin;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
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
import oracle.dbtools.migration.workbench.core.MigrationStorer;
import oracle.dbtools.migration.workbench.core.Quoter;
import oracle.dbtools.migration.workbench.core.StatementProvider;
import oracle.dbtools.migration.workbench.core.ThirdPartyDbProvider;
import oracle.dbtools.migration.workbench.core.preferences.MigrationConfig;
import oracle.dbtools.migration.workbench.core.preferences.MigrationPluginPreferences;
import oracle.dbtools.migration.workbench.offline.Db2OfflineCapturer;
import oracle.dbtools.raptor.dialogs.actions.XMLBasedObjectAction;

import org.antlr.stringtemplate.StringTemplate;

public abstract class DB2Plugin extends AbstractMigrationPlugin {
  public Logger LOGGER = Logger.getLogger("oracle.dbtools.migration.workbench.core.MigrationLogResourceBundle");

  private static final String EXPORT_COLUMN_DELIMITER = "#";
  private static final String DB2_PLATFORM_NAME = "DB2";
  public static final String DRIVER_CLASS = "com.ibm.db2.jcc.DB2Driver";
  /**
   * Shared by every instance and set only after the driver class has been instantiated, so a
   * failed load leaves it false and the next call tries again.
   */
  private static boolean s_driverLoaded = false;
  private static final String TEMPLATEPATH = "oracle/dbtools/migration/workbench/plugin/templates";
  private static final String DB2_TEMPLATE_NAME = "DB2";

  protected String getSupportedMapsXMLFileName() {
    return "/oracle/dbtools/migration/workbench/plugin/DB2SupportedDataTypesMap.xml";
  }

  /**
   * Templates are loaded at construction, from TEMPLATEPATH through the concrete subclass's class
   * loader, before any export or header command looks them up.
   */
  public DB2Plugin() {
    loadPluginTemplates(TEMPLATEPATH, getClass().getClassLoader(), DB2_TEMPLATE_NAME);
  }

  /**
   * Each connect-string variant loads the driver first so DriverManager can find it, then wraps
   * the new connection in a DB2Provider; a SQLException becomes a MigrationPluginException.
   */
  public ThirdPartyDbProvider getProvider(String connectString)
    throws MigrationPluginException {
    try {
      loadDriver();
      Connection conn = DriverManager.getConnection(connectString);
      return new DB2Provider(this, conn);
    } catch (SQLException e) {
      throw new MigrationPluginException(e);
    }
  }

  public ThirdPartyDbProvider getProvider(String connectString, Properties p)
    throws MigrationPluginException {
    try {
      loadDriver();
      Connection conn = DriverManager.getConnection(connectString, p);
      return new DB2Provider(this, conn);
    } catch (SQLException e) {
      throw new MigrationPluginException(e);
    }
  }

    @Override
    public String getIconFileName() {
       return "/oracle/dbtools/migration/workbench/plugin/db2actions/images/ibmdb2.png";
    }

    @Override
  public ThirdPartyDbProvider getProvider(String connectString, String user, String password)
    throws MigrationPluginException {
    try {
      loadDriver();
      Connection conn = DriverManager.getConnection(connectString, user, password);
      return new DB2Provider(this, conn);
    } catch (SQLException e) {
      throw new MigrationPluginException(e);
    }
  }

  /**
   * Wraps an existing connection as is, without loading the driver.
   */
  public ThirdPartyDbProvider getProvider(Connection conn) throws MigrationPluginException
  {
    return new DB2Provider(this, conn);
  }

  protected static void loadDriver() throws MigrationPluginException {
    if (!s_driverLoaded)
      try {
        // Initializing the driver class lets it register itself with DriverManager, as JDBC
        // drivers do; each of the three reflection failures is rethrown wrapped.
        Class.forName("com.ibm.db2.jcc.DB2Driver").newInstance();
        s_driverLoaded = true;
      } catch (ClassNotFoundException e) {
        MigrationPluginException mE = new MigrationPluginException(e);
        throw mE;
      } catch (InstantiationException e) {
        MigrationPluginException mE = new MigrationPluginException(e);
        throw mE;
      } catch (IllegalAccessException e) {
        MigrationPluginException mE = new MigrationPluginException(e);
        throw mE;
      }
  }

  public MigrationPluginPreferences getPreferencePanel() {
    return null;
  }

  public int getPlatformMask()
  {
    return 65536;
  }

  public OfflineCapturer getOfflineCapturer() {
    return new Db2OfflineCapturer();
  }

  public String getPlatformName()
  {
    return "DB2";
  }

  public String getPluginName()
  {
    return getPlatformName() + " " + getVersionNumber();
  }

  public void registerMenuItems() {
    XMLBasedObjectAction.registerPackage("oracle.dbtools.migration.workbench.plugin.db2actions");
  }

  /**
   * Returns the loader clause for one column, or "" when none applies; later checks overwrite
   * earlier ones, so the source type wins over the target size. A target VARCHAR2 of precision 300
   * gives CHAR(300), while precision 100 or a missing precision gives "". A source TIMESTAMP gives
   * "TO_TIMESTAMP(:NAME, 'mask')" with the configured offline mask, quotes included.
   */
  public String formatSQLLoaderColumn(MdColumn sourceColumn, MdColumn column)
  {
    String ret = "";
    String datatype = sourceColumn.getColumnType();
    String cName = column.getColumnName();

    String cType = column.getColumnType();
    Integer size = column.getPrecision();
    if (size == null)
      size = Integer.valueOf(0);
    if ((cType.equalsIgnoreCase("CHAR")) || (cType.equalsIgnoreCase("NCHAR")) || (cType
      .equalsIgnoreCase("VARCHAR2")) || (cType
      .equalsIgnoreCase("NVARCHAR2")))
    {
      if (size >= 255)
        ret = "CHAR(" + size + ")";
    }
    // Large object and XML sources get a fixed CHAR(1000000000) field whatever the target type or
    // size.
    if ((datatype.equalsIgnoreCase("BLOB")) || (datatype
      .equalsIgnoreCase("CLOB")) || (datatype
      .equalsIgnoreCase("XML")))
      ret = "CHAR(1000000000)";
    if ((datatype.equalsIgnoreCase("TIME")) || 
      (datatype.equalsIgnoreCase("TIMESTAMP"))) {
      ret = "\"TO_TIMESTAMP(:" + cName + ", '" + 
        MigrationAddin.getMigrationConfig().getTimeStampOfflineDateMask() + "')\"";
    } else if (datatype.equalsIgnoreCase("DATE")) {
      ret = "\"TO_DATE(:" + cName + ", '" + 
        MigrationAddin.getMigrationConfig().getDateOfflineDateMask() + "')\"";
    }
    return ret;
  }

  public StatementProvider getStatementProviderForDataMove() {
    // Reads each value with getObject. When that object's class directly implements an interface
    // whose name ends in "DB2Xml", the value is re-read as a string. Every other value goes
    // through the default handling. getInterfaces lists only the runtime class's own interfaces,
    // not those of its superclasses.
    return new StatementProvider()
    {
      @Override
      public Object getColumnValue(ResultSet rs, String columnName) throws SQLException {
        Object ret = rs.getObject(columnName);
        if (ret != null) {
          Class[] implC = ret.getClass().getInterfaces();
          for (Class cl : implC) {
            if (cl.getName().endsWith("DB2Xml")) {
              return rs.getString(columnName);
            }
          }
        }
        return super.getColumnValue(rs, columnName);
      }
    };
  }

  public Converter getConverter() {
    return new Db2Converter();
  }

  /**
   * Builds one "db2 export" command line. The select list puts the configured column delimiter
   * after every column, then the row delimiter. With columns A and B and delimiter X, the list is
   * \"A\",'X',\"B\",'X'. With coldel "#", each row reads A#X#B#X#<row delimiter>.
   */
  public String getDataExportCommmand(String orgName, MdColumn[] columns, String fileName)
  {
    MigrationConfig config = MigrationAddin.getMigrationConfig();

    StringBuffer sb = new StringBuffer("db2 export to ");
    try {
      String tabName = orgName;
      String outFileName = fileName;
      String delimit = "'" + config.getEndColumnDelimiter() + "'";
      String endRowDelimit = config.getEndRowDelimiter();

      StringBuffer colList = new StringBuffer();
      for (MdColumn c : columns) {
        String col = "\\\"" + c.getColumnName() + "\\\"";
      if ("XML".equals(c.getColumnType()))
          col = "XMLSERIALIZE(" + col + " AS CLOB)";
        colList.append(col).append(",").append(delimit).append(",");
      }
      // Drops only the last comma, so the select list still ends with the delimiter literal. With
      // no columns the length would go to -1, which throws and is caught below, giving "".
      colList.setLength(colList.length() - 1);
      sb.append("data\\");
      sb.append(outFileName);
      sb.append(" of DEL lobs to ." + File.separator + " modified by " + getLobFileOption());
      // This "#" is the column delimiter that getDataMoveColumnDelimiter wraps around the
      // configured delimiter.
      sb.append(" coldel\"#\"");
      sb.append(" datesiso nochardel \"select ").append(colList);
      // The row delimiter closes the select list as one more literal column, and only the last
      // dotted part of the table name gets quoted.
      sb.append(", '" + endRowDelimit).append("' from ").append(addQuotesToFileName(tabName));
      sb.append("\"");
    } catch (Exception e) {
      LOGGER.log(Level.WARNING, "Cannot get data Export command for {0}", orgName);
      return "";
    }
    return sb.toString();
  }

  /**
   * Builds the same select list and quoted table name as the method above, but the returned
   * command is rendered from the "DataExportCommmand" template, which also receives the platform
   * flag and the data file name. With columns A and B, delimiter X and row delimiter R, colList is
   * \"A\",'X',\"B\",'X', 'R' .
   */
  public String getDataExportCommmand(String orgName, MdColumn[] columns, String fileName, boolean isPlatformWindows)
  {
    MigrationConfig config = MigrationAddin.getMigrationConfig();
    String retCommand = "";
    StringBuffer sb = new StringBuffer("db2 export to ");
    try {
      String tabName = orgName;
      String outFileName = fileName;
      String delimit = "'" + config.getEndColumnDelimiter() + "'";
      String endRowDelimit = config.getEndRowDelimiter();

      StringBuffer colList = new StringBuffer();
      for (MdColumn c : columns) {
        String col = "\\\"" + c.getColumnName() + "\\\"";
        if ("XML".equals(c.getColumnType())) {
          col = "XMLSERIALIZE(" + col + " AS CLOB)";
        }
        colList.append(col).append(",").append(delimit).append(",");
      }
      colList.setLength(colList.length() - 1);
      sb.append("data\\");
      sb.append(outFileName);
      sb.append(" of DEL lobs to ." + File.separator + " modified by " + getLobFileOption());
      sb.append(" coldel\"#\"");
      sb.append(" datesiso nochardel \"select ").append(colList);
      sb.append(", '" + endRowDelimit).append("' from ").append(addQuotesToFileName(tabName));
      sb.append("\"");
      StringTemplate tmp = getPluginTemplateGroup().getInstanceOf("DataExportCommmand");
      tmp.setAttribute("platformWindows", Boolean.valueOf(isPlatformWindows));
      tmp.setAttribute("dataFileName", fileName);
      tmp.setAttribute("colList", colList + ", '" + endRowDelimit + "' ");
      tmp.setAttribute("orgOutFile", addQuotesToFileName(tabName));
      retCommand = tmp.toString();
    } catch (Exception e) {
      LOGGER.log(Level.WARNING, "Cannot get data Export command for {0}", orgName);
      return "";
    }

    return retCommand;
  }

    /**
     * Renders the "DataExportCommmandHeader" template for the given platform and returns its text.
     */
    public String getDataHeaderCommand(boolean isPlatformWindows) {
       String header = "";
       StringTemplate  headerST = getPluginTemplateGroup().getInstanceOf("DataExportCommmandHeader");
         headerST.setAttribute("platformWindows", isPlatformWindows);
         header = headerST.toString();
         headerST.reset();
       return header;
    }

  protected String getLobFileOption() {
    return "";
  }

  /**
   * With a configured delimiter X this returns "#X#": the export writes "#" after each column
   * value and after each 'X' literal, so each value is followed by #X#.
   */
  public String getDataMoveColumnDelimiter() {
    return "#" + super.getDataMoveColumnDelimiter() + "#";
  }

  public String getDataMoveRowDelimiter() {
    return super.getDataMoveRowDelimiter() + getNewLineString();
  }

  /**
   * Returns escape text, not control characters. A two-character line separator such as \r\n
   * yields backslash, r, backslash, n; any other separator yields backslash, n.
   */
  private String getNewLineString() {
    String newln = System.getProperty("line.separator");
    String newLineStr;
    if (newln.length() == 2) {
      newLineStr = "\\r\\n";
    }
    else
      newLineStr = "\\n";
    return newLineStr;
  }

  /**
   * Trims the name and wraps the part after its last dot in backslash-quote pairs, so "SCH.TAB "
   * becomes SCH.\"TAB\". With no dot the index is -1, so quoting starts at position 0 and TAB
   * becomes \"TAB\".
   */
  private String addQuotesToFileName(String tabName)
  {
    String s = tabName.trim();
    String quote = "\\\"";
    int dir = s.lastIndexOf('.');
    StringBuffer sb = new StringBuffer(s);
    sb.insert(dir + 1, quote);
    return sb.toString() + quote;
  }

  public String getPlatformNameforNavigator()
  {
    return getPlatformName();
  }

  /**
   * Each call returns a new DB2Capturer whose getOnlineCapturer builds a DB2OnlineCapturer from
   * the storer and connection it is passed.
   */
  public DB2Capturer getCapturer(MigrationStorer storer, Connection conn) {
    return new DB2Capturer(storer, conn)
    {
      protected DB2OnlineCapturer getOnlineCapturer(MigrationStorer client, Connection conn) {
        return new DB2OnlineCapturer(client, conn);
      }
    };
  }

  /**
   * The schema name is not used; the cleaned table name gets a ".dat" suffix, so "my tab" becomes
   * "my_tab.dat".
   */
  public String createDataFileName(String tabName, String schemaName) {
    tabName = replaceBlankSpaceWithUnderscoreInFileName(tabName);
    return tabName + ".dat";
  }

  /**
   * Trims every dot-separated part but the last, then turns each space into an underscore. " my
   * schema . my table " gives "my_schema._my_table", because the last part keeps its leading
   * space. String.split drops trailing empty parts, so "A." comes back as "A". When nothing is
   * rebuilt, the trimmed name is kept.
   */
  private String replaceBlankSpaceWithUnderscoreInFileName(String ctlFileName)
  {
    ctlFileName = ctlFileName.trim();
    String s = ctlFileName;
    String[] saFParts = s.split("\\.");

    s = "";
    for (int i = 0; i < saFParts.length; i++) {
      if (i < saFParts.length - 1)
        s += saFParts[i].trim() + ".";
      else {
        s += saFParts[i];
      }
    }
    if (s.length() > 0) {
      ctlFileName = s;
    }
    s = "_";
    if (ctlFileName.contains(" "))
      ctlFileName = ctlFileName.replaceAll(" ", s);
    return ctlFileName;
  }

  public Quoter getQuoter() {
    return new DB2Quoter();
  }

  public MigrationPlugin.ProjectMergeLevel getMergeProjectSupportLevel() {
    return MigrationPlugin.ProjectMergeLevel.PROJECT_MERGE_LEVEL_SCHEMA;
  }

  private boolean m_HeaderFlag = false;
}
