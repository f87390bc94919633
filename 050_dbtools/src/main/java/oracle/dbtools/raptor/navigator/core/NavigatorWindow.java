package oracle.dbtools.raptor.navigator.core;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.EventObject;

import javax.swing.JPanel;
import javax.swing.tree.TreePath;

import oracle.dbtools.raptor.navigator.model.NavigatorTree;
import oracle.dbtools.raptor.navigator.model.NavigatorTreeNode;
import oracle.ide.Context;
import oracle.ide.controller.ContextMenu;
import oracle.ide.controller.ContextMenuListener;
import oracle.ide.controller.Controller;
import oracle.ide.controls.Toolbar;
import oracle.ide.layout.ViewId;
import oracle.ide.model.Element;
import oracle.ide.model.Node;

/**
 * A dockable navigator window of the database tools: a tree over the subclass's root element, with
 * the subclass's controller and a context menu (the IDE's navigator menu listeners join it), and a
 * tool bar above the tree that a subclass fills and shows. A right click selects the row under the
 * mouse and shows the menu; a double click runs the menu listeners' default action on the row (a
 * document row none of them handles opens in its editor).
 */
public abstract class NavigatorWindow extends oracle.ide.navigator.NavigatorWindow {
    private NavigatorTree m_tree;
    private JPanel m_gui;
    private Toolbar m_toolbar;
    private Controller m_controller;
    private ContextMenu m_menu;

    protected NavigatorWindow(ViewId viewId) {
        super(viewId.getId());
    }

    protected abstract Controller createController();

    protected abstract Element getRootElement();

    protected boolean isRootVisible() {
        return true;
    }

    /** Whether the row may collapse; every row may, unless a subclass says otherwise. */
    public boolean canCollapse(NavigatorTreeNode node) {
        return true;
    }

    /** Called once the tree is made, for a subclass's own listeners and settings. */
    protected void initCustomItems() {
    }

    /** Called once with the window's tool bar, for a subclass's own buttons. */
    protected void initCustomToolbarItems(Toolbar toolbar) {
    }

    /** Shows or hides the tool bar (hidden until shown). */
    public void setToolbarVisible(boolean visible) {
        getGUI();
        m_toolbar.setVisible(visible);
    }

    @Override
    public Toolbar getToolbar() {
        getGUI();
        return m_toolbar;
    }

    @Override
    public synchronized Component getGUI() {
        if (m_gui == null) {
            m_tree = new NavigatorTree(getRootElement(), isRootVisible(), this::canCollapse);
            if (isRootVisible()) {
                m_tree.getTree().expandRow(0);
            }
            m_tree.getTree().addMouseListener(new MouseAdapter() {
                @Override
                public void mousePressed(MouseEvent e) {
                    popup(e);
                }

                @Override
                public void mouseReleased(MouseEvent e) {
                    popup(e);
                }

                @Override
                public void mouseClicked(MouseEvent e) {
                    // a double click runs the default action of the row (a menu listener's)
                    if (e.getClickCount() == 2 && javax.swing.SwingUtilities.isLeftMouseButton(e)) {
                        Context c = getContext(e);
                        if (!getContextMenu().handleDefaultAction(c)) {
                            openDefault(c);
                        }
                    }
                }
            });
            m_toolbar = new Toolbar();
            m_toolbar.setVisible(false);
            m_gui = new JPanel(new BorderLayout());
            m_gui.add(m_toolbar, BorderLayout.NORTH);
            m_gui.add(m_tree, BorderLayout.CENTER);
            initCustomToolbarItems(m_toolbar);
            initCustomItems();
        }
        return m_gui;
    }

    /** The default action no menu listener took: a document (a unit's source) opens in its editor. */
    protected void openDefault(Context c) {
        if (c.getElement() instanceof oracle.ide.model.TextNode) {
            oracle.ide.editor.EditorManager.getEditorManager().openEditor(new oracle.ide.editor.OpenEditorOptions(new Context((Node) c.getElement())));
        }
    }

    private void popup(MouseEvent e) {
        if (e.isPopupTrigger()) {
            TreePath p = m_tree.getTree().getPathForLocation(e.getX(), e.getY());
            if (p != null && !m_tree.getTree().isPathSelected(p)) {
                m_tree.getTree().setSelectionPath(p);
            }
            getContextMenu().show(getContext(e), m_tree.getTree(), e.getX(), e.getY());
        }
    }

    public NavigatorTree getTree() {
        getGUI();
        return m_tree;
    }

    @Override
    public synchronized Controller getController() {
        if (m_controller == null) {
            m_controller = createController();
        }
        return m_controller;
    }

    @Override
    public synchronized ContextMenu getContextMenu() {
        if (m_menu == null) {
            m_menu = new ContextMenu();
            for (ContextMenuListener l : getNavigatorContextMenuListeners()) {
                m_menu.addContextMenuListener(l);
            }
            if (getController() instanceof ContextMenuListener) { // the window's own items (its controller handles them)
                m_menu.addContextMenuListener((ContextMenuListener) getController());
            }
        }
        return m_menu;
    }

    /** A context of this view: the elements of the selected rows, and the node when one is selected. */
    @Override
    public Context getContext(EventObject event) {
        Context c = Context.newIdeContext(this, event);
        TreePath[] paths = m_tree == null ? null : m_tree.getTree().getSelectionPaths();
        Element[] sel = new Element[paths == null ? 0 : paths.length];
        for (int i = 0; i < sel.length; i++) {
            sel[i] = ((NavigatorTreeNode) paths[i].getLastPathComponent()).getElement();
        }
        c.setSelection(sel);
        c.setNode(sel.length == 1 && sel[0] instanceof Node ? (Node) sel[0] : null);
        return c;
    }
}
