/*
 * Keeps a closed JavaFX Path shaped as a ribbon: a cubic curve from the start point to the end
 * point, a straight drop of height at the end, a mirrored curve back to the start shifted down by
 * height, then a close. The five path elements are created once and then changed in place,
 * directly by doMove or through key frames by doAnimate, so the Path passed in stays the same
 * node.
 */
package oracle.dbtools.raptor.metrics.control;

import javafx.animation.Timeline;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.scene.shape.ClosePath;
import javafx.scene.shape.CubicCurveTo;
import javafx.scene.shape.LineTo;
import javafx.scene.shape.MoveTo;
import javafx.scene.shape.Path;
import javafx.util.Duration;

public class BezierPathComponent extends BezierComponent {

   private final Path path;

   private final MoveTo move;
   private final CubicCurveTo topBezier;
   private final LineTo line;
   private final CubicCurveTo bottomBezier;

   /**
    * Vertical thickness of the ribbon, zero until set; setHeight only stores it, so a new value
    * shows up on the next doMove or doAnimate.
    */
   private double height;

   public BezierPathComponent(Path path) {
      this.path = path;

      this.move = new MoveTo();
      this.topBezier = new CubicCurveTo();
      this.line = new LineTo();
      this.bottomBezier = new CubicCurveTo();

      // Replaces any elements the given path already had; the order move, top curve, line, bottom
      // curve, close is what traces the outline.
      path.getElements().setAll(move, topBezier, line, bottomBezier, new ClosePath());
   }

   public double getHeight() {
      return height;
   }

   public void setHeight(double height) {
      this.height = height;
   }

   public Path getNode() {
      return path;
   }

   protected void doMove() {
      double startX = getStartX();
      double startY = getStartY();
      double endX = getEndX();
      double endY = getEndY();

      move.setX(startX);
      move.setY(startY);

      topBezier.setControlX1(getControlX1());
      topBezier.setControlY1(getControlY1());
      topBezier.setControlX2(getControlX2());
      topBezier.setControlY2(getControlY2());
      topBezier.setX(endX);
      topBezier.setY(endY);

      line.setX(endX);
      line.setY(endY + height);

      // The bottom curve runs from end to start, so its control points are the top ones swapped
      // and shifted down by height, which keeps the thickness the same along the ribbon.
      bottomBezier.setControlX1(getControlX2());
      bottomBezier.setControlY1(getControlY2() + height);
      bottomBezier.setControlX2(getControlX1());
      bottomBezier.setControlY2(getControlY1() + height);
      bottomBezier.setX(startX);
      bottomBezier.setY(startY + height);
   }

   protected void doAnimate(Timeline timeline, Duration duration, EventHandler<ActionEvent> onFinished) {
      double startX = getStartX();
      double startY = getStartY();
      double endX = getEndX();
      double endY = getEndY();

      addKeyFrame(timeline, duration, move.xProperty(),  startX);
      addKeyFrame(timeline, duration, move.yProperty(),  startY);

      // Here the control points are not read from the getters but placed at thirds between start
      // and end, with y held at each end; for startX 0 and endX 90 the top controls sit at x 30
      // and 60 and the bottom ones at 60 and 30.
      addKeyFrame(timeline, duration, topBezier.controlX1Property(),  (2.0*startX + endX)/3.0);
      addKeyFrame(timeline, duration, topBezier.controlY1Property(),  startY);
      addKeyFrame(timeline, duration, topBezier.controlX2Property(),  (startX + 2.0*endX)/3.0);
      addKeyFrame(timeline, duration, topBezier.controlY2Property(),  endY);
      addKeyFrame(timeline, duration, topBezier.xProperty(),  endX);
      addKeyFrame(timeline, duration, topBezier.yProperty(),  endY);

      addKeyFrame(timeline, duration, line.xProperty(),  endX);
      addKeyFrame(timeline, duration, line.yProperty(),  endY + height);

      addKeyFrame(timeline, duration, bottomBezier.controlX1Property(),  (2.0*endX + startX)/3.0);
      addKeyFrame(timeline, duration, bottomBezier.controlY1Property(),  endY + height);
      addKeyFrame(timeline, duration, bottomBezier.controlX2Property(),  (endX + 2.0*startX)/3.0);
      addKeyFrame(timeline, duration, bottomBezier.controlY2Property(),  startY + height);
      addKeyFrame(timeline, duration, bottomBezier.xProperty(),  startX);
      // Only this last key frame carries onFinished.
      addKeyFrame(timeline, duration, onFinished, bottomBezier.yProperty(),  startY + height);
   }

}
