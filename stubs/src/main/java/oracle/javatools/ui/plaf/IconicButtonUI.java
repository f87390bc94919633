/* Stand-in for the IDE platform's IconicButtonUI: a button drawn as its icon alone. */
package oracle.javatools.ui.plaf;

import javax.swing.AbstractButton;

public final class IconicButtonUI {
  private IconicButtonUI() {
  }

  public static void install(AbstractButton button) {
    button.setBorderPainted(false);
    button.setContentAreaFilled(false);
    button.setFocusPainted(false);
  }
}
