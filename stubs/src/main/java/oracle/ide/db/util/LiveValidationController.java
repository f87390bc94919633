/* Stand-in for the IDE's live validation controller: shows a field's error in a small popup under
   the field while the error stands, and hides it again. */
package oracle.ide.db.util;

import java.awt.Color;
import java.awt.Point;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.Popup;
import javax.swing.PopupFactory;

public class LiveValidationController {
  private final JComponent component;
  private Popup popup;

  public LiveValidationController(JComponent component) {
    this.component = component;
  }

  public void showError(String error) {
    hidePopup();
    if (error == null || !component.isShowing()) {
      return;
    }
    JLabel label = new JLabel(error);
    label.setOpaque(true);
    label.setBackground(new Color(255, 255, 225));
    label.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(Color.RED),
        BorderFactory.createEmptyBorder(2, 4, 2, 4)));
    Point p = component.getLocationOnScreen();
    popup = PopupFactory.getSharedInstance().getPopup(component, label, p.x, p.y + component.getHeight());
    popup.show();
  }

  public void hidePopup() {
    if (popup != null) {
      popup.hide();
      popup = null;
    }
  }
}
