/*
 * Adapts a JavaFX Rectangle to the AreaComponent contract. Size reads and writes go straight to
 * the rectangle, while the component's position is a center point that is turned into the
 * rectangle's top-left corner. doMove places the rectangle at once. doAnimate instead adds key
 * frames that move x and y to that corner. Because the corner is computed from the current width
 * and height, changing the size leaves x and y as they were, so the visual center shifts until the
 * next move.
 */
package oracle.dbtools.raptor.metrics.control;

import javafx.animation.Timeline;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.scene.shape.Rectangle;
import javafx.util.Duration;

/**
 * A RectangleComponent is an AreaComponent wrapped about a Rectangle shape. See
 * AreaComponent for more details.
 * 
 */
public class RectangleComponent extends AreaComponent {

    // -------------------------------------------------------------------------
    //
    // Instance fields.
    //
    // -------------------------------------------------------------------------

    /**
     * We wrap this node. 
     */
    private final Rectangle rectangle;

    // -------------------------------------------------------------------------
    //
    // Constructors.
    //
    // -------------------------------------------------------------------------

    /**
     * Create a RectangleComponent using the given rectangle shape.
     * 
     * @param rectangle The rectangle.
     */
    public RectangleComponent(Rectangle rectangle) {
        this.rectangle = rectangle;
    }

    // -------------------------------------------------------------------------
    //
    // AreaComponent methods.
    //
    // -------------------------------------------------------------------------

    @Override
    public double getHeight() {
        return rectangle.getHeight();
    }

    @Override
    public double getWidth() {
        return rectangle.getWidth();
    }

    @Override
    public void setHeight(double height) {
        rectangle.setHeight(height);
    }

    @Override
    public void setWidth(double width) {
        rectangle.setWidth(width);
    }

    @Override
    public Rectangle getNode() {
        return rectangle;
    }
    
    // -------------------------------------------------------------------------
    // 
    // AreaComponent protected methods.
    //
    // -------------------------------------------------------------------------

    @Override
    protected void doMove() {
        // The corner is taken from the size the rectangle has now, so any resize should come
        // before the move.
        rectangle.setX(getX());
        rectangle.setY(getY());
    }

    @Override
    protected void doAnimate(Timeline timeline, Duration duration, EventHandler<ActionEvent> handler) {
        // Only the y key frame is given the handler; the x frame is added without one.
        addKeyFrame(timeline, duration, rectangle.xProperty(), getX()); 
        addKeyFrame(timeline, duration, handler, rectangle.yProperty(), getY()); 
    }

    // -------------------------------------------------------------------------
    //
    // Private methods.
    //
    // -------------------------------------------------------------------------
    
    private double getX() {
        // Converts the center to the left edge: a center x of 100 with a width of 40 gives x = 80.
        return getCenterX() - 0.5d * rectangle.getWidth();
    }

    private double getY() {
        // Converts the center to the top edge in the same way: a center y of 50 with a height of
        // 20 gives y = 40.
        return getCenterY() - 0.5d * rectangle.getHeight();
    }
}
