package oracle.dbtools.raptor.timesten.utils;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractCellEditor;
import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JTable;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

/**
 * Shows the cells of one column of a table as buttons and installs itself as that column's renderer
 * and editor. A click on a cell's button ends the edit and, when an action was given, performs it
 * with the cell's model row as the event's command; the table's own mouse listeners see the click too.
 */
public class ButtonCellEditor extends AbstractCellEditor implements TableCellRenderer, TableCellEditor, ActionListener
{
  private static final long serialVersionUID = 1L;

  private final JTable _table;
  private final Action _action;
  private final JButton _renderButton = new JButton();
  private final JButton _editButton = new JButton();
  private Object _value;

  public ButtonCellEditor(JTable table, Action action, int column)
  {
    _table = table;
    _action = action;
    _editButton.setFocusPainted(false);
    _editButton.addActionListener(this);
    TableColumn tableColumn = table.getColumnModel().getColumn(column);
    tableColumn.setCellRenderer(this);
    tableColumn.setCellEditor(this);
  }

  @Override
  public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
  {
    _renderButton.setText(value == null ? "" : value.toString());
    return _renderButton;
  }

  @Override
  public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column)
  {
    _value = value;
    _editButton.setText(value == null ? "" : value.toString());
    return _editButton;
  }

  @Override
  public Object getCellEditorValue()
  {
    return _value;
  }

  @Override
  public void actionPerformed(ActionEvent e)
  {
    int row = _table.convertRowIndexToModel(_table.getEditingRow());
    fireEditingStopped();
    if (_action != null)
    {
      _action.actionPerformed(new ActionEvent(_table, ActionEvent.ACTION_PERFORMED, String.valueOf(row)));
    }
  }
}
