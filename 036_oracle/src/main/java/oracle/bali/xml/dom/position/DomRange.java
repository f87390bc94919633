package oracle.bali.xml.dom.position;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import oracle.bali.xml.dom.traversal.TreeTraversal;
import oracle.bali.xml.dom.util.DomUtils;

import org.w3c.dom.Node;

/**
 * A range of cursor positions in a DOM document.
 * A DomRange is composed of two DomPositions, the start of which
 * is never after the end.
 */
public final class DomRange {

    /**
     * Creates a DomRange for a given traversal.  startPos and endPos
     * can be in either order; the earlier of the two becomes the start
     * of the range.
     *
     * @throws IllegalArgumentException if either position or the traversal
     * is null
     */
    public static DomRange create(DomPosition startPos, DomPosition endPos, 
                                   TreeTraversal traversal)
    {
        if (startPos == null)
            throw new IllegalArgumentException( "null start position" );
        if (endPos == null)
            throw new IllegalArgumentException( "null end position" );
        if (traversal == null)
            throw new IllegalArgumentException( "null traversal" );
        
        // Positions are compared under the given traversal, so the same pair may order differently
        // under another traversal. Swapping keeps the start not after the end; equal positions
        // give an empty range.
        int  comparison = startPos.compare( traversal, endPos );
        if (comparison > 0) {
            DomPosition  temp = startPos;
            startPos = endPos;
            endPos = temp;
        }
        
        return new DomRange( startPos, endPos );
    }

    /** returns a DomPosition representing the start of this DomRange */
    public DomPosition getStart() {
        return _startPos;
    }
    
    /** returns a DomPosition representing the end of this DomRange */
    public DomPosition getEnd() {
        return _endPos;
    }
    
    /** convenience method that return (this.getStart().equals(this.getEnd())) */
    public boolean isEmptyRange() {
        return getStart().equals( getEnd() );
    }
    
    /** returns true if this range is inside an attribute value (which can only be a single-node DomRange) */
    public boolean isInsideAttributeValue() {
        boolean  is = getStart().hasAttributeQName();
        // Both endpoints must agree: a range cannot start inside an attribute value and end
        // outside it.
        assert( getEnd().hasAttributeQName() == is );
        return is;
    }

    /**
     * Returns  0 if (start < position < end) or (start <= position <= end && endpointsInclusive).
     * Else return -1 if position precedes (or, not inclusive, is at) start,
     * or 1 if position follows (or, not inclusive, is at) end.
     */
    public int compareTo(TreeTraversal traversal, DomPosition position, boolean endpointsInclusive) {
        if (position == null)
            throw new IllegalArgumentException("null position");
        if (traversal == null)
            throw new IllegalArgumentException("null traversal");
        
        // Example for range [s, e]: a position equal to s gives 0 when inclusive and -1 otherwise,
        // and one equal to e gives 0 or 1 the same way. The start is tested first, so in an empty
        // range a position at that point, not inclusive, yields -1.
        int  compareStart = position.compare( traversal, _startPos );
        if (compareStart < 0 || (compareStart == 0 && !endpointsInclusive))
            return -1;

        int  compareEnd = position.compare( traversal, _endPos );
        return (compareEnd < 0 || (compareEnd == 0 && endpointsInclusive) ) ? 0 : 1;
    }
    
    /**
     * determines the DomRange with one of its endpoints moved to the given position
     */
    public DomRange getExtendedRange(TreeTraversal traversal, DomPosition position) {
        int  compareTo = _startPos.compare( traversal, position );
        if (compareTo > 0)
            return new DomRange( position, _endPos );
        if (compareTo == 0)
            return this; // the position is the start position
        
        compareTo = _endPos.compare( traversal, position );
        if (compareTo > 0)
            throw new IllegalArgumentException( "position "+position+" is inside this already! this="+this );
        if (compareTo == 0)
            return this;    // the position is the DomRange end, so nothing changes
        
        return new DomRange( _startPos, position );
    }

