/* Stand-in for the IDE platform's NavigatorManager: owns one navigator window. This host has no
   application or workspace navigator, so those lookups give null. */
package oracle.ide.navigator;

public abstract class NavigatorManager {
  public static NavigatorManager getApplicationNavigatorManager() {
    return null;
  }

  public static NavigatorManager getWorkspaceNavigatorManager() {
    return null;
  }

  public abstract NavigatorWindow getNavigatorWindow();

  /** The action that shows the navigator's window. */
  public abstract oracle.ide.controller.IdeAction getShowAction();
}
