/*
 * Shows system privileges in a three-column table: the name, then check boxes for granted and
 * admin. addRow records each row's starting state in a TTPrivilegeObject, and edits in the grid
 * change only its current flags, so doGrant and doRevoke later compare the edited flags with that
 * start.
 */
package oracle.dbtools.raptor.timesten.dialogs.user;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;

import oracle.dbtools.raptor.dialogs.Messages;

/**
 * The system privileges tab of the user dialog: one row a privilege, with whether it is granted
 * and whether with the admin option, both editable.
 */
public class TTPrivilegesPanel extends JPanel {
  private final TTPrivTableTableModel model = new TTPrivTableTableModel();

  public TTPrivilegesPanel() {
    super(new BorderLayout());
    JTable table = new JTable(model);
    // Columns stay on screen in model order, matching the fixed indexes 0 to 2 that the model
    // uses.
    table.getTableHeader().setReorderingAllowed(false);
    add(new JScrollPane(table), BorderLayout.CENTER);
  }

  public TTPrivTableTableModel getTableModel() {
    return model;
  }

  /** The privileges as the dialog shows them; each row is the privilege as set in the dialog. */
  public static class TTPrivTableTableModel extends AbstractTableModel {
    private final List<TTPrivilegeObject> data = new ArrayList<TTPrivilegeObject>();

    public void addRow(String name, boolean granted, boolean admin) {
      // The admin flag wins: addRow(n, false, true) passes "YES" as admin, and any non-null admin
      // marks the privilege as already granted. With neither flag set it passes null and "NO", so
      // the row starts ungranted.
      data.add(new TTPrivilegeObject(name, admin ? "YES" : granted ? "NO" : null, granted ? "YES" : "NO"));
      fireTableRowsInserted(data.size() - 1, data.size() - 1);
    }

    public List<TTPrivilegeObject> getData() {
      return data;
    }

    public int getRowCount() {
      return data.size();
    }

    public int getColumnCount() {
      return 3;
    }

    @Override
    public String getColumnName(int column) {
      return Messages.getString("UserDialog.priv" + column);
    }

    @Override
    public Class<?> getColumnClass(int column) {
      // Boolean columns make JTable draw check boxes.
      return column == 0 ? String.class : Boolean.class;
    }

    @Override
    public boolean isCellEditable(int row, int column) {
      return column > 0;
    }

    public Object getValueAt(int row, int column) {
      TTPrivilegeObject priv = data.get(row);
      return column == 0 ? priv.getName() : column == 1 ? priv.isGranted() : priv.isAdmin();
    }

    @Override
    public void setValueAt(Object value, int row, int column) {
      TTPrivilegeObject priv = data.get(row);
      if (column == 1) {
        // Anything but Boolean.TRUE, null included, clears the flag, and each of the two columns
        // is set without touching the other.
        priv.setGranted(Boolean.TRUE.equals(value));
      } else if (column == 2) {
        priv.setAdmin(Boolean.TRUE.equals(value));
      }
      fireTableRowsUpdated(row, row);
    }
  }
}
