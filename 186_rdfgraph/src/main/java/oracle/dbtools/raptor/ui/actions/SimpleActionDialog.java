package oracle.dbtools.raptor.ui.actions;

import java.sql.Connection;

import javax.swing.JOptionPane;

import oracle.bali.ewt.dialog.JEWTDialog;
import oracle.dbtools.raptor.ui.UiResources;
import oracle.dbtools.raptor.utils.Connections;
import oracle.ide.Ide;

/**
 * An action dialog that shows only its controls: OK hands the dialog to processDialogOnApply
 * (the dialog keeps what was chosen) instead of showing and running a script.
 */
public abstract class SimpleActionDialog extends ActionDialog {

  /** Called when the user confirms the dialog. */
  protected void processDialogOnApply(JEWTDialog dialog) {
  }

  @Override
  public void launch() {
    JEWTDialog dialog = JEWTDialog.createDialog(Ide.getMainWindow(), getTitle(),
        JEWTDialog.BUTTON_OK | JEWTDialog.BUTTON_CANCEL);
    try {
      Connection conn = getDBObject() == null ? null
          : Connections.getInstance().getConnection(getDBObject().getConnectionName());
      dialog.setContent(createPanel(conn));
    } catch (Exception e) {
      JOptionPane.showMessageDialog(null, e.getMessage(), UiResources.getString("ERROR_TITLE"),
          JOptionPane.ERROR_MESSAGE);
      return;
    }
    dialog.pack();
    dialog.setLocationRelativeTo(dialog.getOwner());
    if (dialog.runDialog()) {
      processDialogOnApply(dialog);
    }
  }
}
