/* Stand-in for the IDE platform's TreeExplorer: a Swing tree over elements; each node's children
   come from the child filter registered for its element's class. */
package oracle.ide.explorer;

import java.awt.Component;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.function.Function;

import javax.swing.JLabel;
import javax.swing.JTree;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeWillExpandListener;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

import oracle.ide.model.Element;

public class TreeExplorer {
  private final Function<Element, ChildFilter> filters;
  private final TNode root;
  private final DefaultTreeModel model;
  private final JTree tree;

  public TreeExplorer(Element rootData, Function<Element, ChildFilter> filters) {
    this.filters = filters;
    root = new TNode(rootData, this);
    model = new DefaultTreeModel(root, false);
    tree = new oracle.ideimpl.explorer.CustomTree(model);
    tree.setRootVisible(false);
    tree.setShowsRootHandles(true);
    tree.setCellRenderer(new DefaultTreeCellRenderer() {
      public Component getTreeCellRendererComponent(JTree t, Object value, boolean sel, boolean exp, boolean leaf,
          int row, boolean focus) {
        JLabel l = (JLabel) super.getTreeCellRendererComponent(t, value, sel, exp, leaf, row, focus);
        if (value instanceof TNode && ((TNode) value).getIcon() != null) {
          l.setIcon(((TNode) value).getIcon());
        }
        return l;
      }
    });
    tree.addTreeWillExpandListener(new TreeWillExpandListener() {
      public void treeWillExpand(TreeExpansionEvent e) {
        TNode n = (TNode) e.getPath().getLastPathComponent();
        if (!n.isLoaded()) {
          n.loadChildren();
          model.nodeStructureChanged(n);
        }
      }

      public void treeWillCollapse(TreeExpansionEvent e) {
      }
    });
    root.loadChildren();
    model.nodeStructureChanged(root);
  }

  ChildFilter createFilter(Element data) {
    return filters.apply(data);
  }

  public JTree getTree() { return tree; }
  public JTree getJTree() { return tree; }
  public Component getGUI() { return tree; }
  public TNode getRoot() { return root; }
  public DefaultTreeModel getTreeModel() { return model; }

  public TNode addChild(Element e, TNode parent, DefaultTreeModel m) {
    TNode n = new TNode(e, this);
    m.insertNodeInto(n, parent, parent.getChildCount());
    return n;
  }

  public void removeChild(TNode n, DefaultTreeModel m) {
    if (n.getParent() != null) {
      m.removeNodeFromParent(n);
    }
  }

  /** The first node at or under start whose data is (or equals) the given object. */
  public TNode searchTNodeBreadthFirst(Object data, TNode start) {
    Deque<TNode> queue = new ArrayDeque<>();
    queue.add(start);
    while (!queue.isEmpty()) {
      TNode n = queue.poll();
      if (n.getData() == data || n.getData().equals(data)) {
        return n;
      }
      for (int i = 0; i < n.getChildCount(); i++) {
        queue.add((TNode) n.getChildAt(i));
      }
    }
    return null;
  }

  /** Reads the node's children again (keeping it expanded when it was). */
  public void refresh(TNode n) {
    TreePath path = new TreePath(n.getPath());
    boolean expanded = tree.isExpanded(path);
    n.unload();
    if (expanded || n == root) {
      n.loadChildren();
    }
    model.nodeStructureChanged(n);
    if (expanded) {
      tree.expandPath(path);
    }
  }

  public void expand(TNode n) {
    tree.expandPath(new TreePath(n.getPath()));
  }

  /** Expands n (the flag, its children too, changes nothing here). */
  public void expand(TNode n, boolean children) {
    expand(n);
  }

  /** Selects n alone. */
  public void setSelected(TNode n) {
    tree.setSelectionPath(new TreePath(n.getPath()));
  }

  /** Expands n (the flags, its children too and whether to select it, change nothing here). */
  public void expand(TNode n, boolean children, boolean select) {
    expand(n);
  }

  public List<TNode> getSelectedNodes() {
    List<TNode> out = new ArrayList<>();
    TreePath[] paths = tree.getSelectionPaths();
    if (paths != null) {
      for (TreePath p : paths) {
        out.add((TNode) p.getLastPathComponent());
      }
    }
    return out;
  }
}
