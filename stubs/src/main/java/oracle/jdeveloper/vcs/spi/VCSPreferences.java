/* Stand-in for the IDE platform's versioning API: the settings of one version control system,
   kept in the IDE's preferences under the system's id (log messages, add new files on commit). */
package oracle.jdeveloper.vcs.spi;

import oracle.ide.config.Preferences;
import oracle.javatools.data.HashStructure;

public class VCSPreferences {
  private final HashStructure settings;

  private VCSPreferences(HashStructure settings) {
    this.settings = settings;
  }

  public static VCSPreferences getInstance(Preferences prefs, String vcsId) {
    return new VCSPreferences(prefs.getProperties().getOrCreateHashStructure(vcsId));
  }

  public boolean getAutoLogMessages() {
    return settings.getBoolean("auto-log-messages", true);
  }

  public boolean getAutoAddFiles() {
    return settings.getBoolean("auto-add-files", false);
  }

}
