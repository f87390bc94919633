package oracle.dbtools.raptor.metrics.control;

import javafx.geometry.Pos;
import javafx.geometry.Rectangle2D;
import javafx.scene.control.Label;
import javafx.scene.shape.CubicCurve;
import javafx.scene.shape.Ellipse;

/**
 * This class is a control for the display of graphs.
 * @param <T>   the type of the data associated with the vertices and edges in the graph.
 */
public class GraphControl<T> extends AbstractGraphControl<T, Graph<T, GraphVertex<T>, GraphEdge<T>>, GraphVertex<T>, GraphEdge<T>, BezierCurveComponent> {
    /**
     * Creates a new GraphControl.
     */
    public GraphControl() {
        // Each control owns a fresh empty graph laid out by GraphLayout.
        super(new GraphLayout<>(new Graph<T, GraphVertex<T>, GraphEdge<T>>()));
    }

    /**
     * Strategy for the creation of the default vertex representation.  Can be overridden by subclasses
     * to provide vertex representation behaviour other than ellipse.
     * @param vertex    the vertex to be represented.
     * @return          the UI vertex representation.
     */
    @Override
    protected AreaComponent createDefaultVertexRepresentation(GraphVertex<T> vertex) {
        // Default vertex is a circle of radius 10.
        Ellipse ellipse = new Ellipse(10.0, 10.0);

        // Add the vertex style - graph-vertex and optionally one provided by the user
        ellipse.getStyleClass().setAll("graph-vertex");
        String styleClass = vertex.getStyleClass();
        if (styleClass != null && !styleClass.isEmpty()) {
            ellipse.getStyleClass().add(styleClass);
        }

        return new EllipseComponent(ellipse);
    }

    /**
     * Strategy for the creation of the default vertex display.  Can be overridden by subclasses
     * to provide vertex display behaviour other than a label.
     * @param vertex    the vertex to be represented.
     * @param maxWidth  the maximum width for the display.
     * @return          the UI vertex display.
     */
    @Override
    protected AreaComponent createDefaultVertexDisplay(GraphVertex<T> vertex, double maxWidth) {
        RegionComponent component = null;

        // A vertex without a label gets no display, so null is returned and callers must handle
        // it.
        String label = vertex.getLabel();
        if (label != null) {
            Label labelControl = new LongLabel(label);
            labelControl.setMaxWidth(maxWidth);
            labelControl.setAlignment(Pos.BOTTOM_LEFT);

            // Add the vertex style - graph-label and optionally one provided by the user
            labelControl.getStyleClass().setAll("graph-label");
            String styleClass = vertex.getStyleClass();
            if (styleClass != null && !styleClass.isEmpty()) {
                labelControl.getStyleClass().add(styleClass);
            }

            component = new RegionComponent(labelControl);
        }

        return component;
    }

    /**
     * Strategy for creating the default edge representation.  Can be overridden by subclasses
     * to provide an edge representation other than a cubic curve.
     * @param edge  the edge to be represented.
     * @return      the default edge representation.
     */
    @Override
    protected BezierCurveComponent createEdgeRepresentation(GraphEdge<T> edge) {
        CubicCurve curve = new CubicCurve();

        // Add the edge style - graph-edge and optionally one provided by the user
        curve.getStyleClass().setAll("graph-edge");
        String styleClass = edge.getStyleClass();
        if (styleClass != null && !styleClass.isEmpty()) {
            curve.getStyleClass().add(styleClass);
        }

        return new BezierCurveComponent(curve);
    }

