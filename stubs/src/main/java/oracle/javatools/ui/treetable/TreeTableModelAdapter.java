/* Stand-in for the IDE platform's TreeTableModelAdapter: the table model of a JTreeTable, over the
   tree's visible rows (a row's cells are its node's column values). */
package oracle.javatools.ui.treetable;

import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeExpansionListener;
import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.tree.TreePath;

public class TreeTableModelAdapter extends AbstractTableModel {
  final JTree tree;
  final TreeTableModel model;

  public TreeTableModelAdapter(TreeTableModel model, JTree tree) {
    this.tree = tree;
    this.model = model;
    tree.addTreeExpansionListener(new TreeExpansionListener() {
      public void treeExpanded(TreeExpansionEvent e) {
        fireTableDataChanged();
      }

      public void treeCollapsed(TreeExpansionEvent e) {
        fireTableDataChanged();
      }
    });
    model.addTreeModelListener(new TreeModelListener() {
      public void treeNodesChanged(TreeModelEvent e) {
        later();
      }

      public void treeNodesInserted(TreeModelEvent e) {
        later();
      }

      public void treeNodesRemoved(TreeModelEvent e) {
        later();
      }

      public void treeStructureChanged(TreeModelEvent e) {
        later();
      }
    });
  }

  /** The tree table model whose visible rows this table model shows. */
  public TreeTableModel getTreeTableModel() {
    return model;
  }

  void later() {
    SwingUtilities.invokeLater(this::fireTableDataChanged);
  }

  public int getColumnCount() {
    return model.getColumnCount();
  }

  @Override
  public String getColumnName(int column) {
    return model.getColumnName(column);
  }

  @Override
  public Class getColumnClass(int column) {
    return model.getColumnClass(column);
  }

  public int getRowCount() {
    return tree.getRowCount();
  }

  Object nodeForRow(int row) {
    TreePath p = tree.getPathForRow(row);
    return p == null ? null : p.getLastPathComponent();
  }

  public Object getValueAt(int row, int column) {
    Object n = nodeForRow(row);
    return n == null ? null : model.getValueAt(n, column);
  }

  @Override
  public boolean isCellEditable(int row, int column) {
    Object n = nodeForRow(row);
    return n != null && model.isCellEditable(n, column);
  }

  @Override
  public void setValueAt(Object value, int row, int column) {
    Object n = nodeForRow(row);
    if (n != null) {
      model.setValueAt(value, n, column);
    }
  }
}
