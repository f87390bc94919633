package oracle.jdevimpl.vcs.git.wiz;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.swing.table.AbstractTableModel;

import oracle.jdeveloper.vcs.vop.DisplayProperty;

/**
 * The rows of a remote branch list: an Include check box and the branch name; the columns are
 * described by display properties.
 */
public class GITRemoteBranchTableModel extends AbstractTableModel {
  private final DisplayProperty[] _properties;
  private final List<Object[]> _rows = new ArrayList<Object[]>();

  public GITRemoteBranchTableModel(DisplayProperty[] properties) {
    _properties = properties;
  }

  /**
   * Adds a row for each branch; it is included when it is the named branch or one of the
   * included branches.
   */
  public void addData(Collection<String> branches, String included, Collection<String> includedBranches) {
    int first = _rows.size();
    for (String branch : branches) {
      _rows.add(new Object[] { branch.equals(included) || includedBranches.contains(branch), branch });
    }
    if (_rows.size() > first) {
      fireTableRowsInserted(first, _rows.size() - 1);
    }
  }

  public void removeAll() {
    _rows.clear();
    fireTableDataChanged();
  }

  /** The names of the branches whose Include box is ticked. */
  public Collection<String> getIncludeBranches() {
    Collection<String> included = new ArrayList<String>();
    for (Object[] row : _rows) {
      if (Boolean.TRUE.equals(row[0])) {
        included.add((String) row[1]);
      }
    }
    return included;
  }

  public int getRowCount() {
    return _rows.size();
  }

  public int getColumnCount() {
    return _properties.length;
  }

  @Override
  public String getColumnName(int col) {
    return _properties[col].getLabel();
  }

  @Override
  public Class<?> getColumnClass(int col) {
    return _properties[col].getType();
  }

  public Object getValueAt(int row, int col) {
    return col < 2 ? _rows.get(row)[col] : null;
  }

  @Override
  public boolean isCellEditable(int row, int col) {
    return _properties[col].isEditable();
  }

  @Override
  public void setValueAt(Object value, int row, int col) {
    if (col == 0) {
      _rows.get(row)[0] = value;
      fireTableCellUpdated(row, col);
    }
  }
}
