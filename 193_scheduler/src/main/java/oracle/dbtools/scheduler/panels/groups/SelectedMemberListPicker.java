package oracle.dbtools.scheduler.panels.groups;

import java.awt.datatransfer.Transferable;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JList;

import oracle.bali.ewt.shuttle.ListPicker;
import oracle.dbtools.raptor.ui.controls.BooleanCheckBoxActionControl;
import oracle.ide.Ide;

/**
 * The members chosen for a destination group (database or external destinations). When the
 * group's credential box is ticked, the members added are addressed with the credential the user
 * picks from the connection's credentials ({@code CREDENTIAL@DESTINATION}); "default" adds them
 * as they are.
 */
public class SelectedMemberListPicker extends ListPicker {
  private final Connection conn;
  private final BooleanCheckBoxActionControl credentialRequired;

  /**
   * @param externalDest whether the members are external destinations; they take a credential the
   *        same way as database destinations
   */
  public SelectedMemberListPicker(JList list, Connection conn, boolean externalDest,
                                  BooleanCheckBoxActionControl credentialRequired) {
    super(list);
    this.conn = conn;
    this.credentialRequired = credentialRequired;
  }

  @Override
  public boolean addSelectedItems(Transferable[] items) {
    if (items == null || items.length == 0 || credentialRequired == null || !credentialRequired.isSelected()) {
      return super.addSelectedItems(items);
    }
    CredentialListEditorDialog dialog = new CredentialListEditorDialog(Ide.getMainWindow(), null, null, conn);
    if (!dialog.runDialog()) {
      return false;
    }
    String credential = dialog.getCredential();
    List<Transferable> addressed = new ArrayList<Transferable>();
    for (Transferable item : items) {
      Object value = getObject(item);
      if (value != null) {
        addressed.add(createTransferable(new AddressedIdentifier(credential + value)));
      }
    }
    return super.addSelectedItems(addressed.toArray(new Transferable[0]));
  }
}
