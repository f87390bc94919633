/*
 * Draws a stretchable cylinder icon with two bands around it, built from paths rebuilt on each
 * layout. A plain tube and cap come first as a background, then the tube, the two bands and the
 * cap are each split into a left and a right piece so the style classes can shade the halves
 * differently. The bands and background reuse the cap-left, cap-right and tube-left classes, so
 * they take those parts' styling.
 */
package oracle.dbtools.raptor.metrics.control;

import javafx.scene.layout.Region;
import javafx.scene.shape.ArcTo;
import javafx.scene.shape.ClosePath;
import javafx.scene.shape.LineTo;
import javafx.scene.shape.MoveTo;
import javafx.scene.shape.Path;

public class DatabaseIcon extends Region {

   private final Path capLeft = new Path();
   private final Path capRight = new Path();
   private final Path tubeLeft = new Path();
   private final Path tubeRight = new Path();
   private final Path upperBandLeft = new Path();
   private final Path upperBandRight = new Path();
   private final Path lowerBandLeft = new Path();
   private final Path lowerBandRight = new Path();
   private final Path backgroundCap = new Path();
   private final Path backgroundTube = new Path();

   public DatabaseIcon() {
      getStyleClass().add("database-icon");

      capLeft.getStyleClass().add("cap-left");
      capRight.getStyleClass().add("cap-right");
      tubeLeft.getStyleClass().add("tube-left");
      tubeRight.getStyleClass().add("tube-right");
      upperBandLeft.getStyleClass().add("cap-left");
      upperBandRight.getStyleClass().add("cap-right");
      lowerBandLeft.getStyleClass().add("cap-left");
      lowerBandRight.getStyleClass().add("cap-right");
      backgroundCap.getStyleClass().add("cap-left");
      backgroundTube.getStyleClass().add("tube-left");

      getChildren().setAll(backgroundTube, backgroundCap, tubeLeft, tubeRight, lowerBandLeft, lowerBandRight,
         upperBandLeft, upperBandRight, capLeft, capRight);
   }

   /**
    * Unbounded maximum size, so a parent can stretch the icon to any size.
    */
   protected double computeMaxWidth(double height) {
      return Double.MAX_VALUE;
   }

   protected double computeMaxHeight(double width) {
      return Double.MAX_VALUE;
   }

   protected void layoutChildren() {
      LayoutHelper h = new LayoutHelper(this);
      double width = h.width();
      double height = h.height();

      double halfWidth = 0.5*width;
      // dy is the vertical radius of every ellipse arc; at height 100 it is 16.
      double dy = 0.16*height;

      double x0 = h.x(0);
      // x1 and x2 sit 0.44 of the half width either side of halfWidth, and y0 and y2 sit 0.898 of
      // dy above and below dy, so before mapping through LayoutHelper the split line from (x1, y2)
      // to (x2, y0) has its midpoint at the cap centre (halfWidth, dy).
      double x1 = h.x(0.56*halfWidth);
      double x2 = h.x(1.44*halfWidth);
      double x3 = h.x(2*halfWidth);
      double y0 = h.y(0.102*dy);
      double y1 = h.y(dy);
      double y2 = h.y(1.898*dy);

      // y3 and y5 split the stretch from dy to height minus dy into thirds; at height 100 and dy
      // 16 they are about 38.7 and 61.3.
      double y3 = h.y((height+dy)/3.0);
      double y4 = h.y((height+dy)/3.0 + 0.898*dy);
      double y5 = h.y((2*height-dy)/3.0);
      double y6 = h.y((2*height-dy)/3.0 + 0.898*dy);

      double y7 = h.y(height - dy);
      double y8 = h.y(height - 0.102*dy);

      // Each band is twice bandDy thick, 3 units at height 100.
      double bandDy = 0.015*height;

      // The whole, unsplit tube and cap are the first children, so every split piece is drawn over
      // them.
      backgroundTube.getElements().setAll(
         new MoveTo(x0, y1),
         new ArcTo(halfWidth, dy, 0, x3, y1, true,  true),
         new LineTo(x3, y7),
         new ArcTo(halfWidth, dy, 0, x0, y7, true,  true),
         new ClosePath()
      );

      backgroundCap.getElements().setAll(
         new MoveTo(x0, y1),
         new ArcTo(halfWidth, dy, 0, x3, y1, true,  false),
         new ArcTo(halfWidth, dy, 0, x0, y1, true,  false),
         new ClosePath()
      );

      // capLeft and capRight share the same chord and differ only in the arc's sweep flag, so they
      // fill the two sides of the top ellipse.
      capLeft.getElements().setAll(
         new MoveTo(x1, y2),
         new ArcTo(halfWidth, dy, 0, x2, y0, true,  true),
         new ClosePath()
      );

      capRight.getElements().setAll(
         new MoveTo(x1, y2),
         new ArcTo(halfWidth, dy, 0, x2, y0, true,  false),
         new ClosePath()
      );

      tubeLeft.getElements().setAll(
         new MoveTo(x1, y2),
         new ArcTo(halfWidth, dy, 0, x0, y1, false,  true),
         new LineTo(x0, y7),
         new ArcTo(halfWidth, dy, 0, x1, y8, false,  false),
         new ClosePath()
      );

      tubeRight.getElements().setAll(
         new MoveTo(x1, y2),
         new ArcTo(halfWidth, dy, 0, x3, y1, false,  false),
         new LineTo(x3, y7),
         new ArcTo(halfWidth, dy, 0, x1, y8, false,  true),
         new ClosePath()
      );

      upperBandLeft.getElements().setAll(
         new MoveTo(x0, y3 - bandDy),
         new ArcTo(halfWidth, dy, 0, x1, y4 - bandDy, false,  false),
         new LineTo(x1, y4 + bandDy),
         new ArcTo(halfWidth, dy, 0, x0, y3 + bandDy, false,  true),
         new ClosePath()
      );

      upperBandRight.getElements().setAll(
         new MoveTo(x3, y3 - bandDy),
         new ArcTo(halfWidth, dy, 0, x1, y4 - bandDy, false,  true),
         new LineTo(x1, y4 + bandDy),
         new ArcTo(halfWidth, dy, 0, x3, y3 + bandDy, false,  false),
         new ClosePath()
      );

      lowerBandLeft.getElements().setAll(
         new MoveTo(x0, y5 - bandDy),
         new ArcTo(halfWidth, dy, 0, x1, y6 - bandDy, false,  false),
         new LineTo(x1, y6 + bandDy),
         new ArcTo(halfWidth, dy, 0, x0, y5 + bandDy, false,  true),
         new ClosePath()
      );

      lowerBandRight.getElements().setAll(
         new MoveTo(x3, y5 - bandDy),
         new ArcTo(halfWidth, dy, 0, x1, y6 - bandDy, false,  true),
         new LineTo(x1, y6 + bandDy),
         new ArcTo(halfWidth, dy, 0, x3, y5 + bandDy, false,  false),
         new ClosePath()
      );
   }

}
