/* Stand-in for the IDE platform's OnePageWizardDialogFactory: a dialog over the main window with
   one page and the buttons of the mask (JEWTDialog.BUTTON_*). */
package oracle.ide.dialogs;

import java.awt.Component;

import oracle.bali.ewt.dialog.JEWTDialog;
import oracle.ide.Ide;

public final class OnePageWizardDialogFactory {
  private OnePageWizardDialogFactory() {
  }

  /** A dialog showing page, with initialFocus focused first when given. */
  public static JEWTDialog createJEWTDialog(Component page, Component initialFocus, String title, int buttonMask) {
    JEWTDialog d = new JEWTDialog(Ide.getMainWindow(), title, buttonMask);
    d.setContent(page);
    if (initialFocus != null) {
      d.setInitialFocus(initialFocus);
    }
    return d;
  }

  /** Shows the page in a modal dialog; true when the user pressed OK. */
  public static boolean runDialog(Component page, Component initialFocus, String title) {
    return createJEWTDialog(page, initialFocus, title, JEWTDialog.BUTTON_OK | JEWTDialog.BUTTON_CANCEL).runDialog();
  }
}
