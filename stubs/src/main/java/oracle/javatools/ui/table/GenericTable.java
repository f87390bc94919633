/* Stand-in for the IDE platform's GenericTable: a JTable whose rows can be sorted on a column and
   whose column widths and sort can be saved and restored. */
package oracle.javatools.ui.table;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JTable;
import javax.swing.RowSorter;
import javax.swing.SortOrder;
import javax.swing.table.TableModel;
import javax.swing.table.TableRowSorter;

public class GenericTable extends JTable {
  public GenericTable() {
  }

  public GenericTable(TableModel model) {
    super(model);
  }

  @Override
  public void setModel(TableModel model) {
    super.setModel(model);
    setRowSorter(new TableRowSorter<>(model));
  }

  /** Whether Ctrl+A (select all) works in the table. */
  public void setSelectAllEnabled(boolean enabled) {
    javax.swing.Action selectAll = getActionMap().get("selectAll");
    if (selectAll != null) {
      selectAll.setEnabled(enabled);
    }
  }

  /** Whether the header offers a menu to show and hide columns (the stand-in has none). */
  public void setColumnSelectorAvailable(boolean available) {
  }

  public void setSortColumn(int column, boolean ascending) {
    if (column < getModel().getColumnCount()) {
      getRowSorter().setSortKeys(List.of(new RowSorter.SortKey(column, ascending ? SortOrder.ASCENDING : SortOrder.DESCENDING)));
    }
  }

  public GenericTablePersistentSettings getPersistentSettings() {
    Map<String, Object> m = new HashMap<>();
    for (int i = 0; i < getColumnModel().getColumnCount(); i++) {
      m.put("width." + i, getColumnModel().getColumn(i).getWidth());
    }
    return new GenericTablePersistentSettings(m);
  }

  public void setPersistentSettings(GenericTablePersistentSettings settings) {
    Map<String, Object> m = settings.toMap();
    for (int i = 0; i < getColumnModel().getColumnCount(); i++) {
      Object w = m.get("width." + i);
      if (w instanceof Integer) {
        getColumnModel().getColumn(i).setPreferredWidth((Integer) w);
      }
    }
  }
}
