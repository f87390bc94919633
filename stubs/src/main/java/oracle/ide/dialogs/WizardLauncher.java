/* Stand-in for the IDE platform's WizardLauncher: shows a wizard or a dialog modally over the IDE
   and answers whether the user finished it (Finish, OK). */
package oracle.ide.dialogs;

import javax.swing.JDialog;

import oracle.bali.ewt.dialog.JEWTDialog;
import oracle.bali.ewt.wizard.WizardDialog;

public final class WizardLauncher {
  private WizardLauncher() {
  }

  public static boolean runDialog(WizardDialog dialog) {
    return dialog.runDialog();
  }

  public static boolean runDialog(JEWTDialog dialog) {
    return dialog.runDialog();
  }

  /** A wizard or a dialog of the two kinds above; another dialog is shown modally and counts as finished. */
  public static boolean runDialog(JDialog dialog) {
    if (dialog instanceof WizardDialog) {
      return runDialog((WizardDialog) dialog);
    }
    if (dialog instanceof JEWTDialog) {
      return runDialog((JEWTDialog) dialog);
    }
    dialog.setModal(true);
    dialog.setVisible(true);
    return true;
  }
}
