package oracle.dbtools.raptor.metrics.control;

/**
 * A {@link GraphComponent} drawn along a cubic Bezier curve, such as an edge: a start point, an end
 * point and two control points. Setting them moves nothing; the subclass applies them to its
 * node on the next move or animation.
 */
public abstract class BezierComponent extends GraphComponent {

    private double startX;
    private double startY;
    private double endX;
    private double endY;
    private double controlX1;
    private double controlY1;
    private double controlX2;
    private double controlY2;

    public double getStartX() {
        return startX;
    }

    public void setStartX(double startX) {
        this.startX = startX;
    }

    public double getStartY() {
        return startY;
    }

    public void setStartY(double startY) {
        this.startY = startY;
    }

    public double getEndX() {
        return endX;
    }

    public void setEndX(double endX) {
        this.endX = endX;
    }

    public double getEndY() {
        return endY;
    }

    public void setEndY(double endY) {
        this.endY = endY;
    }

    public double getControlX1() {
        return controlX1;
    }

    public void setControlX1(double controlX1) {
        this.controlX1 = controlX1;
    }

    public double getControlY1() {
        return controlY1;
    }

    public void setControlY1(double controlY1) {
        this.controlY1 = controlY1;
    }

    public double getControlX2() {
        return controlX2;
    }

    public void setControlX2(double controlX2) {
        this.controlX2 = controlX2;
    }

    public double getControlY2() {
        return controlY2;
    }

    public void setControlY2(double controlY2) {
        this.controlY2 = controlY2;
    }
}
