/* Stand-in for the IDE platform's ColumnsTableEditorPanel: a table editor's page of columns, the
   table's columns (name, data type) above the tabs of the selected one. */
package oracle.ideimpl.db.panels.table;

import java.awt.BorderLayout;

import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;

import oracle.ideimpl.db.panels.BaseEditorPanel;
import oracle.ideimpl.db.panels.TableWithTabbedChildSplitPane;
import oracle.javatools.db.Column;
import oracle.javatools.db.Table;

public class ColumnsTableEditorPanel extends BaseEditorPanel<Table> {
  private final AbstractTableModel model = new AbstractTableModel() {
    public int getRowCount() { return getUpdatedObject().getColumns().length; }
    public int getColumnCount() { return 2; }
    public String getColumnName(int c) { return c == 0 ? "Name" : "Data Type"; }
    public Object getValueAt(int r, int c) {
      Column col = getUpdatedObject().getColumns()[r];
      return c == 0 ? col.getName() : col.getDataTypeText();
    }
  };

  public ColumnsTableEditorPanel() {
    super("Columns");
  }

  protected void initialiseComponents() {
    setLayout(new BorderLayout());
    JTable table = new JTable(model);
    ColumnsTabsPanel tabs = new ColumnsTabsPanel();
    table.getSelectionModel().addListSelectionListener(e -> {
      int r = table.getSelectedRow();
      tabs.setColumn(r < 0 ? null : getUpdatedObject().getColumns()[r]);
    });
    add(new TableWithTabbedChildSplitPane(new JScrollPane(table), tabs), BorderLayout.CENTER);
  }

  protected void initialisePanel() {
    model.fireTableDataChanged();
  }
}
