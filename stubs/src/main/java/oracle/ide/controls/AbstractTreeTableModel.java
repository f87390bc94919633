/* Stand-in for the IDE's older AbstractTreeTableModel name: the platform's tree table model base. */
package oracle.ide.controls;

public abstract class AbstractTreeTableModel extends oracle.javatools.ui.treetable.AbstractTreeTableModel
    implements TreeTableModel {
  public AbstractTreeTableModel(Object root) {
    super(root);
  }
}
