/* Stand-in for the IDE platform's border factory. */
package oracle.javatools.border;

import java.awt.Color;

import javax.swing.BorderFactory;
import javax.swing.border.Border;

public final class JavatoolsBorderFactory {
  private JavatoolsBorderFactory() {
  }

  /** A one-pixel line along the bottom edge. */
  public static Border createBottomBorder(Color c) {
    return BorderFactory.createMatteBorder(0, 0, 1, 0, c);
  }
}
