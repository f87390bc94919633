/*
 * Hands out its one node on the first getNextNode call and then reports itself exhausted.
 */
package oracle.bali.xml.dom.traversal;

import org.w3c.dom.Node;

/**
 * The simplest possible SimpleNodeIterator: accepts a single node.
 */
public class SingleNodeIterator
    implements SimpleNodeIterator {
    public SingleNodeIterator(Node node) {
        _node = node;
    }
    
    public boolean hasNextNode() {
        return (_node != null);
    }

    public Node getNextNode() {
        if (! hasNextNode()) {
            throw new IllegalStateException( "Called getNextNode when ! hasNextNode!");
        }
        
        Node  ret = _node;
        // Clearing the field makes a second call throw; a null node yields nothing at all.
        _node = null;
        return ret;
    }

    private Node                _node;
}
