/*
 * Registers MS Access as a migration source platform and supplies the Access-specific parts the
 * workbench asks for. These are a converter created on first use, an offline capturer for exporter
 * XML, a provider for JDBC connections, bracket quoting and SQL*Loader column formats. initialize
 * adds an IDE listener, so the Access menu items are built once the main window opens: an exporter
 * submenu on Windows only, plus a change-MDB action. Several hooks return null or an empty string,
 * so no provider, preference panel or data export command comes from them. The static helpers map
 * a version number to an MDE file name and turn an MDB file name into a model name.
 */
package oracle.dbtools.migration.workbench.plugin;

import java.io.File;
import java.sql.Connection;
import java.util.Properties;

import javax.swing.JMenu;
import javax.swing.JMenuItem;

import oracle.bali.share.nls.StringUtils;
import oracle.dbtools.metadata.persistence.MdColumn;
import oracle.dbtools.migration.capture.offline.OfflineCapturer;
import oracle.dbtools.migration.convert.Converter;
import oracle.dbtools.migration.workbench.core.AbstractMigrationPlugin;
import oracle.dbtools.migration.workbench.core.BasicMigrationStorer;
import oracle.dbtools.migration.workbench.core.MigrationAddin;
import oracle.dbtools.migration.workbench.core.MigrationMenuManager;
import oracle.dbtools.migration.workbench.core.MigrationPlugin;
import oracle.dbtools.migration.workbench.core.MigrationPluginException;
import oracle.dbtools.migration.workbench.core.MigrationStorer;
import oracle.dbtools.migration.workbench.core.Quoter;
import oracle.dbtools.migration.workbench.core.ThirdPartyDbProvider;
import oracle.dbtools.migration.workbench.core.preferences.MigrationPluginPreferences;
import oracle.dbtools.migration.workbench.plugin.access.MSAccessThirdPartyProvider;
import oracle.dbtools.raptor.dialogs.actions.XMLBasedObjectAction;
import oracle.ide.Ide;
import oracle.ide.IdeEvent;
import oracle.ide.IdeListener;
import oracle.ide.IdeMainWindow;
import oracle.ide.controller.Controller;
import oracle.ide.controller.IdeAction;

public class MSAccessPlugin extends AbstractMigrationPlugin
{
  /**
   * Plugin name; getPlatformSupportLevel compares the platform argument exactly against this
   * value.
   */
  public static final String MY_PLATFORM = "ACCESS";
  public static final String MDE_ACCESS_97 = "omwb97";
  public static final String MDE_ACCESS_2000 = "omwb2000";
  public static final String MDE_ACCESS_2002 = "omwb2002";
  public static final String MDE_ACCESS_2003 = "omwb2003";
  public static final String MDE_ACCESS_2007 = "omwb2007";
  /**
   * Property key shared with MSAccessPreferencePanel, which reads and writes it as a boolean.
   */
  public static final String REMOVE_LOCAL_TABLES = "RemoveLocalTables";
  protected Converter m_converter;
  
  public String getVersionNumber()
  {
    return "5.0";
  }

  @Override
  public String getPluginName()
  {
    return MY_PLATFORM;
  }

  @Override
  public String getPlatformName()
  {
    return "MSAccess";
    
  }
  
  public MigrationPluginPreferences getPreferencePanel()
  {
    return null;
  }

  public Converter getConverter()
  {
    // Created on the first call and reused by every later one.
    if (this.m_converter == null)
    {
      this.m_converter = new MSAccessConverter();
    }
    return this.m_converter;
  }
  
  public ThirdPartyDbProvider getProvider(String platform, Properties rtParams) throws MigrationPluginException
  {    
    return null;
  }

  public ThirdPartyDbProvider getProvider(String mdbUrl, String connectionType, String locale) throws MigrationPluginException
  {
    return null;
  }

  public OfflineCapturer getOfflineCapturer()
  {
    // Each call builds a new storer and a new capturer, so no capture state carries over from an
    // earlier capturer.
    MigrationStorer storer = new BasicMigrationStorer(MigrationAddin.getPersistenceManager());
    return new MSAccessOfflineCapturer(storer);
  }

