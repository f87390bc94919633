package oracle.dbtools.rdfgraph.r2rml.editor;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractCellEditor;
import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

/**
 * Shows the cells of one column of a table as buttons that read the cell's text; a cell with no
 * text shows none. A click on a button hands the action an event whose source is the table and
 * whose command is the button's row.
 */
public class ButtonColumn extends AbstractCellEditor implements TableCellRenderer, TableCellEditor, ActionListener {
  private final JTable table;
  private final Action action;
  private final JButton renderButton = new JButton();
  private final JButton editButton = new JButton();
  private final JLabel noButton = new JLabel();
  private Object editorValue;

  public ButtonColumn(JTable table, Action action, int column) {
    this.table = table;
    this.action = action;
    editButton.setFocusPainted(false);
    editButton.addActionListener(this);
    TableColumn tc = table.getColumnModel().getColumn(column);
    tc.setCellRenderer(this);
    tc.setCellEditor(this);
  }

  private Component button(JButton button, Object value) {
    if (value == null || value.toString().isEmpty()) {
      return noButton;
    }
    button.setText(value.toString());
    return button;
  }

  public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
      int row, int column) {
    return button(renderButton, value);
  }

  public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
    editorValue = value;
    return button(editButton, value);
  }

  public Object getCellEditorValue() {
    return editorValue;
  }

  public void actionPerformed(ActionEvent e) {
    int row = table.convertRowIndexToModel(table.getEditingRow());
    fireEditingStopped();
    action.actionPerformed(new ActionEvent(table, ActionEvent.ACTION_PERFORMED, String.valueOf(row)));
  }
}
