/* Stand-in for the IDE platform's LabelTableCellRenderer: a label renderer whose subclass formats
   the label of each cell. */
package oracle.javatools.ui.table;

import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

public abstract class LabelTableCellRenderer extends DefaultTableCellRenderer {
  public abstract void formatLabel(JLabel label, JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column);

  public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
    super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
    formatLabel(this, table, value, isSelected, hasFocus, row, column);
    return this;
  }
}
