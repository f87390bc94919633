package oracle.dbtools.raptor.metrics.control;

import javafx.geometry.Point2D;
import javafx.geometry.Rectangle2D;

/**
 * The RadialTreeControl class provides the implementation of the TreeControl API
 * for a radial layout. The center of the drawing area corresponds to the
 * layout coordinate (0.5, 0.5).
 * 
 * @param <T> The creator graph object type.
 */
public class RadialTreeControl<T> extends
    AbstractTreeControl<T, Tree<T, TreeVertex<T>, TreeEdge<T>>, TreeVertex<T>, TreeEdge<T>> {


    // -------------------------------------------------------------------------
    //
    // Static fields.
    //
    // -------------------------------------------------------------------------

    /**
     * The gap between the closest edge point of the vertices and their assigned
     * label.
     */
    private static final double VERTEX_LABEL_GAP = 5.0d;


    // -------------------------------------------------------------------------
    //
    // Constructors.
    //
    // -------------------------------------------------------------------------

    /**
     * Create a RadialTreeControl.
     */
    public RadialTreeControl() {
        super(new RadialTreeLayout<T, TreeVertex<T>, TreeEdge<T>>(new Tree<T, TreeVertex<T>, TreeEdge<T>>()));
    }


    // -------------------------------------------------------------------------
    //
    // AbstractTreeControl methods.
    //
    // -------------------------------------------------------------------------

    @Override
    protected Rectangle2D computeBounds(double width, double height) {
        // The view region is surrounded by enough space for the largest
        // vertex representation and the widest label.
        double maxRepresentationSize = 0.0d;
        // Determine the max size of a display representation.
        for (UIVertex uiVertex : getUIVertices()) {
            final AreaComponent representation = uiVertex.getRepresentation();
            double repWidth = representation.getWidth();
            double repHeight = representation.getHeight();
            if (repWidth > maxRepresentationSize) {
                maxRepresentationSize = repWidth;
            }
            if (repHeight > maxRepresentationSize) {
                maxRepresentationSize = repHeight;
            }
        }
        // The view area is a square whose side is the smaller of width and height, less a margin
        // of the largest representation plus the widest label on each side. For 800 × 600 with a
        // largest representation of 20 and a label width of 80, this gives origin (100, 100) and
        // side 600 − 40 − 160 = 400. With no vertices, the representation part of the margin is 0.
        double radius = Math.min(width, height);
        // Maximum possible labeled vertex distance from view region.
        double maxLabelToVertexDistance = getMaxDisplayWidth() + maxRepresentationSize;
        double x = maxLabelToVertexDistance;
        double y = maxLabelToVertexDistance;
        double viewSize = radius - 2.0d * maxRepresentationSize - 2.0d * getMaxDisplayWidth();
        return new Rectangle2D(x, y, viewSize, viewSize);
    }

    @Override
    protected BezierControlPoints computeBezierControlPoints(UIEdge uiEdge) {

        final TreeEdge treeEdge = uiEdge.getEdge();
        final double sx = ((TreeVertex)treeEdge.getSource()).getX();
        final double sy = ((TreeVertex)treeEdge.getSource()).getY();
        final double dx = ((TreeVertex)treeEdge.getDest()).getX();
        final double dy = ((TreeVertex)treeEdge.getDest()).getY();
        // Distances of both endpoints from the layout center (0.5, 0.5).
        final double srcLen = Math.sqrt((sx - 0.5d) * (sx - 0.5d) + (sy - 0.5d) * (sy - 0.5d));
        final double dstLen = Math.sqrt((dx - 0.5d) * (dx - 0.5d) + (dy - 0.5d) * (dy - 0.5d));
        final double avgLen = 0.5d * (srcLen + dstLen);

        double c1x;
        double c1y;
        double c2x;
        double c2y;
        if (srcLen != 0.0d) {
            // Both control points sit at the mean radius, along the rays through each endpoint, so
            // the edge bends along a circle-like arc. Endpoints at radii 0.1 and 0.3 get control
            // points at radius 0.2.
            c1x = 0.5d + (sx - 0.5d) * avgLen / srcLen;
            c1y = 0.5d + (sy - 0.5d) * avgLen / srcLen;
            c2x = 0.5d + (dx - 0.5d) * avgLen / dstLen;
            c2y = 0.5d + (dy - 0.5d) * avgLen / dstLen;
        } else {
            // A source at the center has no ray. The first control point is therefore placed at
            // half the destination's radius, at a quarter of the angle of the
            // source-to-destination direction, on the side given by the sign of the y offset.
            double angle = 0.25d * Math.acos((dx - sx) / dstLen);
            double sign = (dy - sy >= 0.0d) ? 1.0d : -1.0d;
            c1x = 0.5d + 0.5d * dstLen * Math.cos(angle);
            c1y = 0.5d + sign * 0.5d * dstLen * Math.sin(angle);
            c2x = 0.5d + (dx - 0.5d) * avgLen / dstLen;
            c2y = 0.5d + (dy - 0.5d) * avgLen / dstLen;
        }
        return new BezierControlPoints(getPhysicalX(c1x), getPhysicalY(c1y),
                                       getPhysicalX(c2x), getPhysicalY(c2y));
    }
    
    @Override
    protected VertexDisplayGeometry computeVertexDisplayGeometry(UIVertex uiVertex) {

        // The label is placed just beyond the vertex representation, along the
        // direction from the center of the view.
        
        final TreeVertex treeVertex = uiVertex.getVertex();
        double dx = treeVertex.getX() - 0.5d;
        double dy = treeVertex.getY() - 0.5d;
        double dr = Math.sqrt(dx * dx + dy * dy);
        double max = uiVertex.getDisplay().getWidth();
        double r;
        double textRot;
        Point2D displayPoint;
        double representationRadius =
            Math.max(uiVertex.getRepresentation().getWidth(), uiVertex.getRepresentation().getHeight());
        // A vertex at the center has no direction, so its label goes to its left, unrotated.
        if (dx == 0.0d && dy == 0.0d) {
            // The offset along the ray is the label gap plus half the representation size plus
            // half the label width: 5 + 20/2 + 60/2 = 45 for a 20-wide representation and a
            // 60-wide label.
            r = 0.5d * (2.0d * VERTEX_LABEL_GAP + representationRadius + max);
            // Place the label to the left of the vertex.
            textRot = 0.0d;
            displayPoint = new Point2D(getPhysicalX(treeVertex.getX()) - r, getPhysicalY(treeVertex.getY()));
        } else if (dx >= 0.0d) {
            r = 0.5d * (2.0d * VERTEX_LABEL_GAP + representationRadius + max);
            textRot = Math.atan2(dy, dx);
            displayPoint = new Point2D(getPhysicalX(treeVertex.getX()) + dx / dr * r, getPhysicalY(treeVertex.getY())  + dy / dr * r);
        } else {
            r = 0.5d * (2.0d * VERTEX_LABEL_GAP + representationRadius + max);
            // On the left half the angle is turned by π, so the text reads left to right instead
            // of upside down.
            textRot = Math.PI + Math.atan2(dy, dx);
            displayPoint = new Point2D(getPhysicalX(treeVertex.getX()) + dx / dr * r, getPhysicalY(treeVertex.getY()) + dy / dr * r);
        }
        return new VertexDisplayGeometry(textRot, displayPoint.getX(), displayPoint.getY());
    }

    @Override
    protected double computePrefHeight() {
        // Grows with tree depth: a label width of 100 and a maximum level of 4 give 1200. Width
        // returns the same value, which keeps the area square.
        return 3.0d * getMaxDisplayWidth() * getGraph().getMaxVertexLevel();
    }
    
    @Override
    protected double computePrefWidth() {
        return computePrefHeight();
    }
}
