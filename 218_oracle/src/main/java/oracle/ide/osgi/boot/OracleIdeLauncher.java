package oracle.ide.osgi.boot;

import oracle.ide.osgi.boot.api.SplashScreen;

/**
 * The launcher's part of the splash screen: the splash the launcher showed before the IDE's own
 * (the hidden window's) is let go once the splash has moved to the main window.
 */
public final class OracleIdeLauncher {
  private OracleIdeLauncher() {
  }

  /** Disposes of the launcher's hidden window, if one is still kept. */
  public static void disposeSplashScreen() {
    SplashScreen.destroyHiddenWindow();
  }
}
