/*
 * Adapts a JavaFX Ellipse to the component's width, height and centre, storing sizes as radii, so
 * setWidth(40) sets radiusX to 20 and getWidth then returns 40. Moves set the centre directly,
 * while animation changes only the centre, with onFinished on the y key frame.
 */
package oracle.dbtools.raptor.metrics.control;

import javafx.animation.Timeline;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.scene.shape.Ellipse;
import javafx.util.Duration;

public class EllipseComponent extends AreaComponent {

   private final Ellipse ellipse;

   public EllipseComponent(Ellipse ellipse) {
      this.ellipse = ellipse;
   }

   public double getHeight() {
      return 2.0*ellipse.getRadiusY();
   }

   public double getWidth() {
      return 2.0*ellipse.getRadiusX();
   }

   /**
    * Size changes apply at once and are never animated.
    */
   public void setHeight(double height) {
      ellipse.setRadiusY(0.5*height);
   }

   public void setWidth(double width) {
      ellipse.setRadiusX(0.5*width);
   }

   public Ellipse getNode() {
      return ellipse;
   }

   protected void doMove() {
      ellipse.setCenterX(getCenterX());
      ellipse.setCenterY(getCenterY());
   }

   protected void doAnimate(Timeline timeline, Duration duration, EventHandler<ActionEvent> onFinished) {
      addKeyFrame(timeline, duration, ellipse.centerXProperty(),  getCenterX());
      addKeyFrame(timeline, duration, onFinished, ellipse.centerYProperty(),  getCenterY());
   }

}
