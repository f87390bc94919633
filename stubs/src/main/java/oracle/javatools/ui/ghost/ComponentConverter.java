/* Stand-in for the IDE platform's ComponentConverter: makes a component fit a palette of a look
   (not opaque, so the palette's background shows). */
package oracle.javatools.ui.ghost;

import java.awt.Component;
import java.awt.Container;

import javax.swing.JComponent;

public final class ComponentConverter {
  private ComponentConverter() {
  }

  public static void convertToGhost(Component c, UIConstants.Look look) {
    if (c instanceof JComponent && !(c instanceof javax.swing.text.JTextComponent) && !(c instanceof javax.swing.JList)) {
      ((JComponent) c).setOpaque(false);
    }
    if (c instanceof javax.swing.JScrollPane) {
      ((javax.swing.JScrollPane) c).getViewport().setOpaque(false);
    }
    if (c instanceof Container) {
      for (Component k : ((Container) c).getComponents()) {
        convertToGhost(k, look);
      }
    }
  }
}
