/* Stand-in for the IDE platform's versioning API: shows an operation dialog; true when it was OKed. */
package oracle.jdeveloper.vcs.util;

import oracle.bali.ewt.dialog.JEWTDialog;

public final class VCSDialogRunner {
  private VCSDialogRunner() {
  }

  public static boolean runDialog(JEWTDialog dialog) {
    dialog.pack();
    dialog.setLocationRelativeTo(dialog.getOwner());
    try {
      return dialog.runDialog();
    } finally {
      dialog.dispose();
    }
  }
}
