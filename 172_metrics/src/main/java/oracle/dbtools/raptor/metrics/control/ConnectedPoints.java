/*
 * Draws one polyline through points given as fractions of the region's size. Any change to the
 * point list requests layout, and layoutChildren rebuilds the polyline from scratch, scaling each
 * point by the laid-out width and height through LayoutHelper.
 */
package oracle.dbtools.raptor.metrics.control;

import javafx.collections.FXCollections;
import javafx.collections.ListChangeListener;
import javafx.collections.ObservableList;
import javafx.geometry.Point2D;
import javafx.scene.layout.Region;
import javafx.scene.shape.Polyline;

public class ConnectedPoints extends Region {

   private final Polyline line;

   private final ObservableList<Point2D> points;


   public ConnectedPoints() {
      this.line = new Polyline();
      this.points = FXCollections.observableArrayList();

      getChildren().setAll(line);

      getStyleClass().setAll("connected-points");
      line.getStyleClass().setAll("line");

      points.addListener((ListChangeListener.Change<? extends Point2D> change) -> {
         requestLayout();
      });
   }

   public ObservableList<Point2D> getPoints() {
      return points;
   }


   protected double computePrefWidth(double height) {
      return line.prefWidth(height);
   }

   protected double computePrefHeight(double width) {
      return line.prefHeight(width);
   }

   protected void layoutChildren() {
      LayoutHelper h = new LayoutHelper(this);
      double width = h.width();
      double height = h.height();

      // Cleared first so coordinates from the previous pass never remain; an empty point list
      // gives an empty polyline.
      ObservableList<Double> polyPoints = line.getPoints();
      polyPoints.clear();

      for (Point2D point : getPoints()) {
         // For example, (0.5, 0.25) in a 200 by 100 area becomes h.x(100), h.y(25).
         polyPoints.addAll(h.x(point.getX()*width), h.y(point.getY()*height));
      }
   }

}
