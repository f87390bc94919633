/* Stand-in for the IDE platform's CheckForUpdatesPreferences: the installation's identifier,
   kept in the host's preferences. */
package oracle.ideimpl.webupdate;

import oracle.ide.config.Preferences;

public final class CheckForUpdatesPreferences {
  static final CheckForUpdatesPreferences INSTANCE = new CheckForUpdatesPreferences();
  private static final String KEY = "oracle.ideimpl.webupdate.instanceGuid";

  private CheckForUpdatesPreferences() {
  }

  public String getInstanceGuid() {
    return Preferences.getPreferences().getProperties().getString(KEY, null);
  }

  public void setInstanceGuid(String guid) {
    Preferences.getPreferences().getProperties().putString(KEY, guid);
  }
}
