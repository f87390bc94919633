/*
 * Reuses the Teradata 13 plugin for Teradata 14 releases below minor version 10, changing only its
 * names, version strings and support check. The converter, offline capturer and state objects are
 * all inherited.
 */
package oracle.dbtools.migration.workbench.plugin;

import oracle.dbtools.migration.workbench.core.MigrationPlugin;

public class Teradata14Plugin extends Teradata13Plugin {

  public Teradata14Plugin() {
    super();
  }

  @Override
  public String getPluginName() {
    return "Teradata 14";
  }

  @Override
  public String getVersionNumber() {
    return "14.0";
  }
  
  @Override
  public MigrationPlugin.PluginSupportLevel getPlatformSupportLevel(String platformName, int majorPlatformVersion, int minorPlatformVersion, String compatibility) {
    if (platformName.equals(this.getPlatformName())) {
      // For example, 14.0 and 14.9 are preferred, while 14.10 returns none and is left to
      // Teradata1410Plugin, so the two plugins split major version 14 without overlap.
      if (majorPlatformVersion == 14 && minorPlatformVersion < 10)
        return MigrationPlugin.PluginSupportLevel.SUPPORT_LEVEL_PREFERRED_VERSION;
    }
    return MigrationPlugin.PluginSupportLevel.SUPPORT_LEVEL_NONE;
  }      
  
  @Override
  public String getPublishedVersion() {
    return "14";
  }        
  
  @Override
  public TeradataStateInterface getBTEQExternalSQLLoaderState() {
    // Returns the cached Teradata 13 BTEQ loader state created in Teradata13Plugin.
    return super.getBTEQExternalSQLLoaderState();
  }

}
