/*
 * Implements the DOM TreeWalker interface on a TreeTraversal and root supplied by subclasses
 * through getTreeTraversal() and getRoot(). The current node starts unset and is set to the root
 * on first access. Each move asks the traversal for a related node and changes the current node
 * only when one exists, returning null otherwise. Parent moves go through _parentNode, which
 * refuses to climb above the root; the child, sibling and next/previous-node moves ask the
 * traversal directly.
 */
package oracle.bali.xml.dom.traversal;

import org.w3c.dom.DOMException;
import org.w3c.dom.Node;
import org.w3c.dom.traversal.NodeFilter;
import org.w3c.dom.traversal.TreeWalker;

public abstract class TreeTraversalTreeWalker
    implements TreeWalker {
    
    protected abstract TreeTraversal getTreeTraversal();
    
    public int getWhatToShow() {
        // -1 has every bit set, so any node type passes a whatToShow mask test.
        return -1; // SHOW_ALL
    }

    public NodeFilter getFilter() {
        throw new UnsupportedOperationException();
    }

    public boolean getExpandEntityReferences() {
        return true;
    }

    public Node getCurrentNode() {
        // Only move results that are not null and non-null setCurrentNode values are stored, so
        // this default applies only before the first assignment.
        if (_currNode == null) {
            _currNode = getRoot();
        }
        return _currNode;
    }

    public void setCurrentNode(Node currentNode) throws DOMException {
        if (currentNode == null) {
            throw new DOMException( DOMException.NOT_SUPPORTED_ERR, "Can't set current node to null" );
        }
        _currNode = currentNode;
    }

    public Node parentNode() {
        Node  parentNode = _parentNode( getCurrentNode() );
        if (parentNode != null)
            _currNode = parentNode;   // else nowhere to go.
        
        return parentNode;
    }

    public Node firstChild() {
        Node  firstChild = getTreeTraversal().getFirstChild( getCurrentNode() );
        if (firstChild != null) {
            _currNode = firstChild;
        }
        return firstChild;
    }

    public Node lastChild() {
        Node  lastChild = getTreeTraversal().getLastChild( getCurrentNode() );
        if (lastChild != null) {
            _currNode = lastChild;
        }
        return lastChild;
    }

    public Node previousSibling() {
        Node  previousSibling = getTreeTraversal().getPreviousSibling( getCurrentNode() );
        if (previousSibling != null) {
            _currNode = previousSibling;
        }
        return previousSibling;
    }

    public Node nextSibling() {
        Node  nextSibling = getTreeTraversal().getNextSibling( getCurrentNode() );
        if (nextSibling != null) {
            _currNode = nextSibling;
        }
        return nextSibling;
    }

    public Node previousNode() {
        Node  previousNode = getTreeTraversal().getPreviousNode( getCurrentNode() );
        if (previousNode != null) {
            _currNode = previousNode;
        }
        return previousNode;
    }

    public Node nextNode() {
        Node  nextNode = getTreeTraversal().getNextNode( getCurrentNode() );
        if (nextNode != null) {
            _currNode = nextNode;
        }
        return nextNode;
    }

    /**
     * Returns the parent of the node, or null if that parent lies
     * outside the subtree of the root.
     */
    public Node _parentNode(Node node) {
        TreeTraversal  strategy = getTreeTraversal();
        Node  parentNode = strategy.getParentNode( node );
        
        if (parentNode != null) {
            Node  rootNode = getRoot();
            // Without a root there is no boundary to check against.
            if (rootNode == null) {
                return parentNode;
            }
            
            // Walks up from the root; if the candidate parent equals one of the root's ancestors,
            // it lies outside the subtree. Example: root B whose parent is A, node B: the first
            // step reaches A, which matches, so null is returned.
            do {
                rootNode = strategy.getParentNode( rootNode );
                
                // the parent is an ancestor of the root, so it is above the root.
                if (rootNode == parentNode)
                    return null;
                
            } while (rootNode != null);
        }
        
        return parentNode;
    }

    private Node  _currNode;
}
