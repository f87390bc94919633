package oracle.dbtools.raptor.metrics.control;

import java.util.Collection;
import java.util.Collections;

/**
 * A RadialTreeLayout is a tree layout where an idealized tree is rendered with
 * the vertices arranged in a radial fashion around an imaginary origin at the
 * center of drawable circle with a default radius of 0.5 units.
 * 
 * To force a radial layout, extension vertices (not actually part of the original
 * tree) are added to the layout model such that every path from an extension
 * vertex to the root is of equal edge length. The resulting model can then be
 * laid out as though it is linear.
 * 
 * The RadialTreeLayout implementation will insert extension vertices
 * for all paths from leaf to root to fill up to the full depth of the tree.
 * 
 * @param <T> The creator graph object type.
 * @param <V> The vertex type used to implement RadialTreeLayout.
 * @param <E> The edge type used to implement RadialTreeLayout.
 * 
 * @see RadialTreeControl
 */
public class RadialTreeLayout<T, V extends ExpandableVertex<T, V, E>, E extends ExpandableEdge<T, V, E>>
    extends AbstractTreeLayout<T, V, E> {

    public RadialTreeLayout(Tree<T, V, E> graph) {
        super(graph);
    }

    @Override
    protected void adjustLayoutModel(VertexLayout root) {
        // The root always gets one extension child, appended after its real children.
        addExtensionVertexTo(root);
        int maxLevel = getGraph().getMaxVertexLevel();
        extendLayoutModel(root, maxLevel);
    }
    
    @Override
    protected void convertLayoutCoordinates(VertexLayout rootLayout, 
                                            Collection<V> treeVertices) {

        double rootY = rootLayout.treeVertex.getY();
        for (V vertex : treeVertices) {
            final double rho;
            final double theta;

            double x = vertex.getX();
            double y = vertex.getY();
            // Shifts y so that the root's y maps to angle 0, wrapping values below it. With a root
            // y of 0.6, a y of 0.1 gives rho 0.5, half a turn.
            if (y >= rootY) {
                rho = y - rootY;
            } else {
                rho = y + 1.0d - rootY;
            }
            theta = rho * 2.0d * Math.PI;
            // x becomes the radius, so x in [0, 1] maps to a distance of 0 to 0.5 from the center.
            // For example, x 1 at rho 0.25 lands at (0.5, 1.0).
            double newX = 0.5d * (1.0d + x * Math.cos(theta));
            double newY = 0.5d * (1.0d + x * Math.sin(theta));
            vertex.setX(newX); 
            vertex.setY(newY);
        }
    }

    private void extendLayoutModel(VertexLayout vertexLayout, int maxLevel) {
        for (VertexLayout childVertexLayout : vertexLayout.orderedChildren) {
            // The second test sees the isLeaf just cleared by addExtensionVertexTo, so the
            // recursion walks into the new extension child and adds one more per level. A leaf at
            // level 2 with maxLevel 4 gains children at levels 3 and 4.
            if (childVertexLayout.isLeaf && childVertexLayout.level < maxLevel) {
                addExtensionVertexTo(childVertexLayout);
            }
            if (!childVertexLayout.isLeaf) {
                extendLayoutModel(childVertexLayout, maxLevel);
            }
        }
    }

    private void addExtensionVertexTo(VertexLayout vertexLayout) {
        VertexLayout extensionChild = new VertexLayout();
        extensionChild.isLeaf = true;
        extensionChild.level = vertexLayout.level + 1;
        extensionChild.parent = vertexLayout;

        // Special case when vertex layout is a leaf.
        if (vertexLayout.isLeaf) {
            vertexLayout.isLeaf = false;
            vertexLayout.orderedChildren = Collections.singletonList(extensionChild);

            // Keep the child links consistent with the
            // state of the layout.
            vertexLayout.leftmostChild = extensionChild;
            vertexLayout.rightmostChild = extensionChild;
        } else {
            // A non-leaf here needs at least one child and a list that accepts add. The new child
            // is numbered after the existing ones and linked to the last of them as its left
            // sibling.
            extensionChild.number = vertexLayout.orderedChildren.size();
            extensionChild.leftSibling = vertexLayout.orderedChildren.get(extensionChild.number - 1);
            // Keep the sibling and child links consistent
            // with the state of the layout.
            extensionChild.leftmostSibling = vertexLayout.orderedChildren.get(0);
            vertexLayout.orderedChildren.add(extensionChild);
            vertexLayout.rightmostChild = extensionChild;
        }
    }
}
