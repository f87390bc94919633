/* Stand-in for the IDE's JFastTreeTable: the platform's tree table (rows drawn as the plain one does). */
package oracle.ide.controls;

public class JFastTreeTable extends oracle.javatools.ui.treetable.JTreeTable {
  public JFastTreeTable(oracle.javatools.ui.treetable.TreeTableModel model) {
    super(model);
  }
}
