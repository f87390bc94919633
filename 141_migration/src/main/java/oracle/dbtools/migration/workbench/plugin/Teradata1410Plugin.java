/*
 * Narrows the Teradata 14 plugin to minor versions 14.10 and above, changing its names, version
 * strings and support check and supplying a Teradata1410OfflineCapturer. Everything else,
 * including the converter and the data move drone, comes from the Teradata 13 and 14 plugins.
 */
package oracle.dbtools.migration.workbench.plugin;

import oracle.dbtools.migration.capture.offline.OfflineCapturer;
import oracle.dbtools.migration.workbench.core.MigrationPlugin;
import oracle.dbtools.migration.workbench.plugin.teradata.Teradata1410OfflineCapturer;

public class Teradata1410Plugin extends Teradata14Plugin {

  public Teradata1410Plugin() {
    super();
  
  }

  @Override
  public String getPluginName() {
    return "Teradata 14.10";
  }

  @Override
  public String getVersionNumber() {
    return "14.10";
  }
  
  @Override
  public MigrationPlugin.PluginSupportLevel getPlatformSupportLevel(String platformName, int majorPlatformVersion, int minorPlatformVersion, String compatibility) {
    if (platformName.equals(this.getPlatformName())) {
      // For example, 14.10 and 14.20 are preferred, 14.0 returns none here and is left to
      // Teradata14Plugin, and 15.0 returns none.
      if (majorPlatformVersion == 14 && minorPlatformVersion >= 10)
        return MigrationPlugin.PluginSupportLevel.SUPPORT_LEVEL_PREFERRED_VERSION;
    }
    return MigrationPlugin.PluginSupportLevel.SUPPORT_LEVEL_NONE;
  }      
  
  @Override
  public String getPublishedVersion() {
    return "14.10";
  }        
  
  @Override
  public TeradataStateInterface getBTEQExternalSQLLoaderState() {
    // Delegates upward, so the lazily created Teradata 13 BTEQ loader state is what is returned.
    return super.getBTEQExternalSQLLoaderState();
  }
  
  @Override
  public OfflineCapturer getOfflineCapturer() {
    return new Teradata1410OfflineCapturer();
  }
  
}
