/* Stand-in for the IDE platform's table panel library of Oracle databases: one page, the table's
   columns; a subclass's own pages are shown where its titles name them. */
package oracle.ideimpl.db.ora;

import java.util.ArrayList;
import java.util.List;

import oracle.ide.db.panels.PanelLibrary;
import oracle.ideimpl.db.panels.table.ColumnsTableEditorPanel;
import oracle.javatools.db.DBObjectProvider;
import oracle.javatools.db.Table;

public class TablePanelLibrary extends PanelLibrary<Table> {
  private static final String COLUMNS = "Columns";

  public TablePanelLibrary() {
    super(Table.TYPE);
    addPanel(COLUMNS, ColumnsTableEditorPanel.class, "f1_odbta_html", "columns");
  }

  protected List<String> getTitles(Table table, DBObjectProvider provider, boolean edit) {
    List<String> titles = new ArrayList<>();
    titles.add(COLUMNS);
    return titles;
  }
}
