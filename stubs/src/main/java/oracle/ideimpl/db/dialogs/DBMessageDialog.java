/* Stand-in for the IDE platform's DBMessageDialog: the window database dialogs open over. */
package oracle.ideimpl.db.dialogs;

import java.awt.Component;
import java.awt.KeyboardFocusManager;

import oracle.ide.Ide;

public final class DBMessageDialog {
  private DBMessageDialog() {
  }

  /** The active window, else the IDE's main window. */
  public static Component getDialogParent() {
    Component active = KeyboardFocusManager.getCurrentKeyboardFocusManager().getActiveWindow();
    return active != null ? active : Ide.getMainWindow();
  }
}
