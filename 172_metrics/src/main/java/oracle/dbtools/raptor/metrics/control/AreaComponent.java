package oracle.dbtools.raptor.metrics.control;

/**
 * A {@link GraphComponent} that covers an area: a vertex shape or a label. It is placed by its
 * center; the subclass maps the center and the size onto the node it wraps when it is moved or
 * animated.
 */
public abstract class AreaComponent extends GraphComponent {

    private double centerX;
    private double centerY;

    public double getCenterX() {
        return centerX;
    }

    public void setCenterX(double centerX) {
        this.centerX = centerX;
    }

    public double getCenterY() {
        return centerY;
    }

    public void setCenterY(double centerY) {
        this.centerY = centerY;
    }

    public abstract double getWidth();

    public abstract double getHeight();

    public abstract void setWidth(double width);

    public abstract void setHeight(double height);
}
