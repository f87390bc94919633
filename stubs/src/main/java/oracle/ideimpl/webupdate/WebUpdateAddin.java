/* Stand-in for the IDE platform's WebUpdateAddin: the check-for-updates settings. */
package oracle.ideimpl.webupdate;

public final class WebUpdateAddin {
  private WebUpdateAddin() {
  }

  public static CheckForUpdatesPreferences getPreferences() {
    return CheckForUpdatesPreferences.INSTANCE;
  }
}
