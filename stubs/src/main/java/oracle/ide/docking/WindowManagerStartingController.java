/* Stand-in for the IDE platform's WindowManagerStartingController: whether the splash screen shows
   or the window manager is still starting. The host has no splash screen and starts the window
   before the addins, so neither ever holds. */
package oracle.ide.docking;

public class WindowManagerStartingController {
  private static final WindowManagerStartingController INSTANCE = new WindowManagerStartingController();

  public static WindowManagerStartingController getInstance() {
    return INSTANCE;
  }

  public boolean isSplashScreenShowing() {
    return false;
  }

  public boolean isStarting() {
    return false;
  }
}