    public DomRange getRangeWithNewStart(TreeTraversal traversal, DomPosition newStart)
    {
        if (newStart == null)
            throw new IllegalStateException( "null newStart" );
        
        // An unchanged start returns this without consulting the traversal.
        if (getStart().equals( newStart ))
            return this;
        
        // A new start equal to the end is allowed and yields an empty range; only a start after
        // the end is rejected.
        int   compareTo = newStart.compare( traversal, getEnd() );
        if (compareTo > 0)
            throw new IllegalStateException( "new start is after end" );
        
        return new DomRange( newStart, getEnd() );
    }

    public DomRange getRangeWithNewEnd(TreeTraversal traversal, DomPosition newEnd) {
        if (newEnd == null)
            throw new IllegalStateException( "null newEnd" );
        
        // An unchanged end returns this without consulting the traversal.
        if (getEnd().equals( newEnd ))
            return this;
        
        // A new end equal to the start is allowed and yields an empty range; only an end before
        // the start is rejected.
        int   compareTo = newEnd.compare( traversal, getStart() );
        if (compareTo < 0)
            throw new IllegalStateException( "new end is before start" );
        
        return new DomRange( getStart(), newEnd );
    }

    public List<Node> getNodesInRange(TreeTraversal traversal) {
        DomPosition  start = getStart();
        DomPosition  end = getEnd();
        
        Node  startNode = start.getTargetNode();
        Node  endNode = end.getTargetNode();

        // Special case: if the range is empty and just after a node,
        // include that node.
        if (start.equals( end ) && start.isAfter()) {
            return Collections.singletonList( startNode );
        }
        
        LinkedList<Node>  nodes = new LinkedList<>();
        
        // Phase 1: walk from start node to end node, collecting the nodes
        // that are in range.
        Node  node = startNode;
        // The do-while visits startNode even when it is endNode; every visited node is still
        // filtered by isInRange.
        do {
            if (isInRange( traversal, node )) {
                nodes.add( node );
            }
            
            node = traversal.getNextNode( node );
        } while (node != null && node != endNode);
        
        // Phase 2: unless the range ends before the end node, also walk the
        // end node and its descendants.
        if (node == endNode && !end.isBefore()) {
            // Stops at the first node that is neither endNode nor one of its descendants, or at
            // the end of the traversal.
            do {
                if (isInRange( traversal, node )) {
                    nodes.add( node );
                }
                
                node = traversal.getNextNode( node );
            } while (node != null && DomUtils.isNodeOrDescendant( traversal, node, endNode ));
        }
        
        return nodes;
    }
    
    public Collection<Node> getNodesEntirelyInRange(TreeTraversal traversal) {
        DomPosition  start = getStart();
        DomPosition  end = getEnd();
        
        // Only positions on node boundaries can be widened or narrowed to whole nodes below.
        if (start.hasTextOffset() || end.hasTextOffset()) {
            throw new IllegalArgumentException( "range start or end has text offset" );
        }
        
        // Convert "inside()" positions: the start to its after position,
        // the end to "after( lastChild(node) )" or, without children,
        // to "before(node)".
        if (start.isInside()) {
            start = start.getAfterPosition();
        }
        if (end.isInside()) {
            Node  endTarget = end.getTargetNode();
            Node  lastChild = traversal.getLastChild( endTarget );
            if (lastChild != null) {
                end = DomPositionFactory.after( lastChild );
            } else {
                end = DomPositionFactory.before( endTarget );
            }
        }

		// convert an after() start to before(nextNode) and a before() end
		// to after(previousNode).
        if (start.isAfter()) {
            Node  startTarget = start.getTargetNode();
            Node  next = traversal.getNextNode( startTarget );
            if (next == null) {
                start = null; // no node follows the start
            } else {
                start = DomPositionFactory.before( next );
            }
        }
        if (end.isBefore()) {
            Node  endTarget = end.getTargetNode();
            Node  prev = traversal.getPreviousNode( endTarget );
            if (prev == null) {
                end = null; // no node precedes the end
            } else {
                end = DomPositionFactory.after( prev );
            }
        }

        // A missing endpoint, or a start no longer before the end, leaves no whole node between
        // them.
        if (start == null || end == null || start.compare( traversal, end ) >= 0) {
            return Collections.emptyList();
        }

        Node  startNode = start.getTargetNode();
        Node  endNode = end.getTargetNode();

        if (startNode == endNode) {
            return Collections.singletonList( startNode );
        }
        
        // The LinkedHashSet drops a node added by both sibling walks while keeping insertion
        // order.
        Set<Node>  ret = new LinkedHashSet<>();
        Set  startAncestors = DomUtils.getAncestorSet( traversal, startNode );
        Set  endAncestors = DomUtils.getAncestorSet( traversal, endNode );
        
        // Ancestors of the other end node are not entirely in range.
        if (!endAncestors.contains( startNode )) {
            ret.add( startNode );
        }
        
        if (!startAncestors.contains( endNode ))
            ret.add( endNode );

        // walk from the startNode up its parent chain, adding following siblings
        // until an ancestor of the endNode is reached
        _addSiblingsUpward( ret, traversal, startNode, endAncestors, false /*no, not the previous */ );
        
        // and walk from the endNode up its parent chain, adding previous siblings
        // until an ancestor of the startNode is reached
        _addSiblingsUpward( ret, traversal, endNode, startAncestors, true /*  previous */ );
        
        return ret;
    }
    
