/* Stand-in for the IDE platform's component resources: its icons by number (up, down, and their
   disabled forms), each a blank placeholder. */
package oracle.ide.resource;

import java.awt.image.BufferedImage;

import javax.swing.Icon;
import javax.swing.ImageIcon;

public final class ComponentArb {
  private static final Icon BLANK = new ImageIcon(new BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB));

  private ComponentArb() {
  }

  public static Icon getIcon(int key) {
    return BLANK;
  }
}