    /**
     * Strategy for positioning all of the vertex representations and diplays and all of the edge representations and
     * displays.
     * @param availableWidth    the amount of width available for layout of the graph.
     * @param availableHeight   the amount of height available for layout of the graph.
     */
    @Override
    protected void layoutUIModel(double availableWidth, double availableHeight) {

        // First pass - determine available bounds for vertex positioning by finding the maximum width
        // and height of the vertex representations and set the physical bounds
        double maxVertexWidth = 0.0;
        double maxVertexHeight = 0.0;

        // Only vertices on the last level are measured for width, since they sit at the right edge
        // and must fit within the available width.
        int maxVertexLevel = getGraph().getMaxVertexLevel();
        for (UIVertex vertex : getUIVertices()) {
            AreaComponent representation = vertex.getRepresentation();

            // Update the maximum vertex widths at the maximum level
            if (vertex.getVertex().getLevel() == maxVertexLevel) {
                double width = representation.getWidth();
                if (width > maxVertexWidth) {
                    maxVertexWidth = width;
                }
            }

            // Update the maximum vertex height at all levels
            double height = representation.getHeight();
            if (height > maxVertexHeight) {
                maxVertexHeight = height;
            }
        }
        // Offsets leave a 1-pixel margin and half a vertex height at the top so centred vertices
        // are not clipped; width is reduced by the widest last-level vertex.
        setPhysicalBounds(
            new Rectangle2D(1.0, 0.5 * maxVertexHeight + 1.0,
            availableWidth - maxVertexWidth, Math.max(0.0, availableHeight - maxVertexHeight - 2.0)));

        // Second pass - update the edge
        for (UIEdge edge : getUIEdges()) {
            GraphEdge<T> graphEdge = edge.getEdge();
            BezierCurveComponent representation = edge.getRepresentation();

            double x1 = getPhysicalX(graphEdge.getSource().getX());
            double y1 = getPhysicalY(graphEdge.getSource().getY());
            double x2 = getPhysicalX(graphEdge.getDest().getX());
            double y2 = getPhysicalY(graphEdge.getDest().getY());

            representation.setStartX(x1);
            representation.setStartY(y1);
            representation.setEndX(x2);
            representation.setEndY(y2);
            // Both control points sit at the horizontal midpoint, level with each end, giving an
            // S-shaped curve that leaves and enters horizontally.
            representation.setControlX1((x1 + x2) / 2.0);
            representation.setControlY1(y1);
            representation.setControlX2((x1 + x2) / 2.0);
            representation.setControlY2(y2);

            AreaComponent display = edge.getDisplay();
            if (display != null) {
                display.setCenterX(0.5 * (x1 + x2));
                display.setCenterY(0.5 * (y1 + y2));
            }
        }

        // Third pass - update the positions of the vertex representations and place each display
        // to the left or right of its vertex representation
        for (UIVertex vertex : getUIVertices()) {
            GraphVertex graphVertex = vertex.getVertex();
            AreaComponent representation = vertex.getRepresentation();

            double width = representation.getWidth();
            double y = getPhysicalY(graphVertex.getY());
            double x = getPhysicalX(graphVertex.getX());
            // The vertex's left edge is placed at its layout x, so its centre is shifted right by
            // half its width.
            representation.setCenterX(x + 0.5 * width);
            representation.setCenterY(y);

            AreaComponent display = vertex.getDisplay();
            if (display != null) {
                // Labels in the right half go to the left of the vertex, others to the right, with
                // a 3-pixel gap, keeping them inside the view.
                if (x > 0.5 * availableWidth) {
                    display.setCenterX(x - 3.0 - 0.5 * display.getWidth());
                } else {
                    display.setCenterX(x + width + 3.0 + 0.5 * display.getWidth());
                }
                display.setCenterY(y);
            }
        }
    }

    /**
     * Strategy to calculate the preferred height of the graph display based on the number of vertices at
     * each level and the maximum height of the vertex representation.
     * @return  the preferred height of the graph display.
     */
    @Override
    protected double computePrefHeight() {
        int levelCount = getGraph().getMaxVertexLevel() + 1;
        // Levels run from 0 to the maximum level, so there is one more slot than the maximum.
        int[] levelCounts = new int[levelCount];

        // Initialize the number of vertices at each level to 0 and the maximum height to 0
        for (int level = 0; level < levelCount; level++) {
            levelCounts[level] = 0;
        }
        double maxHeight = 0.0;

        // Determine the number of vetices at each level and the maximum height of a vertex representation
        for (UIVertex vertex : getUIVertices()) {
            // Vertices being removed are skipped so they do not inflate the height.
            if (vertex.getStatus() != UIStatus.REMOVED) {
                levelCounts[vertex.getVertex().getLevel()]++;
                double height = vertex.getRepresentation().getHeight();
                if (height > maxHeight) {
                    maxHeight = height;
                }
            }
        }

        // Constant padding of 20 pixels per vertex at the fullest level plus 2 x maximum height
        // of a vertex representation
        int maxVertexCount = 0;
        for (int count : levelCounts) {
            if (count > maxVertexCount) {
                maxVertexCount = count;
            }
        }

        // For example, 3 vertices on the fullest level and a tallest vertex of 20 give 4 * 20 + 40
        // = 120 pixels.
        return (maxVertexCount + 1) * 20.0 + 2.0 * maxHeight;
    }

    /**
     * Strategy to calculate the preferred width of the graph display based on the maximum vertex level and the
     * maximum width of a vertex display.
     * @return  the preferred width of the graph display.
     */
    @Override
    protected double computePrefWidth() {
        // For example, maximum level 2 and a widest display of 100 give 300 pixels; a graph with
        // one level gets 0.
        return (getGraph().getMaxVertexLevel() * 1.5 * getMaxDisplayWidth());
    }
}