  public ThirdPartyDbProvider getProvider(String mdbUrl) throws MigrationPluginException
  {
     return null;
  }

  public String getPublishedVersion()
  {
    return null;
  }

  public MigrationPlugin.PluginSupportLevel getPlatformSupportLevel(String platform, int majorVersion, int minorVersion, String mdeFileVersion)
  {
    // Only an exact, case-sensitive ACCESS gets the preferred level, while access or MSAccess get
    // none. The version arguments never change the result, and a null platform throws
    // NullPointerException.
    if (platform.equals(MY_PLATFORM))
      return MigrationPlugin.PluginSupportLevel.SUPPORT_LEVEL_PREFERRED_VERSION;
    
    return MigrationPlugin.PluginSupportLevel.SUPPORT_LEVEL_NONE;
  }

  public ThirdPartyDbProvider getProvider(Connection connection) throws MigrationPluginException
  {
    // The only getProvider overload that returns a provider; the other three return null.
    return new MSAccessThirdPartyProvider(connection);
  }

  @Override
  public void initialize()
  {
    super.initialize();
    // Menu building waits for mainWindowOpened; the other two callbacks do nothing.
    Ide.addIdeListener (new IdeListener ()
    {
      public void addinsLoaded(IdeEvent e)
      {
      }

      public void mainWindowClosing(IdeEvent e)
      {
      }

      public void mainWindowOpened(IdeEvent e)
      {
        addToMigrationMenu();
      }
    });
  } 
  
  /**
   * {@inheritDoc}
   */
  @Override
  protected String getSupportedMapsXMLFileName()
  {
    return "MSAccessSupportedDataTypesMap.xml";
  }  
  
  private void addToMigrationMenu()
  {
    MSAccessController controller = new MSAccessController();
    MigrationMenuManager menuManager = MigrationAddin.getMigrationMenuManager();
    // Null when not on Windows; then only the change-MDB action below is created.
    JMenu jmenu = createAccessSubMenu();
    if (jmenu != null)
    {
      menuManager.addMenuItem(jmenu, false, 2);
    }
    // The returned menu item is not kept; what remains is the IDE action for ACTION_CHANGE_MDB
    // with the controller attached.
    createMigrationMenuItem(controller, "ACTION_CHANGE_MDB", 
                            MSAccessMigrationAddinArb.getString("ACCESS_CHANGE_MDB_LABEL"),
                            109);
  }
  
  private JMenu createAccessSubMenu()
  {
    JMenu accessMigrationMenu = null;
    // os.name is lower-cased first, so Windows 10 becomes windows 10 and passes the prefix test
    // below.
    String os = System.getProperty("os.name").toLowerCase();
     // showing the run exporter menu items just on windows.
    if (!(os.startsWith("windows")))
    {
      return null;
    }
    
    MSAccessController controller = new MSAccessController();
    // The label's mnemonic marker is stripped for the menu text and turned into the mnemonic key
    // code separately.
    accessMigrationMenu = new JMenu(StringUtils.stripMnemonic(
        MSAccessMigrationAddinArb.getString("ACCESS_EXPORTER_LABEL")));
    accessMigrationMenu.setMnemonic(StringUtils.getMnemonicKeyCode(
        MSAccessMigrationAddinArb.getString("ACCESS_EXPORTER_LABEL")));
    
    // One item per exporter version, each bound to its own action command name, all sharing one
    // controller.
    JMenuItem item_mdb_1 = createMigrationMenuItem(controller, "ACTION_RUN_ACCESS_97", 
        MSAccessMigrationAddinArb.getString("ACCESS_RUN_EXPORTER_97_LABEL"),
        109);
    
    JMenuItem item_mdb_2 = createMigrationMenuItem(controller, "ACTION_RUN_ACCESS_2000", 
        MSAccessMigrationAddinArb.getString("ACCESS_RUN_EXPORTER_2000_LABEL"),
        109);
   
    JMenuItem item_mdb_3 = createMigrationMenuItem(controller, "ACTION_RUN_ACCESS_2002", 
        MSAccessMigrationAddinArb.getString("ACCESS_RUN_EXPORTER_2002_LABEL"),
        109);
   
    JMenuItem item_mdb_4 = createMigrationMenuItem(controller, "ACTION_RUN_ACCESS_2003", 
        MSAccessMigrationAddinArb.getString("ACCESS_RUN_EXPORTER_2003_LABEL"),
        109);
   
    JMenuItem item_mdb_5 = createMigrationMenuItem(controller, "ACTION_RUN_ACCESS_2007", 
        MSAccessMigrationAddinArb.getString("ACCESS_RUN_EXPORTER_2007_LABEL"),
        109);
   
    // Items appear in the order they are added, from the 97 exporter to the 2007 one.
    accessMigrationMenu.add(item_mdb_1);
    accessMigrationMenu.add(item_mdb_2);
    accessMigrationMenu.add(item_mdb_3);
    accessMigrationMenu.add(item_mdb_4);
    accessMigrationMenu.add(item_mdb_5);

    return accessMigrationMenu;
  }
  
