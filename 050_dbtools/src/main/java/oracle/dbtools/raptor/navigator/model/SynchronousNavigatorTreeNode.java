package oracle.dbtools.raptor.navigator.model;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.SwingUtilities;
import javax.swing.tree.MutableTreeNode;

import oracle.dbtools.util.Logger;
import oracle.ide.model.Element;
import oracle.ide.model.Node;
import oracle.ide.model.UpdateMessage;

/**
 * A row whose subclass gives its children at once ({@link #loadChildrenImpl}) rather than the
 * element's own. The rows under it are kept by key ({@link #getKey}), so that the subclass can find
 * ({@link #lookup}) and move them; reading the children again keeps the rows of the same keys.
 */
public abstract class SynchronousNavigatorTreeNode extends NavigatorTreeNode {
    private final Map<Object, NavigatorTreeNode> m_cache = new HashMap<Object, NavigatorTreeNode>();

    protected SynchronousNavigatorTreeNode() {
    }

    /** The elements of the rows under this one (the element is opened first). */
    protected abstract Iterator<Element> loadChildrenImpl();

    /** Lets go of what the last {@link #loadChildrenImpl} set up; before each new reading. */
    protected void cleanupOnClose() {
    }

    /** The key of the row of an element: the element itself by default. */
    protected Object getKey(Element element) {
        return element;
    }

    /** The row under this one of the element (by its key), or null. */
    public NavigatorTreeNode lookup(Element element) {
        return m_cache.get(getKey(element));
    }

    /** Keeps the row under its element's key. */
    protected void cache(NavigatorTreeNode node) {
        m_cache.put(getKey(node.getElement()), node);
    }

    /** Forgets the row's key (it stays under this row). */
    protected void uncache(NavigatorTreeNode node) {
        m_cache.values().remove(node);
    }

    @Override
    public void insert(MutableTreeNode child, int index) {
        super.insert(child, index);
        cache((NavigatorTreeNode) child);
    }

    @Override
    public void remove(int index) {
        uncache((NavigatorTreeNode) getChildAt(index));
        super.remove(index);
    }

    @Override
    public void reload() {
        Element e = getElement();
        try {
            if (e instanceof Node && !((Node) e).isOpen()) {
                ((Node) e).open();
            }
        } catch (IOException ex) {
            Logger.warn(getClass(), ex);
        }
        cleanupOnClose();
        List<Element> elements = new ArrayList<Element>();
        for (Iterator<Element> it = loadChildrenImpl(); it != null && it.hasNext();) {
            elements.add(it.next());
        }
        Map<Object, NavigatorTreeNode> old = new HashMap<Object, NavigatorTreeNode>(m_cache);
        removeAllChildren();
        for (Element c : elements) {
            NavigatorTreeNode n = old.remove(getKey(c));
            if (n != null && n.getElement() != c) {
                n.setUserObject(c);
            }
            add(n != null ? n : newTreeNode(getOwningNavigatorTree(), c));
        }
        for (NavigatorTreeNode gone : old.values()) {
            gone.dispose();
        }
        getOwningNavigatorTree().getModel().nodeStructureChanged(this);
    }

    /** The element lost these children: their rows go (the subclass may keep its own rows in step). */
    protected void handleChildrenRemoved(Collection<Element> children) {
        NavigatorTree tree = getOwningNavigatorTree();
        if (tree != null) {
            tree.removeChildrenFromNode(this, children);
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public void update(Object observed, UpdateMessage change) {
        if (change.getMessageID() == UpdateMessage.CHILDREN_REMOVED) {
            SwingUtilities.invokeLater(() -> handleChildrenRemoved(new ArrayList<Element>(change.getRemoveObjects())));
        } else {
            super.update(observed, change);
        }
    }
}
