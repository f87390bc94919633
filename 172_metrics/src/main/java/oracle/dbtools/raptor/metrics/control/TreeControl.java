/*
 * Works out the size and geometry of a tree drawing: it builds on an empty tree whose layout keeps
 * vertex coordinates as they are, then overrides the base control's hooks for preferred width and
 * height, drawing bounds, label placement and edge curves. Preferred height comes from how close
 * vertices sit within each level. Preferred width comes from the tree depth and the widest label.
 * The bounds inset the drawing area so the root's label fits on the left and the widest label fits
 * on the right.
 */
package oracle.dbtools.raptor.metrics.control;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import javafx.geometry.Rectangle2D;

/**
 * A UI node representing a tree graph.
 */
public class TreeControl<T>
    extends AbstractTreeControl<T, Tree<T, TreeVertex<T>, TreeEdge<T>>, TreeVertex<T>, TreeEdge<T>>
{
    // *****************************************************************************************************************
    // CONSTANTS
    // *****************************************************************************************************************

    private static final double VERTEX_LABEL_GAP = 5;




    // *****************************************************************************************************************
    // CONSTRUCTION
    // *****************************************************************************************************************

    /**
     * Creates a new, empty tree UI node.
     */

    public TreeControl()
    {
        // TreeLayout leaves both of its adjustment hooks empty, so the model X and Y values set on
        // each vertex are used unchanged when they are converted to physical coordinates.
        super(new TreeLayout<>(new Tree<T, TreeVertex<T>, TreeEdge<T>>()));
    }




    // *****************************************************************************************************************
    // OVERRIDDEN METHODS
    // *****************************************************************************************************************

    @Override
    protected Rectangle2D computeBounds(double prefWidth, double prefHeight)
    {
        // cellHeight ends as the tallest representation or display of any vertex, e.g. a 20-high
        // representation with a 24-high display counts as 24.
        double cellWidth = 0;
        double cellHeight = 0;

        for (UIVertex vertex : getUIVertices())
        {
            AreaComponent rep = vertex.getRepresentation();
            AreaComponent disp = vertex.getDisplay();

            double repWidth = rep.getWidth();
            double repHeight = rep.getHeight();

            if (disp != null)
            {
                double h = disp.getHeight();

                if (h > repHeight)
                {
                    repHeight = h;
                }
            }

            if (repWidth > cellWidth)
            {
                cellWidth = repWidth;
            }

            if (repHeight > cellHeight)
            {
                cellHeight = repHeight;
            }
        }

        double dispWidth = getMaxDisplayWidth();
        TreeVertex root = getGraph().getRoot();

        if (root != null)
        {
            UIVertex uiRoot = getUIVertex(root);
            double rootWidth = uiRoot.getRepresentation().getWidth();
            double vertexLabelWidth = uiRoot.getDisplay().getWidth();

            // x leaves room for the root's label, half the root's width and one gap, so the root's
            // centre lands on it, e.g. label 40, root 20, gap 5 gives 40 + 10 + 5 = 55; y is half
            // the tallest cell so the top row is not clipped.
            double x = vertexLabelWidth + 0.5 * rootWidth + VERTEX_LABEL_GAP;
            double y = 0.5 * cellHeight;
            // Subtracts both labels' space and two gaps from the preferred width, clamped at 0,
            // e.g. 300 - 40 - 20 - 60 - 10 = 170.
            double width = Math.max(prefWidth - vertexLabelWidth - rootWidth - dispWidth - 2 * VERTEX_LABEL_GAP, 0);
            double height = Math.max(prefHeight - cellHeight, 0);

            return new Rectangle2D(x, y, width, height);
        }
        else
        {
            // An empty tree gets a unit rectangle at the origin rather than a zero-sized one.
            return new Rectangle2D(0, 0, 1, 1);
        }
    }




    /**
     * Both control points sit at the horizontal midpoint, each at its own endpoint's y, so the
     * curve leaves the source and enters the destination horizontally, e.g. source (0, 10) and
     * dest (100, 50) give (50, 10) and (50, 50).
     */
    @Override
    protected BezierControlPoints computeBezierControlPoints(UIEdge uiEdge)
    {
        TreeEdge edge = uiEdge.getEdge();
        double sx0 = getPhysicalX(((TreeVertex) edge.getSource()).getX());
        double sy0 = getPhysicalY(((TreeVertex) edge.getSource()).getY());
        double dx0 = getPhysicalX(((TreeVertex) edge.getDest()).getX());
        double dy0 = getPhysicalY(((TreeVertex) edge.getDest()).getY());

        // basic bezier control points
        double sx1 = (sx0 + dx0) / 2;
        double sy1 = sy0;
        double dx1 = (sx0 + dx0) / 2;
        double dy1 = dy0;

        return new BezierControlPoints(sx1, sy1, dx1, dy1);
    }




    @Override
    protected VertexDisplayGeometry computeVertexDisplayGeometry(UIVertex uiVertex)
    {
        TreeVertex vertex = uiVertex.getVertex();
        double cx = uiVertex.getRepresentation().getCenterX();
        double w = VERTEX_LABEL_GAP + 0.5 * uiVertex.getRepresentation().getWidth() + 0.5 *
            uiVertex.getDisplay().getWidth();
        // Leaves get their label on the right, other vertices on the left, with a gap of 5 between
        // the facing edges, e.g. cx 100, width 20, label 40 gives w = 35, so 135 for a leaf and 65
        // otherwise.
        double candidate = (vertex.isLeaf()) ? (cx + w) : (cx - w);
        double y = uiVertex.getRepresentation().getCenterY();

        return new VertexDisplayGeometry(0, candidate, y);
    }




    @Override
    protected double computePrefHeight()
    {
        TreeVertex root = getGraph().getRoot();
        double prefHeight = 1;

        if (root != null)
        {
            int maxLevel = getGraph().getMaxVertexLevel();
            // Buckets the non-removed vertices by level, so every vertex level must lie between 0
            // and getMaxVertexLevel().
            List<List<UIVertex>> vertexLevelLists = new ArrayList<>(maxLevel + 1);

            for (int vertexLevel = 0; vertexLevel <= maxLevel; vertexLevel++)
            {
                vertexLevelLists.add(new ArrayList<>());
            }

            for (UIVertex uiVertex : getUIVertices())
            {
                if (uiVertex.getStatus() != UIStatus.REMOVED)
                {
                    vertexLevelLists.get(uiVertex.getVertex().getLevel()).add(uiVertex);
                }
            }

            for (int vertexLevel = 0; vertexLevel <= maxLevel; vertexLevel++)
            {
                // Sorting each level by model Y makes consecutive list entries neighbours on
                // screen, which the spacing loop below relies on.
                vertexLevelLists.set(vertexLevel, sortVerticesByY(vertexLevelLists.get(vertexLevel)));
            }

            // Starts from 0 so the result is the largest candidate over all levels; if every level
            // is empty the height stays 0.
            prefHeight = 0;

            for (int vertexLevel = 0; vertexLevel <= maxLevel; vertexLevel++)
            {
                List<UIVertex> levelVertices = vertexLevelLists.get(vertexLevel);
                int levelLength = levelVertices.size();

                if (levelLength > 1)
                {
                    double levelHeight = 0.5 * levelVertices.get(0).getRepresentation().getHeight() +
                        0.5 * levelVertices.get(levelLength - 1).getRepresentation().getHeight();

                    for (int i = 1; i < levelLength; i++)
                    {
                        UIVertex uiVertex1 = levelVertices.get(i - 1);
                        UIVertex uiVertex2 = levelVertices.get(i);
                        TreeVertex v1 = uiVertex1.getVertex();
                        TreeVertex v2 = uiVertex2.getVertex();
                        double spacing = v2.getY() - v1.getY();
                        double h1 = uiVertex1.getRepresentation().getHeight();
                        AreaComponent d1 = uiVertex1.getDisplay();
                        double h2 = uiVertex2.getRepresentation().getHeight();
                        AreaComponent d2 = uiVertex2.getDisplay();

                        if (d1 != null)
                        {
                            double dh = d1.getHeight();

                            if (dh > h1)
                            {
                                h1 = dh;
                            }
                        }

                        if (d2 != null)
                        {
                            double dh = d2.getHeight();

                            if (dh > h2)
                            {
                                h2 = dh;
                            }
                        }

                        // Spacing is in model units, so dividing the needed pixel height by it
                        // scales the whole level until these two vertices don't overlap, e.g.
                        // levelHeight 20, h1 = h2 = 20, spacing 0.1 gives 20 + 0.6 * 40 / 0.1 =
                        // 260.
                        double candidate = levelHeight + 0.6 * (h1 + h2) / spacing;

                        if (candidate > prefHeight)
                        {
                            prefHeight = candidate;
                        }
                    }
                }
                else if (levelLength == 1)
                {
                    // A lone vertex needs 1.2 times its representation height, or its label height
                    // if that is taller.
                    double candidate = 1.2 * levelVertices.get(0).getRepresentation().getHeight();

                    if (candidate > prefHeight)
                    {
                        prefHeight = candidate;
                    }

                    double dh = levelVertices.get(0).getDisplay().getHeight();

                    if (dh > prefHeight)
                    {
                        prefHeight = dh;
                    }
                }
            }
        }
        else
        {
            prefHeight = 1;
        }

        return prefHeight;
    }




    @Override
    protected double computePrefWidth()
    {
        double width = 1;

        if (getGraph().getRoot() != null)
        {
            UIVertex uiRoot = getUIVertex(getGraph().getRoot());
            double rootWidth = uiRoot.getRepresentation().getWidth();
            double vertexLabelWidth = uiRoot.getDisplay().getWidth();

            int maxLevel = getGraph().getMaxVertexLevel();
            double dispWidth = getMaxDisplayWidth();
            // Allows the root's label width on each side plus, for each level, twice the root
            // width and the widest label, e.g. label 40, maxLevel 3, root 20, display 60 gives 40
            // + 6 * 80 + 40 = 560.
            width = vertexLabelWidth + 2 * maxLevel * (rootWidth + dispWidth) + vertexLabelWidth;
        }

        return width;
    }




    // *****************************************************************************************************************
    // OTHER METHODS
    // *****************************************************************************************************************

    private List<UIVertex> sortVerticesByY(Collection<UIVertex> vertices)
    {
        ArrayList<UIVertex> list = new ArrayList<>(vertices);

        Collections.sort(
            list,
            (uiVertex1, uiVertex2) ->
            {
                TreeVertex v1 = uiVertex1.getVertex();
                TreeVertex v2 = uiVertex2.getVertex();
                double level = v1.getY();
                double oLevel = v2.getY();

                // Orders by ascending model Y; equal Y values put the higher id first.
                return (level == oLevel) ? ((v1.getId() > v2.getId()) ? -1 : 1) : ((level < oLevel) ? -1 : 1);
            });

        return list;
    }
}
