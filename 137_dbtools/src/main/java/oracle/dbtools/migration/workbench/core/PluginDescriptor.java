/*
 * Describes one migration plugin: its display and JDBC names, its versions, the platforms it
 * supports and an offline flag, plus a MetaClass that getPlugin uses to create the plugin instance
 * on first call and then cache it. getPlatformSupportLevel compares a requested JDBC name and
 * version with this descriptor. Where the JDBC name or version is empty, it falls back to the
 * display name or version.
 */
package oracle.dbtools.migration.workbench.core;

import java.util.ArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.ide.util.MetaClass;

public class PluginDescriptor {

  private Logger LOGGER = Logger.getLogger(PluginDescriptor.class.getName());
  private MetaClass<? extends MigrationPlugin> m_class=null;
  /**
   * Only m_jdbcVersion has an explicit initializer, but all five fields default to null, and the
   * version getters turn null into an empty string.
   */
  private String m_name, m_jdbcName, m_ClassName, m_version, m_jdbcVersion=null;
  private boolean m_offlineAvailable=false;
  private MigrationPlugin m_plugin=null;
  private ArrayList<String> platforms = new ArrayList<String>();

  /**
   * Returns the live list, so changes made by callers affect this descriptor.
   */
  public ArrayList<String> getPlatforms() {
	return this.platforms;
}


/**
 * Null and empty values are skipped, so the list holds only non-empty names.
 */
public void addPlatform(String value) {
	if (value!=null&&value.length()>0)
	  platforms.add(value);
}

  public PluginDescriptor(String name, String jdbcName, String className, MetaClass<? extends MigrationPlugin> classLoader, 
                          String version, String jdbcVersion, String offline) {
    init(name,jdbcName,className,classLoader,version,jdbcVersion,offline);
  }

  public void init(String name, String jdbcName, String className, MetaClass<? extends MigrationPlugin> classLoader, String version, String jdbcVersion, String offline) {
    setMetaClass(classLoader);     
    setName(name);
    setJdbcName(jdbcName);
    setClassName(className);
    setVersion(version);
    setJdbcVersion(jdbcVersion);
    setOffline(offline);
  }

  public String getName() {
    return m_name;
  }

  public void setName(String name) {
    this.m_name = name;
  }

  public String getJdbcName() {
    return m_jdbcName;
  }

  public void setJdbcName(String jdbcName) {
    this.m_jdbcName = jdbcName;
  }

  public MetaClass<? extends MigrationPlugin> getClassLoader() {
    return m_class;
  }

  public void setMetaClass(MetaClass<? extends MigrationPlugin> class1) {
    this.m_class=class1;
  }

  public String getClassName() {
    return m_ClassName;
  }

  public void setClassName(String className) {
    this.m_ClassName = className;
  }
  
  /**
   * Creates the instance once and caches it; if creation fails, the result stays null and the next
   * call tries again.
   */
  public MigrationPlugin getPlugin() {
    if (this.m_plugin==null)
      m_plugin=setPlugin();
    return m_plugin;
  }

  private MigrationPlugin setPlugin() {
  
    try {
      m_plugin= (MigrationPlugin)(m_class).newInstance();
    } catch (InstantiationException e) {
      LOGGER.log(Level.SEVERE, e.getLocalizedMessage(), e);
    } catch (IllegalAccessException e) {
      LOGGER.log(Level.SEVERE, e.getLocalizedMessage(), e);
    } catch (ClassNotFoundException e) {
      LOGGER.log(Level.SEVERE, e.getLocalizedMessage(), e);
    }
      return m_plugin;
    
    }
    
  private void setJdbcVersion(String m_jdbcVersion) {
      this.m_jdbcVersion=m_jdbcVersion;
  }

  public String getJdbcVersion() {
      return this.m_jdbcVersion!=null?this.m_jdbcVersion:"";
  }

  private void setVersion(String version) {
      this.m_version=version;
    }

  public String getVersion() {
    return this.m_version!=null?this.m_version:"";
  }

  public boolean isOfflineAvailable() {
    return this.m_offlineAvailable;
  }

  /**
   * Any non-null value marks offline capture as available, and null leaves the flag false.
   */
  private void setOffline(String offline) {
    if (offline!=null)
      this.m_offlineAvailable=true;
  }
  
  /**
   * Where version is a platform or standard version identifier.
   * Highest supported version not returned, only the version that matches the input version.
   * If the name does not match, then SUPPORT_LEVEL_NONE.
   * Passing in 0 for the version is the same as any version is ok.
   * @param jdbcName
   * @param version
   * @param defaultPlugin
   * @param offline
   * @return the PluginSupportLevel
   * @see MigrationPlugin.PluginSupportLevel
   * */
  public MigrationPlugin.PluginSupportLevel getPlatformSupportLevel(String jdbcName, int version, int defaultPlugin, String offline) {
    // For example, with a descriptor JDBC version of "12" and a matching name, a request for
    // version 12 gives PREFERRED_VERSION and version 11 gives YES. Version 0 skips parsing, so ver
    // stays 0 and also gives PREFERRED_VERSION. Names are compared ignoring case, and a different
    // name gives NONE. A non-numeric version string throws NumberFormatException when version is
    // above 0.
    int ver=0;
    String name=this.getJdbcName(), siversion=this.getJdbcVersion();
    if (siversion==null||siversion.equals(""))
      siversion=this.getVersion();
    if (name==null||name.equals(""))
      name=getName();
    if (version>0)
    if (!siversion.equals(""))
      ver=Integer.parseInt(siversion);
    if(name.toLowerCase().equals(jdbcName.toLowerCase()))
    if (version==ver)
      return MigrationPlugin.PluginSupportLevel.SUPPORT_LEVEL_PREFERRED_VERSION;
    else 
      return MigrationPlugin.PluginSupportLevel.SUPPORT_LEVEL_YES;
      
    return MigrationPlugin.PluginSupportLevel.SUPPORT_LEVEL_NONE;
  }

  /**
   * Parses the JDBC version, so "12" gives 12, while an empty or non-numeric value returns 0.
   */
  public int getJdbcVersionInt() {
    int i=0;
   String computernumber=this.getJdbcVersion();
   if (computernumber!=null) {
    try {
      i=Integer.parseInt(computernumber);
    } catch (Exception e) {
      return 0;
    }
   }
  return i;
  }
 
}
