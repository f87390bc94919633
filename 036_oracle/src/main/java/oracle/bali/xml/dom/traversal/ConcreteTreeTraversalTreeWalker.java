/*
 * Supplies a fixed root and TreeTraversal to TreeTraversalTreeWalker, which builds every move on
 * getTreeTraversal() and uses getRoot() as its starting node and parent boundary.
 */
package oracle.bali.xml.dom.traversal;

import org.w3c.dom.Node;

public class ConcreteTreeTraversalTreeWalker extends TreeTraversalTreeWalker {
    /**
     * Neither argument is checked; a null root lets parentNode climb without limit.
     */
    public ConcreteTreeTraversalTreeWalker(TreeTraversal traversal,
                                           Node          root) {
        _root = root;
        _traversal = traversal;
    }
    
    @Override
    public Node getRoot() {
        return _root;
    }
    
    @Override
    protected TreeTraversal getTreeTraversal() {
        return _traversal;
    }
    
    private final TreeTraversal _traversal;
    private final Node _root;
}
