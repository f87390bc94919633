/* Stand-in for the IDE platform's AbstractTreeTableModel: the tree half of a tree table model,
   a root, its listeners and the change events; subclasses give the children and the columns. */
package oracle.javatools.ui.treetable;

import javax.swing.event.EventListenerList;
import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.tree.TreePath;

public abstract class AbstractTreeTableModel implements TreeTableModel {
  protected Object root;
  protected EventListenerList listenerList = new EventListenerList();

  public AbstractTreeTableModel(Object root) {
    this.root = root;
  }

  public Object getRoot() {
    return root;
  }

  public boolean isLeaf(Object node) {
    return getChildCount(node) == 0;
  }

  public void valueForPathChanged(TreePath path, Object newValue) {
  }

  public int getIndexOfChild(Object parent, Object child) {
    for (int i = 0; i < getChildCount(parent); i++) {
      if (getChild(parent, i).equals(child)) {
        return i;
      }
    }
    return -1;
  }

  public void addTreeModelListener(TreeModelListener l) {
    listenerList.add(TreeModelListener.class, l);
  }

  public void removeTreeModelListener(TreeModelListener l) {
    listenerList.remove(TreeModelListener.class, l);
  }

  private void fire(int kind, Object source, Object[] path, int[] childIndices, Object[] children) {
    Object[] ls = listenerList.getListenerList();
    TreeModelEvent e = null;
    for (int i = ls.length - 2; i >= 0; i -= 2) {
      if (ls[i] == TreeModelListener.class) {
        if (e == null) {
          e = new TreeModelEvent(source, path, childIndices, children);
        }
        TreeModelListener l = (TreeModelListener) ls[i + 1];
        switch (kind) {
          case 0: l.treeNodesChanged(e); break;
          case 1: l.treeNodesInserted(e); break;
          case 2: l.treeNodesRemoved(e); break;
          default: l.treeStructureChanged(e);
        }
      }
    }
  }

  protected void fireTreeStructureChanged(Object source, Object[] path, int[] childIndices, Object[] children) {
    fire(3, source, path, childIndices, children);
  }

  public Class getColumnClass(int column) {
    return column == 0 ? TreeTableModel.class : Object.class;
  }

  public boolean isCellEditable(Object node, int column) {
    return TreeTableModel.class.isAssignableFrom(getColumnClass(column)); // the older name's too
  }

  public void setValueAt(Object value, Object node, int column) {
  }
}
