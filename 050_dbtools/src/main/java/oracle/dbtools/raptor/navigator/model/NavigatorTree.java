package oracle.dbtools.raptor.navigator.model;

import java.awt.BorderLayout;
import java.net.URL;
import java.util.function.Predicate;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeWillExpandListener;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.ExpandVetoException;

import oracle.dbtools.raptor.navigator.ui.CustomTree;
import oracle.ide.model.Element;
import oracle.ide.model.Locatable;

/**
 * The scrolling tree of a navigator window over its root element. A row reads its children when
 * it is about to expand; a row that its window says cannot collapse stays open.
 */
public class NavigatorTree extends JPanel {
    private final DefaultTreeModel m_model;
    private final CustomTree m_tree;

    public NavigatorTree(Element root, boolean rootVisible, Predicate<NavigatorTreeNode> canCollapse) {
        super(new BorderLayout());
        m_model = new DefaultTreeModel(null, false) {
            @Override
            public void nodeStructureChanged(javax.swing.tree.TreeNode node) {
                // a row a reload took out still hears its element; told of its change, the tree took it for a new root and closed every row
                if (node != null && getPathToRoot(node)[0] == getRoot()) {
                    super.nodeStructureChanged(node);
                }
            }
        };
        NavigatorTreeNode rootNode = NavigatorTreeNode.newTreeNode(this, root);
        m_model.setRoot(rootNode);
        m_tree = new CustomTree(m_model);
        m_tree.setRootVisible(rootVisible);
        m_tree.setShowsRootHandles(true);
        // rows drag and take drops through the helpers registered for their elements' kinds
        m_tree.setDragEnabled(true);
        m_tree.setDropMode(javax.swing.DropMode.ON);
        m_tree.setTransferHandler(oracle.ide.util.dnd.DragDropManager.getInstance().createTreeTransferHandler(m_tree.getTransferHandler()));
        m_tree.addTreeWillExpandListener(new TreeWillExpandListener() {
            @Override
            public void treeWillExpand(TreeExpansionEvent event) {
                Object n = event.getPath().getLastPathComponent();
                if (n instanceof NavigatorTreeNode) {
                    ((NavigatorTreeNode) n).loadChildren();
                }
            }

            @Override
            public void treeWillCollapse(TreeExpansionEvent event) throws ExpandVetoException {
                Object n = event.getPath().getLastPathComponent();
                if (n instanceof NavigatorTreeNode && !canCollapse.test((NavigatorTreeNode) n)) {
                    throw new ExpandVetoException(event);
                }
            }
        });
        rootNode.loadChildren();
        add(new JScrollPane(m_tree), BorderLayout.CENTER);
    }

    public DefaultTreeModel getModel() {
        return m_model;
    }

    public CustomTree getTree() {
        return m_tree;
    }

    /** Reads the node's children again (nothing for no node). */
    public void refresh(NavigatorTreeNode node) {
        if (node != null) {
            node.reload();
        }
    }

    /** Opens the row (and, when {@code all}, every row under it that was read); nothing for no row. */
    public void expand(NavigatorTreeNode node, boolean all) {
        if (node != null && !javax.swing.SwingUtilities.isEventDispatchThread()) {
            // a task's listener (a connection opened) expands from its own thread: the tree is Swing's, on its thread
            javax.swing.SwingUtilities.invokeLater(() -> expand(node, all));
        } else if (node != null) {
            m_tree.expandPath(new javax.swing.tree.TreePath(node.getPath()));
            for (int i = 0; all && i < node.getChildCount(); i++) {
                expand((NavigatorTreeNode) node.getChildAt(i), true);
            }
        }
    }

    /** Closes the row (and, when {@code all}, every row under it first); nothing for no row. */
    public void collapse(NavigatorTreeNode node, boolean all) {
        if (node != null && !javax.swing.SwingUtilities.isEventDispatchThread()) {
            javax.swing.SwingUtilities.invokeLater(() -> collapse(node, all));
        } else if (node != null) {
            for (int i = 0; all && i < node.getChildCount(); i++) {
                collapse((NavigatorTreeNode) node.getChildAt(i), true);
            }
            m_tree.collapsePath(new javax.swing.tree.TreePath(node.getPath()));
        }
    }

    /** Selects the row and shows it; nothing for no row. */
    public void setSelectedNode(NavigatorTreeNode node) {
        if (node != null) {
            javax.swing.tree.TreePath path = new javax.swing.tree.TreePath(node.getPath());
            m_tree.setSelectionPath(path);
            m_tree.scrollPathToVisible(path);
        }
    }

    public NavigatorTreeNode getRoot() {
        return (NavigatorTreeNode) m_model.getRoot();
    }

    /** The row of the element at or under the node, among the rows read so far, or null. */
    public NavigatorTreeNode findTreeNode(Element element, NavigatorTreeNode node) {
        return find(node, n -> n.getElement() == element);
    }

    /** The row whose element is located at the URL, at or under the node, among the rows read so far, or null. */
    public NavigatorTreeNode findTreeNode(URL url, NavigatorTreeNode node) {
        return url == null ? null : find(node, n -> n.getElement() instanceof Locatable
            && url.toString().equals(String.valueOf(((Locatable) n.getElement()).getURL())));
    }

    /** Adds a row of the element under the parent row; the new row. */
    public NavigatorTreeNode addChildToNode(NavigatorTreeNode parent, Element element) {
        NavigatorTreeNode n = NavigatorTreeNode.newTreeNode(this, element);
        parent.add(n);
        m_model.nodeStructureChanged(parent);
        return n;
    }

    /** Adds a row of each element under the parent row. */
    public void addChildrenToNode(NavigatorTreeNode parent, java.util.Collection<? extends Element> elements) {
        for (Element e : elements) {
            parent.add(NavigatorTreeNode.newTreeNode(this, e));
        }
        m_model.nodeStructureChanged(parent);
    }

    /** Moves the row (with the rows under it) under another parent row. */
    public void reparentNode(NavigatorTreeNode node, NavigatorTreeNode parent) {
        NavigatorTreeNode old = (NavigatorTreeNode) node.getParent();
        if (old != null) {
            old.remove(node);
            m_model.nodeStructureChanged(old);
        }
        parent.add(node);
        m_model.nodeStructureChanged(parent);
    }

    /** Removes the row from under its parent row. */
    public void removeChildFromNode(NavigatorTreeNode parent, NavigatorTreeNode node) {
        if (node.getParent() == parent) {
            parent.remove(node);
            node.dispose();
            m_model.nodeStructureChanged(parent);
        }
    }

    /** Removes the rows of the elements from under the parent row. */
    public void removeChildrenFromNode(NavigatorTreeNode parent, java.util.Collection<? extends Element> elements) {
        for (int i = parent.getChildCount() - 1; i >= 0; i--) {
            NavigatorTreeNode n = (NavigatorTreeNode) parent.getChildAt(i);
            if (elements.contains(n.getElement())) {
                parent.remove(i);
                n.dispose();
            }
        }
        m_model.nodeStructureChanged(parent);
    }

    private NavigatorTreeNode find(NavigatorTreeNode node, Predicate<NavigatorTreeNode> match) {
        if (node == null || match.test(node)) {
            return node;
        }
        for (int i = 0; i < node.getChildCount(); i++) {
            if (node.getChildAt(i) instanceof NavigatorTreeNode) {
                NavigatorTreeNode found = find((NavigatorTreeNode) node.getChildAt(i), match);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
