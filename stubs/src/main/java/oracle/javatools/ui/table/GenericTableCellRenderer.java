/* Stand-in for the IDE platform's GenericTableCellRenderer: a generic table's renderer that draws
   each cell with the renderer it wraps. */
package oracle.javatools.ui.table;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

public class GenericTableCellRenderer implements TableCellRenderer {
  private final TableCellRenderer renderer;

  public GenericTableCellRenderer(TableCellRenderer renderer) {
    this.renderer = renderer;
  }

  public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
    return renderer.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
  }
}
