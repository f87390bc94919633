package oracle.bali.xml.dom.traversal;

import org.w3c.dom.Node;
import org.w3c.dom.traversal.NodeFilter;

/**
 * A TreeWalker offering navigation through the nodes of a tree,
 * implemented according to the DOM spec.
 */
public class DomTreeWalker extends TreeTraversalTreeWalker {
    
    /** 
     * Creates a TreeWalker object associated with the specified 
     * <code>rootNode</code> only, not its ancestors or siblings.
     * The TreeWalker iterates only through the subtree below the root, in the 
     * order that they would be encountered in a preorder traversal.
     */ 
    public DomTreeWalker(Node rootNode, int whatToShow, NodeFilter filter) {
        // Unlike the base walker's other subclass, a null root is rejected here.
        if (rootNode == null)
            throw new IllegalArgumentException( "No root filter node provided" );
        
        _rootNode = rootNode;
        // Filtering lives in the traversal strategy, so every navigation method of the base class
        // honours whatToShow and the filter.
        _strategy = new NodeFilterTreeTraversal( whatToShow, filter );
    }

    public Node getRoot() {
        return _rootNode;
    }

    public int getWhatToShow() {
        return _strategy.getWhatToShow();
    }
    
    /**
     * Overrides the base getFilter, which throws.
     */
    public NodeFilter getFilter() {
        return _strategy.getNodeFilter();
    }
    
    protected TreeTraversal getTreeTraversal() {
        return _strategy;
    }
    
    private Node                     _rootNode;
    private NodeFilterTreeTraversal  _strategy;
}