  private JMenuItem createMigrationMenuItem(Controller controller, String action, String label, int accel)
  {
    // The command id is found or created from the action name, the label is shown without its
    // mnemonic marker, and the mnemonic key code is passed as an Integer.
    IdeAction ideAction = IdeAction.get(Ide.findOrCreateCmdID(action), 
                                        null,                                          
                                        StringUtils.stripMnemonic(label),                 
                                        IdeMainWindow.ACTION_CATEGORY_VIEW,                
                                        new Integer(StringUtils.getMnemonicKeyCode(label)),                          
                                        null,                                          
                                        null, 
                                        true);
    ideAction.addController(controller);
    return new JMenuItem(ideAction); 
  }
  
  public void registerMenuItems()
  { 
     XMLBasedObjectAction.registerPackage("oracle.dbtools.migration.workbench.plugin.access");
  }
  
  public Quoter getQuoter()
  {
    // A new quoter on each call; it wraps a name in square brackets unless the name already starts
    // with one.
    return new MSAccessQuoter();
  }
  
  /**
   * No unload scripts are provided for Access databases; the offline
   * capturer's getScriptFiles() returns null.
   * 
   * @return false
   */
  @Override
  public boolean doIReturnUnloadScripts()
  {
    return false;
  };
  
  @Override
  public String getDataExportCommmand(String connectionName, MdColumn[] columns, String dataFileName)
  {
    // An empty string rather than null, for this overload and the two below.
    return "";
  }

  /**
  * 
  * {@inheritDoc}
  */
  @Override
  public String getDataExportCommmand(String connectionName, MdColumn[] columns, String dataFileName,
    boolean toDataFile)
  {
    return "";
  }

  /**
  * 
  * {@inheritDoc}
  */
  @Override
  public String getDataHeaderCommand(boolean toDataFile)
  {
    return "";
  }
  
  @Override
  public String getIconFileName()
  {
    // Absolute classpath-style path of the platform icon image.
    return "/oracle/dbtools/migration/workbench/plugin/access/images/microsoftaccess.png";
  }
  
  /**
   * Overriding to remove the [] around access table name.
   */
  @Override
  public String createDataFileName(String producername, String tablename)
  {
    // A bracketed name loses its brackets and gets no .dat suffix: [Orders] gives Orders and
    // Orders gives Orders.dat. A bare [] has length 2, so it gives [].dat, and a null name gives
    // null.dat.
    if (tablename != null && tablename.startsWith("[") && tablename.endsWith("]") && tablename.length() > 2)
    {
      return tablename.substring(1,tablename.length()-1);
    }
    return tablename+".dat";
  }
  
