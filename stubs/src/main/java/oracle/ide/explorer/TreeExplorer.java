/* Stand-in for the IDE platform's TreeExplorer: a Swing tree over elements; each node's children
   come from the child filter registered for its element's class. It draws no icon overlays: a
   file's versioning status is the row's tool tip. */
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
    tree = new oracle.ideimpl.explorer.CustomTree(model) {
      /** The versioning status of the file under the mouse (the text of the overlay the platform draws on its icon). */
      public String getToolTipText(java.awt.event.MouseEvent e) {
        TreePath path = getPathForLocation(e.getX(), e.getY());
        return path == null ? null : status(((TNode) path.getLastPathComponent()).getData());
      }
    };
    javax.swing.ToolTipManager.sharedInstance().registerComponent(tree);
    tree.setRootVisible(false);
    tree.setShowsRootHandles(true);
    // its rows drag as the selected elements' context, as the platform's navigators drag them
    tree.setDragEnabled(true);
    tree.setTransferHandler(oracle.ide.util.dnd.DragDropManager.getInstance().createTreeTransferHandler(tree.getTransferHandler()));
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

  /** The status a registered version control system gives the file (not a folder), or null. */
  private static String status(Element e) {
    java.net.URL url = e instanceof oracle.ide.model.Locatable ? ((oracle.ide.model.Locatable) e).getURL() : null;
    if (url == null || !"file".equals(url.getProtocol()) || new java.io.File(url.getPath()).isDirectory()) {
      return null;
    }
    for (oracle.jdeveloper.vcs.generic.VCSProfile p : oracle.jdeveloper.vcs.generic.VCSProfileRegistry.getInstance().getProfiles()) {
      Object status = p.isControlled(url) ? p.getPolicyStatusCache().get(url) : null;
      if (status instanceof oracle.jdeveloper.vcs.spi.VCSStatus && ((oracle.jdeveloper.vcs.spi.VCSStatus) status).getOverlay() != null) {
        return ((oracle.jdeveloper.vcs.spi.VCSStatus) status).getOverlay().getToolTipText();
      }
    }
    return null;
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
    // the folders (nodes with URLs) open below it are opened again as it is read again (a folder's files may come later)
    java.util.Enumeration<TreePath> below = tree.getExpandedDescendants(path);
    while (below != null && below.hasMoreElements()) {
      TNode open = (TNode) below.nextElement().getLastPathComponent();
      java.net.URL url = open == n ? null : fileURL(open);
      if (url != null) {
        reopen.add(url.toExternalForm());
      }
    }
    n.unload();
    for (oracle.jdeveloper.vcs.generic.VCSProfile p : oracle.jdeveloper.vcs.generic.VCSProfileRegistry.getInstance().getProfiles()) {
      p.getPolicyStatusCache().clear(); // the files' status asked again: a change made outside (a file staged) leaves the file as it was
    }
    if (expanded || n == root) {
      n.loadChildren();
    }
    model.nodeStructureChanged(n);
    if (expanded) {
      tree.expandPath(path);
      reopen(n);
    }
  }

  private final java.util.Set<String> reopen = java.util.concurrent.ConcurrentHashMap.newKeySet();

  /** Opens again the children of n that were open before a refresh. */
  void reopen(TNode n) {
    for (int i = 0; i < n.getChildCount() && n.isLoaded(); i++) {
      TNode child = (TNode) n.getChildAt(i);
      java.net.URL url = fileURL(child);
      if (url != null && reopen.remove(url.toExternalForm())) {
        tree.expandPath(new TreePath(child.getPath()));
        reopen(child);
      }
    }
  }

  private static java.net.URL fileURL(TNode n) {
    java.net.URL url = n.getData() instanceof oracle.ide.model.Locatable ? ((oracle.ide.model.Locatable) n.getData()).getURL() : null;
    return url; // a file's folder or another node located by URL (a report folder)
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
