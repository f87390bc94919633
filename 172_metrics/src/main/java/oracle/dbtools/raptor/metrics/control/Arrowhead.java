/*
 * Draws a filled triangle arrowhead inside a resizable region. The alignment list holds up to two
 * points given as fractions of the region's width and height. On each layout the tip is placed at
 * the first point and the triangle's base is pushed toward the second. Changing the head length,
 * the head width or the alignment list requests a new layout, which rebuilds the triangle's three
 * points.
 */
package oracle.dbtools.raptor.metrics.control;

import javafx.beans.property.DoubleProperty;
import javafx.beans.property.SimpleDoubleProperty;
import javafx.collections.FXCollections;
import javafx.collections.ListChangeListener;
import javafx.collections.ObservableList;
import javafx.geometry.Point2D;
import javafx.scene.layout.Region;
import javafx.scene.shape.Polygon;

public class Arrowhead extends Region {

    /**
     * Only child of the region; its points are replaced on every layout pass.
     */
    private final Polygon triangle = new Polygon();

    private final DoubleProperty headLengthProperty = new SimpleDoubleProperty(this, "headLength", 20) {
        @Override
        protected void invalidated() {
            requestLayout();
        }
    };
    private final DoubleProperty headWidthProperty = new SimpleDoubleProperty(this, "headWidth", 10) {
        @Override
        protected void invalidated() {
            requestLayout();
        }
    };
    /**
     * Positions as fractions of the region size: index 0 is the tip, index 1 sets the direction,
     * and any further entries are ignored.
     */
    private final ObservableList<Point2D> alignment = FXCollections.observableArrayList();

    public Arrowhead() {
        getChildren().setAll(triangle);
        getStyleClass().setAll("arrowhead");
        triangle.getStyleClass().setAll("triangle");
        alignment.addListener((ListChangeListener.Change<? extends Point2D> change) -> requestLayout());
    }

    public void setHeadWidth(double headWidth) {
        this.headWidthProperty.setValue(headWidth);
    }

    public double getHeadWidth() {
        return headWidthProperty.getValue();
    }

    public DoubleProperty headWidthProperty() {
        return headWidthProperty;
    }

    public void setHeadLength(double headLength) {
        this.headLengthProperty.setValue(headLength);
    }

    public double getHeadLength() {
        return headLengthProperty.getValue();
    }

    public DoubleProperty headLengthProperty() {
        return headLengthProperty;
    }

    public ObservableList<Point2D> getAlignment() {
        return alignment;
    }

    @Override
    protected double computePrefWidth(double height) {
        return triangle.prefWidth(height);
    }

    @Override
    protected double computePrefHeight(double width) {
        return triangle.prefHeight(width);
    }

    @Override
    protected void layoutChildren() {
        LayoutHelper helper = new LayoutHelper(this);
        double w = helper.width();
        double h = helper.height();
        // With an empty list the tip is at (0,0) and the end defaults to (1,1) in pixels, not
        // fractions, so the head extends diagonally down and to the right.
        double start1X = 0, start1Y = 0;
        double end1X = 1, end1Y = 1;
        if (alignment.size() > 0) {
            Point2D start1 = alignment.get(0);
            start1X = start1.getX() * w;
            start1Y = start1.getY() * h;
        }
        if (alignment.size() > 1) {
            Point2D end1 = alignment.get(1);
            end1X = end1.getX() * w;
            end1Y = end1.getY() * h;
        }
        double x1 = helper.x(start1X);
        double y1 = helper.y(start1Y);
        double x2 = helper.x(end1X);
        double y2 = helper.y(end1Y);
        double dx = x2 - x1;
        double dy = y2 - y1;
        double d = Math.sqrt(dx * dx + dy * dy);
        if (d == 0) {
            // Coincident points give no direction; use the direction of the default points.
            dx = 1;
            dy = 1;
            d = Math.sqrt(2);
        }
        // base point, pointing at (x2,y2) from (x1,y1) length d
        double pdx = dx / d;
        double pdy = dy / d;
        double l = getHeadLength();
        double offset = getHeadWidth() / 2;
        // Both base corners lie l along the unit direction from the tip and plus or minus offset
        // along its perpendicular (-pdy, pdx); for example dx=100 and dy=0 give pdx=1 and pdy=0,
        // so with length 20 and width 10 the points are the tip, tip+(20,5) and tip+(20,-5).
        triangle.getPoints().setAll(x1, y1,
                x1 + pdx * l - pdy * offset, y1 + pdy * l + pdx * offset,
                x1 + pdx * l + pdy * offset, y1 + pdy * l - pdx * offset);
    }
}
