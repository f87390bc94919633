package oracle.dbtools.raptor.navigator.model;

import java.util.Collections;
import java.util.Comparator;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.MutableTreeNode;

import oracle.ide.model.Element;

/**
 * A row of a navigator tree showing one element; its children are kept sorted by their labels
 * unless the subclass sets no comparator (then they keep the order they were added in).
 */
public class DefaultNavigatorTreeNode extends DefaultMutableTreeNode {
    private static final Comparator<Object> BY_LABEL = Comparator.comparing(
            o -> String.valueOf(o instanceof DefaultNavigatorTreeNode ? ((DefaultNavigatorTreeNode) o).getShortLabel() : o),
            String.CASE_INSENSITIVE_ORDER);

    private Comparator<?> comparator = BY_LABEL;

    public DefaultNavigatorTreeNode() {
    }

    public DefaultNavigatorTreeNode(Element element) {
        super(element);
        initializeFromElement(element);
    }

    /** Sets up the row for its element; the subclass may choose another order of the children here. */
    protected void initializeFromElement(Element element) {
    }

    @Override
    public void setUserObject(Object userObject) {
        super.setUserObject(userObject);
        if (userObject instanceof Element) {
            initializeFromElement((Element) userObject);
        }
    }

    public Element getElement() {
        return getUserObject() instanceof Element ? (Element) getUserObject() : null;
    }

    public String getShortLabel() {
        Element e = getElement();
        return e != null ? e.getShortLabel() : String.valueOf(getUserObject());
    }

    /** The order of the children; null keeps them in the order they were added. */
    public void setComparator(Comparator<?> comparator) {
        this.comparator = comparator;
    }

    @Override
    @SuppressWarnings({ "unchecked", "rawtypes" })
    public void insert(MutableTreeNode child, int index) {
        super.insert(child, index);
        if (comparator != null && children != null) {
            Collections.sort((java.util.List) children, (Comparator) comparator);
        }
    }
}
