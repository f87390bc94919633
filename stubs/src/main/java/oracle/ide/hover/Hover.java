/* Stand-in for the IDE platform's Hover: what a hoverable shows for the mouse's place. */
package oracle.ide.hover;

public abstract class Hover {
  public abstract void showHover();
}
