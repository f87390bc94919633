/* Stand-in for the IDE platform's GenericTable: a JTable whose rows can be sorted on a column and
   whose column widths and sort can be saved and restored. */
package oracle.javatools.ui.table;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.RowSorter;
import javax.swing.SortOrder;
import javax.swing.table.TableModel;
import javax.swing.table.TableRowSorter;

public class GenericTable extends JTable {
  private JComponent rowHeader;

  { // an edit in progress is kept when the focus leaves the table (a dialog's OK clicked)
    putClientProperty("terminateEditOnFocusLost", Boolean.TRUE);
  }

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

  /** An edit that a typed key starts replaces the cell's text, as a spreadsheet's cell does. */
  @Override
  public boolean editCellAt(int row, int column, java.util.EventObject e) {
    boolean editing = super.editCellAt(row, column, e);
    if (editing && e instanceof java.awt.event.KeyEvent && getEditorComponent() instanceof javax.swing.text.JTextComponent) {
      ((javax.swing.text.JTextComponent) getEditorComponent()).setText("");
    }
    return editing;
  }

  /** Sets each column's width to fit its header and its prototype value. */
  public void autoSizeColumnsToFit(Object[] prototypes) {
    for (int c = 0; c < getColumnCount() && c < prototypes.length; c++) {
      javax.swing.table.TableColumn column = getColumnModel().getColumn(c);
      java.awt.Component h = getTableHeader().getDefaultRenderer().getTableCellRendererComponent(this, column.getHeaderValue(), false, false, -1, c);
      java.awt.Component v = getDefaultRenderer(getColumnClass(c)).getTableCellRendererComponent(this, prototypes[c], false, false, 0, c);
      column.setPreferredWidth(Math.max(h.getPreferredSize().width, v.getPreferredSize().width) + 4);
    }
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

  /** Whether the rows are sorted on their column (the header's clicks sort). */
  public void setSorted(boolean sorted) {
    if (getRowSorter() == null) {
      setRowSorter(new TableRowSorter<>(getModel()));
    }
    if (!sorted) {
      getRowSorter().setSortKeys(null);
    }
  }

  /** The selected row as an index of the model, -1 if none. */
  public int getSelectedRowInModel() {
    int row = getSelectedRow();
    return row < 0 ? -1 : convertRowIndexToModel(row);
  }

  /** Selects the row of the model with this index. */
  public void setSelectedRowInModel(int row) {
    if (row >= 0) {
      int view = convertRowIndexToView(row);
      getSelectionModel().setSelectionInterval(view, view);
    }
  }

  public void setSortColumn(int column, boolean ascending) {
    if (column < getModel().getColumnCount()) {
      getRowSorter().setSortKeys(List.of(new RowSorter.SortKey(column, ascending ? SortOrder.ASCENDING : SortOrder.DESCENDING)));
    }
  }

  /** Widens each column to its header's and its cells' widths. */
  public void sizeTableToContents() {
    for (int c = 0; c < getColumnCount(); c++) {
      javax.swing.table.TableColumn column = getColumnModel().getColumn(c);
      int width = getTableHeader() == null ? 0 : getTableHeader().getDefaultRenderer()
          .getTableCellRendererComponent(this, column.getHeaderValue(), false, false, -1, c).getPreferredSize().width;
      for (int r = 0; r < getRowCount(); r++) {
        width = Math.max(width, prepareRenderer(getCellRenderer(r, c), r, c).getPreferredSize().width);
      }
      column.setPreferredWidth(width + getIntercellSpacing().width + 8);
    }
  }

  /** A header of the rows: their numbers, one a row of this table. */
  public JComponent createDefaultRowHeader() {
    JTable header = new JTable(new javax.swing.table.AbstractTableModel() {
      public int getRowCount() {
        return GenericTable.this.getRowCount();
      }

      public int getColumnCount() {
        return 1;
      }

      public Object getValueAt(int row, int column) {
        return row + 1;
      }
    });
    javax.swing.event.TableModelListener rows = e -> ((javax.swing.table.AbstractTableModel) header.getModel()).fireTableDataChanged();
    getModel().addTableModelListener(rows);
    addPropertyChangeListener("model", e -> { // a model set later: its rows numbered
      ((TableModel) e.getOldValue()).removeTableModelListener(rows);
      ((TableModel) e.getNewValue()).addTableModelListener(rows);
      rows.tableChanged(null);
    });
    header.setRowHeight(getRowHeight());
    header.setPreferredScrollableViewportSize(new java.awt.Dimension(30, 0));
    return header;
  }

  /** The header of the rows set on the table, or null. */
  public JComponent getRowHeader() {
    return rowHeader;
  }

  /** Shows the header in the row header of the scroll pane the table is in. */
  public void setRowHeader(JComponent rowHeader) {
    this.rowHeader = rowHeader;
  }

  @Override
  protected void configureEnclosingScrollPane() {
    super.configureEnclosingScrollPane();
    java.awt.Container p = getParent() == null ? null : getParent().getParent();
    if (rowHeader != null && p instanceof javax.swing.JScrollPane) {
      ((javax.swing.JScrollPane) p).setRowHeaderView(rowHeader);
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
