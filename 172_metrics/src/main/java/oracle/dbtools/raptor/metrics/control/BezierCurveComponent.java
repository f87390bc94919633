/*
 * Drives a JavaFX CubicCurve from the start, end and control-point values held by its
 * BezierComponent base, either copying them onto the curve at once or animating the curve toward
 * them.
 */
package oracle.dbtools.raptor.metrics.control;

import javafx.animation.Timeline;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.scene.shape.CubicCurve;
import javafx.util.Duration;

public class BezierCurveComponent extends BezierComponent {

    /**
     * The wrapped curve, also returned by getNode; it is the only node these methods update.
     */
    private final CubicCurve curve;

    public BezierCurveComponent(CubicCurve curve) {
        this.curve = curve;
    }

    @Override
    public CubicCurve getNode() {
        return curve;
    }

    /**
     * Copies all eight coordinates straight onto the curve with no animation.
     */
    @Override
    protected void doMove() {
        curve.setControlX1(getControlX1());
        curve.setControlY1(getControlY1());
        curve.setControlX2(getControlX2());
        curve.setControlY2(getControlY2());
        curve.setStartX(getStartX());
        curve.setStartY(getStartY());
        curve.setEndX(getEndX());
        curve.setEndY(getEndY());
    }

    /**
     * Adds one key frame per curve property, each targeting the current value over the given
     * duration. onFinished is attached only to the final endY frame, so it runs once rather than
     * once per property.
     */
    @Override
    protected void doAnimate(Timeline timeline, Duration duration, EventHandler<ActionEvent> onFinished) {
        final double sx1 = getStartX();
        final double sy1 = getStartY();
        final double ex1 = getEndX();
        final double ey1 = getEndY();
        
        addKeyFrame(timeline, duration, curve.controlX1Property(), getControlX1());
        addKeyFrame(timeline, duration, curve.controlY1Property(), getControlY1());
        addKeyFrame(timeline, duration, curve.controlX2Property(), getControlX2());
        addKeyFrame(timeline, duration, curve.controlY2Property(), getControlY2());
        addKeyFrame(timeline, duration, curve.startXProperty(), sx1);
        addKeyFrame(timeline, duration, curve.startYProperty(), sy1);
        addKeyFrame(timeline, duration, curve.endXProperty(), ex1);
        addKeyFrame(timeline, duration, onFinished, curve.endYProperty(), ey1);
    }
}
