/* Stand-in for the IDE platform's database icons, by number: each a blank placeholder. */
package oracle.ide.db;

import java.awt.image.BufferedImage;

import javax.swing.Icon;
import javax.swing.ImageIcon;

public final class DBIcons {
  private static final Icon BLANK = new ImageIcon(new BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB));

  private DBIcons() {
  }

  public static Icon getIcon(int key) {
    return BLANK;
  }
}
