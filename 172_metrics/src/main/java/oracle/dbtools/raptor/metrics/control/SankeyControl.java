/*
 * Builds the JavaFX nodes for a sankey graph whose coordinates come from a SankeyLayout, and
 * places them within the space it is given. Vertices become fixed-width rectangles, vertex labels
 * become LongLabels wrapped in RegionComponents, and edges become Paths wrapped in
 * BezierPathComponents. Each node gets a base sankey CSS class plus the model element's own style
 * class, if it has one. layoutUIModel first sets the edge heights and start and end points in
 * layout units, then converts edges and vertices to physical coordinates with getPhysicalX,
 * getPhysicalY and getPhysicalH, after setPhysicalBounds. The passes must run in that order,
 * because later passes read values that earlier ones wrote.
 */
package oracle.dbtools.raptor.metrics.control;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javafx.geometry.Pos;
import javafx.geometry.Rectangle2D;
import javafx.scene.control.Label;
import javafx.scene.shape.Path;
import javafx.scene.shape.Rectangle;

/**
 * A control which displays a sankey diagram.
 */
public class SankeyControl<T> extends AbstractGraphControl<T, Graph<T, SankeyVertex<T>, SankeyEdge<T>>, 
                                                           SankeyVertex<T>, SankeyEdge<T>, BezierPathComponent> {

    /**
     * Creates a new {@link SankeyControl}.
     */
    public SankeyControl() {
        // The layout starts on a new, empty Graph, so content has to be added to the control's
        // graph later.
        super(new SankeyLayout<>(new Graph<T, SankeyVertex<T>, SankeyEdge<T>>()));
    }

    @Override
    protected AreaComponent createDefaultVertexRepresentation(SankeyVertex<T> vertex) {
        final Rectangle rectangle = new Rectangle();
        // Only the width is fixed here. The height is set from the vertex height during
        // layoutUIModel.
        rectangle.setWidth(20.0);
        rectangle.getStyleClass().setAll("sankey-vertex");
        
        final String style = vertex.getStyleClass();
        if (style != null && !style.isEmpty()) {
            rectangle.getStyleClass().add(style);
        }
        
        return new RectangleComponent(rectangle);
    }

    @Override
    protected AreaComponent createDefaultVertexDisplay(SankeyVertex<T> vertex, double maxDisplayWidth) {
        // Stays null when the vertex has no label, so that vertex gets no display.
        RegionComponent display = null;
        final String label = vertex.getLabel();
        if (label != null) {
            final Label text= new LongLabel(label);
            // The max width is set before wrapping because the RegionComponent constructor copies
            // it, and RegionComponent.resize caps the width at it.
            text.setMaxWidth(maxDisplayWidth);
            text.setAlignment(Pos.BOTTOM_LEFT);
            text.getStyleClass().setAll("sankey-label");
            
            final String style = vertex.getStyleClass();
            if (style != null && !style.isEmpty()) {
                text.getStyleClass().add(style);
            }
            
            display = new RegionComponent(text); 
        } 
        
        return display;
    }

    @Override
    protected BezierPathComponent createEdgeRepresentation(SankeyEdge<T> edge) {
        final Path path = new Path();
        path.getStyleClass().setAll("sankey-edge");
        
        final String style = edge.getStyleClass();
        if (style != null && !style.isEmpty()) {
            path.getStyleClass().add(style);
        }
        
        return new BezierPathComponent(path);
    }

    @Override
    protected void layoutUIModel(double returnWidth, double returnHeight) {

        /**
         * Reduce visible bounds by the maximal bar width of the last level.
         */
        double maxWidth = 0;
        // Only bars on the last level count here. Bars are drawn to the right of their x, so the
        // widest of them is taken off the usable width. For example, with returnWidth 500 and
        // 20-wide bars, the bounds are 480 wide.
        final int maxVertexLevel = getGraph().getMaxVertexLevel();
        for (UIVertex uiVertex : getUIVertices()) {
            
            final SankeyVertex<T> vertex = uiVertex.getVertex();
            final int level = vertex.getLevel();
            
            if (level == maxVertexLevel) {
                final AreaComponent rectangle = uiVertex.getRepresentation();
                final double width = rectangle.getWidth();
    
                if (width > maxWidth) {
                    maxWidth = width;
                }
            }
        }
        
        setPhysicalBounds(new Rectangle2D(0, 0, returnWidth - maxWidth, returnHeight));
        
        /**
         * Adjust out edges y position.
         */
        for (UIVertex uiVertex : getUIVertices()) {
            
            final SankeyVertex<T> vertex = uiVertex.getVertex();
            // Splits the vertex height in proportion to weight. A vertex of height 0.4 and weight
            // 8 gives 0.05 per unit, so an out edge of weight 2 gets height 0.1.
            final double heightPerWeightUnit = vertex.getHeight() / vertex.getWeight();
            
            final List<SankeyEdge<T>> edges = new ArrayList<>(vertex.getOutEdges());
            // Out edges are ordered by the y of their targets, so they leave the bar stacked in
            // the same vertical order as the vertices they reach.
            Collections.sort(edges, (e1, e2) -> {
                final SankeyVertex<T> t1 = e1.getDest();
                final SankeyVertex<T> t2 = e2.getDest();

                return Double.compare(t1.getY(), t2.getY());
            });
            
            double sumHeight = 0;
            for (SankeyEdge<T> outEdge : edges) {
                final BezierPathComponent curve = getUIEdge(outEdge).getRepresentation();
                final double edgeHeight = heightPerWeightUnit * outEdge.getWeight();

                curve.setHeight(edgeHeight);
                curve.setStartX(vertex.getX());
                curve.setEndX(outEdge.getDest().getX());

                sumHeight += curve.getHeight();
            }
            
            final int size = edges.size();
            final double columnHeight = vertex.getHeight();
            final double availableHeight = columnHeight - sumHeight;
            // Whatever column height the edges don't use is shared out as equal gaps between them.
            // With column 1.0 and edges of 0.3 and 0.5, the single gap is 0.2, so the second edge
            // starts 0.5 past the first. With one edge the gap is 0.
            final double gapHeight = size > 1? availableHeight / (size - 1) : 0; 
            double ypos = vertex.getY() - 0.5 * columnHeight;
            
            for (SankeyEdge<T> outEdge : edges) {
                final BezierPathComponent curve = getUIEdge(outEdge).getRepresentation();
                curve.setStartY(ypos);
                ypos += curve.getHeight() + gapHeight;
            }
        }

        /**
         * Adjust in edges y position.
         */
        for (UIVertex uiVertex : getUIVertices()) {

            final SankeyVertex<T> vertex = uiVertex.getVertex();
            final List<SankeyEdge<T>> edges = new ArrayList<>(vertex.getInEdges());
            Collections.sort(edges, (e1, e2) -> {
                final SankeyVertex<T> t1 = e1.getSource();
                final SankeyVertex<T> t2 = e2.getSource();

                return Double.compare(t1.getY(), t2.getY());
            });
            
            double sumHeight = 0;
            for (SankeyEdge<T> inEdge : edges) {
                final BezierPathComponent curve = getUIEdge(inEdge).getRepresentation();
                // This reuses the heights set in the out-edge pass, so it depends on that pass
                // having already run for every source vertex.
                final double edgeHeight = curve.getHeight();

                sumHeight += edgeHeight;
            }
            
            final int size = edges.size();
            final double columnHeight = vertex.getHeight();
            final double availableHeight = columnHeight - sumHeight;
            final double gapHeight = size > 1? availableHeight / (size - 1) : 0;
            double ypos =  vertex.getY() - 0.5 * columnHeight;
            
            for (SankeyEdge<T> edge : edges) {
                final BezierPathComponent curve = getUIEdge(edge).getRepresentation();
                curve.setEndY(ypos);
                ypos += curve.getHeight() + gapHeight;
            }
        }
              
        /**
         * Place edges (setting control points only).
         */
        for (UIEdge uiEdge : getUIEdges()) {

            final BezierPathComponent representation = uiEdge.getRepresentation();

            final double width = uiEdge.getSourceUIVertex().getRepresentation().getWidth();
            
            // Vertex x marks the left side of the bar, so the edge starts at the bar's right side,
            // one source bar width further on.
            final double startX = getPhysicalX(representation.getStartX()) + width;
            final double startY = getPhysicalY(representation.getStartY());
            final double endX = getPhysicalX(representation.getEndX());     
            final double endY = getPhysicalY(representation.getEndY());
            final double height = getPhysicalH(representation.getHeight());
            
            representation.setStartX(startX);
            representation.setStartY(startY);
            representation.setEndX(endX);
            representation.setEndY(endY);
            // The control points sit at one-third and two-thirds of the horizontal span, at the y
            // of their nearer endpoint, so the curve leaves and enters horizontally. For startX
            // 100 and endX 400, they fall at 200 and 300.
            representation.setControlX1((2 * startX + endX)/3); 
            representation.setControlY1(startY);
            representation.setControlX2((startX + 2 * endX)/3);
            representation.setControlY2(endY);
            representation.setHeight(height);
            
            /**
             *  Position labels.
             */
            final AreaComponent label = uiEdge.getDisplay();
            if (label != null) {
                label.setCenterX(0.5 * (startX + endX));
                // The edge's y values are the band's starting offsets, so adding the height and
                // halving centres the label in the middle of the band.
                label.setCenterY(0.5 * (startY + endY + height));
            }
        }

        /**
         * Place vertices.
         */
        for (UIVertex uiVertex : getUIVertices()) {
            final SankeyVertex<T> vertex = uiVertex.getVertex();
            final AreaComponent rectangle = uiVertex.getRepresentation();
            
            final double width = rectangle.getWidth();
            final double size = getPhysicalH(vertex.getHeight());
            final double ypos = getPhysicalY(vertex.getY());
            final double xpos = getPhysicalX(vertex.getX());
            
            rectangle.setCenterX(xpos + 0.5 * width);
            rectangle.setCenterY(ypos);
            rectangle.setHeight(size);
            
            /**
             * Place label.
             */
            final AreaComponent label = uiVertex.getDisplay();
            if (label != null) {
                // Vertices in the right half of the area put their label to their left, 3 units
                // from the bar. All others put it 3 units past the bar's right side.
                if (xpos > 0.5 * returnWidth) {
                    label.setCenterX(xpos - 3.0 - 0.5 * label.getWidth());                    
                } else {
                    label.setCenterX(xpos + width + 3.0 + 0.5 * label.getWidth());                    
                }
                
                label.setCenterY(ypos);
            }
        }
    }

    /**
     * Computes the preferred height of an optimally laid out graph.
     */
    @Override
    protected double computePrefHeight() {
        // Counts the vertices that are not REMOVED on each level. The array is indexed by vertex
        // level, so levels must lie between 0 and the graph's max vertex level.
        final int numberLevels = getGraph().getMaxVertexLevel() + 1;
        final int[] numberVertices = new int[numberLevels];
        for (int i=0; i<numberLevels; ++i) {
            numberVertices[i] = 0;
        }

        for (UIVertex uiVertex : getUIVertices()) {
            if (uiVertex.getStatus() != UIStatus.REMOVED) {
                ++numberVertices[uiVertex.getVertex().getLevel()];
            }        
        }

        int maxNumberVerticesPerLevel = 0;
        for (int numberForEachLevel: numberVertices){
            if(numberForEachLevel > maxNumberVerticesPerLevel){
                maxNumberVerticesPerLevel = numberForEachLevel;
            }
        }
        // Allows 20 per vertex on the fullest level, plus one spare row. Levels holding 3, 5 and 2
        // vertices give (5+1)*20 = 120.
        return (maxNumberVerticesPerLevel + 1) * 20;
    }

    /**
     * Computes the preferred width of an optimally laid out graph.
     */
    @Override
    protected double computePrefWidth() {
        // Allows 1.5 display widths for each step between levels. Levels 0 to 3 with a max display
        // width of 100 give 450, and a single-level graph gives 0.
        return 1.5 * getGraph().getMaxVertexLevel() * getMaxDisplayWidth();
    }
}
