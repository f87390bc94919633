/*
 * Steps through the children of one parent: the constructor fetches the traversal's first child,
 * and each getNextNode call returns the current child and advances to its next sibling.
 */
package oracle.bali.xml.dom.traversal;

import org.w3c.dom.Node;

/**
 * Iterates over the direct children of a parent node, as given by a TreeTraversal.
 */
public class DirectChildrenIterator
    implements SimpleNodeIterator {
    public DirectChildrenIterator(TreeTraversal traversal, Node parent) {
        _traversal = traversal;
        // The first child is fetched eagerly, so a childless parent makes hasNextNode false
        // straight away.
        _currentChild = _traversal.getFirstChild( parent );
    }
    
    public boolean hasNextNode() {
        return (_currentChild != null);
    }

    public Node getNextNode() {
        if (_currentChild == null) {
            throw new IllegalStateException( "Can't call next when already at end!" );
        }
        
        Node  ret = _currentChild;
        // Advancing before returning keeps the cursor on the next child still to be handed out.
        _currentChild = _traversal.getNextSibling( _currentChild );
        return ret;
    }

    private Node                _currentChild = null;
    private boolean             _atEnd = false;

    private final TreeTraversal _traversal;
}
