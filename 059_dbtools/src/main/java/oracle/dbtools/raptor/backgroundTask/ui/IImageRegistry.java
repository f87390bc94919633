package oracle.dbtools.raptor.backgroundTask.ui;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

import javax.swing.Icon;

/**
 * The icons task views mark a task's state with: LIGHT_YELLOW, a small light yellow dot, marks a
 * task that waits to run.
 */
public interface IImageRegistry {
    Icon LIGHT_YELLOW = new Dot(new Color(255, 236, 120));

    /** A filled dot of one color. */
    final class Dot implements Icon {
        private final Color color;

        public Dot(Color color) {
            this.color = color;
        }

        public void paintIcon(Component c, Graphics g, int x, int y) {
            Graphics2D g2 = (Graphics2D) g.create();
            g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            g2.setColor(color);
            g2.fillOval(x + 2, y + 2, 8, 8);
            g2.setColor(color.darker());
            g2.drawOval(x + 2, y + 2, 8, 8);
            g2.dispose();
        }

        public int getIconWidth() {
            return 12;
        }

        public int getIconHeight() {
            return 12;
        }
    }
}
