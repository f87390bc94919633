/* Stand-in for the IDE's IconWithSmallOverlay: an icon with a second icon drawn at half size over
   its lower right corner. */
package oracle.ide.db.util;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;

import javax.swing.Icon;

/**
 * Paints the base, then the overlay scaled into the lower right quarter; without a base, both
 * sizes are 16.
 */
public class IconWithSmallOverlay implements Icon {
  private final Icon base;
  private final Icon overlay;

  public IconWithSmallOverlay(Icon base, Icon overlay) {
    this.base = base;
    this.overlay = overlay;
  }

  public void paintIcon(Component c, Graphics g, int x, int y) {
    if (base != null) {
      base.paintIcon(c, g, x, y);
    }
    if (overlay != null) {
      Graphics2D g2 = (Graphics2D) g.create();
      int w = getIconWidth();
      int h = getIconHeight();
      g2.translate(x + w / 2, y + h / 2);
      g2.scale(0.5 * w / Math.max(1, overlay.getIconWidth()), 0.5 * h / Math.max(1, overlay.getIconHeight()));
      overlay.paintIcon(c, g2, 0, 0);
      g2.dispose();
    }
  }

  public int getIconWidth() {
    return base != null ? base.getIconWidth() : 16;
  }

  public int getIconHeight() {
    return base != null ? base.getIconHeight() : 16;
  }
}
