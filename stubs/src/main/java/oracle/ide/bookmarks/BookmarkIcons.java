/* Stand-in for the IDE platform's BookmarkIcons: a small flag, with the bookmark's number on it
   when it has one (drawn, no image files). */
package oracle.ide.bookmarks;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Graphics;

import javax.swing.Icon;

public final class BookmarkIcons {
  private BookmarkIcons() {
  }

  public static Icon getIcon(final int number) {
    return new Icon() {
      public void paintIcon(Component c, Graphics g, int x, int y) {
        g.setColor(new Color(60, 110, 200));
        g.fillRect(x + 2, y + 1, 10, 12);
        if (number > 0) {
          g.setColor(Color.WHITE);
          g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, 9));
          g.drawString(String.valueOf(number), x + 4, y + 11);
        }
      }

      public int getIconWidth() { return 14; }
      public int getIconHeight() { return 14; }
    };
  }
}
