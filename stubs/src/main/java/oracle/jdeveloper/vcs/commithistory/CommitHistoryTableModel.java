/* Stand-in for the IDE platform's versioning API: the table model of the commit history, one
   column a display property, one row a commit. */
package oracle.jdeveloper.vcs.commithistory;

import java.util.ArrayList;
import java.util.List;

import javax.swing.table.AbstractTableModel;

import oracle.jdeveloper.vcs.vop.DisplayProperty;

public class CommitHistoryTableModel extends AbstractTableModel {
  private final DisplayProperty[] properties;
  private final List<CommitHistoryItem> items = new ArrayList<>();

  public CommitHistoryTableModel(DisplayProperty[] properties) {
    this.properties = properties;
  }

  /** Shows these commits in place of those shown. */
  public void addItems(List<CommitHistoryItem> list) {
    items.clear();
    items.addAll(list);
    fireTableDataChanged();
  }

  public CommitHistoryItem getItem(int row) {
    return items.get(row);
  }

  public int getRowCount() {
    return items.size();
  }

  public int getColumnCount() {
    return properties.length;
  }

  @Override
  public String getColumnName(int column) {
    return properties[column].getLabel();
  }

  @Override
  public Class<?> getColumnClass(int column) {
    return properties[column].getType();
  }

  public Object getValueAt(int row, int column) {
    return items.get(row).getValue(column);
  }
}
