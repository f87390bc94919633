/* Stand-in for the IDE's older JTreeTable name: the platform's tree table. */
package oracle.ide.controls;

public class JTreeTable extends oracle.javatools.ui.treetable.JTreeTable {
  public JTreeTable(oracle.javatools.ui.treetable.TreeTableModel model) {
    super(model);
  }
}
