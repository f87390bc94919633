/* Stand-in for the IDE platform's InfoTipHover: the template's title and content in a popup
   below the bounds on the owner, closed when the mouse leaves the owner. */
package oracle.javatools.ui.infotip;

import java.awt.BorderLayout;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.Popup;
import javax.swing.PopupFactory;

import oracle.ide.hover.Hover;
import oracle.ide.hover.HoverFlavor;
import oracle.javatools.ui.infotip.templates.ActionTemplate;

/**
 * Shows the template's title and content in a popup below the bounds, hidden when the mouse first
 * leaves the owner; style and flavor go unused.
 */
public class InfoTipHover extends Hover {
  private final ActionTemplate template;
  private final JComponent owner;
  private final Rectangle bounds;

  public InfoTipHover(ActionTemplate template, InfoTipStyles style, JComponent owner, Rectangle bounds, HoverFlavor flavor) {
    this.template = template;
    this.owner = owner;
    this.bounds = bounds;
  }

  public void showHover() {
    JPanel tip = new JPanel(new BorderLayout());
    tip.setBorder(BorderFactory.createLineBorder(java.awt.Color.GRAY));
    if (template.getTitle() != null) {
      tip.add(new JLabel(template.getTitle()), BorderLayout.NORTH);
    }
    tip.add(template.getContent(), BorderLayout.CENTER);
    Point p = new Point(bounds.x, bounds.y + bounds.height);
    javax.swing.SwingUtilities.convertPointToScreen(p, owner);
    Popup popup = PopupFactory.getSharedInstance().getPopup(owner, tip, p.x, p.y);
    popup.show();
    owner.addMouseListener(new MouseAdapter() {
      public void mouseExited(MouseEvent e) {
        popup.hide();
        owner.removeMouseListener(this);
      }
    });
  }
}
