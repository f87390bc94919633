/* Stand-in for the IDE platform's NavigationPoint: a place the IDE can go to. */
package oracle.ide.navigation;

public interface NavigationPoint {
  void navigate();
}
