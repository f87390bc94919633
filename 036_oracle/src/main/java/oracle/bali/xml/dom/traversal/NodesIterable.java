/*
 * Yields nodes in traversal order from a start node until the traversal's getNextNode returns
 * null, serving as both Iterable and Iterator. The first iterator() call hands out this object
 * itself; later calls build a fresh instance from the same start, so each loop begins again at the
 * start node.
 */
package oracle.bali.xml.dom.traversal;

import java.util.Iterator;
import java.util.NoSuchElementException;

import org.w3c.dom.Node;

class NodesIterable
    implements Iterable<Node>, Iterator<Node>
{
    NodesIterable(Node start, TreeTraversal traversal) {
        _traversal = traversal;
        _start = start;
        _next = start;
    }
    
    public Iterator<Node> iterator() {
        if ( ! _usedAsIterator ) {
            _usedAsIterator = true;
            return this;
        }
        
        return new NodesIterable( _start, _traversal ).iterator();
    }
    
    public boolean hasNext() {
        return (_next != null);
    }
    
    public Node next() {
        if ( ! hasNext() ) {
            throw new NoSuchElementException();
        }
        Node  ret = _next;
        // The successor is computed now, so hasNext only has to test for null.
        _next = _traversal.getNextNode( ret );
        return ret;
    }
    
    public void remove() {
        throw new UnsupportedOperationException( "remove not supported" );
    }
    
    private boolean              _usedAsIterator = false;
    private Node                 _next = null;
    private final Node           _start;
    private final TreeTraversal  _traversal;
}
