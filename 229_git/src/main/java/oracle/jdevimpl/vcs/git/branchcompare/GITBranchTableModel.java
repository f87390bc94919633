/*
 * Backs the branch compare table with a list of items that each refresh replaces in full. The
 * column count, labels and types come from the display property array, so that array must list its
 * columns in the order getValueAt uses.
 */
package oracle.jdevimpl.vcs.git.branchcompare;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import oracle.ide.net.URLFileSystem;
import oracle.jdeveloper.vcs.changelist.ChangeListItem;
import oracle.jdeveloper.vcs.vop.DisplayProperty;
import oracle.jdevimpl.vcs.git.branchcompare.spi.TableDockableWindow;

/**
 * The branch compare window's rows: each file's change type, name, folder and branch, the columns
 * described by display properties.
 */
public class GITBranchTableModel extends TableDockableWindow.ItemTableModel {
  private final DisplayProperty[] _properties;
  private final List<BranchListItem> _items = new ArrayList<BranchListItem>();

  public GITBranchTableModel(DisplayProperty[] properties) {
    _properties = properties;
  }

  /** Shows the items of a refresh in place of those shown before. */
  public void addItems(Collection<BranchListItem> items) {
    // Clearing first means no row from an earlier refresh survives. The change event then makes
    // the table redraw every row.
    _items.clear();
    _items.addAll(items);
    fireTableDataChanged();
  }

  public ChangeListItem getItem(int row) {
    return _items.get(row);
  }

  public DisplayProperty getProperty(int column) {
    return _properties[column];
  }

  public int getRowCount() {
    return _items.size();
  }

  public int getColumnCount() {
    return _properties.length;
  }

  @Override
  public String getColumnName(int column) {
    return _properties[column].getLabel();
  }

  @Override
  public Class<?> getColumnClass(int column) {
    return _properties[column].getType();
  }

  /**
   * Columns 0 to 2 give the change type, the file name and the parent folder's platform path, and
   * any higher index gives the branch. For example, a URL ending in src/a/B.java shows B.java in
   * column 1 and the path of src/a in column 2.
   */
  public Object getValueAt(int row, int column) {
    BranchListItem item = _items.get(row);
    switch (column) {
      case 0:
        return item.getChangeType();
      case 1:
        return URLFileSystem.getFileName(item.getURL());
      case 2:
        return URLFileSystem.getPlatformPathName(URLFileSystem.getParent(item.getURL()));
      default:
        return item.getBranch();
    }
  }
}
