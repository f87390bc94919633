/* Stand-in for the IDE platform's ghost UI constants: the looks of a palette. */
package oracle.javatools.ui.ghost;

public final class UIConstants {
  private UIConstants() {
  }

  public enum Look { LIGHT, DARK }
}
