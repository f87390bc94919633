/* Stand-in for the IDE platform's NavigationManager: goes to navigation points. */
package oracle.ide.navigation;

public class NavigationManager {
  private static final NavigationManager INSTANCE = new NavigationManager();

  public static NavigationManager getNavigationManager() {
    return INSTANCE;
  }

  public void navigateTo(NavigationPoint p) {
    p.navigate();
  }
}
