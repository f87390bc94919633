/* Stand-in for the IDE platform's DefaultNavigatorWindow: a navigator whose tree starts at the
   folder of its context, with a tool bar and a context menu; a double click opens a node in an
   editor. */
package oracle.ideri.navigator;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.EventObject;
import java.util.List;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.tree.TreePath;

import oracle.ide.Context;
import oracle.ide.controller.ContextMenu;
import oracle.ide.controller.ContextMenuListener;
import oracle.ide.controller.Controller;
import oracle.ide.controller.IdeAction;
import oracle.ide.controls.Toolbar;
import oracle.ide.editor.EditorManager;
import oracle.ide.editor.OpenEditorOptions;
import oracle.ide.explorer.ExplorerContext;
import oracle.ide.explorer.TNode;
import oracle.ide.explorer.TreeExplorer;
import oracle.ide.model.Element;
import oracle.ide.model.Node;
import oracle.ide.navigator.NavigatorWindow;
import oracle.ide.util.PropertyAccess;

public class DefaultNavigatorWindow extends NavigatorWindow {
  private final Context context;
  private TreeExplorer explorer;
  private JPanel gui;
  private Toolbar toolbar;
  private ContextMenu menu;
  private boolean toolbarVisible = true;

  protected DefaultNavigatorWindow(Context context, String viewId) {
    super(viewId);
    this.context = context;
  }

  public Component getGUI() {
    build();
    return gui;
  }

  /** Builds the window's tree and tool bar once (not through getGUI, which a subclass may wrap). */
  private void build() {
    if (gui == null) {
      DefaultNavigatorManager mgr = DefaultNavigatorManager.getManagerFromContext(context);
      explorer = new TreeExplorer(DefaultNavigatorManager.getFolderFromContext(context), mgr::createFilter);
      toolbar = new Toolbar();
      gui = new JPanel(new BorderLayout());
      gui.add(toolbar, BorderLayout.NORTH);
      gui.add(new JScrollPane(explorer.getGUI()), BorderLayout.CENTER);
      explorer.getTree().addMouseListener(new MouseAdapter() {
        public void mousePressed(MouseEvent e) { mouse(e); }
        public void mouseReleased(MouseEvent e) { mouse(e); }
      });
      toolbar.setVisible(toolbarVisible);
      loadLayout(null);
    }
  }

  private void mouse(MouseEvent e) {
    TreePath p = explorer.getTree().getPathForLocation(e.getX(), e.getY());
    if (p != null && !explorer.getTree().isPathSelected(p)) {
      explorer.getTree().setSelectionPath(p);
    }
    if (e.isPopupTrigger()) {
      ContextMenu m = getContextMenu();
      if (m != null) {
        m.show(getContext(e), explorer.getTree(), e.getX(), e.getY());
      }
    } else if (e.getID() == MouseEvent.MOUSE_PRESSED && e.getClickCount() == 2 && p != null) {
      openSelection(getContext(e));
    }
  }

  /** The default action: the menu's listeners first, else the selected node opens in an editor. */
  public void openSelection(Context c) {
    ContextMenu m = getContextMenu();
    if (m != null && m.handleDefaultAction(c)) {
      return;
    }
    if (c.getNode() != null) {
      EditorManager.getEditorManager().openEditor(new OpenEditorOptions(c));
    }
  }

  public TreeExplorer getTreeExplorer() {
    build();
    return explorer;
  }

  /** The tree component of the window. */
  public java.awt.Component getTree() {
    return getTreeExplorer().getTree();
  }

  public void setToolbarVisible(boolean visible) {
    toolbarVisible = visible;
    if (toolbar != null) {
      toolbar.setVisible(visible);
    }
  }

  /** Reads the node's children again. */
  public void refresh(TNode n) {
    getTreeExplorer().refresh(n);
  }

  public Toolbar getToolbar() {
    build();
    return toolbar;
  }

  public Context getContext(EventObject event) {
    Context c = new Context(context);
    c.setView(this);
    c.setEvent(event);
    if (explorer != null) {
      List<TNode> sel = explorer.getSelectedNodes();
      Element[] data = new Element[sel.size()];
      for (int i = 0; i < data.length; i++) {
        data[i] = sel.get(i).getData();
      }
      c.setSelection(data);
      c.setProperty(ExplorerContext.TNODES, sel.toArray(new TNode[0]));
      c.setNode(data.length == 1 && data[0] instanceof Node ? (Node) data[0] : null);
    }
    return c;
  }

  public Controller getController() {
    return new Controller() {
      public boolean handleEvent(IdeAction action, Context c) { return false; }
      public boolean update(IdeAction action, Context c) { return false; }
    };
  }

  public ContextMenu getContextMenu() {
    if (menu == null) {
      menu = new ContextMenu();
      for (ContextMenuListener l : getNavigatorContextMenuListeners()) {
        menu.addContextMenuListener(l);
      }
    }
    return menu;
  }

  protected boolean isSaveExpansionState() {
    return false;
  }

  /** Restores the window's layout; this host keeps none, so nothing changes. */
  public void loadLayout(PropertyAccess access) {
  }

  /** Keeps the window's layout; this host keeps none. */
  public void saveLayout(PropertyAccess access) {
  }
}
