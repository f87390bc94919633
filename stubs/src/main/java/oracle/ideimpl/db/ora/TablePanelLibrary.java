/* Stand-in for the IDE platform's table panel library of Oracle databases: one page, the table's
   columns. */
package oracle.ideimpl.db.ora;

import oracle.ide.db.panels.PanelLibrary;
import oracle.ideimpl.db.panels.table.ColumnsTableEditorPanel;
import oracle.javatools.db.Table;

public class TablePanelLibrary extends PanelLibrary<Table> {
  public TablePanelLibrary() {
    super(Table.TYPE);
    addPanel("Columns", ColumnsTableEditorPanel.class, "f1_odbta_html", "columns");
  }
}
