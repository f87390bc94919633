/*
 * Adapts the SQL Server plugin to version 2005: it reports version "9.0.0" and published version
 * "2005", names its own data-type map XML, and claims preferred support only for major version 9.
 * Each getProvider overload that takes a URL first calls loadDriver, opens a connection through
 * DriverManager and wraps it in a SQLServer2005DbProvider, rethrowing any SQLException as
 * MigrationPluginException. loadDriver skips its work once the static s_driverLoaded flag,
 * declared in a superclass, is true.
 */
package oracle.dbtools.migration.workbench.plugin;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Properties;

import oracle.dbtools.migration.capture.offline.OfflineCapturer;
import oracle.dbtools.migration.workbench.core.MigrationPlugin;
import oracle.dbtools.migration.workbench.core.MigrationPluginException;
import oracle.dbtools.migration.workbench.core.ThirdPartyDbProvider;
import oracle.dbtools.migration.workbench.core.preferences.MigrationPluginPreferences;
import oracle.dbtools.migration.workbench.sqlserver2005.SQLServer2005DbProvider;
import oracle.dbtools.migration.workbench.sqlserver2005.SQLServer2005OfflineCapturer;

public class SQLServer2005Plugin extends SQLServer2000Plugin{

  protected String getSupportedMapsXMLFileName() {
    return "/oracle/dbtools/migration/workbench/sqlserver2005/SQLServer2005SupportedDataTypesMap.xml";
  }
  
  public String getVersionNumber()
  {
    return "9.0.0";
  }

  /**
   * loadDriver runs before DriverManager is asked, so the jTDS driver is registered when the
   * connection string is resolved; the open connection is handed to the returned provider.
   */
  public ThirdPartyDbProvider getProvider(String connectionStr) throws MigrationPluginException{
    try {
      loadDriver();
     	Connection conn = DriverManager.getConnection(connectionStr);
      return new SQLServer2005DbProvider(conn);
    } catch (SQLException ex) {
      throw new MigrationPluginException(ex);
    }
  }
  
  public ThirdPartyDbProvider getProvider(String url, Properties info) throws MigrationPluginException{
    loadDriver();
    try {
      loadDriver();
     	Connection conn = DriverManager.getConnection(url, info);
      return new SQLServer2005DbProvider(conn);
    } catch (SQLException ex) {
      throw new MigrationPluginException(ex);
    }
  }
  
  public ThirdPartyDbProvider getProvider(String url, String user, String password) throws MigrationPluginException{
    try {
      loadDriver();
     	Connection conn = DriverManager.getConnection(url, user, password);
      return new SQLServer2005DbProvider(conn);
    } catch (SQLException ex) {
      throw new MigrationPluginException(ex);
    }
  }
  
  /**
   * Wraps a connection the caller already opened, so no driver loading happens here.
   */
  public ThirdPartyDbProvider getProvider(Connection conn) throws MigrationPluginException{
    return new SQLServer2005DbProvider(conn);
  }
  
  /**
   * loads the JDBC driver to be used with this provider
   */
  protected static void loadDriver() throws MigrationPluginException{
    // The flag is set only after the class is found and an instance is created, so a failed load
    // is retried on the next call; each of the three reflection failures is rethrown wrapped in
    // MigrationPluginException.
    if (s_driverLoaded == true)
      return;
    try {
      Class driverClass = Class.forName("net.sourceforge.jtds.jdbc.Driver");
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
  
  public String getPublishedVersion(){
    return "2005";
  }
  
  public MigrationPlugin.PluginSupportLevel getPlatformSupportLevel(String platform, int majorVersion, 
                                                    int minorVersion, String build) {
    // The platform name must equal getPlatformName() exactly, and the minor version and build are
    // ignored; e.g. major 9 gives the preferred level, major 8 gives none. A null platform throws
    // NullPointerException.
    if (platform.equals(this.getPlatformName()) 
      && (majorVersion == 9)) 
        return MigrationPlugin.PluginSupportLevel.SUPPORT_LEVEL_PREFERRED_VERSION;
      else
        return MigrationPlugin.PluginSupportLevel.SUPPORT_LEVEL_NONE;
  }
  
    
    
  public int getPlatformMask(){
    return 64;
  }
  
  /**
   * Builds a new capturer on every call, passing null for both constructor arguments.
   */
  public OfflineCapturer getOfflineCapturer() {
    return new SQLServer2005OfflineCapturer(null,null);
  } 
  
  public MigrationPlugin.ProjectMergeLevel getMergeProjectSupportLevel() {
    return MigrationPlugin.ProjectMergeLevel.PROJECT_MERGE_LEVEL_CATALOG;
  }
  
}
