/* Stand-in for the IDE platform's dialog with a details area (the progress monitors' window). */
package oracle.javatools.dialogs;

import java.awt.Window;

import javax.swing.JDialog;

public class DetailDialog extends JDialog {
  public DetailDialog(Window owner, String title, boolean modal) {
    super(owner, title, modal ? ModalityType.APPLICATION_MODAL : ModalityType.MODELESS);
  }
}
