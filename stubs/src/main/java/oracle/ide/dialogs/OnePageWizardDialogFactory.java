/* Stand-in for the IDE platform's OnePageWizardDialogFactory: a dialog over the main window with
   one page and the buttons of the mask (JEWTDialog.BUTTON_*). */
package oracle.ide.dialogs;

import java.awt.Component;
import java.awt.Window;

import javax.swing.SwingUtilities;

import oracle.bali.ewt.dialog.JEWTDialog;
import oracle.ide.Ide;

public final class OnePageWizardDialogFactory {
  private OnePageWizardDialogFactory() {
  }

  /** A dialog showing page with OK and Cancel. */
  public static JEWTDialog createJEWTDialog(Component page, Component initialFocus, String title) {
    return createJEWTDialog(page, initialFocus, title, JEWTDialog.BUTTON_OK | JEWTDialog.BUTTON_CANCEL);
  }

  /** A dialog showing page, with initialFocus focused first when given. */
  public static JEWTDialog createJEWTDialog(Component page, Component initialFocus, String title, int buttonMask) {
    return createJEWTDialog(null, page, initialFocus, title, buttonMask);
  }

  /** A dialog over parent's window (the main window when none) showing page. */
  public static JEWTDialog createJEWTDialog(Component parent, Component page, Component initialFocus, String title,
      int buttonMask) {
    Window w = parent == null ? Ide.getMainWindow()
        : parent instanceof Window ? (Window) parent : SwingUtilities.getWindowAncestor(parent);
    JEWTDialog d = new JEWTDialog(w, title, buttonMask);
    d.setContent(page);
    if (initialFocus != null) {
      d.setInitialFocus(initialFocus);
    }
    return d;
  }

  /** Shows the page in a modal dialog; true when the user pressed OK. */
  public static boolean runDialog(Component page, Component initialFocus, String title) {
    return createJEWTDialog(page, initialFocus, title).runDialog();
  }

  /** Shows the page in a modal dialog with the buttons of the mask; true when the user pressed OK. */
  public static boolean runDialog(Component page, Component initialFocus, String title, int buttonMask) {
    return createJEWTDialog(page, initialFocus, title, buttonMask).runDialog();
  }
}
