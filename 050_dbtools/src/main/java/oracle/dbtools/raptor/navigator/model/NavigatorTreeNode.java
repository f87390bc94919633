package oracle.dbtools.raptor.navigator.model;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;

import oracle.dbtools.util.Logger;
import oracle.ide.model.Element;
import oracle.ide.model.Node;
import oracle.ide.model.Observer;
import oracle.ide.model.Subject;
import oracle.ide.model.UpdateMessage;

/**
 * A row of a navigator tree: it shows one element. Its children are read from the element (a node
 * is opened first) when the row is first expanded (again on each expansion while the node fails to
 * open), and read again when the element tells its observers that children were removed (rows of
 * added children are inserted).
 */
public class NavigatorTreeNode extends DefaultNavigatorTreeNode implements Observer {
    NavigatorTree m_tree;
    private boolean m_loaded;

    public NavigatorTreeNode(NavigatorTree tree, Element element) {
        super(element);
        m_tree = tree;
        setComparator(null);
        observe(element);
    }

    /** The row watches its element from the start, as the platform's tree does: a rename shows at once. */
    private void observe(Object element) {
        if (element instanceof Subject) {
            ((Subject) element).attach(this);
        }
    }

    @Override
    public void setUserObject(Object element) {
        if (getUserObject() instanceof Subject) {
            ((Subject) getUserObject()).detach(this);
        }
        super.setUserObject(element);
        observe(element);
    }

    /** A row whose tree and element are set when it is made for an element (a registered kind). */
    protected NavigatorTreeNode() {
        setComparator(null);
    }

    /** The kinds of rows registered for kinds of elements (the host reads them from the manifests). */
    private static final Map<Class<?>, Class<? extends NavigatorTreeNode>> TYPES = new java.util.LinkedHashMap<>();

    /** Rows of elements of elementType (and its subclasses) are made as nodeType. */
    public static void registerTreeNodeType(Class<?> elementType, Class<? extends NavigatorTreeNode> nodeType) {
        TYPES.put(elementType, nodeType);
    }

    /** The row of the element: of the kind registered for its class or a superclass, else a plain one. */
    public static NavigatorTreeNode newTreeNode(NavigatorTree tree, Element element) {
        for (Class<?> c = element.getClass(); c != null; c = c.getSuperclass()) {
            Class<? extends NavigatorTreeNode> type = TYPES.get(c);
            if (type != null) {
                try {
                    NavigatorTreeNode n = type.getDeclaredConstructor().newInstance();
                    n.m_tree = tree;
                    n.setUserObject(element);
                    return n;
                } catch (ReflectiveOperationException ex) {
                    Logger.warn(NavigatorTreeNode.class, ex);
                }
            }
        }
        return new NavigatorTreeNode(tree, element);
    }

    /** The row's text: its element's short label. */
    public String getShortLabel() {
        return getElement() == null ? null : getElement().getShortLabel();
    }

    public Element getElement() {
        return (Element) getUserObject();
    }

    /**
     * The element of the nearest row up the tree (this one too when {@code includeSelf}) whose
     * element is a {@code type}, or null.
     */
    public Element findAncestorElement(Class<?> type, boolean includeSelf) {
        javax.swing.tree.TreeNode n = includeSelf ? this : getParent();
        for (; n != null; n = n.getParent()) {
            if (n instanceof NavigatorTreeNode && type.isInstance(((NavigatorTreeNode) n).getElement())) {
                return ((NavigatorTreeNode) n).getElement();
            }
        }
        return null;
    }

    /** The nearest row up the tree (this one too when {@code includeSelf}) whose element is a {@code type}, or null. */
    public NavigatorTreeNode findAncestorTreeNode(Class<?> type, boolean includeSelf) {
        Element e = findAncestorElement(type, includeSelf);
        javax.swing.tree.TreeNode n = includeSelf ? this : getParent();
        for (; n != null && e != null; n = n.getParent()) {
            if (n instanceof NavigatorTreeNode && ((NavigatorTreeNode) n).getElement() == e) {
                return (NavigatorTreeNode) n;
            }
        }
        return null;
    }

    /** The tree the row is in. */
    public NavigatorTree getOwningNavigatorTree() {
        return m_tree;
    }

    /** The rows under this one. */
    public Iterator<?> getChildNodes() {
        return children == null ? java.util.Collections.emptyIterator() : new ArrayList<Object>(children).iterator();
    }

    @Override
    public boolean isLeaf() {
        Element e = getElement();
        return e == null || !e.mayHaveChildren();
    }

    public boolean isLoaded() {
        return m_loaded;
    }

