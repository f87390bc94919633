/* Stand-in for the IDE platform's HyperlinkButton: a button drawn as a link (blue, underlined on
   hover, no border); a plain button: a click leaves its selected state as its callers set it (the
   cloud migration's Preferences link reads it to open the dialog on one click and not the next). */
package oracle.javatools.ui;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.JButton;

public class HyperlinkButton extends JButton {
  private static final long serialVersionUID = 1L;
  private final String plain;

  public HyperlinkButton(String text) {
    super(text);
    plain = text;
    setBorder(BorderFactory.createEmptyBorder(1, 2, 1, 2));
    setContentAreaFilled(false);
    setFocusPainted(false);
    setForeground(new Color(0x1a, 0x4f, 0xa0));
    setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
    addMouseListener(new MouseAdapter() {
      public void mouseEntered(MouseEvent e) {
        if (getText() != null && getText().equals(plain)) {
          setText("<html><u>" + plain + "</u></html>");
        }
      }

      public void mouseExited(MouseEvent e) {
        setText(plain);
      }
    });
  }
}
