/*
 * Renders combo box items in the combo box colours. The item whose text equals the one given to
 * setDefault is shown plain, and every other item in italics. setDefault must be called before the
 * first render, since _default starts null. The table model is only stored.
 */
package oracle.dbtools.raptor.timesten.dialogs.cache;

import java.awt.Font;

import javax.swing.JList;
import javax.swing.UIManager;
import javax.swing.table.AbstractTableModel;

class MenuRenderer extends javax.swing.DefaultListCellRenderer {

  AbstractTableModel tableModel;
  String _default;

  public MenuRenderer(AbstractTableModel tableModel) {
    this.tableModel = tableModel;
  }

  void setDefault(String s) {
    _default = s;
  }

  @Override
  public java.awt.Component getListCellRendererComponent(JList list, Object value, int i, boolean isSelected, boolean x) {

    String s = value.toString();
    setText(s);

    if (isSelected) {
      setForeground(UIManager.getColor("ComboBox.selectionForeground"));
      setBackground(UIManager.getColor("ComboBox.selectionBackground"));
    } else {
      setForeground(UIManager.getColor("ComboBox.foreground"));
      setBackground(UIManager.getColor("ComboBox.background"));
    }

    // Values other than the default are shown in italics.
    Font f = getFont();
    // Compares by text. Example: with default "X", item "Y" is italic and "X" is plain.
    boolean b = !_default.equals(s);

    setFont(b ? f.deriveFont(Font.ITALIC) : f.deriveFont(Font.PLAIN));

    return this;
  }
}
