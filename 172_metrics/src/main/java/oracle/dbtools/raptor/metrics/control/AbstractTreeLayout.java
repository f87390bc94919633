package oracle.dbtools.raptor.metrics.control;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Lays out the expanded part of a tree by a two-pass walk that places each child one unit below
 * its left sibling and centers each parent on its children; the passes use threads, ancestors,
 * change and shift to keep subtrees from overlapping.
 */
public abstract class AbstractTreeLayout<T, V extends ExpandableVertex<T, V, E>, E extends ExpandableEdge<T, V, E>>
        implements Layout<T, Tree<T, V, E>, V, E> {

    private final Tree<T, V, E> graph;
    private static final double DISTANCE = 1.0;

    public AbstractTreeLayout(Tree<T, V, E> graph) {
        this.graph = graph;
    }

    @Override
    public Tree<T, V, E> getGraph() {
        return graph;
    }

    @Override
    public void run() {
        ExpandableVertex<T, V, E> root = graph.getRoot();
        if (root != null) {
            Map<V, VertexLayout> layoutById = initialize();

            // At this point, all levels and children are available for traversal

            VertexLayout layout = layoutById.get(root);
            Set<V> verticess = layoutById.keySet();

            // The subclass hook runs after the relations are wired up but before any positions are
            // computed, so it can still change the layout nodes.
            adjustLayoutModel(layout);

            // The order matters: firstWalk computes the relative prelims and modifiers, secondWalk
            // turns them into absolute values on the tree vertices, and normalize then scales
            // those values to the range 0..1.
            firstWalk(layout);
            // The root starts at minus its own prelim so that it lands at zero, and the children
            // inherit the accumulated modifiers from there.
            secondWalk(layout, -layout.prelim, 0);
            normalize(layout);

            convertLayoutCoordinates(layout, verticess);
        }
    }

    protected abstract void adjustLayoutModel(VertexLayout layout);

    protected abstract void convertLayoutCoordinates(VertexLayout layout, Collection<V> verticess);

    /**
     * Initialize all relevant references between the layout nodes
     *
     * @return a Map from vertex to the corresponding layout node
     */
    private Map<V, VertexLayout> initialize() {

        // Work data
        Map<V, VertexLayout> layoutById = new HashMap<>();

        populateLayoutMap(layoutById, graph.getRoot());

        // Sort out ordered list of childs
        for (V id : layoutById.keySet()) {
            VertexLayout node = layoutById.get(id);
            if (!node.isLeaf) {
                // Sort children by Id
                List<V> sortedChildren = sortChildVerticesById(id);

                // Generate the children as a list of layout nodes
                List<VertexLayout> children = new ArrayList<>(sortedChildren.size());
                for (V child : sortedChildren) {
                    children.add(layoutById.get(child));
                }
                node.orderedChildren = children;
            }
        }

        // generate all relations
        for (V id : layoutById.keySet()) {
            VertexLayout node = layoutById.get(id);
            if (!node.isLeaf) {
                // A non-leaf node always has at least one child here, because only expanded
                // vertices with successors are given children; an expanded vertex with no
                // successors would make get(0) fail.
                node.leftmostChild = node.orderedChildren.get(0);
                node.rightmostChild = node.orderedChildren.get(node.orderedChildren.size() - 1);

                for (int i = 0; i < node.orderedChildren.size(); i++) {
                    VertexLayout child = node.orderedChildren.get(i);
                    child.number = i;
                    child.parent = node;
                    // The first child keeps a null leftSibling and leftmostSibling, and firstWalk
                    // and apportion use that null to mark the leftmost child of a parent.
                    if (i > 0) {
                        child.leftSibling = node.orderedChildren.get(i - 1);
                        child.leftmostSibling = node.leftmostChild;
                    }
                }
            }
        }
        return layoutById;
    }

    /**
     * Populate a map of layout nodes for every node of the underlying tree model. The corresponding tree node
     * is references by every layout node.
     *
     * @param layoutById the map to populate
     * @param startNode the tree vertex from which to generate the initial layout structure
     */
    private void populateLayoutMap(Map<V, VertexLayout> layoutById, V startNode) {
        VertexLayout node = new VertexLayout();
        node.treeVertex = startNode;
        // A collapsed vertex is laid out as a leaf, so its hidden descendants are never added to
        // the map and never get positions.
        node.isLeaf = startNode.isLeaf() || !startNode.isExpanded();
        node.level = startNode.getLevel();
        layoutById.put(startNode, node);

        if (!node.isLeaf) {
            for (Iterator<? extends V> iterator = startNode.getSuccessors().iterator(); iterator.hasNext(); ) {
                ExpandableVertex<T, V, E> candidate = iterator.next();
                populateLayoutMap(layoutById, (V) candidate);
            }
        }
    }

    /**
     * Perform the first walk through of the tree layout
     *
     * @param node the node to use as the current root for this step
     */
    private void firstWalk(VertexLayout node) {
        if (node.isLeaf) {
            if (node.leftmostSibling != null) {
                // A leftmost leaf keeps prelim 0; every later leaf goes one DISTANCE past its left
                // sibling, for example prelims 0, 1, 2 for three leaf siblings.
                node.prelim = node.leftSibling.prelim + DISTANCE;
            }
        } else {
            VertexLayout defaultAncestor = node.leftmostChild;
            for (VertexLayout child : node.orderedChildren) {
                firstWalk(child);
                defaultAncestor = apportion(child, defaultAncestor);
            }
            executeShifts(node);
            // For children at prelims 0 and 2 the midpoint is 1; a node with a left sibling at 3
            // gets prelim 4 and modifier 3, so its subtree is moved right by 3.
            double midpoint = 0.5 * (node.leftmostChild.prelim + node.rightmostChild.prelim);
            if (node.leftSibling != null) {
                double prelim = node.leftSibling.prelim + DISTANCE;
                node.prelim = prelim;
                node.modifier = prelim - midpoint;
            } else {
                node.prelim = midpoint;
            }
        }
    }

    /**
     * Align the overlapping subtrees of the given node
     *
     * @param child the node to align subtrees beneath
     * @param defaultAncestor the default {@link VertexLayout} to to be used when no common ancestor
     *        can be found
     * @return the effective common ancestor
     */
    private VertexLayout apportion(VertexLayout child, VertexLayout defaultAncestor) {
        VertexLayout ancestorLeft = null;
        VertexLayout ancestorRight = null;
        VertexLayout siblingRight = null;
        VertexLayout siblingLeft = null;

        double modifierAncestorLeft = 0;
        double modifierAncestorRight = 0;
        double modifierSiblingRight = 0;
        double modifierSiblingLeft = 0;

        VertexLayout sibling = child.leftSibling;

        if (sibling != null) {
            ancestorLeft = child;
            ancestorRight = child;
            siblingRight = sibling;
            siblingLeft = ancestorLeft.leftmostSibling;

            modifierAncestorLeft = ancestorLeft.modifier;
            modifierAncestorRight = ancestorRight.modifier;
            modifierSiblingRight = siblingRight.modifier;
            modifierSiblingLeft = siblingLeft.modifier;

            VertexLayout nextAvailableSiblingRight = getNextRight(siblingRight);
            VertexLayout nextAvailableAncestorLeft = getNextLeft(ancestorLeft);

            // Walks down the right contour of the left siblings and the left contour of the
            // current subtree one level at a time, and pushes the subtree right wherever the two
            // come closer than DISTANCE.
            while (nextAvailableSiblingRight != null && nextAvailableAncestorLeft != null) {

                siblingRight = nextAvailableSiblingRight;
                ancestorLeft = nextAvailableAncestorLeft;

                siblingLeft = getNextLeft(siblingLeft);
                ancestorRight = getNextRight(ancestorRight);
                ancestorRight.ancestor = child;

                // A positive shift means the left contour of the subtree is less than DISTANCE to
                // the right of its left neighbour at this depth.
                double shift = (siblingRight.prelim + modifierSiblingRight)
                        - (ancestorLeft.prelim + modifierAncestorLeft) + DISTANCE;

                if (shift > 0) {
                    moveSubTree(getUncommonAncestor(siblingRight, child, defaultAncestor), child, shift);
                    modifierAncestorLeft += shift;
                    modifierAncestorRight += shift;
                }

                modifierSiblingRight += siblingRight.modifier;
                modifierAncestorLeft += ancestorLeft.modifier;
                modifierSiblingLeft += siblingLeft.modifier;
                modifierAncestorRight += ancestorRight.modifier;
                nextAvailableSiblingRight = getNextRight(siblingRight);
                nextAvailableAncestorLeft = getNextLeft(ancestorLeft);
            }
        }

        // When one contour is deeper than the other, a thread joins the end of the shorter contour
        // to the next node of the longer one, and the modifier offset lets later walks read
        // correct sums.
        VertexLayout nextAvailableSiblingRight = getNextRight(siblingRight);
        VertexLayout nextAvailableAncestorRight = getNextRight(ancestorRight);
        boolean threadRightFound = false;
        if (nextAvailableSiblingRight != null && nextAvailableAncestorRight == null) {
            if (ancestorRight != null) {
                ancestorRight.thread = nextAvailableSiblingRight;
                ancestorRight.modifier += modifierSiblingRight - modifierAncestorRight;
            }
            threadRightFound = true;
        }

        if (!threadRightFound) {
            VertexLayout nextAvailableAncestorLeft = getNextLeft(ancestorLeft);
            VertexLayout nextAvailableSiblingLeft = getNextLeft(siblingLeft);
            if (nextAvailableAncestorLeft != null && nextAvailableSiblingLeft == null) {
                if (siblingLeft != null) {
                    siblingLeft.thread = nextAvailableAncestorLeft;
                    siblingLeft.modifier += modifierAncestorLeft - modifierSiblingLeft;
                }
                // A left-side thread resets the default ancestor to the current child for the
                // later siblings.
                defaultAncestor = child;
            }
        }

        return defaultAncestor;
    }

    /**
     * Executes shifts of subtrees on the given level which occurred on previous apportion calls. Since some subtrees
     * could only be shifted later, it is necessary to calculate these shifts after apportioning the whole tree to get
     * the real prelim values.
     *
     * @param parent the parent node
     */
    private void executeShifts(VertexLayout parent) {
        double shift = 0;
        double change = 0;
        // Applies the shifts that moveSubTree deferred, going from the last child back to the
        // first. For example, with shift 2 over 2 subtrees, the nodes between them move by 1 each.
        for (int i = parent.orderedChildren.size() - 1; i >= 0; i--) {
            VertexLayout child = parent.orderedChildren.get(i);
            child.prelim += shift;
            child.modifier += shift;
            change += child.change;
            shift += child.shift + change;
        }
    }

    /**
     * Returns the next left node of the given node. This can be the first left leaf of a subtree or the next
     * left node in a chain of threads
     *
     * @param node the node to calculate the next left node
     * @return the next node at the left
     */
    private VertexLayout getNextLeft(VertexLayout node) {
        if (node == null) return null;
        return (node.isLeaf) ? node.thread : node.leftmostChild;
    }

    /**
     * Returns the next right node of the given node. This can be the first right leaf of a subtree or the next
     * right node in a chain of threads
     *
     * @param node the node to calculate the next right node
     * @return the next node at the right
     */
    private VertexLayout getNextRight(VertexLayout node) {
        if (node == null) return null;
        return (node.isLeaf) ? node.thread : node.rightmostChild;
    }

    /**
     * Moves the given subtree by calculation change and shift
     *
     * @param leftSubtree the left subtree
     * @param rightSubtree the right subtree
     * @param shift the shift to apply
     */
    private void moveSubTree(VertexLayout leftSubtree, VertexLayout rightSubtree, double shift) {
        // The shift is spread evenly over the siblings between the two subtrees, and the numbers
        // are the child indexes. Equal numbers would divide by zero.
        int subtrees = rightSubtree.number - leftSubtree.number;
        rightSubtree.change -= shift / subtrees;
        leftSubtree.change += shift / subtrees;
        rightSubtree.shift += shift;
        rightSubtree.prelim += shift;
        rightSubtree.modifier += shift;
    }

    private VertexLayout getUncommonAncestor(VertexLayout node, VertexLayout child, VertexLayout defaultAncestor) {
        VertexLayout result = node.ancestor;
        // If the thread's ancestor is not a sibling of the child, the default ancestor is used
        // instead.
        return child.parent.orderedChildren.contains(result) ? result : defaultAncestor;
    }

    /**
     * Performs a second walk of the layout tree in order to apply the global shifts and to transform the calculated
     * prelim positions to real x/y coordinates-
     *
     * @param node the node to position
     * @param modifier the accumulated modifier of the ancestors
     * @param level the current level
     */
    private void secondWalk(VertexLayout node, double modifier, int level) {
        node.prelim += modifier;

        if (node.treeVertex != null) {
            // X takes the tree depth and Y takes the position across siblings, so the tree grows
            // horizontally.
            node.treeVertex.setX(level);
            node.treeVertex.setY(node.prelim);
        }

        modifier += node.modifier;
        level++;

        if (node.orderedChildren != null) {
            for (VertexLayout child : node.orderedChildren) {
                secondWalk(child, modifier, level);
            }
        }
    }

    /**
     * Recursively accumulate all vertices described by the tree underneath the given node.
     *
     * @param node the node to start with
     * @param collectedVertices the accumulated Collection of vertices
     */
    private void collectVertices(VertexLayout node, Collection<VertexLayout> collectedVertices) {
        collectedVertices.add(node);
        if (node.orderedChildren != null) {
            for (VertexLayout child : node.orderedChildren) {
                collectVertices(child, collectedVertices);
            }
        }
    }

    /**
     * Normalize the coordinates of the tree in order to fit the available size
     *
     * @param root the root node to use for normalization
     */
    private void normalize(VertexLayout root) {
        Collection<VertexLayout> verticess = new ArrayList<>();
        collectVertices(root, verticess);

        // Single node tree
        if (verticess.size() <= 1) {
            for (VertexLayout layout : verticess) {
                layout.treeVertex.setX(0);
                layout.treeVertex.setY(0.5);
            }
        } else {
            double maxPrelim = -Double.MAX_VALUE;
            double minPrelim = Double.MAX_VALUE;

            // Determine min and maximum indend
            for (VertexLayout layout : verticess) {
                double prelim = layout.prelim;
                if (prelim < minPrelim) {
                    minPrelim = prelim;
                }

                if (prelim > maxPrelim) {
                    maxPrelim = prelim;
                }
            }

            // X is divided by the deepest level, so the deepest level maps to 1. A maximum level
            // of 0 would give an infinite factor.
            double fx = 1.0 / graph.getMaxVertexLevel();
            // The spread of the Y values is mapped to 0..1; when all values are equal the factor
            // stays 1 so there is no division by zero.
            double fy = maxPrelim > minPrelim ? 1.0 / (maxPrelim - minPrelim) : 1.0;

            for (VertexLayout layout : verticess) {
                if (layout.treeVertex != null) {
                    layout.treeVertex.setX(fx * layout.treeVertex.getX());
                    layout.treeVertex.setY(fy * (layout.treeVertex.getY() - minPrelim));
                }
            }
        }
    }

    /**
     * Returns the successors of the given vertex sorted by ascending id.
     *
     * @param parentId the vertex whose successors are sorted
     * @return the sorted successors
     */
    private List<V> sortChildVerticesById(V parentId) {
        Collection<? extends V> successors = parentId.getSuccessors();
        List<V> sortedList = new ArrayList<>(successors);
        // The comparator never returns 0, so two ids that are equal come out in whatever order the
        // sort leaves them.
        Collections.sort(sortedList, (o1, o2) -> o2.getId() > o1.getId()? -1:1);
        return sortedList;
    }

    /**
     * Internal representation of a tree node.
     */
    protected class VertexLayout {
        protected V treeVertex = null;
        protected int number = 0;
        protected int level = 0;
        protected boolean isLeaf = false;
        protected List<VertexLayout> orderedChildren = null;
        protected VertexLayout thread = null;
        protected VertexLayout parent = null;
        protected VertexLayout ancestor = null;
        protected VertexLayout leftSibling = null;
        protected VertexLayout leftmostSibling = null;
        protected VertexLayout leftmostChild = null;
        protected VertexLayout rightmostChild = null;
        protected double prelim = 0.0;
        protected double modifier = 0.0;
        protected double change = 0.0;
        protected double shift = 0.0;
    }
}