  @Override
  public String formatSQLLoaderColumn(MdColumn sourceColumn, MdColumn targetColumn)
  {
    String szFormatString = "";
    String colName = targetColumn.getColumnName();
    String sourceColumnType = sourceColumn.getColumnType();
    String targetColumnType = targetColumn.getColumnType();
    Integer precision = targetColumn.getPrecision();
    // A missing precision counts as 0, which is below the 255 threshold for character columns.
    int prec = (precision == null ? 0 : precision);

    // Branch order matters: character targets are checked first, then TIMESTAMP, then a TIME
    // source. So a TIME source mapped to a DATE target gets the HH24:mi:ss mask, not the
    // configured date mask.
    if (targetColumnType.equalsIgnoreCase("CHAR") || targetColumnType.equalsIgnoreCase("NCHAR") || 
        targetColumnType.equalsIgnoreCase("VARCHAR2") || targetColumnType.equalsIgnoreCase("NVARCHAR2") || 
        targetColumnType.equalsIgnoreCase("CLOB") || targetColumnType.equalsIgnoreCase("NCLOB"))
    {
      // Character columns get an explicit CHAR(n) only when n is 255 or more. CLOB and NCLOB get
      // only "CHAR(2000000)", in place of any CHAR(n).
      if (prec >= 255)
        szFormatString = "CHAR(" + prec + ")";
      if (targetColumnType.equalsIgnoreCase("CLOB") || targetColumnType.equalsIgnoreCase("NCLOB"))
        szFormatString = "CHAR(2000000)";
    }
    else if (targetColumnType.equalsIgnoreCase("TIMESTAMP"))
    {
      // The double quotes wrap a SQL*Loader expression over the bind :colName; column D with mask
      // M yields "TO_TIMESTAMP(:D, 'M')".
      szFormatString = "\"TO_TIMESTAMP(:" + colName + ", \'" + MigrationAddin.getMigrationConfig().getTimeStampOfflineDateMask() + "\')\"";
    }
    else if (sourceColumnType.equalsIgnoreCase("TIME"))
      szFormatString = "\"TO_DATE(:" + colName + ",  \'HH24:mi:ss\')\"";
    else if (targetColumnType.equalsIgnoreCase("DATE"))
    {
      szFormatString = "\"TO_DATE(:" + colName + ",  \'" + MigrationAddin.getMigrationConfig().getDateOfflineDateMask() + "\')\"";
    }
    else if (sourceColumnType.equalsIgnoreCase("CURRENCY"))
    {
      // TRANSLATE keeps 1 and removes comma, space and dollar sign, so $1,234.50 loads as 1234.50.
      szFormatString = "\"TRANSLATE (:" + colName + ",\'1, $\',\'1\')\"";
    }
    else if (targetColumnType.equalsIgnoreCase("BLOB"))
    {
      szFormatString = "CHAR(10000000)";
    }

    // Any column matching no branch gets an empty string.
    return szFormatString;
  }

  public static String getMDEFileForVersion(int version)
  {
    // Version 8 gives omwb97 and so on up to 12, which gives omwb2007; any other value, such as 0
    // or 13, also falls back to omwb2007.
    switch (version)
    {
    case 8: return MDE_ACCESS_97;
    case 9: return MDE_ACCESS_2000;
    case 10: return MDE_ACCESS_2002;
    case 11: return MDE_ACCESS_2003;
    case 12: return MDE_ACCESS_2007;
    default: return MDE_ACCESS_2007;
    }
  }
  
  /**
   * Returns the model name from the source file-name.
   */
  public static String getModelNameFromMDBFileName(String fileName)
  {
    File f = new File(fileName);
    String name = f.getName();
    // Everything from the last dot is dropped, so /data/Sales.mdb gives Sales (Access) and a.b.mdb
    // gives a.b (Access). A name with no dot makes substring(0, -1) throw
    // StringIndexOutOfBoundsException.
    name = name.substring(0, name.lastIndexOf(".")).concat(" (Access)");
    return name;
  }
  
 
  public String getPlatformNameforNavigator()
  {
    // Same value as getPlatformName.
    return "MSAccess";
    
  }  
}
