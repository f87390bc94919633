package oracle.bali.xml.dom.traversal;

import oracle.bali.xml.dom.util.DummyNode;

import org.w3c.dom.DOMException;
import org.w3c.dom.Node;
import org.w3c.dom.traversal.NodeFilter;
import org.w3c.dom.traversal.NodeIterator;

/**
 * A NodeIterator that uses a TreeTraversal to offer a DOM traversal API for
 * the nodes below a root node.
 */
public class TreeTraversalNodeIterator
    implements NodeIterator
{
    /**
     * Creates a tree traversal node iterator on the tree
     * offered by the traversal below the given root.
     */
    public TreeTraversalNodeIterator(TreeTraversal traversal, Node root) {
        _traversal = traversal;
        _root = root;
    }
    
    protected TreeTraversal getTreeTraversal() {
        return _traversal;
    }
    
    public Node getRoot() {
        return _root;
    }
    
	public int getWhatToShow() {
		// -1 sets every bit, so the whatToShow test in _pickNode rejects nothing unless a subclass
		// overrides this.
		return -1;
	}

    public NodeFilter getFilter() {
        return null;
    }

	public boolean getExpandEntityReferences() {
		return true;
	}

	public Node nextNode() throws DOMException {
        return _pickNode( true /* next */ );
    }

	public Node previousNode() throws DOMException {
        return _pickNode( false /* previous */ );
	}

	public void detach() {
        _anchorNode = null;
        _detached = true;
	}
    
    /**
     * Does the bulk of the iteration work(E.g. treewalking and passing filters)
     */
    private Node _pickNode(boolean pickNext) throws DOMException {
        if (_detached) {
            throw new DOMException( DOMException.INVALID_STATE_ERR, "Node already detached" );
        }
        
        Node  anchorNode = _getAnchorNode();
        if (anchorNode == null) {
            return null;
        }
        
        // Move off the anchor node if it was already returned in the
        // requested direction.
        Node       returnNode = anchorNode;
        final TreeTraversal  traversal = getTreeTraversal();
        
        // The first nextNode after construction finds _isBefore true, so the anchor is kept and
        // the root itself is returned.
        boolean    anchorNodeNotOK = pickNext ^ _isBefore;
        if (anchorNodeNotOK)
        {
            returnNode = traversal.getNode( returnNode, !pickNext  );
        }
        
        // also reject any nodes that do not pass the filter.
        // Don't go beyond the subtree of the root node.
        final Node  boundaryNode = pickNext ? _nextSiblingMovingUp( _root ) : _traversal.getPreviousNode( _root );
        final NodeFilter  filter = getFilter();
        final int         whatToShow = getWhatToShow();
        // Bit (nodeType - 1) of whatToShow selects each node type; an element node, type 1, is
        // tested against bit 0.
        while (returnNode != null && returnNode != boundaryNode &&
               ((whatToShow & 1 << (returnNode.getNodeType() - 1)) == 0 ||
                (filter != null && filter.acceptNode( returnNode) != NodeFilter.FILTER_ACCEPT)))
        {
            returnNode = traversal.getNode( returnNode, !pickNext  );
        }
        
        if (returnNode == boundaryNode) {
            returnNode = null;
        }
        
        if (returnNode != null) {
            _anchorNode = returnNode;
        }
        // The direction is recorded even when null is returned, while the anchor stays at the last
        // node returned.
        _isBefore = !pickNext;
        
        return returnNode;
    }
    
    /**
     * Climbs the ancestors until one has a next sibling; returns null when nothing follows, so the
     * forward boundary then never matches.
     */
    private Node _nextSiblingMovingUp(Node node) {
        final Node  next = _traversal.getNextSibling( node );
        if (next != null)
            return next;
        
        final Node  parent = _traversal.getParentNode( node );
        if (parent != null)
            return _nextSiblingMovingUp( parent );
        
        return null;
    }
    
    private Node _getAnchorNode() {
        // DummyNode.INSTANCE marks an iterator that has not moved yet and is replaced by the root
        // on first use. After detach the anchor is null and stays null.
        if (_anchorNode == DummyNode.INSTANCE && !_detached) {
            _anchorNode = getRoot();
        }
       
        return _anchorNode;
    }
    
    private Node   _anchorNode = DummyNode.INSTANCE;
    private boolean   _isBefore = true;
    private boolean _detached;
    
    private final TreeTraversal  _traversal;
    private final Node  _root;
}