    /**
     * For node and each of its ancestors up to the first one in stopAtNodes, adds the siblings on
     * one side (previous ones when previous is true) until a node in stopAtNodes is met. Nodes in
     * stopAtNodes are never added.
     */
    private void _addSiblingsUpward(Collection<Node> out, TreeTraversal traversal,
                                    Node node, Set stopAtNodes, boolean previous)
    {
        while (node != null && !stopAtNodes.contains(node)) {
            Node  sibling = traversal.getSibling( node, previous );
            while (sibling != null && !stopAtNodes.contains(sibling)) {
                out.add( sibling );
                sibling = traversal.getSibling( sibling, previous );
            }

            node = traversal.getParentNode( node );
        }
    }
    
    public boolean isInRange(TreeTraversal traversal, Node node) {
        // A range inside an attribute value holds only its target node, so every other node is out
        // of range.
        if (isInsideAttributeValue()) {
            return (getStart().getTargetNode() == node);
        }

        // optimization: do the document comparison first.
        if (DomUtils.getOwnerDocument( node ) != DomUtils.getOwnerDocument( getStart().getTargetNode() )) {
            return false;
        }    
        
        // A document node counts only as the target of an endpoint; it is not placed by before and
        // after positions.
        if (node.getNodeType() == Node.DOCUMENT_NODE) {
            return (node == getStart().getTargetNode() || node == getEnd().getTargetNode());
        }
        
        DomPosition  after = DomPositionFactory.after( node );
        DomPosition  before = after.getBeforePosition();
        
        // A node is in range when it overlaps the range: its before position is not after the end
        // and its after position is strictly after the start. So a node ending exactly at the
        // start is excluded, while one beginning exactly at the end is included.
        if (before.compare( traversal, getEnd() ) > 0 ||
            after.compare( traversal, getStart() ) <= 0 )
            return false;
        
        return true;
    }
    
    /**
     * Returns true if and only if this DomRange has the same start and end
     * positions as other (which may be any object.)
     */
    @Override
    public boolean equals(Object other) {
        if (other == this)
            return true;
        
        if (! (other instanceof DomRange))
            return false;
        
        DomRange     otherRange = (DomRange)other;
        return (this.getStart().equals( otherRange.getStart() ) &&
                this.getEnd().equals( otherRange.getEnd() ));
    }

    @Override
    public int hashCode() {
        // XOR keeps this consistent with equals; every empty range hashes to 0, since its two
        // equal positions share a hash code.
        return _startPos.hashCode() ^ _endPos.hashCode();
    }
    
    @Override
    public String toString() {
        return "DomRange["+getStart()+" - "+getEnd()+"]";
    }

    /**
     * Callers must keep the start not after the end; only create reorders its arguments.
     */
    private DomRange(DomPosition startPos, DomPosition endPos) {
        _startPos = startPos;
        _endPos = endPos;
    }

    private final DomPosition    _startPos;
    private final DomPosition    _endPos;
}