    /** Reads the children when they have not been read yet, or when the node could not be opened. */
    public void loadChildren() {
        if (!m_loaded) {
            m_loaded = true;
            reload();
        } else if (getElement() instanceof Node && !((Node) getElement()).isOpen()) {
            reload();
        }
    }

    /** Reads the children again: rows of elements still there stay (with their own children). */
    public void reload() {
        Element e = getElement();
        List<Element> elements = new ArrayList<Element>();
        try {
            if (e instanceof Node && !((Node) e).isOpen()) {
                ((Node) e).open();
            }
            for (Iterator<?> it = e.getChildren(); it != null && it.hasNext();) {
                elements.add((Element) it.next());
            }
        } catch (IOException ex) {
            Logger.warn(getClass(), ex);
        }
        Map<Element, NavigatorTreeNode> old = new HashMap<Element, NavigatorTreeNode>();
        for (int i = 0; i < getChildCount(); i++) {
            NavigatorTreeNode c = (NavigatorTreeNode) getChildAt(i);
            old.put(c.getElement(), c);
        }
        removeAllChildren();
        for (Element c : elements) {
            NavigatorTreeNode n = old.remove(c);
            add(n != null ? n : newTreeNode(m_tree, c));
        }
        for (NavigatorTreeNode gone : old.values()) {
            gone.dispose();
        }
        m_tree.getModel().nodeStructureChanged(this);
    }

    void dispose() {
        if (getElement() instanceof Subject) {
            ((Subject) getElement()).detach(this);
        }
        for (int i = 0; i < getChildCount(); i++) {
            ((NavigatorTreeNode) getChildAt(i)).dispose();
        }
    }

    /** Rows for the added elements, at their places among the element's children; the other rows stay as they are (expanded too). */
    private void insertAdded(List<?> added) {
        int i = 0;
        for (Iterator<?> it = getElement().getChildren(); it != null && it.hasNext();) {
            Element c = (Element) it.next();
            if (i < getChildCount() && c.equals(((NavigatorTreeNode) getChildAt(i)).getElement())) {
                i++;
            } else if (added.contains(c)) {
                NavigatorTreeNode n = newTreeNode(m_tree, c);
                insert(n, i++); // a row that keeps its children sorted puts it elsewhere: the tree is told where
                m_tree.getModel().nodesWereInserted(this, new int[] {getIndex(n)});
            }
        }
        // an added element the element does not list (a copy announced in a folder read before) gets a row after them
        for (Object a : added) {
            if (a instanceof Element && !shows((Element) a)) {
                NavigatorTreeNode n = newTreeNode(m_tree, (Element) a);
                add(n);
                m_tree.getModel().nodesWereInserted(this, new int[] {getIndex(n)});
            }
        }
    }

    private boolean shows(Element e) {
        for (int i = 0; i < getChildCount(); i++) {
            if (e.equals(((NavigatorTreeNode) getChildAt(i)).getElement())) {
                return true;
            }
        }
        return false;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void update(Object observed, UpdateMessage change) {
        SwingUtilities.invokeLater(() -> {
            if (!m_loaded) {
                // children not read yet: only the row itself is shown again (its label)
                m_tree.getModel().nodeChanged(this);
            } else if (change.getMessageID() == UpdateMessage.CHILDREN_ADDED) {
                insertAdded(change.getAddObjects());
            } else if (change.getMessageID() == UpdateMessage.CHILDREN_REMOVED) {
                reload();
                // a removed child its element still lists loses its row too, as the platform's tree drops it
                m_tree.removeChildrenFromNode(this, (List<Element>) change.getRemoveObjects());
            } else if (change.getMessageID() == UpdateMessage.STRUCTURE_CHANGED) {
                reload();
                // the structure under it changed too: the rows kept that were read, read again
                for (int i = 0; i < getChildCount(); i++) {
                    NavigatorTreeNode kept = (NavigatorTreeNode) getChildAt(i);
                    if (kept.m_loaded) {
                        kept.update(kept.getElement(), change);
                    }
                }
            } else if (change.getMessageID() == UpdateMessage.OBJECT_CLOSED && getElement() instanceof Node && !((Node) getElement()).isOpen()) {
                // a closed node shows no children until it is opened again (expanded: loadChildren reads them anew)
                List<Element> shown = new ArrayList<Element>();
                for (int i = 0; i < getChildCount(); i++) {
                    shown.add(((NavigatorTreeNode) getChildAt(i)).getElement());
                }
                m_tree.removeChildrenFromNode(this, shown);
                m_tree.collapse(this, false);
            } else {
                m_tree.getModel().nodeChanged(this);
            }
        });
    }
}
