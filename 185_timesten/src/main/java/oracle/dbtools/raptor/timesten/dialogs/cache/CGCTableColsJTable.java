/*
 * Sets up a non-selectable table for a column list whose columns are sized to fit their content.
 * The constructor turns off auto-resize, cell selection and header reordering, and adds 4 pixels
 * to the row height. It also bolds the header and takes both the table and its header off the
 * shared tooltip manager. The static initColumnWidth measures each column's header and every
 * current cell through their renderers, then sets a preferred width on each column. The instance
 * form and the one-argument form both pass extended as false. Sizing only sees the rows present
 * when it runs, so call it after the model is filled.
 */
package oracle.dbtools.raptor.timesten.dialogs.cache;

import java.awt.Component;
import java.awt.Font;

import javax.swing.JTable;
import javax.swing.ToolTipManager;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableModel;

public final class CGCTableColsJTable extends JTable
{

  /**
   * When true, initColumnWidth prints each column's measured header width and widest cell to
   * standard output.
   */
  public static boolean __debug__ = false;

  public CGCTableColsJTable(DefaultTableModel model)
  {
    super(model);
    setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
    setRowSelectionAllowed(false);
    setColumnSelectionAllowed(false);
    setRowHeight(getRowHeight() + 4);
    JTableHeader header = getTableHeader();
    header.setReorderingAllowed(false);
    header.setFont(header.getFont().deriveFont(Font.BOLD));
    ToolTipManager.sharedInstance().unregisterComponent(this);
    ToolTipManager.sharedInstance().unregisterComponent(getTableHeader());
    // Makes the table stop an active cell edit when the editor loses focus, so a value typed
    // before clicking elsewhere still reaches the model.
    putClientProperty("terminateEditOnFocusLost", Boolean.TRUE);
  }

  public void initColumnWidth()
  {
    initColumnWidth(this);
  }

  public static void initColumnWidth(JTable table)
  {
    initColumnWidth(table, false);
  }

  // column width adjusted so the last column will fill the whole width of the table
  public static void initColumnWidth(JTable table, boolean extended)
  {

    TableModel model = table.getModel();
    TableColumn column;
    Component comp;
    int headerWidth;
    int cellWidth;
    int maxCellWidth;
    int columnWidth = 0;
    int totalWidth = 0;

    // Every header is measured with the header's default renderer, not with any renderer set on a
    // single column.
    TableCellRenderer headerRenderer = table.getTableHeader().getDefaultRenderer();
    int n = model.getColumnCount();
    int m = model.getRowCount();

    for (int i = 0; i < n; i++)
    {
      column = table.getColumnModel().getColumn(i);
      comp = headerRenderer.getTableCellRendererComponent(null, column.getHeaderValue(), false, false, 0, i);
      headerWidth = comp.getPreferredSize().width;

      // Starting at -1 means an empty model lets the header width decide, since max with -1 always
      // picks the header.
      maxCellWidth = -1;
      // Cells are measured with the table's default renderer for the column's class, not with
      // renderers set on a single column.
      TableCellRenderer cellRenderer = table.getDefaultRenderer(model.getColumnClass(i));
      for (int k = 0; k < m; k++)
      {
        comp = cellRenderer.getTableCellRendererComponent(table, model.getValueAt(k, i), false, false, k, i);
        cellWidth = comp.getPreferredSize().width;
        maxCellWidth = Math.max(maxCellWidth, cellWidth);
      }

      if (__debug__)
      {
        System.out.println("Column " + i + ": headerWidth = " + headerWidth + ", maxCellWidth = " + maxCellWidth);
      }

      // 20 is to place extra margin in between columns
      columnWidth = Math.max(headerWidth, maxCellWidth) + 20;

      // When extended, the last column gets the larger of twice its content width or the parent
      // width left after the earlier columns. Example: parent 600, earlier total 350, content
      // width 100 gives max(200, 250) = 250. The table must have a parent here.
      if (extended == true && i == n - 1)
      {
        column.setPreferredWidth(Math.max(columnWidth * 2, table.getParent().getWidth() - totalWidth));
      }
      else
      {
        column.setPreferredWidth(columnWidth);
      }
      // Only content widths are summed, never the stretched width, and only the extended case
      // reads this total.
      totalWidth += columnWidth;
    }
  }

}
