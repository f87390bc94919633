package oracle.bali.xml.dom.traversal;

import org.w3c.dom.Node;

/**
 * Iterates over all nodes of a TreeTraversal, from a start node
 * to the end of the traversal.
 */
public class EntireTraversalIterator
    implements SimpleNodeIterator
{
    /**
     * Iteration runs past the subtree of startNode to the end of the traversal; a null startNode
     * yields no nodes.
     */
    public EntireTraversalIterator(TreeTraversal traversal,
                                   Node startNode) {
        _traversal = traversal;
        _currentNode = startNode;
    }
    
    public boolean hasNextNode() {
        return (_currentNode != null);
    }

    public Node getNextNode() {
        if (_currentNode == null) {
            throw new IllegalStateException( "null currentNode in getNextNode" );
        }
        
        Node  ret = _currentNode;
        _currentNode = _traversal.getNextNode( _currentNode );
        return ret;
    }

    private Node               _currentNode;
    private final TreeTraversal _traversal;
}
