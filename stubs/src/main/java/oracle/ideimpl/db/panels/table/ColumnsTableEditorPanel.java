/* Stand-in for the IDE platform's ColumnsTableEditorPanel: a table editor's page of columns, the
   table's columns (primary key, name, data type, not null; editable) above the tabs of the selected
   one, with Add Column and Remove Column. Ticking a column's PK puts it in the table's primary key,
   made or dropped as its first column comes or its last goes (the table's listeners are told). */
package oracle.ideimpl.db.panels.table;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;

import oracle.ideimpl.db.panels.BaseEditorPanel;
import oracle.ideimpl.db.panels.TableWithTabbedChildSplitPane;
import oracle.javatools.db.Column;
import oracle.javatools.db.DBObject;
import oracle.javatools.db.PKConstraint;
import oracle.javatools.db.Table;
import oracle.javatools.db.event.DBObjectChange;

public class ColumnsTableEditorPanel extends BaseEditorPanel<Table> {
  private static final String[] HEADERS = { "PK", "Name", "Data Type", "Not Null" };
  private final AbstractTableModel model = new AbstractTableModel() {
    public int getRowCount() { return getUpdatedObject().getColumns().length; }
    public int getColumnCount() { return HEADERS.length; }
    public String getColumnName(int c) { return HEADERS[c]; }
    public Class<?> getColumnClass(int c) { return c == 0 || c == 3 ? Boolean.class : String.class; }
    public boolean isCellEditable(int r, int c) { return isEditable(); }
    public Object getValueAt(int r, int c) {
      Column col = getUpdatedObject().getColumns()[r];
      switch (c) {
        case 0: return isKey(col);
        case 1: return col.getName();
        case 2: return col.getDataTypeText();
        default: return col.isNotNull();
      }
    }
    public void setValueAt(Object v, int r, int c) {
      Column col = getUpdatedObject().getColumns()[r];
      switch (c) {
        case 0: setKey(col, (Boolean) v); break;
        case 1: col.setName(((String) v).trim()); break;
        case 2: col.setDataTypeText(((String) v).trim()); break;
        default: col.setNotNull((Boolean) v);
      }
      fireTableRowsUpdated(r, r);
    }
  };

  public ColumnsTableEditorPanel() {
    super("Columns");
  }

  protected void initialiseComponents() {
    setLayout(new BorderLayout());
    JTable table = new JTable(model);
    ColumnsTabsPanel tabs = new ColumnsTabsPanel();
    Runnable selected = () -> {
      int r = table.getSelectedRow();
      tabs.setColumn(r < 0 || r >= model.getRowCount() ? null : getUpdatedObject().getColumns()[r]);
    };
    table.getSelectionModel().addListSelectionListener(e -> selected.run());
    model.addTableModelListener(e -> selected.run());
    add(new TableWithTabbedChildSplitPane(new JScrollPane(table), tabs), BorderLayout.CENTER);
    JButton add = new JButton("Add Column");
    add.addActionListener(e -> {
      Table t = getUpdatedObject();
      int n = t.getColumns().length + 1;
      while (t.getColumn("COLUMN" + n) != null) {
        n++;
      }
      t.addColumn(new Column("COLUMN" + n, "VARCHAR2(20)"));
      model.fireTableDataChanged();
      table.getSelectionModel().setSelectionInterval(model.getRowCount() - 1, model.getRowCount() - 1);
    });
    JButton remove = new JButton("Remove Column");
    remove.addActionListener(e -> {
      int r = table.getSelectedRow();
      if (r >= 0) {
        Column col = getUpdatedObject().getColumns()[r];
        setKey(col, false);
        getUpdatedObject().removeColumn(col);
        model.fireTableDataChanged();
      }
    });
    add.setEnabled(isEditable());
    remove.setEnabled(isEditable());
    JPanel buttons = new JPanel(new FlowLayout(FlowLayout.LEFT));
    buttons.add(add);
    buttons.add(remove);
    add(buttons, BorderLayout.NORTH);
  }

  protected void initialisePanel() {
    model.fireTableDataChanged();
  }

  private boolean isKey(Column col) {
    PKConstraint pk = getUpdatedObject().getPrimaryKey();
    return pk != null && Arrays.asList(pk.getColumns()).contains(col);
  }

  private void setKey(Column col, boolean key) {
    Table t = getUpdatedObject();
    PKConstraint pk = t.getPrimaryKey();
    if (key == isKey(col)) {
      return;
    }
    if (key) {
      boolean made = pk == null;
      if (made) {
        pk = new PKConstraint(null, t);
        t.addConstraint(pk);
      }
      pk.addColumn(col);
      col.setNotNull(true);
      DBObjectChange.fireObjectUpdated(new DBObjectChange(t, made ? new DBObject[] { pk } : new DBObject[0], new DBObject[0]));
    } else {
      List<Column> rest = new ArrayList<>(Arrays.asList(pk.getColumns()));
      rest.remove(col);
      pk.setColumns(rest.toArray(new Column[0]));
      if (rest.isEmpty()) {
        t.removeConstraint(pk);
      }
      DBObjectChange.fireObjectUpdated(new DBObjectChange(t, new DBObject[0], rest.isEmpty() ? new DBObject[] { pk } : new DBObject[0]));
    }
  }
}
