/* Stand-in for the IDE's older TreeTableModel name: the same model as the platform's tree table's. */
package oracle.ide.controls;

public interface TreeTableModel extends oracle.javatools.ui.treetable.TreeTableModel {
}
